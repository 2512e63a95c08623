/*
 * Shows map search results as rows with a title, an optional subtitle and a check icon on the one
 * that matches the current selection. The constructor and setItemsAndSelection take an untyped
 * list and treat it as MapInfo, so callers must pass only MapInfo elements. getView logs each
 * call, binds the row through a cached ResultHolder and then decides the check icon from the ids
 * of the row and the selection.
 */
package com.mirotec.client.framework.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.map.MapInfo;
import com.mirotec.client.ui.util.Logger;

import java.util.List;

@SuppressLint("InflateParams")
public class SearchResultAdapter extends BaseAdapter {
	static final class ResultHolder {
		TextView titleView;
		TextView subtitleView;
		ImageView choiceIcon;
	}
	
	private Context context = null;
	private List<MapInfo> items = null;
	
	private MapInfo selectedItem = null;
	public SearchResultAdapter(Context context, List<?> items, MapInfo selectedItem)
	{
		this.context = context;
		// This is an unchecked cast, so a wrong element type only fails when getView casts the
		// item to MapInfo.
		this.items = (List<MapInfo>) items;
		this.selectedItem = selectedItem;
	}
	
	public void setItemsAndSelection(List<?> items, MapInfo selectedItem)
	{
		this.items = (List<MapInfo>) items;
		this.selectedItem = selectedItem;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items != null ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Logger.getInstance().info("MapSearchActivity getView position=" + position);
		MapInfo item = (MapInfo) getItem(position);
		
		ResultHolder holder = null;
		if (convertView == null) {
			// Inflates with no parent, which the class-level SuppressLint covers.
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_map_search_result_list_item, null);
			holder = new ResultHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.item_text1);
			holder.subtitleView = (TextView) convertView.findViewById(R.id.item_text2);
			holder.choiceIcon = (ImageView) convertView.findViewById(R.id.item_choice);
			convertView.setTag(holder);
		} else {
			holder = (ResultHolder) convertView.getTag();
		}
		// A null item leaves the recycled row's views as they were.
		if (item != null)
		{
			holder.titleView.setText(item.getTitle());
			holder.titleView.setVisibility(View.VISIBLE);
			
			if (item.getSubtitle() != null)
			{
				holder.subtitleView.setText(item.getSubtitle());
				holder.subtitleView.setVisibility(View.VISIBLE);
			} else {
				holder.subtitleView.setVisibility(View.GONE);
			}
			
			// A selection that is null or has no id marks rows whose own id is null. For example,
			// with selection null, a row with id null is checked and one with id "x" is not.
			if ((selectedItem == null || (selectedItem != null && selectedItem.getId() == null)) && item.getId() == null)
			{
				holder.choiceIcon.setImageResource(R.drawable.icon_search_result_item_choice);
				holder.choiceIcon.setVisibility(View.VISIBLE);
			}
			else {
				// Otherwise ids are compared with equals, so a selection with id "x" checks every
				// row whose id equals "x". Clearing the drawable and hiding the icon resets
				// recycled rows.
				if (selectedItem != null && selectedItem.getId() != null && selectedItem.getId().equals(item.getId()))
				{
					holder.choiceIcon.setImageResource(R.drawable.icon_search_result_item_choice);
					holder.choiceIcon.setVisibility(View.VISIBLE);
				}
				else {
					holder.choiceIcon.setImageDrawable(null);
					holder.choiceIcon.setVisibility(View.GONE);
				}
			}
		}
		return convertView;
	}

}
