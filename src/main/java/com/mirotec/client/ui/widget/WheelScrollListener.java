package com.mirotec.client.ui.widget;

/**
 * EdugateDialog's name for the start and end of a wheel's scrolling.
 */
public interface WheelScrollListener {
	void onWheelScrollStarted(WheelView wheel);
	void onWheelScrollEnded(WheelView wheel);
}
