package com.mirotec.client.framework.adapter;

import android.content.Context;

import com.mirotec.client.ui.widget.ItemInfo;

import java.util.ArrayList;

/**
 * The contact list of a group or of a class's parents.
 */
public class ContactListAdapter extends BaseContactAdapter<ItemInfo> {

	public ContactListAdapter(Context context, ArrayList<ItemInfo> contacts) {
		super(context);
		this.contacts = contacts;
	}

	public ItemInfo getItemAt(int position) {
		return getContact(position);
	}

	public void setData(ArrayList<ItemInfo> contacts) {
		setContacts(contacts);
	}
}
