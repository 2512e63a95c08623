package com.mirotec.client.ui.util;

import android.content.Context;

/**
 * Values kept in the app's "edugate" preferences.
 */
public class PreferenceUtil {

	public static void putInt(Context context, String key, int value) {
		context.getSharedPreferences("edugate", Context.MODE_PRIVATE).edit().putInt(key, value).commit();
	}
}
