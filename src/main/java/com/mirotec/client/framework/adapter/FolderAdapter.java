/*
 * Shows a list of picture folders from OptionItem values, drawing one folder_item row for each
 * entry. The caller replaces the list with setItems and marks the folder being shown through each
 * item's selected flag, and getView reads both on every bind.
 */
package com.mirotec.client.framework.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirotec.client.family.R;
import com.mirotec.client.ui.widget.NetworkImageView;
import com.mirotec.client.ui.widget.OptionItem;

import java.util.ArrayList;

/**
 * The picker's folder list: the folder's first picture (name), its name (description), how many
 * pictures it holds (code) and whether it is the one shown.
 */
public class FolderAdapter extends BaseContextAdapter {

	private ArrayList<OptionItem> items;

	public FolderAdapter(Context context, ArrayList<OptionItem> items) {
		super(context);
		this.items = items;
	}

	/**
	 * This only replaces the reference; the list view redraws after notifyDataSetChanged, which is
	 * inherited from BaseAdapter.
	 */
	public void setItems(ArrayList<OptionItem> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(R.layout.folder_item, parent, false);
		// Every view in the row is set on each call, so a recycled row keeps nothing from the item
		// it showed before. The count goes through String.valueOf because TextView.setText(int)
		// would treat the number as a resource id.
		OptionItem item = items.get(position);
		((NetworkImageView) convertView.findViewById(R.id.folder_item_icon)).setImagePath(item.getName());
		((TextView) convertView.findViewById(R.id.folder_item_name)).setText(item.getDescription());
		((TextView) convertView.findViewById(R.id.folder_item_count)).setText(String.valueOf(item.getCode()));
		((ImageView) convertView.findViewById(R.id.folder_item_check)).setVisibility(item.isSelected() ? View.VISIBLE : View.INVISIBLE);
		((ImageView) convertView.findViewById(R.id.folder_item_check)).setImageResource(R.drawable.check_any);
		return convertView;
	}
}
