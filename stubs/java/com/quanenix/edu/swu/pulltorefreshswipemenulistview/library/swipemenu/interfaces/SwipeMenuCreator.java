// Replacement for the relocated PullToRefreshSwipeMenuListView library: fills the menu of a row.
package com.quanenix.edu.swu.pulltorefreshswipemenulistview.library.swipemenu.interfaces;

import com.quanenix.edu.swu.pulltorefreshswipemenulistview.library.swipemenu.bean.SwipeMenu;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
