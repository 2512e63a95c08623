/*
 * Shows a fixed row of five status icons. The position picks the category (mood, stool,
 * temperature, drink or sleep, going by the drawables) and the stored status number picks that
 * category's icon. All statuses start at 0. setStatus changes one status without redrawing, so
 * callers must call notifyDataSetChanged to show the change.
 */
package com.mirotec.client.framework.child;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.adapter.BaseContextAdapter;
import com.mirotec.client.ui.util.Logger;

import java.util.ArrayList;

public class ChildStatusListAdapter extends BaseContextAdapter {
	private ArrayList<Integer> statuses = null;

	public ChildStatusListAdapter(Context context) {
		super(context);
		statuses = new ArrayList<Integer>();
		// Holds five entries, one per category, so getStatus and setStatus accept only positions 0
		// to 4.
		for (int i = 0; i < 5; i++) {
			statuses.add(i, 0);
		}
	}
	
	public int getStatus(int position){
		return statuses.get(position);
	}
	
	public void setStatus(int position, int status){
		statuses.set(position, status);
	}

	public int getCount() {
		return statuses.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	private static class ChildStatusViewHolder {
		private ImageView icon;
	}

	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {

		ChildStatusViewHolder holder;
		if (convertView == null) {
			// add a list item from file
			holder = new ChildStatusViewHolder();
			// Inflated without a parent, so the root layout parameters from the item file are not
			// applied.
			convertView = inflater.inflate(R.layout.horizontal_list_item_for_child,
					null);
			holder.icon = (ImageView) convertView.findViewById(R.id.image);

			convertView.setTag(holder);
		} else {
			holder = (ChildStatusViewHolder) convertView.getTag();
		}

		// reset icon
		int status = statuses.get(position);
		int icon = -1;
		// The outer switch picks the category by position and the inner switch picks the icon by
		// status. An unknown status falls back to the category's status-0 icon.
		switch (position) {
		case 0:
			// Mood numbers are not in display order: 0 is happy, 1 is cry and 2 is normal, so a
			// status of 2 shows the neutral face.
			switch (status) {
			case 0:
				icon = R.drawable.icon_child_mood_happy;
				break;
			case 1:
				icon = R.drawable.icon_child_mood_cry;
				break;
			case 2:
				icon = R.drawable.icon_child_mood_normal;
				break;
			default:
				icon = R.drawable.icon_child_mood_happy;
				break;
			}
			break;
		case 1:
			switch (status) {
			case 0:
				icon = R.drawable.icon_child_stool_none;
				break;
			case 1:
				icon = R.drawable.icon_child_stool_once;
				break;
			case 2:
				icon = R.drawable.icon_child_stool_twice;
				break;
			default:
				icon = R.drawable.icon_child_stool_none;
			}
			break;
		case 2:
			switch (status) {
			case 0:
				icon = R.drawable.icon_child_temperature_normal;
				break;
			case 1:
				icon = R.drawable.icon_child_temperature_fever;
				break;
			default:
				icon = R.drawable.icon_child_temperature_normal;
			}
			break;
		case 3:
			switch (status) {
			case 0:
				icon = R.drawable.icon_child_drink_normal;
				break;
			case 1:
				icon = R.drawable.icon_child_drink_abnormal;
				break;
			default:
				icon = R.drawable.icon_child_drink_normal;
			}
			break;
		case 4:
			switch (status) {
			case 0:
				icon = R.drawable.icon_child_sleep_normal;
				break;
			case 1:
				icon = R.drawable.icon_child_sleep_abnormal;
				break;
			default:
				icon = R.drawable.icon_child_sleep_normal;
			}
			break;
		default:
			Logger.getInstance().error("ChildStatusListAdapter error status, position="+position);
			break;
		}

		holder.icon.setImageResource(icon);

		return convertView;
	}

}
