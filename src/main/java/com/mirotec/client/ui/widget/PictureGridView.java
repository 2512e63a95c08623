/*
 * A NoScrollGridView with no added behavior, so it inherits the full-height measuring that shows
 * every row.
 */
package com.mirotec.client.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

public class PictureGridView extends NoScrollGridView
{
	public PictureGridView(Context context) {
		super(context);
	}

	public PictureGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PictureGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
}
