package com.mirotec.client.framework.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

/**
 * List adapter that keeps the context it was made with and an inflater for its rows; a row's
 * id is its position.
 */
public abstract class BaseContextAdapter extends BaseAdapter {

	protected Context context;
	protected LayoutInflater inflater;

	public BaseContextAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
