/*
 * Reuses BaseContactAdapter for ItemInfo widgets by storing the given list in the inherited
 * contacts field as it is.
 */
package com.mirotec.client.framework.adapter;

import android.content.Context;

import java.util.ArrayList;

public class WidgetListAdapter extends
	BaseContactAdapter<com.mirotec.client.ui.widget.ItemInfo> {

    public WidgetListAdapter(Context context,
	    ArrayList<com.mirotec.client.ui.widget.ItemInfo> widgets) {
	super(context);
	this.contacts = widgets;
    }
}
