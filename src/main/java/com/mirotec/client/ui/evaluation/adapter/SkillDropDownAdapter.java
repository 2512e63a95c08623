/*
 * Fills a drop-down list with skill names taken from maps under the "skill_name" key. The row at
 * selectedPosition is marked with a distinct text color and a trailing img_xz icon, and
 * setSelectedPosition moves the mark and refreshes the list.
 */
package com.mirotec.client.ui.evaluation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirotec.client.family.R;

import java.util.List;
import java.util.Map;

public class SkillDropDownAdapter extends BaseAdapter {
	private List<Map<String, Object>> items;
	/**
	 * Starts at 0, so the first row is marked; -1 turns off all styling in bindView.
	 */
	private int selectedPosition = 0;
	private Context context;

	public SkillDropDownAdapter(Context context,
			List<Map<String, Object>> items) {
		this.context = context;
		this.items = items;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int location) {
		// Returns null for every position, so callers must read the item maps elsewhere.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final SkillHolder skillHolder;
		if (convertView != null) {
			skillHolder = (SkillHolder) convertView.getTag();
		} else {
			convertView = (LayoutInflater.from(context).inflate(
					R.layout.item_list_drop_down, null));
			skillHolder = new SkillHolder();
			skillHolder.label = (TextView) convertView.findViewById(R.id.text);
			convertView.setTag(skillHolder);
		}
		bindView(position, skillHolder);
		return convertView;
	}

	private void bindView(int position, SkillHolder skillHolder) {
		// The value must be a CharSequence such as a String, or the cast throws
		// ClassCastException.
		CharSequence text = (CharSequence) items.get(position).get("skill_name");

		skillHolder.label.setText(text);
		// With -1, the color and icon are left as the recycled view had them.
		if (selectedPosition != -1) {
			// 选中，则显示特殊样式
			if (selectedPosition == position) {
				skillHolder.label.setTextColor(context.getResources().getColor(
						R.color.drop_down_selected));
				skillHolder.label.setCompoundDrawablesWithIntrinsicBounds(null,
						null, context.getResources().getDrawable(
								R.drawable.img_xz), null);
			}
			// 默认显示样式
			else {
				skillHolder.label.setTextColor(context.getResources().getColor(
						R.color.drop_down_unselected));
				// Clearing the drawable matters because a recycled row may still carry the
				// selected icon.
				skillHolder.label.setCompoundDrawablesWithIntrinsicBounds(null,
						null, null, null);
			}
		}
	}

	static class SkillHolder {
		TextView label;
	}
}
