/*
 * Clips a NetworkImageView's drawing to a rounded rectangle or an oval, and strokes the same path
 * as a border when a border width is set. The path is rebuilt from the view's bounds on each
 * onDraw. Corner radii come from the XML attributes in the constructor, or later from
 * setCornerRadius, and setOval switches between the two shapes.
 */
package com.mirotec.client.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.mirotec.client.ResourceIds;

/**
 * A network image clipped to rounded corners (riv_corner_radius, the four corner radii) or to an
 * oval (riv_oval), with an optional border.
 */
public class RoundedImageView extends NetworkImageView {

	private float[] radii = new float[8];
	private boolean oval = false;
	private float borderWidth = 0;
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path clip = new Path();
	private final RectF rect = new RectF();

	public RoundedImageView(Context context) {
		this(context, null);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.RoundedImageView);
		// The shared radius, 10dp in pixels when the attribute is absent, is the fallback for each
		// corner attribute that is not given separately.
		float r = a.getDimension(ResourceIds.Styleable.RoundedImageView_riv_corner_radius, 10 * context.getResources().getDisplayMetrics().density);
		setCornerRadius(a.getDimension(ResourceIds.Styleable.RoundedImageView_riv_corner_radius_top_left, r),
				a.getDimension(ResourceIds.Styleable.RoundedImageView_riv_corner_radius_top_right, r),
				a.getDimension(ResourceIds.Styleable.RoundedImageView_riv_corner_radius_bottom_right, r),
				a.getDimension(ResourceIds.Styleable.RoundedImageView_riv_corner_radius_bottom_left, r));
		oval = a.getBoolean(ResourceIds.Styleable.RoundedImageView_riv_oval, false);
		borderWidth = a.getDimension(ResourceIds.Styleable.RoundedImageView_riv_border_width, 0);
		borderPaint.setColor(a.getColor(ResourceIds.Styleable.RoundedImageView_riv_border_color, 0xff000000));
		a.recycle();
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(borderWidth);
	}

	public void setCornerRadius(float topLeft, float topRight, float bottomRight, float bottomLeft) {
		// Path.addRoundRect takes eight values, an x and a y radius per corner, clockwise from the
		// top left. Each corner gets the same x and y radius here, so every corner is a circular
		// arc.
		radii = new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft};
		invalidate();
	}

	public void setOval(boolean oval) {
		this.oval = oval;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		rect.set(0, 0, getWidth(), getHeight());
		clip.reset();
		if (oval)
			clip.addOval(rect, Path.Direction.CW);
		else
			clip.addRoundRect(rect, radii, Path.Direction.CW);
		// Saving before the clip and restoring after super.onDraw confines the clip to the image.
		// The border drawn afterwards is not clipped by it.
		int save = canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
		// With a zero border width nothing is stroked. Otherwise the stroke is centred on the clip
		// path's edge.
		if (borderWidth > 0)
			canvas.drawPath(clip, borderPaint);
	}
}
