package com.mirotec.client.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An arrow image that turns to a given angle, at once or animated.
 */
public class RotateImageView extends ImageView {

	public RotateImageView(Context context) {
		super(context);
	}

	public RotateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void rotateTo(int degrees, boolean animate) {
		if (animate)
			animate().rotation(degrees).setDuration(200).start();
		else
			setRotation(degrees);
	}
}
