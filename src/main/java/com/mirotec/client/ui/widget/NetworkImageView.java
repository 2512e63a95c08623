/*
 * Shows an image fetched through ImageDisplayHelper, shaped by a CornerType that comes from the
 * cornerType XML attribute or from setCornerType. The view is also an ImageLoadingListener whose
 * callbacks only write debug log lines. setImagePath registers the view itself as that listener,
 * while loadImage passes on a listener the caller supplies. The corner type is read at each load,
 * so set it before loading.
 */
package com.mirotec.client.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.mirotec.client.ResourceIds;
import com.mirotec.client.framework.image.ImageDisplayHelper;
import com.mirotec.client.ui.util.Logger;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class NetworkImageView extends ImageView implements ImageLoadingListener {

	/**
	 * Prefix for every debug line written by the loading callbacks below.
	 */
	private static final String logTag = NetworkImageView.class.getSimpleName();
	/**
	 * Stays RECT when the one-argument constructor is used, because only the attribute-reading
	 * constructors call initAttributes.
	 */
	private CornerType cornerType = CornerType.getDefault();

	public NetworkImageView(Context context) {
		super(context);
	}

	public NetworkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initAttributes(context, attrs);
	}

	public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initAttributes(context, attrs);
	}

	public NetworkImageView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);

		initAttributes(context, attrs);
	}

	private void initAttributes(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.NetworkImageView);
		// A missing attribute yields RECT's value 2, and any value outside 0 to 2 also ends as
		// RECT through fromValue.
		int cornerTypeValue = typedArray.getInteger(ResourceIds.Styleable.NetworkImageView_cornerType, CornerType.RECT.getValue());
		this.cornerType = CornerType.fromValue(cornerTypeValue);
		// Recycled only after the value has been read, since a recycled TypedArray must not be
		// used again.
		typedArray.recycle();
	}

	public void setCornerType(int cornerTypeValue) {
		this.cornerType = CornerType.fromValue(cornerTypeValue);
	}

	public void setImagePath(String imagePath) {
		loadImage(imagePath, this);
	}

	public void loadImage(String imagePath, ImageLoadingListener imageLoadingListener) {
		
		// Passes the caller's listener in place of this view, together with the current corner
		// type.
		ImageDisplayHelper.displayImage(this, imagePath, this.cornerType, imageLoadingListener);
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		
		Logger.getInstance().debug(logTag + "onLoadingStarted imageUri=" + imageUri + " view=" + view);
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		
		// The fail reason's cause is turned into stack trace text by Logger, so the log shows
		// where the failure came from.
		Logger.getInstance().debug(logTag + "onLoadingFailed imageUri=" + imageUri + " view=" + view
				+ " failReason=" + failReason.getType() + " " + Logger.getStackTrace(failReason.getCause()));
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		
		Logger.getInstance().debug(logTag + "onLoadingComplete imageUri=" + imageUri + " view=" + view
				+ " loadedImage=" + loadedImage);
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		
		Logger.getInstance().debug(logTag + "onLoadingCancelled imageUri=" + imageUri + " view=" + view);
	}

	/**
	 * Shape codes shared by the XML attribute and setCornerType; fromValue maps a code back, so 1
	 * gives CORNER and 7 gives RECT.
	 */
	public static enum CornerType {
		ROUND(0), CORNER(1), RECT(2);

		private int value;

		private CornerType(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}

		static CornerType getDefault() {
			return RECT;
		}

		/**
		 * Linear search over the three constants; an unmatched code falls back to the default
		 * instead of throwing.
		 */
		static CornerType fromValue(int value) {
			for (CornerType cornerType : values()) {
				if (cornerType.getValue() == value) {
					return cornerType;
				}
			}

			return getDefault();
		}
	}
}
