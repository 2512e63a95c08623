/*
 * Draws a grey rounded track over the full view, then a green rounded bar from the left whose
 * width is the current count's share of the maximum, redrawn on each setter call.
 */
package com.mirotec.client.ui.evaluation.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A rounded bar filled to currentCount / maxCount (a rank list score).
 */
public class SpringProgressView extends View {

	private float maxCount = 100;
	private float currentCount = 0;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public SpringProgressView(Context context) {
		super(context);
	}

	public SpringProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMaxCount(float maxCount) {
		this.maxCount = maxCount;
		invalidate();
	}

	public void setCurrentCount(float currentCount) {
		// Clamped against the maximum at the time of the call, so set the maximum first.
		this.currentCount = Math.min(currentCount, maxCount);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = getHeight() / 2f;
		rect.set(0, 0, getWidth(), getHeight());
		paint.setColor(0xffe0e0e0);
		canvas.drawRoundRect(rect, r, r, paint);
		// Skipping a zero maximum avoids dividing by zero; a zero count draws only the track.
		if (maxCount > 0 && currentCount > 0) {
			// E.g. width 200, count 30, max 100 gives a bar 60 pixels wide.
			rect.right = getWidth() * currentCount / maxCount;
			paint.setColor(0xff4cd964);
			canvas.drawRoundRect(rect, r, r, paint);
		}
	}
}
