/*
 * Saves a downloaded image to the device. The received bytes are decoded to a Bitmap, re-encoded
 * as JPEG into a time-named file in ImageUtils' download directory, and announced to the media
 * scanner. The ApiCallback listener, if set, gets 0 with the file path or 1008 with null. The
 * showToast flag governs only the success toast; failure toasts always appear.
 */
package com.mirotec.client.network.handler2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.Toast;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.im.chat.ImageUtils;
import com.mirotec.client.network.callback.ApiCallback;
import com.loopj.android.http.BinaryHttpResponseHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.Header;

public class ImageDownloadHandler extends BinaryHttpResponseHandler {

	private Context context;
	private ApiCallback listener;
	private boolean showToast;

	public ImageDownloadHandler(Context context, ApiCallback listener, boolean showToast) {
		this.context = context;
		this.listener = listener;
		this.showToast = showToast;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {

		// The name is the current time in milliseconds, so each name follows the clock at the
		// moment of download.
		String path = ImageUtils.getDownloadDir() + File.separator + System.currentTimeMillis() + ".jpg";

		// decodeByteArray returns null for bytes it cannot decode; the compress call then throws
		// NullPointerException, which the second catch turns into a failure toast and 1008.
		Bitmap bitmap = BitmapFactory.decodeByteArray(binaryData, 0, binaryData.length);
		File file = new File(path);
		Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
		try {
			// An existing file with the same name is replaced.
			if (file.exists())
				file.delete();
			file.createNewFile();

			FileOutputStream fileOutputStream = new FileOutputStream(file);
			try {
				// Quality 100 re-encodes at the highest JPEG quality, so the stored file is not a
				// byte-for-byte copy of the download.
				bitmap.compress(format, 100, fileOutputStream);
			} finally {
				fileOutputStream.close();
			}

			if (showToast)
				Toast.makeText(context, context.getString(R.string.download_successfule) + "\n/Pictures/downloads/" + file.getName(), Toast.LENGTH_LONG).show();

			if (listener != null)
				listener.onMessageResult(0, path);
		} catch (IOException e) {
			e.printStackTrace();
			if (listener != null)
				listener.onMessageResult(1008, (String) null);
		} catch (NullPointerException e) {
			e.printStackTrace();
			Toast.makeText(context, context.getResources().getString(R.string.download_failed) + "\n" + path, Toast.LENGTH_LONG).show();
			if (listener != null)
				listener.onMessageResult(1008, (String) null);
		}
		// The scan request is broadcast after the success path and after either caught failure.
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri contentUri = Uri.fromFile(file);
		intent.setData(contentUri);
		context.sendBroadcast(intent);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
		Toast.makeText(context, R.string.download_failed, Toast.LENGTH_LONG).show();
		if (listener != null)
			listener.onMessageResult(1008, (String) null);
	}
}
