/*
 * A TouchImageView that loads its picture through ImageDisplayHelper, using a CornerType read from
 * the same NetworkImageView styleable attribute. It remembers the last path it was asked to show;
 * setImagePath loads with no listener, while loadImage passes the caller's listener.
 */
package com.mirotec.client.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.mirotec.client.ResourceIds;
import com.mirotec.client.framework.image.ImageDisplayHelper;
import com.mirotec.client.ui.widget.NetworkImageView.CornerType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class PictureBrowserImageView extends TouchImageView {
	private String imagePath = null;
	/**
	 * Stays RECT for the one-argument constructor, which does not read attributes.
	 */
	private CornerType cornerType = CornerType.getDefault();

	public PictureBrowserImageView(Context context) {
		super(context);
	}

	public PictureBrowserImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initAttributes(context, attrs);
	}

	private void initAttributes(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.NetworkImageView);
		int cornerTypeValue = typedArray.getInteger(ResourceIds.Styleable.NetworkImageView_cornerType, CornerType.RECT.getValue());
		this.cornerType = CornerType.fromValue(cornerTypeValue);
		typedArray.recycle();
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
		ImageDisplayHelper.displayImage(this, this.imagePath, this.cornerType);
	}

	public void loadImage(String imagePath, ImageLoadingListener imageLoadingListener) {
		this.imagePath = imagePath;
		ImageDisplayHelper.displayImage(this, this.imagePath, this.cornerType, imageLoadingListener);
	}

	/**
	 * Takes effect only on the next load; the image already shown is not reloaded.
	 */
	public void setCornerType(int cornerTypeValue) {
		this.cornerType = CornerType.fromValue(cornerTypeValue);
	}
}
