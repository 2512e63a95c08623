// Replacement for the relocated SwipeListView library: the listener with empty defaults.
package com.quanenix.fortysevendeg.swipelistview.listview;

/**
 * Unlike the library's class, this one implements no listener interface.
 */
public class BaseSwipeListViewListener {
    public void onOpened(int position, boolean toRight) {
    }

    public void onClosed(int position, boolean fromRight) {
    }

    public void onListChanged() {
    }

    public void onMove(int position, float x) {
    }

    public void onStartOpen(int position, int action, boolean right) {
    }

    public void onStartClose(int position, boolean right) {
    }

    public void onClickFrontView(int position) {
    }

    public void onClickBackView(int position) {
    }

    public void onDismiss(int[] reverseSortedPositions) {
    }

    /** -1 keeps the list's swipe mode. */
    public int onChangeSwipeMode(int position) {
        return -1;
    }

    public void onChoiceChanged(int position, boolean selected) {
    }

    public void onChoiceStarted() {
    }

    public void onChoiceEnded() {
    }

    public void onFirstListItem() {
    }

    public void onLastListItem() {
    }
}
