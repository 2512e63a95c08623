package com.mirotec.client.ui.settings;

import android.content.Intent;

import com.mirotec.client.framework.image.ImageCropper;

/**
 * The cropper under the extras the older profile screen passes: image_path is the picture to crop,
 * crop_path the file the result is written to.
 */
public class PhotoCropActivity extends ImageCropper {

	@Override
	public void onHandleIntent(Intent intent) {
		intent.putExtra("picture_uri", intent.getStringExtra("image_path"));
		intent.putExtra("picture_path", intent.getStringExtra("crop_path"));
		super.onHandleIntent(intent);
	}
}
