/*
 * Overlay view that darkens the part of its area not yet loaded and prints the percentage.
 * setProgress stores the value and requests a redraw, which onDraw paints.
 */
package com.mirotec.client.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class ImageProgressView extends View {
	private Paint paint;

	int progress = 0;
	Context context;

	public ImageProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		paint = new Paint();
	}

	public ImageProgressView(Context context) {
		this(context, null);
	}

	public ImageProgressView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.parseColor("#70000000"));
		// The dark band runs from the top down to height minus height*progress/100, using integer
		// math. Example: height 200 and progress 30 cover 0 to 140, leaving 140 to 200
		// transparent.
		canvas.drawRect(0, 0, getWidth(), getHeight() - getHeight() * progress / 100, paint);
		paint.setColor(Color.parseColor("#00000000"));
		canvas.drawRect(0, getHeight() - getHeight() * progress / 100, getWidth(), getHeight(), paint);
		paint.setTextSize(30f);
		paint.setColor(Color.parseColor("#FFFFFF"));
		paint.setStrokeWidth(2);
		Rect bounds = new Rect();
		// The text is positioned from the width of "100%", so shorter labels start at the same x
		// as a full label. The baseline sits at mid-height.
		paint.getTextBounds("100%", 0, "100%".length(), bounds);
		canvas.drawText(progress + "%", getWidth() / 2 - bounds.width() / 2, getHeight() / 2, paint);
	}

	public void setProgress(int progress) {
		this.progress = progress;
		// postInvalidate may be called from any thread.
		this.postInvalidate();
	}

	public int getProgress() {
		return this.progress;
	}
}
