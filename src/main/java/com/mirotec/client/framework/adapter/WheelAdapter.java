package com.mirotec.client.framework.adapter;

import android.content.Context;

/**
 * Text items of a dialog wheel (ui.widget.WheelView). Subclasses give the count (getItemsCount or
 * getItemCount) and each item's text; the row layout and its text view are the dialog's
 * wheel_item / wheel_text.
 */
public abstract class WheelAdapter implements com.quanenix.kankan.wheel.widget.WheelAdapter {

	protected final Context context;
	protected final int itemResource;
	protected final int itemTextResource;

	protected WheelAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.itemResource = itemResource;
		this.itemTextResource = itemTextResource;
	}

	protected abstract CharSequence getItemText(int index);

	public int getItemCount() {
		return 0;
	}

	@Override
	public int getItemsCount() {
		return getItemCount();
	}

	@Override
	public String getItem(int index) {
		CharSequence text = index >= 0 && index < getItemsCount() ? getItemText(index) : null;
		return text == null ? null : text.toString();
	}

	@Override
	public int getMaximumLength() {
		int max = 0;
		for (int i = 0; i < getItemsCount(); i++)
			max = Math.max(max, getItem(i) == null ? 0 : getItem(i).length());
		return max;
	}
}
