package com.mirotec.client.ui.widget;

import android.content.Context;

/**
 * One entry of the class zone's send menu: its text, icon and id.
 */
public class HubMenuItem {

	private String title;
	private int iconRes;
	private int id;

	public HubMenuItem(Context context, int titleRes, int iconRes, int id) {
		this.title = context.getString(titleRes);
		this.iconRes = iconRes;
		this.id = id;
	}

	public String getTitle() { return title; }
	public int getIconRes() { return iconRes; }
	public int getId() { return id; }
}
