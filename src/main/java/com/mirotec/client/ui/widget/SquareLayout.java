/*
 * A RelativeLayout that forces itself and its children into a square whose side is the width
 * resolved from the parent's width spec.
 */
package com.mirotec.client.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class SquareLayout extends RelativeLayout {

	public SquareLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SquareLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	public SquareLayout(Context context) {
		super(context);
	}
	
	// Uses the measured width for both dimensions so the layout stays square
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// This first pass resolves the size only so the width can be read; the height it computes
		// is overwritten by the second measure.
		setMeasuredDimension(
                getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec));
        
		final int childWidthSpec = getMeasuredWidth();
        getMeasuredHeight();
        // Passing the same EXACTLY spec for both axes makes a 300 px width measure as 300 by 300.
        int length = MeasureSpec.makeMeasureSpec(childWidthSpec, MeasureSpec.EXACTLY);
        
		super.onMeasure(length, length);
	}

}
