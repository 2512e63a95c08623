/*
 * Draws one bar whose width is progress over max of the view's width. Each setter stores its value
 * and invalidates, so onDraw repaints with the new state.
 */
package com.mirotec.client.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The video recorder's time bar: filled up to progress/max; in remove mode the last part shows
 * in the warning colour.
 */
public class ReduceProgressView extends View {

	private int max = 100;
	private int progress = 0;
	private boolean remove = false;
	private final Paint paint = new Paint();

	public ReduceProgressView(Context context) {
		super(context);
	}

	public ReduceProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMax(int max) {
		this.max = max;
		invalidate();
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	public void setRemove(boolean remove) {
		this.remove = remove;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Progress above max is capped at the full width, and a max of zero or below draws no bar.
		// For example, width 300, progress 40 and max 100 give 120.
		float w = max > 0 ? getWidth() * Math.min(progress, max) / (float) max : 0;
		paint.setColor(remove ? 0xffff4444 : 0xff33b5e5);
		canvas.drawRect(0, 0, w, getHeight(), paint);
	}
}
