// Replacement for the relocated Android-PullToRefresh library: the refreshable ListView.
package com.quanenix.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // The pull header stands in the list as its first (header) row, so item positions start at 1.
        ListView list = new ListView(context, attrs);
        list.addHeaderView(new android.widget.FrameLayout(context), null, false);
        return list;
    }

    @Override
    public Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }
}
