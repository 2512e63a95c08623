/*
 * A BaseContactAdapter over ItemInfo entries that stores the given list in the inherited contacts
 * field at construction.
 */
package com.mirotec.client.framework.adapter;

import android.content.Context;

import com.mirotec.client.ui.widget.ItemInfo;

import java.util.ArrayList;

public class SelectableListAdapter extends BaseContactAdapter<ItemInfo> {

	public SelectableListAdapter(Context context, ArrayList<ItemInfo> contacts) {
		super(context);
		this.contacts = contacts;
	}

	
}
