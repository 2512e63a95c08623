/*
 * Builds a list of menu-like rows, each with a label, an icon, an alert marker, a more arrow and
 * an optional divider above it. getView recycles rows through ListItemViewHolder and binds the
 * item at the given position. It then overrides the divider for items with a positive section
 * type, so those rows show one only where their section differs from the previous row's.
 */
package com.mirotec.client.framework.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirotec.client.family.R;
import com.mirotec.client.ui.object.ListTypeOneItem;
import com.mirotec.client.ui.widget.NetworkImageView;

import java.util.List;

public class ListTypeOneAdapter extends BaseContextAdapter
{
	private class ListItemViewHolder
	{
		public View divider;
		public NetworkImageView iconView;
		public TextView textView;
		public View alertView;
		public ImageView moreIcon;
	}
	
	private List<ListTypeOneItem> items = null;
	
	public ListTypeOneAdapter(Context context, List<ListTypeOneItem> items)
	{
		super(context);
		this.items = items;
	}

	@Override
	public int getCount()
	{
		return items == null ? 0 : items.size();
	}
	
	public ListTypeOneItem getListItem(int position)
	{
		return items.get(position);
	}
	
	@Override
	public Object getItem(int position)
	{
		return getListItem(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	private int getSectionType(int position)
	{
		if (position < 0)
		{
			// Position -1 is asked for when binding the first row and reports section 1. A first
			// row of section 1 therefore hides its divider, while a first row of any other
			// positive section shows one.
			return 1;
		}
		return getListItem(position).getSectionType();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ListTypeOneItem listItem;
		ListItemViewHolder holder;
		if (convertView == null)
		{
			holder = new ListItemViewHolder();
			convertView = inflater.inflate(R.layout.list_item_type_one, parent, false);
			holder.divider  = convertView.findViewById(R.id.category_divider);
			holder.iconView = (NetworkImageView)convertView.findViewById(R.id.list_item_icon);
			holder.textView = (TextView)convertView.findViewById(R.id.list_item_text);
			holder.alertView = convertView.findViewById(R.id.list_item_alert);
			holder.moreIcon = (ImageView)convertView.findViewById(R.id.list_item_more);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ListItemViewHolder)convertView.getTag();
		}
		
		listItem = getListItem(position);
		// A non-null name takes precedence over the plain text.
		if (listItem.getName() != null)
		{
			holder.textView.setText(listItem.getName());
		}
		else
		{
			holder.textView.setText(listItem.getText());
		}
		// A remote icon URL takes precedence over the drawable resource id from getIcon.
		if (listItem.getIconUrl() != null)
		{
			holder.iconView.setImagePath(listItem.getIconUrl());
		}
		else
		{
			holder.iconView.setBackgroundResource(listItem.getIcon());
		}
		// These lines apply the item's own divider flag first, and the section check below may
		// overwrite it. For example, items of sections 2, 2, 3 show dividers on the first and
		// third rows only.
		holder.divider.setVisibility(listItem.isHasDivider() ? View.VISIBLE : View.GONE);
		holder.alertView.setVisibility(listItem.isAlert() ? View.VISIBLE : View.INVISIBLE);
		
		// a divider starts each new section
		if (listItem.getSectionType() > 0) 
		{
			if (listItem.getSectionType() != getSectionType(position - 1)) 
			{
				holder.divider.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.divider.setVisibility(View.GONE);
			}
		}
		
		return convertView;
	}
	
	public void setItems(List<ListTypeOneItem> list)
	{
		items = list;
	}
}
