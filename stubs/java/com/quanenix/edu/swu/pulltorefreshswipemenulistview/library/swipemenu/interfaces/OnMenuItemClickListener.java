// Replacement for the relocated PullToRefreshSwipeMenuListView library: told which menu item of which row was clicked.
package com.quanenix.edu.swu.pulltorefreshswipemenulistview.library.swipemenu.interfaces;

import com.quanenix.edu.swu.pulltorefreshswipemenulistview.library.swipemenu.bean.SwipeMenu;

public interface OnMenuItemClickListener {
    void onMenuItemClick(int position, SwipeMenu menu, int index);
}
