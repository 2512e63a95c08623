/*
 * Launches camera capture, shrinks recorded video and logs camera capabilities. compressVideo
 * reads a thumbnail frame and the rotation tag from the source and gets its duration through
 * FFmpeg. It then either copies the file unchanged or re-encodes it to H.264 with audio copied and
 * a 320-pixel short side. A file is copied unchanged when CommonUtils.getFileSize is under
 * 1024*1024 or when a frame side is 320 pixels or less. The VideoRecordListener receives
 * onFinished with the thumbnail path and duration, or onProgress(-1) on failure.
 */
package com.mirotec.client.framework.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.mirotec.client.framework.im.chat.ImageUtils;
import com.mirotec.client.ui.util.CommonUtils;
import com.mirotec.client.ui.util.Logger;
import com.quanenix.org.ffmpeg.android.Clip;
import com.quanenix.org.ffmpeg.android.FfmpegController;
import com.quanenix.org.ffmpeg.android.ShellUtils;

import java.io.File;
import java.util.List;

public class VideoUtil {

	public static void recordVideo(Activity a, int requestCode, String fileName, int limitTime) {
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

		File file = new File(fileName);
		Uri outPutFileUri = Uri.fromFile(file);

		intent.putExtra(MediaStore.EXTRA_OUTPUT, outPutFileUri);
		// 0 for lower quality, 1 for high quality
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, limitTime);
		a.startActivityForResult(intent, requestCode);
	}

	/**
	 * Computed in int arithmetic before widening to float: 10 seconds gives 10*1300 = 13000, /8 =
	 * 1625, *1024 = 1664000. Truncation makes 1 second 162*1024 = 165888 rather than 166400.
	 */
	public static float estimateVideoSize(int second) {
		// estimated bytes at the output bitrate
		float mb = second * 1300 / 8 * 1024;
		Log.d("STMC", "size : " + mb);
		Logger.getInstance().info("Video size after compress " + mb);
		return mb;
	}

	/*
	 * 1.use ffmpeg to get information 2.if file size < 1MB skip compressing 3.use ffmpeg to compress size
	 */
	@SuppressLint("NewApi")
	public static void compressVideo(Context context, String src, String target,
			final VideoRecordListener listener) {
		File cacheDir = new File(context.getApplicationInfo().dataDir);
		final Clip inputClip = new Clip();

		final Clip outputClip = new Clip();
		String thumbPath = null;
		try {
			MediaMetadataRetriever media = new MediaMetadataRetriever();
			String rotation;
			Bitmap bitmap;
			// The finally releases the retriever even when setDataSource throws, and that
			// exception still reaches the outer catch.
			try {
				media.setDataSource(src);
				// This is null when the file has no rotation tag; an equals call further down then
				// throws into the catch, ending in onProgress(-1).
				rotation = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
				bitmap = media.getFrameAtTime(100);
			} finally {
				media.release();
			}

			// save to cache dir
			thumbPath = ImageUtils.saveToCacheDir(bitmap);

			final FfmpegController ffmpegController = new FfmpegController(context, cacheDir);
			inputClip.path = new File(src).getAbsolutePath();
			// getInfo fills inputClip.duration, which is truncated to int wherever it is reported
			// to the listener.
			ffmpegController.getInfo(inputClip);
			estimateVideoSize((int) inputClip.duration);
			long fileSize = CommonUtils.getFileSize(src);
			if (fileSize < 1024 * 1024) {
				CommonUtils.copyFile(src, target);
				Logger.getInstance().info("File Size " + fileSize + ", skip compress.");
				listener.onFinished(thumbPath, (int) inputClip.duration);
				return;
			}

			outputClip.videoBitrate = 1200;

			Logger.getInstance().info(
					"Source Video width:" + bitmap.getWidth() + " height:" + bitmap.getHeight());

			final int MIN_PIXEL_SIZE = 320;

			// Both sides must exceed 320, so a 480x320 frame goes to the else branch and is copied
			// as is.
			if (bitmap.getWidth() > MIN_PIXEL_SIZE && bitmap.getHeight() > MIN_PIXEL_SIZE) {
				// longer side scaled so that the shorter side becomes MIN_PIXEL_SIZE
				int scaledSize;

				// For 1280x720 the ratio is 720/320 = 2.25 and 1280/2.25 = 568.9, cast down to
				// 568, giving 568x320 at rotation 0 or 180; a 720x1280 frame gives 320x568.
				if (bitmap.getWidth() > bitmap.getHeight()) {
					scaledSize = (int) (bitmap.getWidth() / (bitmap.getHeight() / (float) MIN_PIXEL_SIZE));
				} else {
					scaledSize = (int) (bitmap.getHeight() / (bitmap.getWidth() / (float) MIN_PIXEL_SIZE));
				}
				// At 90 or 270 the output is scaledSize wide and 320 high for either frame
				// orientation; any other rotation string leaves the output width and height
				// untouched here.
				if (rotation.equals("90") || rotation.equals("270")) {
					outputClip.width = scaledSize;
					outputClip.height = MIN_PIXEL_SIZE;
				} else if (rotation.equals("0") || rotation.equals("180") || rotation.equals("360")) {
					outputClip.width = bitmap.getWidth() > bitmap.getHeight() ? scaledSize : MIN_PIXEL_SIZE;
					outputClip.height = bitmap.getWidth() > bitmap.getHeight() ? MIN_PIXEL_SIZE : scaledSize;
				}

				Logger.getInstance().info(
						"Out Video width:" + outputClip.width + " height:" + outputClip.height);

				outputClip.path = target;
				outputClip.audioCodec = "copy";
				outputClip.videoCodec = "libx264";
				// A final copy is needed because the anonymous callback can only capture
				// effectively final locals, and thumbPath is assigned twice.
				final String thumbPathClosure = thumbPath;
				ffmpegController.processVideo(inputClip, outputClip, true, new ShellUtils.ShellCallback() {
					@Override
					public void shellOut(String shellLine) {
						Logger.getInstance().info(shellLine);
					}

					@Override
					public void processComplete(int exitValue) {
						Logger.getInstance().info("processComplete exitValue:" + exitValue);

						// A non-zero FFmpeg exit code goes to onProgress as -1, the same value the
						// catch uses.
						if (exitValue == 0)
							listener.onFinished(thumbPathClosure, (int) inputClip.duration);
						else
							listener.onProgress(-1);
					}
				});

			} else {
				CommonUtils.copyFile(src, target);
				Logger.getInstance().info("Resolution small, skip compress.");
				listener.onFinished(thumbPath, (int) inputClip.duration);
			}

		} catch (Exception e) {
			e.printStackTrace();
			Logger.getInstance().info("compressVideo :" + Logger.getStackTrace(e));
			listener.onProgress(-1);
		}
	}

	@SuppressLint("NewApi")
	public static void dumpCameraInfo(Camera camera) {
		String value = "Product Model: " + android.os.Build.MODEL + "," + android.os.Build.VERSION.SDK + ","
				+ android.os.Build.VERSION.RELEASE;

		Logger.getInstance().info(value);
		// getSupportedVideoSizes returns null when the camera has no separate video sizes;
		// formatSizes then throws and the catch logs it, so the preview and picture lines are
		// skipped.
		try {
			Camera.Parameters params = camera.getParameters();
			List<Camera.Size> videoSizes = params.getSupportedVideoSizes();
			Logger.getInstance().info("Video supported sizes: " + formatSizes(videoSizes));
			List<Camera.Size> previewSizes = params.getSupportedPreviewSizes();
			Logger.getInstance().info("Preview supported sizes: " + formatSizes(previewSizes));
			List<Camera.Size> pictureSizes = params.getSupportedPictureSizes();
			Logger.getInstance().info("Picture supported sizes: " + formatSizes(pictureSizes));
		} catch (Exception e) {
			Logger.getInstance().info("dumpCameraInfo error" + Logger.getStackTrace(e));
		}
	}

	/**
	 * Produces comma-joined WIDTHxHEIGHT entries, for example "640x480,1280x720"; an empty list
	 * gives an empty string.
	 */
	public static String formatSizes(Iterable<Camera.Size> sizeList) {
		StringBuilder sb = new StringBuilder();
		for (Camera.Size size : sizeList) {
			if (sb.length() != 0) {
				sb.append(",");
			}

			sb.append(size.width).append('x').append(size.height);
		}

		return sb.toString();
	}
}
