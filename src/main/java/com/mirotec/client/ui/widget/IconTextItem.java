package com.mirotec.client.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * List entry pairing text with an optional icon and an integer ID.
 */
public class IconTextItem {
	public CharSequence text;
	public Drawable icon;
	private int id;

	public int getId() {
		return id;
	}

	/**
	 * Constructs an item with text and icon.
	 * 
	 * @param strId
	 *            The resources ID for the text
	 * @param resId
	 *            The resources ID for the icon
	 * @param id
	 *            The item ID
	 */
	public IconTextItem(Context context, int strId, int resId, int id) {
		text = context.getResources().getText(strId);
		icon = context.getResources().getDrawable(resId);
		this.id = id;
	}

	/**
	 * Constructs an item without icon.
	 * 
	 * @param str
	 *            The text to show
	 */
	public IconTextItem(Context context, CharSequence str) {
		// Items built this way keep ID 0 and have no icon.
		this.text = str;
		this.icon = null;
	}
}
