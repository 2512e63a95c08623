/*
 * A ScrollView that reports its vertical scroll offset and its touch-down and cancel events to one
 * listener set through setCallbacks. With no listener set it scrolls like a plain ScrollView,
 * because each hook checks for null before calling out.
 */
package com.mirotec.client.ui.evaluation.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView {

    private ScrollListener scrollListener;

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // t is the new vertical offset, reported after the base class has handled the change.
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) scrollListener.onScrollY(t);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (scrollListener != null) {
            // Only ACTION_DOWN and ACTION_CANCEL are reported; moves and ACTION_UP pass by
            // unreported, and ScrollView still handles the event in every case.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    scrollListener.onTouchDown();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    scrollListener.onTouchCancel();
                    break;
            }
        }

        return super.onTouchEvent(event);
    }

    @Override
    protected int computeVerticalScrollRange() {
        return super.computeVerticalScrollRange();
    }

    /**
     * Replaces any earlier listener; null stops all callbacks.
     */
    public void setCallbacks(ScrollListener listener) {
        scrollListener = listener;
    }

    public static interface ScrollListener {

        void onScrollY(int y);

        void onTouchDown();

        void onTouchCancel();

    }

}
