/*
 * Lists class names, and in edit mode shows a checkbox per row whose state comes from a list of
 * selected positions. setEditMode swaps each row's button for the checkbox and refreshes the list.
 * The selection methods change the position list, and only selectAll also refreshes.
 */
package com.mirotec.client.framework.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirotec.client.family.R;

import java.util.ArrayList;

public class ClassListAdapter extends BaseAdapter {
	private Context context = null;
	private LayoutInflater inflater = null;
	/**
	 * Null until setClassNames is called, and getCount reads it directly, so the names must be set
	 * before the adapter is attached.
	 */
	private ArrayList<String> classNames = null;
	private boolean editMode = false;
	
	/**
	 * Holds positions in the order they were selected, with no duplicates.
	 */
	private ArrayList<Integer> selectedPositions = new ArrayList<Integer>();

	public ClassListAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
	}
	
	@Override
	public int getCount() {
		return classNames.size();
	}

	@Override
	public Object getItem(int position) {
		return classNames.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.activity_class_operation_class_item, parent, false);
		}
		TextView classNameView = (TextView) convertView.findViewById(R.id.class_list_class_name);
		classNameView.setText(this.classNames.get(position));
		
		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.class_list_check_box);
		ImageView button = (ImageView) convertView.findViewById(R.id.class_list_button);
		if (editMode) {
			// 编辑模式
			button.setVisibility(View.INVISIBLE);
			checkBox.setVisibility(View.VISIBLE);
			// The checked state is set both ways because rows are recycled.
			if (this.isSelected(position)) {
				checkBox.setChecked(true);
			} else {
				checkBox.setChecked(false);
			}
		} else {
			// 非编辑模式
			button.setVisibility(View.VISIBLE);
			checkBox.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
	
	public void setClassNames(ArrayList<String> classNames) {
		this.classNames = classNames;
	}
	
	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
		this.notifyDataSetChanged();
	}

	/**
	 * The cast makes the call remove(Object), which drops the value, rather than remove(int),
	 * which drops the element at that index. Like clearSelection, this does not refresh rows;
	 * callers must call notifyDataSetChanged.
	 */
	public void toggleSelection(int position) {
		if (selectedPositions.contains(position)) {
			selectedPositions.remove((Integer) position);
		} else {
			selectedPositions.add(position);
		}
	}
	
	public void clearSelection() {
		selectedPositions.clear();
	}

	public boolean isSelected(int position) {
		return selectedPositions.contains(position);
	}
	
	public int getSelectedCount() {
		return selectedPositions.size();
	}
	
	/**
	 * Returns early when the list size already equals the count, which holds when every position
	 * is selected.
	 */
	public void selectAll() {
		int count = getCount();
		if (selectedPositions.size() == count) {
			return;
		}
		
		for (int position = 0; position < count; position++) {
			if (!selectedPositions.contains(position)) {
				selectedPositions.add(position);
			}
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the adapter's own list, so changes the caller makes alter the selection.
	 */
	public ArrayList<Integer> getSelectedPositions() {
		return selectedPositions;
	}
}
