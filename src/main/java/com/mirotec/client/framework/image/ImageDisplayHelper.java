/*
 * Static image helpers: masking a bitmap to rounded corners on all sides or on one side, decoding
 * a file downsampled against the screen size, and building Universal Image Loader options per
 * NetworkImageView.CornerType. applyShape and decodeSampledBitmap absorb failures: the first
 * returns the source bitmap unchanged, the second returns null. The displayImage overloads build
 * options through getDisplayOptions on each call and hand them to the ImageLoader singleton.
 */
package com.mirotec.client.framework.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.ImageView;

import com.mirotec.client.family.R;
import com.mirotec.client.ui.util.CommonUtils;
import com.mirotec.client.ui.util.Logger;
import com.mirotec.client.ui.widget.NetworkImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageDisplayHelper
{

	/**
	 * Draws an opaque mask in the chosen shape on a transparent ARGB_8888 bitmap of the source's
	 * size, then draws the source with SRC_IN so only pixels inside the mask survive. The four
	 * style codes select top, left, right or bottom rounding; any other value rounds all four
	 * corners. corner is the radius in pixels.
	 */
	public static Bitmap applyShape(int style, Bitmap source, int corner)
	{

		Bitmap output = null;

		try
		{
			final int width = source.getWidth();
			final int height = source.getHeight();
			output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);

			final int color = 0xff000000;
			final Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(color);

			// Clears to fully transparent, so the area outside the mask stays see-through after
			// SRC_IN.
			canvas.drawARGB(0, 0, 0, 0);

			if (547120 == style)
			{
				drawTopRounded(canvas, paint, corner, width, height);
			}
			else if (647120 == style)
			{
				drawLeftRounded(canvas, paint, corner, width, height);
			}
			else if (747120 == style)
			{
				drawRightRounded(canvas, paint, corner, width, height);
			}
			else if (847120 == style)
			{
				drawBottomRounded(canvas, paint, corner, width, height);
			}
			else
			{
				drawAllRounded(canvas, paint, corner, width, height);
			}

			// SRC_IN keeps source pixels only where the destination, the black mask, is opaque;
			// the mask's own colour does not show.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			Rect rect = new Rect(0, 0, width, height);
			canvas.drawBitmap(source, rect, rect, paint);

		}
		catch (Exception e)
		{
			// On any failure, including allocating output, the unshaped source is returned, so
			// callers may get back the same object they passed in.
			output = source;
		}

		return output;

	}

	/**
	 * One-side rounding: a plain rectangle covers everything except a corner-wide strip on the
	 * left, and a rounded rectangle two corners wide fills that strip. Its right-hand curves fall
	 * under the plain rectangle, so only the left ones show. Example: width 100 and corner 10 give
	 * a plain rect over x 10..100 and a rounded rect over x 0..20, whose curves at x 10..20 are
	 * covered.
	 */
	private static void drawLeftRounded(Canvas canvas, Paint paint, int corner, int width,
	        int height)
	{
		canvas.drawRect(new Rect(corner, 0, width, height), paint);
		canvas.drawRoundRect(new RectF(0, 0, corner * 2, height), corner, corner, paint);
	}

	/**
	 * Mirror of drawLeftRounded: the plain rect stops at width - corner, and the rounded rect
	 * spans the last 2 × corner pixels.
	 */
	private static void drawRightRounded(Canvas canvas, Paint paint, int corner, int width,
	        int height)
	{
		canvas.drawRect(new Rect(0, 0, width - corner, height), paint);
		canvas.drawRoundRect(new RectF(width - corner * 2, 0, width, height), corner, corner, paint);
	}

	/**
	 * Same scheme vertically: the plain rect starts at y = corner, and a rounded rect of height 2
	 * × corner runs along the top.
	 */
	private static void drawTopRounded(Canvas canvas, Paint paint, int corner, int width,
	        int height)
	{
		canvas.drawRect(new Rect(0, corner, width, height), paint);
		canvas.drawRoundRect(new RectF(0, 0, width, corner * 2), corner, corner, paint);
	}

	/**
	 * The plain rect stops corner pixels above the bottom, and the rounded rect covers the last 2
	 * × corner rows.
	 */
	private static void drawBottomRounded(Canvas canvas, Paint paint, int corner, int width,
	        int height)
	{
		canvas.drawRect(new Rect(0, 0, width, height - corner), paint);
		canvas.drawRoundRect(new RectF(0, height - corner * 2, width, height), corner,
		        corner, paint);
	}

	private static void drawAllRounded(Canvas canvas, Paint paint, int corner, int width, int height)
	{
		canvas.drawRoundRect(new RectF(0, 0, width, height), corner, corner, paint);
	}

	/**
	 * Decodes in two passes: the first reads only the dimensions, the second decodes pixels with
	 * inSampleSize. Sampling is computed only when the image has more pixels than the screen. For
	 * example, a 4000×3000 file (12,000,000 pixels) on a 1080×1920 screen (2,073,600 pixels) goes
	 * through CommonUtils.calculateInSampleSize with the screen pixel count as the limit, while an
	 * 800×600 file decodes at full size. Returns null if decoding fails or throws.
	 */
	public static final Bitmap decodeSampledBitmap(Activity context, String path)
	{
		Bitmap desBitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		try
		{
			Logger.getInstance().warn(path);
			options.inJustDecodeBounds = true;
			// With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and
			// returns no pixels.
			BitmapFactory.decodeFile(path, options);
			int mScreenWidth = context.getWindowManager().getDefaultDisplay().getWidth();
			int mScreenHeight = context.getWindowManager().getDefaultDisplay().getHeight();
			if (options.outWidth * options.outHeight > mScreenWidth * mScreenHeight)
			{
				options.inSampleSize = CommonUtils.calculateInSampleSize(options, -1, mScreenWidth
				        * mScreenHeight);
			}
			else
			{
				options.inSampleSize = 1;
			}
			Logger.getInstance().warn(
			        "outWidth=" + options.outWidth + " options.outHeight=" + options.outHeight
			                + " mScreenWidth=" + mScreenWidth + " mScreenHeight=" + mScreenHeight
			                + " inSampleSize=" + options.inSampleSize);
			// Must be reset before the real decode, or the second call would again return no
			// bitmap.
			options.inJustDecodeBounds = false;
			desBitmap = BitmapFactory.decodeFile(path, options);
		}
		catch (OutOfMemoryError e)
		{
			// OutOfMemoryError is caught separately to request a GC; the method then returns null.
			System.gc();
			Logger.getInstance().error("OutOfMemoryError");
		}
		catch (Throwable ex)
		{
			Logger.getInstance().error(ex.toString());
		}
		return desBitmap;
	}

	/**
	 * All three variants scale EXACTLY, cache in memory and on disk, and honour EXIF orientation.
	 * They differ in placeholder and rounding: RECT has no displayer, ROUND uses
	 * RoundedBitmapDisplayer radius 100 with the headbg placeholder, and CORNER uses radius 20. A
	 * CornerType not listed here leaves the result null, and a null cornerType throws
	 * NullPointerException at the switch.
	 */
	public static final DisplayImageOptions getDisplayOptions(
	        NetworkImageView.CornerType cornerType)
	{
		DisplayImageOptions displayOptions = null;
		switch (cornerType)
		{
			case RECT:
				displayOptions = new DisplayImageOptions.Builder()
				        .imageScaleType(ImageScaleType.EXACTLY)
				        .showImageOnLoading(R.drawable.image_loader_background_rect)
				        .showImageForEmptyUri(R.drawable.image_loader_background_rect)
				        .showImageOnFail(R.drawable.image_loader_background_rect).cacheInMemory(true)
				        .cacheOnDisk(true).considerExifParams(true).build();
				break;
			case ROUND:
				displayOptions = new DisplayImageOptions.Builder()
				        .imageScaleType(ImageScaleType.EXACTLY)
				        .showImageOnLoading(R.drawable.headbg)
				        .showImageForEmptyUri(R.drawable.headbg).showImageOnFail(R.drawable.headbg)
				        .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				        .displayer(new RoundedBitmapDisplayer(100)).build();
				break;
			case CORNER:
				displayOptions = new DisplayImageOptions.Builder()
				        .imageScaleType(ImageScaleType.EXACTLY)
				        .showImageOnLoading(R.drawable.image_loader_background_rect)
				        .showImageForEmptyUri(R.drawable.image_loader_background_rect)
				        .showImageOnFail(R.drawable.image_loader_background_rect).cacheInMemory(true)
				        .cacheOnDisk(true).considerExifParams(true)
				        .displayer(new RoundedBitmapDisplayer(20)).build();
				break;
		}
		return displayOptions;
	}

	/**
	 * Builds fresh options on every call and passes them to the ImageLoader singleton, which loads
	 * url into imageView.
	 */
	public static final void displayImage(ImageView imageView, String url,
	        NetworkImageView.CornerType cornerType)
	{
		ImageLoader.getInstance().displayImage(url, imageView, getDisplayOptions(cornerType));
	}

	/**
	 * Same as the overload above, with listener receiving the loader's start, completion, failure
	 * and cancel callbacks.
	 */
	public static final void displayImage(ImageView imageView, String url,
	        NetworkImageView.CornerType cornerType, ImageLoadingListener listener)
	{
		ImageLoader.getInstance().displayImage(url, imageView, getDisplayOptions(cornerType),
		        listener);
	}
}
