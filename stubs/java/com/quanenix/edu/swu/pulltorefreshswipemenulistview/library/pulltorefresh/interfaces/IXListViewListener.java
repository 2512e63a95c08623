// Replacement for the relocated PullToRefreshSwipeMenuListView library: told to refresh (pull down) or to load more (list end).
package com.quanenix.edu.swu.pulltorefreshswipemenulistview.library.pulltorefresh.interfaces;

public interface IXListViewListener {
    void onRefresh();

    void onLoadMore();
}
