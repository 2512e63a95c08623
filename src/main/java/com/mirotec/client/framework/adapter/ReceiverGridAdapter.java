/*
 * Shows receivers as a grid of avatars with names, capped at ten cells unless showAll is set.
 * getView binds each ItemInfo's title as the avatar image path and its subtitle as the name. It
 * also tags the avatar with its position so the shared click listener can tell which receiver was
 * tapped. The setters change state without notifying, so their effect appears after the next
 * notifyDataSetChanged.
 */
package com.mirotec.client.framework.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirotec.client.family.R;
import com.mirotec.client.ui.widget.ItemInfo;
import com.mirotec.client.ui.widget.NetworkImageView;

import java.util.List;

public class ReceiverGridAdapter extends BaseContextAdapter
{
	private List<ItemInfo> items;
	private View.OnClickListener clickListener = null;
    
	private boolean showAll = false;
	public ReceiverGridAdapter(Context context)
	{
		super(context);
	}
	
	public void setItems(List<ItemInfo> data)
	{
		items = data;
	}
	
	public void setClickListener(View.OnClickListener listener)
	{
		clickListener = listener;
	}
    
	public void setShowAll(boolean show)
	{
		showAll = show;
	}
	
	@Override
	public int getCount()
	{
		// Example: 14 items show 10 cells, or 14 with showAll. 6 items show 6 either way, and a
		// null list shows none.
		return items != null ? (showAll ? items.size() : (items.size() > 10 ? 10 : items.size())) : 0;
	}

	@Override
	public Object getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// The item is fetched before the view is inflated, so the position must be below getCount.
		ItemInfo i = (ItemInfo)getItem(position);
		GridViewHolder holder = null;
		
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.receiver_gird_item,
					parent, false);

			holder = new GridViewHolder();
			holder.avatar = (NetworkImageView)convertView.findViewById(R.id.header);
			holder.nameView = (TextView)convertView.findViewById(R.id.name);
			holder.deleteView = (ImageView)convertView.findViewById(R.id.delete);
			
			convertView.setTag(holder);
		}
		else
		{
			holder = (GridViewHolder)convertView.getTag();
		}
		
		// getTitle serves as the image path and getSubtitle as the label.
		holder.avatar.setImagePath(i.getTitle());
		holder.avatar.setOnClickListener(clickListener);
		// The tag is reset on every bind, because a recycled avatar would otherwise report its
		// previous position.
		holder.avatar.setTag(position);
		holder.nameView.setText(i.getSubtitle());
		
		return convertView;
	}
	
	private class GridViewHolder
	{
		public NetworkImageView avatar;
		public TextView nameView;
		public ImageView deleteView;
	}
}
