/*
 * A BaseContactAdapter over plain ItemInfo rows whose list is passed to the constructor; all
 * binding and click handling are inherited.
 */
package com.mirotec.client.framework.adapter;

import android.content.Context;

import com.mirotec.client.ui.widget.ItemInfo;

import java.util.ArrayList;

public class SimpleContactAdapter extends BaseContactAdapter<ItemInfo> {

	public SimpleContactAdapter(Context context, ArrayList<ItemInfo> contacts) {
		super(context);
		this.contacts = contacts;
	}
}
