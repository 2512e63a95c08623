package com.mirotec.client.ui.evaluation.widget.charts;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.mirotec.client.ResourceIds;

/**
 * Places its children evenly on a circle, the first at the top, going clockwise (the labels around
 * the spider web chart). spacing is the gap kept between the circle and the layout's edge.
 */
public class CircularLayout extends ViewGroup {

	private float spacing = 0;

	public CircularLayout(Context context) {
		this(context, null);
	}

	public CircularLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.CircularLayout);
		spacing = a.getDimension(ResourceIds.Styleable.CircularLayout_spacing, 0);
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int n = getChildCount();
		float cx = (r - l) / 2f, cy = (b - t) / 2f;
		for (int i = 0; i < n; i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			float radius = Math.min(cx, cy) - spacing - Math.max(w, h) / 2f;
			double angle = 2 * Math.PI * i / n - Math.PI / 2;
			int x = (int) (cx + radius * Math.cos(angle) - w / 2f);
			int y = (int) (cy + radius * Math.sin(angle) - h / 2f);
			child.layout(x, y, x + w, y + h);
		}
	}
}
