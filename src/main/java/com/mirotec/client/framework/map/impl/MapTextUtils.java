package com.mirotec.client.framework.map.impl;

import android.widget.EditText;

/**
 * Text of the map search field, trimmed; "" when empty.
 */
public class MapTextUtils {
	public static String getText(EditText edit) {
		return edit == null || edit.getText() == null ? "" : edit.getText().toString().trim();
	}
}
