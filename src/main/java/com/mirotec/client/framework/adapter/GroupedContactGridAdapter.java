/*
 * Shows each group as a contact row, with all of its children together in a single TabGridView row
 * beneath it. Children are looked up in childrenByGroup by the group's view type. getChild returns
 * that whole list whatever the child position. The selectMode flag is handed to the grid each time
 * the child row is bound.
 */
package com.mirotec.client.framework.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.mirotec.client.family.R;
import com.mirotec.client.ui.widget.ContactItemView;
import com.mirotec.client.ui.widget.ItemInfo;
import com.mirotec.client.ui.widget.TabGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GroupedContactGridAdapter extends BaseContextExpandableAdapter {
	private ArrayList<ItemInfo> groups = null;
	private Map<Integer, List<ItemInfo>> childrenByGroup = null;
	private boolean selectMode = false;

	public GroupedContactGridAdapter(Context context, ArrayList<ItemInfo> groups,
			Map<Integer, List<ItemInfo>> childrenByGroup) {
		super(context);
		this.groups = groups;
		this.childrenByGroup = childrenByGroup;
	}

	/**
	 * Does not itself request a refresh; the new mode reaches the grid on the next getChildView.
	 */
	public void setSelectMode(boolean selectMode) {
		this.selectMode = selectMode;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	// all children of a group are shown in a single grid row
	@Override
	public int getChildrenCount(int groupPosition) {
		// A group with 5 children reports 1 child row and a group with none reports 0, so no empty
		// grid row is drawn.
		return (childrenByGroup.get(groups.get(groupPosition).getViewType()).size() > 0) ? 1 : 0;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// childPosition is ignored, since the only child row holds the full list.
		return childrenByGroup.get(groups.get(groupPosition).getViewType());
	}

   	public static class GridViewHolder {
    	public ContactItemView contactItem;
    	public TabGridView gridView;
    }

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ItemInfo groupInfo = (ItemInfo) getGroup(groupPosition);
    	GridViewHolder holder = null;

    	if (convertView == null) {
    		convertView =  inflater.inflate(R.layout.contacts_base_item, parent, false);
        	holder = new GridViewHolder();
        	holder.contactItem = (ContactItemView) convertView.findViewById(R.id.contact_item);
        	convertView.setTag(holder);
    	} else {
    		holder = (GridViewHolder) convertView.getTag();
    	}

    	// Only photo, name text, indicator, active state and expansion are bound; the category
    	// header is always hidden.
    	holder.contactItem.setCategoryVisible(false);
    	holder.contactItem.setContactPhoto(groupInfo.getTitle());
		holder.contactItem.setNameExtra(groupInfo.getSubtitle(), groupInfo.getSummary());
		holder.contactItem.setIndicatorType(groupInfo.getCount());
		holder.contactItem.setActive(groupInfo.isVisible());
		holder.contactItem.setExpanded(isExpanded);

    	return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
    	GridViewHolder holder = null;
    	if (convertView == null) {
    		convertView =  inflater.inflate(R.layout.list_grid_item, parent, false);
        	holder = new GridViewHolder();
        	holder.gridView = (TabGridView) convertView.findViewById(R.id.tab_gridview);
        	convertView.setTag(holder);
    	} else {
    		holder = (GridViewHolder) convertView.getTag();
    	}

    	// The unchecked cast relies on getChild returning the List stored in childrenByGroup.
    	holder.gridView.setItems((List<ItemInfo>) getChild(groupPosition, childPosition));
    	holder.gridView.setSelectMode(selectMode);

    	return convertView;
	}

	public void setData(ArrayList<ItemInfo> groups, Map<Integer, List<ItemInfo>> childrenByGroup) {
		this.groups = groups;
		this.childrenByGroup = childrenByGroup;
	}

}
