package com.mirotec.client.ui.widget;

/**
 * Told when the user lets go of a dialog wheel.
 */
public interface OnWheelScrollEndListener {
	void onScrollingFinished(WheelView wheel);
}
