/*
 * Draws a line in the app's primary color near the bottom edge of a text field, on top of its
 * normal rendering.
 */
package com.mirotec.client.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

import com.mirotec.client.family.R;

public class UnderlineEditText extends EditText {
	
	/**
	 * Only the two-argument constructor creates this, so instances built by the other constructors
	 * skip the line.
	 */
	private Paint paint = null;
	
	private int underlineHeight = 0;

	public UnderlineEditText(Context context) {
		super(context);
	}

	public UnderlineEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(getResources().getColor(R.color.app_primary_color));
		underlineHeight = getResources().getDimensionPixelSize(R.dimen.edit_text_underline_height);
	}

	public UnderlineEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public UnderlineEditText(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (paint != null) {
			// Example: for a 300-wide, 100-high view with an underline height of 2, the line runs
			// from (0, 98) to (298, 98).
			canvas.drawLine(0, getHeight() - underlineHeight, getWidth()
					- underlineHeight, getHeight() - underlineHeight, paint);
		}
	}

}
