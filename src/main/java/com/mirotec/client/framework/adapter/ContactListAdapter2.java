/*
 * Shows a contact list in which each row has a title and a round-cornered photo loaded through
 * Universal Image Loader. A catalog header appears only on a row whose catalog differs from the
 * row before it. Items with the same catalog therefore have to sit next to each other in the list
 * to get one header per group.
 */
package com.mirotec.client.framework.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirotec.client.family.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class ContactListAdapter2 extends BaseAdapter {
	private Context context = null;
	private LayoutInflater inflater = null;
	
	public static class ContactItem {
		public String catalog;
		public String title;
		public String photoUrl;
	}
	
	private ArrayList<ContactItem> items = null;
	private DisplayImageOptions displayOptions;
	
	public ContactListAdapter2(Context context, ArrayList<ContactItem> items) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.items = items;
	
		// The head placeholder covers loading, empty URLs and failures, images are cached in
		// memory and on disk, and corners are rounded with a 200 px radius.
		displayOptions= new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.headbg) //resource or drawable
		.showImageForEmptyUri(R.drawable.headbg) //resource or drawable
		.showImageOnFail(R.drawable.headbg) //resource or drawable
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(200))
		.build();		
	}

	public int getCount() {
		// There is no null check here, so the list passed to the constructor has to be non-null.
		return items.size();
	}

	public Object getItem(int position) {
		return getItemAt(position);
	}

	private String getCatalogAt(int position) {
		// Position -1 yields an empty string, so the first row shows a header for any non-empty
		// catalog.
		return position < 0 ? "" : getItemAt(position).catalog;
	}
	
	public ContactItem getItemAt(int position) {
		return items.get(position);
	}
	
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		ContactViewHolder viewHolder = null;
		if (view == null) {
			viewHolder = new ContactViewHolder();

			view = inflater.inflate(R.layout.find_contact_list_item, parent, false);
			viewHolder.catalogView = (TextView) view.findViewById(R.id.find_contact_item_catalog);
			viewHolder.photoView = (ImageView) view.findViewById(R.id.find_contact_item_photo);
			viewHolder.titleView = (TextView) view.findViewById(R.id.find_contact_item_title);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ContactViewHolder) view.getTag();
		}

		ContactItem item = getItemAt(position);
		// For catalogs A, A, B the rows show headers A, none, B, because each row is compared with
		// the catalog of the row before it.
		if (item.catalog.equals(getCatalogAt(position - 1))) {
			viewHolder.catalogView.setVisibility(View.GONE);
		} else {
			viewHolder.catalogView.setVisibility(View.VISIBLE);
			viewHolder.catalogView.setText(item.catalog);
		}
		viewHolder.titleView.setText(item.title);
		
		// Calling displayImage on a recycled ImageView points it at the new URL, so a reused row
		// does not keep the previous contact's photo.
		ImageLoader.getInstance().displayImage(item.photoUrl, viewHolder.photoView, displayOptions, null);

		return view;
	}

	private class ContactViewHolder{
		public TextView catalogView;
		public TextView titleView;
		public ImageView photoView;
	}

}
