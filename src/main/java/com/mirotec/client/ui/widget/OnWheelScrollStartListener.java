package com.mirotec.client.ui.widget;

/**
 * Told when the user starts turning a dialog wheel.
 */
public interface OnWheelScrollStartListener {
	void onScrollingStarted(WheelView wheel);
}
