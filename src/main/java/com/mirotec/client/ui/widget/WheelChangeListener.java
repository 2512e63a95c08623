package com.mirotec.client.ui.widget;

/**
 * EdugateDialog's name for a change of the first wheel's item.
 */
public interface WheelChangeListener {
	void onFirstWheelChanged(WheelView wheel, int oldIndex, int newIndex);
}
