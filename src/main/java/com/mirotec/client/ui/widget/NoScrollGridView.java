/*
 * A GridView that always measures tall enough to show all of its rows, so it can sit inside a
 * scrolling parent without scrolling itself.
 */
package com.mirotec.client.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class NoScrollGridView extends GridView
{
	public NoScrollGridView(Context context) {
		super(context);
	}

	public NoScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoScrollGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// measure with a very large AT_MOST height so every row is shown
		int expandSpec = MeasureSpec.makeMeasureSpec((Integer.MAX_VALUE >> 2),
					MeasureSpec.AT_MOST);

		// The width spec passes through unchanged; the shift keeps the size within the bits
		// MeasureSpec leaves for size beside its mode bits.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
