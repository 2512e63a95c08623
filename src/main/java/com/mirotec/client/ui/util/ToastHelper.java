/*
 * Shows long toasts through one shared SafeHandler and drops any toast that arrives within 15
 * seconds of the last one shown.
 */
package com.mirotec.client.ui.util;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {
	
	/**
	 * SafeHandler's internal Handler is created when this class is initialised, on the thread that
	 * first uses ToastHelper. The time check runs inside the posted Runnable, so the interval is
	 * measured when the Runnable runs on that queue, not when showToast is called.
	 */
	private static SafeHandler queue = new SafeHandler();
	public static long lastToastTime = 0;
	
	public static void showToast(final Context context, final String str) {
		queue.post(new Runnable() {
			@Override
			public void run() {
				long curTS = System.currentTimeMillis();
				if (curTS - lastToastTime < (1000 * 15)) {
					Logger.getInstance().warn("skip toast, because too faster, str=" + str);
					return;
				}
				lastToastTime = curTS;
				Toast.makeText(context, str, Toast.LENGTH_LONG).show();
			}
		});
	}
}
