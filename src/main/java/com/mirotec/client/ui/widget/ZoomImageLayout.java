/*
 * Layers a ZoomableImageView and, when the isCrop attribute is set, a CropOverlayView over the
 * whole layout, and gives both the same pixel margins so the crop window sits centred on the
 * screen. The crop size comes from the cropSize attribute or from the crop setters, and
 * updateEdges recomputes and reapplies the margins after those setters. Image loading and bitmap
 * capture go straight to the zoomable view.
 */
package com.mirotec.client.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import com.mirotec.client.ResourceIds;
import com.mirotec.client.ui.util.Logger;

public class ZoomImageLayout extends RelativeLayout {
	private static final String logTag = ZoomImageLayout.class.getSimpleName();

	private Context context;
	private boolean cropEnabled;

	/**
	 * -1 means no crop size is known; once a size in pixels is set, it replaces the dp default
	 * when the edges are computed.
	 */
	private int cropHeight = -1;
	private int cropWidth = -1;

	/**
	 * Margins in pixels between the screen edges and the crop window, handed to both children.
	 */
	private int horizontalEdge = 40;
	private int verticalEdge = 40;

	private int horizontalEdgeDp = 40;
	private int verticalEdgeDp = 40;

	private ZoomableImageView imageView;
	private CropOverlayView cropOverlay;

	public ZoomImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		// set attribute
		TypedArray typeArray = context.obtainStyledAttributes(attrs,
				ResourceIds.Styleable.ZoomImageLayout);

		boolean isCrop = typeArray.getBoolean(ResourceIds.Styleable.ZoomImageLayout_isCrop, false);
		int cropSize = typeArray.getDimensionPixelSize(ResourceIds.Styleable.ZoomImageLayout_cropSize, -1);

		cropEnabled = isCrop;
		Log.w(logTag, "isCrop = " + isCrop);
		Log.w(logTag, "cropSize = " + cropSize);
		typeArray.recycle();

		// set dimension
		DisplayMetrics display = context.getResources().getDisplayMetrics();
		Logger.getInstance().debug(
				"ZoomImageLayout display width=" + display.widthPixels);

		// cropSize sets both width and height, which gives a square crop window.
		if (cropWidth == -1 && cropSize != -1) {
			cropWidth = cropSize;
		}
		if (cropHeight == -1 && cropSize != -1) {
			cropHeight = cropSize;
		}

		if (cropWidth != -1 && display.widthPixels != -1) {
			// Centres the window: a screen 1080 pixels wide with cropWidth 600 gives (1080 - 600)
			// / 2 = 240 pixels on each side.
			horizontalEdge = (display.widthPixels - cropWidth) / 2;
		} else {
			// Without a crop size, the 40 dp default is turned into pixels, for example 80 at
			// density 2.
			horizontalEdge = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, horizontalEdge, getResources()
							.getDisplayMetrics());
		}

		if (cropHeight != -1 && display.widthPixels != -1) {
			verticalEdge = (display.heightPixels - cropHeight) / 2;
		} else {
			verticalEdge = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, verticalEdge, getResources()
							.getDisplayMetrics());
		}

		imageView = new ZoomableImageView(context);
		cropOverlay = new CropOverlayView(context);

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		addView(imageView, params);
		// The overlay is added after the image, so it draws on top.
		if (isCrop)
			addView(cropOverlay, params);

		if (isCrop) {
			imageView.setHorizontalEdge(horizontalEdge);
			imageView.setVerticalEdge(verticalEdge);

			cropOverlay.setHorizontalEdge(horizontalEdge);
			cropOverlay.setVerticalEdge(verticalEdge);
		}

	}

	/**
	 * Also stores the value as the dp fallback, so it reaches the children only through
	 * updateEdges, read as dp, when no crop width is set.
	 */
	public void setHorizontalEdge(int edge) {
		horizontalEdge = edge;
		horizontalEdgeDp = edge;
	}

	public Bitmap getBitmap() {
		return imageView.captureVisibleBitmap();
	}

	public void setImageSource(int resId) {

		imageView.setImageDrawable(getResources().getDrawable(resId));
	}

	public void setImageSource(String str) {
		imageView.setImagePath(str);
	}

	/**
	 * The crop setters only store the size; call updateEdges afterwards to recompute and apply the
	 * margins.
	 */
	public void setCropHorizontalSize(int size) {
		cropWidth = size;
	}

	public void setCropVerticalSize(int size) {
		cropHeight = size;
	}

	public void updateEdges() {
		// re-calculate edges
		DisplayMetrics display = context.getResources().getDisplayMetrics();

		if (cropWidth != -1 && display.widthPixels != -1) {
			horizontalEdge = (display.widthPixels - cropWidth) / 2;
		} else {
			horizontalEdge = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, horizontalEdgeDp, getResources()
							.getDisplayMetrics());
		}

		if (cropHeight != -1 && display.widthPixels != -1) {
			verticalEdge = (display.heightPixels - cropHeight) / 2;
		} else {
			verticalEdge = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, verticalEdgeDp, getResources()
							.getDisplayMetrics());
		}

		// set edges
		if (cropEnabled) {
			imageView.setHorizontalEdge(horizontalEdge);
			imageView.setVerticalEdge(verticalEdge);

			cropOverlay.setHorizontalEdge(horizontalEdge);
			cropOverlay.setVerticalEdge(verticalEdge);
			cropOverlay.invalidate();
		}
	}
}
