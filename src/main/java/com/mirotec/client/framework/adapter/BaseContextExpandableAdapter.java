package com.mirotec.client.framework.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseExpandableListAdapter;

/**
 * Expandable list adapter that keeps the context it was made with and an inflater for its rows;
 * ids are positions and every child can be selected.
 */
public abstract class BaseContextExpandableAdapter extends BaseExpandableListAdapter {

	protected Context context;
	protected LayoutInflater inflater;

	public BaseContextExpandableAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
