package com.mirotec.client.ui.widget;

import android.view.MotionEvent;

/**
 * Reads pointer coordinates from a touch event; subclasses decide how.
 */
public abstract class MotionEventWrapper {

	protected MotionEvent event;

	protected MotionEventWrapper(MotionEvent event) {
		this.event = event;
	}

	public abstract float getX(int pointerIndex);

	public abstract float getY(int pointerIndex);
}
