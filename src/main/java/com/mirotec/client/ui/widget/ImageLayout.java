/*
 * Frame layout that wraps an image view with a mark overlay. initView inflates
 * layout_imgview_point, takes the background PictureBrowserImageView and the foreground
 * FrameLayout, and registers the foreground as the image view's mark layer. Almost every public
 * method then forwards to that image view, skipping the call when it is null. Click listeners and
 * tags are also redirected to the inner image view.
 */
package com.mirotec.client.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.PointSimple;

import java.util.ArrayList;

public class ImageLayout extends FrameLayout {

	private PictureBrowserImageView markImageView;
	private FrameLayout markForeground;
	private ArrayList<PointSimple> markPoints = new ArrayList<PointSimple>();
	private int width = 0;
	private int height = 0;
	private boolean enableTouch = true;
	private int maxMarkCount = 10;
	private Context context;
	private int markState = 0;

	public ImageLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}

	public ImageLayout(Context context) {
		this(context, null);
	}

	public ImageLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void initView(Context context, AttributeSet attrs) {
		this.context = context;
		View view = inflate(context, R.layout.layout_imgview_point, this);
		markImageView = (PictureBrowserImageView) view.findViewById(R.id.image_mark_bg);
		markForeground = (FrameLayout) view.findViewById(R.id.image_mark_fg);
		markImageView.setMarkLayer(true, markForeground);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The size is recorded on each change and logged; nothing else in this class reads it.
		this.width = w;
		this.height = h;
		Log.i("Img", "ImageLayout onSizeChanged w=" + this.width + " h=" + this.height);
	}

	public void setEnableTouch(boolean enableTouch) {
		this.enableTouch = enableTouch;
		if (this.markImageView != null) {
			markImageView.setTouchEnabled(this.enableTouch);
		}
	}

	public void setImageMarkBgEnabled(boolean enabled) {
		if (this.markImageView != null) {
			this.markImageView.setImageMarkBgEnabled(enabled);
		}
	}

	public void setImageMarkType(int type) {
		if (this.markImageView != null) {
			markImageView.setMarkType(type);
		}
	}

	public void setMarkStatue(int state) {
		if (this.markImageView != null) {
			this.markImageView.setMarkStatue(state);
		}
	}

	/**
	 * Returns the points held by the image view, or null when that view is missing.
	 */
	public ArrayList<PointSimple> getMarkPoints() {
		if (this.markImageView != null)
			return markImageView.getMarkPoints();
		return null;
	}

	/**
	 * Unlike the other setters, this has no null check, so it requires initView to have found both
	 * views. The foreground is emptied after loading so that old marks do not sit over the new
	 * image.
	 */
	public void setImageBackageground(String path) {
		this.markImageView.setImagePath(path);
		markImageView.loadImage(path, null);
		markForeground.removeAllViews();
	}

	public void setPoints(ArrayList<PointSimple> points) {
		if (this.markImageView != null) {
			markImageView.setMarkPoints(points);
		}
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		if (this.markImageView != null) {
			markImageView.setOnClickListener(l);
		} else {
			super.setOnClickListener(l);
		}
	}

	@Override
	public void setTag(Object tag) {
		if (this.markImageView != null) {
			markImageView.setTag(tag);
		} else {
			super.setTag(tag);
		}
	}

	/** The name NotifyDetailsFragment uses for refreshMarks. */
	public void drawPoints() {
		refreshMarks();
	}

	/**
	 * Asks the image view to redraw its marks.
	 */
	public void refreshMarks() {
		if (this.markImageView != null) {
			this.markImageView.refreshMarks();
		}
	}
}
