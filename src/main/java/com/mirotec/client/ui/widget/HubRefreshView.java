/*
 * Vertical pull-to-refresh container whose refreshable child is a HubListView built with the same
 * context and attributes. The base class calls createRefreshableView, which delegates to
 * createScrollView so that a subclass can supply a different list.
 */
package com.mirotec.client.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.quanenix.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;

public class HubRefreshView extends PullToRefreshAdapterViewBase {

	public HubRefreshView(Context context) {
		super(context);
	}

	public HubRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HubRefreshView(Context context, Mode mode) {
		super(context, mode);
	}

	public HubRefreshView(Context context, Mode mode, AnimationStyle animStyle) {
		super(context, mode, animStyle);
	}

	@Override
	protected View createRefreshableView(Context context, AttributeSet attrs) {
		return createScrollView(context, attrs);
	}

	@Override
	public Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	protected HubListView createScrollView(Context context, AttributeSet attrs) {
		return new HubListView(context, attrs);
	}
}
