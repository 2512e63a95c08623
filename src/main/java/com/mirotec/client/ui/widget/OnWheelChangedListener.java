package com.mirotec.client.ui.widget;

/**
 * Told when a dialog wheel's current item changes, or an item is tapped.
 */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
	void onItemClicked(WheelView wheel, int itemIndex);
}
