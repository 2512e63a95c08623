/*
 * Backs dialog lists of plain strings, and the mode given to the constructor picks one of four row
 * layouts and binding rules in getView. Mode 0 builds colored buttons, mode 12 a choice list that
 * marks the entry equal to selectedItem, and modes 7 and 8 text rows whose colors can come from a
 * position-keyed map. Callers replace the strings with setItems or setItemsWithColors, and change
 * the marked entry with setSelectedItem; both setters call notifyDataSetChanged, while
 * setSelectedItem does not.
 */
package com.mirotec.client.framework.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirotec.client.family.R;

import java.util.ArrayList;
import java.util.Map;

public class DialogListAdapter extends BaseContextAdapter {
	private ArrayList<String> items = null;
	/**
	 * Maps a row position to a color int, set only through setItemsWithColors; it is used only by
	 * modes 7 and 8.
	 */
	Map<Integer, Integer> colorMap = null; 
	private int mode;

	public DialogListAdapter(Context context, ArrayList<String> items, int mode) {		
		super(context);
		this.items = items;
		this.mode = mode;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}
	
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        // Any mode other than 0, 12, 7 or 8 returns the convertView it was given, without binding.
        switch (mode)
		{
		case 0:
			convertView = bindButtonView(position, convertView, parent);
			break;
		case 12:
			convertView = bindBottomChoiceView(position, convertView, parent);
			break;
		case 7:
			convertView = bindCenterDialogView(position, convertView, parent);
			break;
		case 8:
			convertView = bindWhiteDialogView(position, convertView, parent);
			break;
		}
		return convertView;
	}
	
	/**
	 * Compared by equals against each row's text in mode 12, so two identical strings are both
	 * marked.
	 */
	private String selectedItem = "";
	public void setSelectedItem(String selection)
	{
		selectedItem = selection;
	}
	private View bindBottomChoiceView(int position, View convertView, ViewGroup parent)
	{
		ItemHolder holder = null;
		if (convertView == null) {
			holder = new ItemHolder();
			convertView = inflater.inflate(R.layout.bottom_list_choice, parent, false);
			holder.textView = (TextView) convertView.findViewById(R.id.item_name);
			holder.iconView = (ImageView) convertView.findViewById(R.id.choice_icon);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		holder.textView.setText(items.get(position));
		// The marked row gets the app's primary color and a visible icon. Other rows are set back
		// to black with the icon gone, because recycled views may still carry the marked state.
		if (selectedItem != null && selectedItem.equals(items.get(position)))
		{
			holder.textView.setTextColor(context.getResources().getColor(R.color.app_primary_color));
			holder.iconView.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.textView.setTextColor(Color.BLACK);
			holder.iconView.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	private View bindCenterDialogView(int position, View convertView, ViewGroup parent)
	{
        ItemHolder holder = null;
		if (convertView == null) {
			holder = new ItemHolder();
			convertView = inflater.inflate(R.layout.center_dialog_text, parent, false);
			holder.textView = (TextView) convertView.findViewById(R.id.center_dialog_text);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		holder.textView.setText(items.get(position));
		// A null or empty map leaves the text color as the layout or an earlier binding set it.
		// With a map, positions missing from it fall back to black.
		if (colorMap != null && !colorMap.isEmpty())
		{
			if (colorMap.containsKey(position))
				holder.textView.setTextColor(colorMap.get(position));
			else
				holder.textView.setTextColor(context.getResources().getColor(R.color.black));
		}
		return convertView;
	}
	
	private View bindWhiteDialogView(int position, View convertView, ViewGroup parent)
	{
        ItemHolder holder = null;
		if (convertView == null) {
			holder = new ItemHolder();
			convertView = inflater.inflate(R.layout.bottom_list_white_dialog_text, parent, false);
			holder.textView = (TextView) convertView.findViewById(R.id.center_dialog_text);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		holder.textView.setText(items.get(position));
		if (colorMap != null && !colorMap.isEmpty())
		{
			if (colorMap.containsKey(position))
				holder.textView.setTextColor(colorMap.get(position));
			else
				holder.textView.setTextColor(context.getResources().getColor(R.color.app_primary_color));
		}
		return convertView;
	}
	
	private View bindButtonView(int position, View convertView, ViewGroup parent)
	{
        ItemHolder holder = null;
		if (convertView == null) {
			holder = new ItemHolder();
			convertView = inflater.inflate(R.layout.button_dialog_text, parent, false);
			holder.textView = (TextView) convertView.findViewById(R.id.buttom_dialog_text);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		holder.textView.setText(items.get(position));
		
		// Every item but the last uses the dark button background.
		if (position < (this.getCount() - 1))
		{
			convertView.setBackgroundResource(R.drawable.selector_dark_background);
		}
		else
		{
			convertView.setBackgroundResource(R.drawable.selector_red_background);
		}
		
		// With exactly two buttons, cancel gets the dark background and delete the red one.
		if (mode == 0 && getCount() == 2) {
			// This matches on the visible text against the string resources. For items {delete,
			// cancel}, the position rule would make cancel red, and this check swaps that so
			// cancel is dark and delete is red.
			if (holder.textView.getText().toString().equals(context.getString(R.string.button_cancel))) {
				convertView.setBackgroundResource(R.drawable.selector_dark_background);
			}
			else if (holder.textView.getText().toString().equals(context.getString(R.string.notification_delete))) {
				convertView.setBackgroundResource(R.drawable.selector_red_background);
			}
		}
		return convertView;
	}
	public void setItems(ArrayList<String> mItems)
	{
		this.items = mItems;
		this.notifyDataSetChanged();
	}
	
	public void setItemsWithColors(ArrayList<String> mItems, Map<Integer, Integer> colors)
	{
		this.items = mItems;
		this.colorMap = colors;
		this.notifyDataSetChanged();
	}
	
	private class ItemHolder {
		public TextView textView;
		public ImageView iconView;
	}
}
