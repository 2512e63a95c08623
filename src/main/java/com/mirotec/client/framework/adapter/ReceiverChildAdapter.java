/*
 * Lists the members of one receiver group as NotifyReceiverItemView rows. It serves as the inner
 * list of ReceiverExpandableAdapter's child cell. Each row is bound from a ReceiverExpandItem: its
 * view mode, type, total and selected counts, name, and a check listener given the item's group
 * index and the row position.
 */
package com.mirotec.client.framework.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.mirotec.client.family.R;
import com.mirotec.client.ui.object.ReceiverExpandItem;
import com.mirotec.client.ui.widget.NotifyReceiverItemView;

import java.util.ArrayList;

public class ReceiverChildAdapter extends BaseContextAdapter
{
	/**
	 * May be null, in which case getCount returns zero. setItems replaces it without notifying;
	 * ReceiverExpandableAdapter calls setAdapter again afterwards so the list re-reads it.
	 */
	private ArrayList<ReceiverExpandItem> items = null;
	
	private View.OnClickListener  clickListener = null;
	
	public ReceiverChildAdapter(Context context,
			ArrayList<ReceiverExpandItem> items)
	{
		super(context);
		
		this.items = items;
	}
	
	/**
	 * The one-argument constructor leaves clickListener null, and that null is what
	 * bindCheckListener then receives.
	 */
	public ReceiverChildAdapter(Context context,
			ArrayList<ReceiverExpandItem> children, View.OnClickListener listener)
	{
		super(context);
		
		items = children;
		clickListener = listener;
	}
	
	@Override
	public int getCount()
	{
		return items == null ? 0 : items.size();
	}
	
	@Override
	public Object getItem(int position)
	{
		return getItemAt(position);
	}
	
	public ReceiverExpandItem getItemAt(int position)
	{
		// Unlike getCount this has no null check, so it relies on being asked only for positions
		// below getCount.
		return items.get(position);
	}
	
	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ItemViewHolder holder = null;
		
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.notify_receiver_item,
					parent, false);
			
			holder = new ItemViewHolder();
			
			initViews(convertView, holder);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ItemViewHolder)convertView.getTag();
		}
		
		bindItem(holder, position);
		
		return convertView;
	}
	
	private void initViews(View view, ItemViewHolder holder)
	{
		holder.itemView = (NotifyReceiverItemView)view.findViewById(R.id.receiver_item);
	}
	
	private void bindItem(ItemViewHolder holder, int position)
	{
		ReceiverExpandItem i = getItemAt(position);
		
		holder.itemView.setViewMode(i.isViewMode());
		holder.itemView.setItemType(i.getItemType());

		holder.itemView.updateCount(i.getTotal(), i.getSelected());
		holder.itemView.setReceiverText(i.getName());
        // Passes the item's own group index together with the row position, so one shared listener
        // can identify both the group and the member.
        holder.itemView.bindCheckListener(clickListener, i.getGroupIndex(), position);
	}
	
	public void setItems(ArrayList<ReceiverExpandItem> newItems)
	{
		items = newItems;
	}
	
	private class ItemViewHolder
	{
		public NotifyReceiverItemView itemView;
	}

}
