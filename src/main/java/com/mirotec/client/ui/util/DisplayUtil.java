/*
 * Converts dp to pixels and reads the screen size from the context's display metrics. The width,
 * height and grid-picture helpers all build on getScreenSize.
 */
package com.mirotec.client.ui.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;

/**
 * Screen sizes and dp/px conversion.
 */
public class DisplayUtil {

	public static int dip2px(Context context, float dip) {
		// Adding 0.5f before the int cast rounds to the nearest pixel for non-negative values. For
		// example, 30dp at density 1.5 gives 45.0 + 0.5, which truncates to 45.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dipToPx(Context context, int dip) {
		return dip2px(context, dip);
	}

	public static double getDistanceBetween(float x1, float y1, float x2, float y2) {
		return Math.hypot(x2 - x1, y2 - y1);
	}

	public static Point getScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new Point(dm.widthPixels, dm.heightPixels);
	}

	public static int getScreenWidth(Context context) {
		return getScreenSize(context).x;
	}

	public static int getScreenHeight(Context context) {
		return getScreenSize(context).y;
	}

	/** One picture of a two-column grid: half the screen less a 10dp margin each side. */
	public static int getPictureWidth(Context context) {
		// At a width of 1080 and density 3, 30dp is 90px, so (1080 - 90) / 2 = 495.
		return (getScreenWidth(context) - dip2px(context, 30)) / 2;
	}

	public static int getStatusBarHeight(Activity activity) {
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// This is the top of the window's visible area, which starts below the status bar.
		return frame.top;
	}
}
