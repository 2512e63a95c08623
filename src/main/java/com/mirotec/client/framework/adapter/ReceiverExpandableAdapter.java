/*
 * Shows receiver groups in an expandable list in which each group with children has exactly one
 * child cell, holding a nested ListView of its members. Group rows bind a ReceiverGroupItem to a
 * NotifyReceiverItemView. Children are looked up in childrenMap by the group's id, not its
 * position, and handed to a ReceiverChildAdapter kept in the ListView's tag. The nested ListView
 * is sized to fit every member, and setData swaps both collections together.
 */
package com.mirotec.client.framework.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.mirotec.client.family.R;
import com.mirotec.client.ui.object.ReceiverExpandItem;
import com.mirotec.client.ui.object.ReceiverGroupItem;
import com.mirotec.client.ui.widget.NotifyReceiverItemView;

import java.util.ArrayList;

public class ReceiverExpandableAdapter extends BaseContextExpandableAdapter
{

	private ArrayList<ReceiverGroupItem>			groups				= null;
	/**
	 * Keyed by the group id from ReceiverGroupItem.getId, cast to int.
	 */
	private SparseArray<ArrayList<ReceiverExpandItem>>	childrenMap			= null;

	private View.OnClickListener  clickListener = null;
	
	/**
	 * Attached to each nested list, so member taps arrive here. The outer child cell itself is not
	 * selectable.
	 */
	private AdapterView.OnItemClickListener childItemClickListener = null;

	public ReceiverExpandableAdapter(Context context,
			ArrayList<ReceiverGroupItem> groups,
			SparseArray<ArrayList<ReceiverExpandItem>> children,
			View.OnClickListener listener,
			AdapterView.OnItemClickListener itemListener)
	{
		super(context);

		this.groups = groups;
		childrenMap = children;

		clickListener = listener;
		
		childItemClickListener = itemListener;
	}

	@Override
	public int getGroupCount()
	{
		return groups == null ? 0 : groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		// Example: a group whose id has no entry in the map reports 0 children. Any non-null list,
		// even an empty one, reports 1.
		if ((childrenMap == null) || (getChildList(groupPosition, 0) == null))
		{
			return 0;
		}

		// all children of a group are shown in a single nested list
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		return getGroupItem(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		return getChildList(groupPosition, childPosition);
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		// The group's own id, which getChildList also uses as the childrenMap key.
		return groups.get(groupPosition).getId();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		return childPosition;
	}

	@Override
	public boolean hasStableIds()
	{
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent)
	{
		GroupViewHolder holder = null;

		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.notify_receiver_item, parent, false);
			
			holder = new GroupViewHolder();
			
			initGroupViews(convertView, holder);
			convertView.setTag(holder);
		}
		else
		{
			holder = (GroupViewHolder)convertView.getTag();
		}

		bindGroupItem(holder, groupPosition);

		return convertView;
	}
	
	private void initGroupViews(View view, GroupViewHolder holder)
	{
		holder.itemView = (NotifyReceiverItemView)view.findViewById(R.id.receiver_item);
	}
	
	private void bindGroupItem(GroupViewHolder holder, int groupPosition)
	{
		ReceiverGroupItem g = getGroupItem(groupPosition);

		holder.itemView.setViewMode(g.isViewMode());
		holder.itemView.setItemType(g.getItemType());

		holder.itemView.updateCount(g.getTotal(), g.getSelected());
		holder.itemView.setReceiverText(g.getGroupName());
        // -1 as the child index marks a tap from a group row. Member rows pass their row position
        // instead.
        holder.itemView.bindCheckListener(clickListener, groupPosition, -1);
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent)
	{
		ChildViewHolder holder = null;

		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.notify_receiver_child_item,
					parent, false);
            
            holder = new ChildViewHolder();
            initChildViews(convertView, holder);
            convertView.setTag(holder);
		}
		else
		{
			holder = (ChildViewHolder)convertView.getTag();
		}

		bindChildList(holder, groupPosition, childPosition);

		return convertView;
	}
	
	/**
	 * One ReceiverChildAdapter is created per inflated child cell and kept in the ListView's tag,
	 * so a recycled cell reuses it for whichever group it is bound to next.
	 */
	private void initChildViews(View view, ChildViewHolder holder)
	{
		holder.childList = (ListView)view.findViewById(R.id.recever_children_list);
		ReceiverChildAdapter adapter = null;
		
		if(clickListener == null)
		{
			// Both constructors leave the items null until bindChildList sets them.
			adapter = new ReceiverChildAdapter(context, null);
		}
		else
		{
			adapter = new ReceiverChildAdapter(context, null, clickListener);
		}
		holder.childList.setTag(adapter);
	}
	
	private void bindChildList(ChildViewHolder holder, int groupPosition, int childPosition)
	{
		ReceiverChildAdapter adapter = (ReceiverChildAdapter)holder.childList.getTag();
		
		ArrayList<ReceiverExpandItem> list = getChildList(groupPosition, childPosition);
		adapter.setItems(list);
		
		int itemCount = list == null ? 0 : list.size();
		// setAdapter is called again because setItems does not notify. Re-attaching makes the
		// ListView re-read the new list.
		holder.childList.setAdapter(adapter);
		holder.childList.setOnItemClickListener(childItemClickListener);
		
		// Height is member count times contact_item_container_height. For example, 4 members at
		// 48px give 192px, so every row is laid out inside the outer list.
		holder.childList.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, itemCount
						* context
								.getResources()
								.getDimensionPixelSize(
										R.dimen.contact_item_container_height)));
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return false;
	}

	public ReceiverGroupItem getGroupItem(int groupPosition)
	{
		return groups.get(groupPosition);
	}

	/**
	 * childPosition is not used, so every child position of a group maps to the same list. The
	 * result is null when the map has no entry for the group's id.
	 */
	public ArrayList<ReceiverExpandItem> getChildList(int groupPosition,
			int childPosition)
	{
		return childrenMap.get((int)getGroupId(groupPosition));
	}

	/**
	 * Does not notify, so the list updates only on the next notifyDataSetChanged.
	 */
	public void setData(ArrayList<ReceiverGroupItem> g,
			SparseArray<ArrayList<ReceiverExpandItem>> map)
	{
		groups = g;
		childrenMap = map;
	}

	private class GroupViewHolder
	{
		public NotifyReceiverItemView	itemView;
	}

	private class ChildViewHolder
	{
		public ListView	childList;
	}

}
