/*
 * Routes each touch through a pinch detector and a tap/double-tap detector, then handles drags
 * itself. Zoom and pan accumulate in one matrix that is set as the image matrix. Enabling the mark
 * layer turns off pinch, double-tap and drag, so the image stays still while marks are placed.
 * Marks live in markPoints as fractions of the view size, and refreshMarks rebuilds their icon
 * views whenever the list changes or the view is resized.
 */
package com.mirotec.client.ui.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.PointSimple;

import java.util.ArrayList;

/**
 * An image that can be pinched, dragged and double-tapped to zoom, and on which a teacher places
 * marks. With a mark layer set and the mark state 10 (editable), a tap puts a mark of the current
 * type (1 right, 2 half right, 3 wrong) there; each mark keeps its place as fractions of the
 * view's width and height and is drawn as an icon in the mark layer.
 */
public class TouchImageView extends ImageView {

	private static final float MAX_SCALE = 4f;

	private final Matrix matrix = new Matrix();
	private float scale = 1f;
	private float lastX, lastY;
	private boolean touchEnabled = true;
	private boolean markLayerEnabled = false;
	private FrameLayout markLayer = null;
	private int markType = 1;
	/**
	 * Starts at 1, so taps do not add marks until setMarkStatue(10) is called.
	 */
	private int markState = 1;
	private ArrayList<PointSimple> markPoints = new ArrayList<PointSimple>();
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;

	public TouchImageView(Context context) {
		this(context, null);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// In mark mode pinches are consumed but ignored.
				if (!markLayerEnabled)
					zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// Only a confirmed single tap, not the first tap of a double tap, adds a mark. Any
				// other single tap goes to performClick, so click listeners still fire.
				if (markLayerEnabled && markState == 10) {
					addMark(e.getX(), e.getY());
				} else {
					performClick();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (!markLayerEnabled)
					zoom(scale > 1f ? 1f / scale : 2f, e.getX(), e.getY());
				return true;
			}
		});
	}

	public void setTouchEnabled(boolean enabled) {
		touchEnabled = enabled;
	}

	public void setMarkLayer(boolean enabled, FrameLayout layer) {
		markLayerEnabled = enabled;
		markLayer = layer;
	}

	public void setImageMarkBgEnabled(boolean enabled) {
		if (markLayer != null)
			markLayer.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
	}

	public void setMarkType(int type) {
		markType = type;
	}

	/** 10: marks may be added; any other state shows them only. */
	public void setMarkStatue(int state) {
		markState = state;
	}

	public ArrayList<PointSimple> getMarkPoints() {
		return markPoints;
	}

	public void setMarkPoints(ArrayList<PointSimple> points) {
		// A null list becomes an empty one. A non-null list is kept by reference, so marks added
		// later go into the caller's list.
		markPoints = points == null ? new ArrayList<PointSimple>() : points;
		refreshMarks();
	}

	private void addMark(float x, float y) {
		// Before the view has a size the fractions would divide by zero, so the tap is dropped.
		if (getWidth() == 0 || getHeight() == 0)
			return;
		PointSimple point = new PointSimple();
		point.type = markType;
		// A tap at x 150 in a 600px-wide view is stored as 0.25.
		point.width_scale = x / getWidth();
		point.height_scale = y / getHeight();
		markPoints.add(point);
		refreshMarks();
	}

	/** Lays every mark out again in the mark layer at its place. */
	public void refreshMarks() {
		if (markLayer == null)
			return;
		// Old icons are removed first so each mark appears only once.
		markLayer.removeAllViews();
		int size = (int) (32 * getResources().getDisplayMetrics().density);
		for (PointSimple point : markPoints) {
			ImageView icon = new ImageView(getContext());
			icon.setImageResource(point.type == 3 ? R.drawable.icon_wrong : point.type == 2 ? R.drawable.icon_half_right : R.drawable.icon_right);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
			// The margins centre the icon on the point. A fraction of 0.25 of 600px, minus half of
			// a 32dp icon (48px at density 1.5, so 24), gives 126.
			lp.leftMargin = (int) (point.width_scale * getWidth()) - size / 2;
			lp.topMargin = (int) (point.height_scale * getHeight()) - size / 2;
			markLayer.addView(icon, lp);
			point.view = icon;
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		refreshMarks();
	}

	private void zoom(float factor, float fx, float fy) {
		// The scale is clamped to 1–4 and the factor recomputed, so the matrix gets only the part
		// that stays in range. For example, scale 3 times factor 2 targets 4, so the factor
		// becomes 4/3.
		float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
		factor = target / scale;
		scale = target;
		setScaleType(ScaleType.MATRIX);
		matrix.postScale(factor, factor, fx, fy);
		// Back at scale 1, any leftover pan is dropped as the matrix returns to identity.
		if (scale == 1f)
			matrix.reset();
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!touchEnabled)
			return super.onTouchEvent(event);
		// Both detectors see every event; the switch below only tracks the finger for panning.
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Pans only when zoomed in, not while a pinch is in progress, and never in mark mode.
			if (scale > 1f && !scaleDetector.isInProgress() && !markLayerEnabled) {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				setImageMatrix(matrix);
			}
			// The last position is updated on every move, so each move translates by the step
			// since the previous event.
			lastX = event.getX();
			lastY = event.getY();
			break;
		}
		// Always returning true keeps the later events of the gesture coming to this view.
		return true;
	}
}
