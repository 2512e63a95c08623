/*
 * Shows one image, whose address comes from the URI extra, using Universal Image Loader. A
 * progress bar is visible while the image loads and is hidden when loading completes or fails.
 */
package com.mirotec.client.ui.home;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.mirotec.client.family.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class ImageExpandActivity extends Activity {

	/**
	 * This is never assigned here, so displayImage receives null options.
	 */
	private DisplayImageOptions options;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_pager_image);
		String uri = getIntent().getStringExtra("URI");
		ImageView imageView = (ImageView) findViewById(R.id.image);
		final ProgressBar progressBar = (ProgressBar) findViewById(R.id.loading);
		// The listener only toggles the progress bar and reports failures.
		ImageLoader.getInstance().displayImage(uri, imageView, options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						progressBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						String message = null;
						// The switch has only a default branch, so every failure type shows the
						// same fixed toast.
						switch (failReason.getType()) {
						default:
							message = "loadcomplete";
							Toast.makeText(ImageExpandActivity.this, message,
									Toast.LENGTH_SHORT).show();
							break;
						}

						progressBar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						progressBar.setVisibility(View.GONE);
					}
				});
	}

}
