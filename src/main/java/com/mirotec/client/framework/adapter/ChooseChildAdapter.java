/*
 * Shows students as grid cells with a name, a photo, a checkbox icon and an optional cover label.
 * Two Boolean lists, selected and coverVisible, run parallel to the student list and are filled
 * with false at construction. Callers change them by position, and getView reads them when
 * binding. Each newly inflated cell is sized from the grid's column width: a square container, a
 * square photo at 60% of it, and a cover 60% wide and half that tall.
 */
package com.mirotec.client.framework.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.teacher.StudentInfo;
import com.mirotec.client.ui.widget.NetworkImageView;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class ChooseChildAdapter extends BaseContextAdapter {
	/**
	 * Indexed like students. The student list must keep its size after construction, since
	 * positions beyond the original size throw IndexOutOfBoundsException here.
	 */
	private ArrayList<Boolean> selected = null;
	private ArrayList<Boolean> coverVisible = null;
	private ArrayList<StudentInfo> students = null;
	/**
	 * May be null, in which case computeColumnWidth gives 0.
	 */
	private final GridView gridView;

	public ChooseChildAdapter(Context context, ArrayList<StudentInfo> students, GridView gridView) {
		super(context);
		this.students = students;
		this.gridView = gridView;
		this.selected = new ArrayList<Boolean>();
		this.coverVisible = new ArrayList<Boolean>();
		for (int i = 0; i < this.students.size(); i++) {
			this.selected.add(false);
			this.coverVisible.add(false);
		}
	}

	public boolean isSelected(int position) {
		return this.selected.get(position).booleanValue();
	}

	/**
	 * Changes only the stored flag; the cell shows it after the grid rebinds that position.
	 */
	public void setSelected(int position, boolean select) {
		this.selected.set(position, Boolean.valueOf(select));
	}

	public void setCoverVisible(int position, boolean visible){
		this.coverVisible.set(position, visible);
	}
	
	@Override
	public int getCount() {
		return students.size();
	}
	
	public StudentInfo getStudent(int position){
		return students.get(position);
	}

	@Override
	public Object getItem(int position) {
		return getStudent(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.gridview_item_choose_child, parent, false);
			holder.container = (FrameLayout) convertView.findViewById(R.id.choose_child_container);
			holder.icon = (NetworkImageView) convertView.findViewById(R.id.choose_child_icon);
			holder.selectIcon = (ImageView) convertView.findViewById(R.id.choose_child_select);
			holder.name = (TextView) convertView.findViewById(R.id.choose_child_name);
			holder.coverIcon = (TextView) convertView.findViewById(R.id.choose_child_icon_cover);
			
			// Sizes are set only when a cell is inflated; recycled cells keep them. Example: a
			// column width of 200 px gives a 200×200 container, a 120×120 photo and a 120×60
			// cover.
			ViewGroup.LayoutParams containerParams = holder.container.getLayoutParams();
			containerParams.width = computeColumnWidth();
			containerParams.height = containerParams.width;
			holder.container.setLayoutParams(containerParams);
			
			ViewGroup.LayoutParams iconParams = holder.icon.getLayoutParams();
			iconParams.width = (int) (computeColumnWidth() * 0.6);
			iconParams.height = iconParams.width;
			holder.icon.setLayoutParams(iconParams);
			
			ViewGroup.LayoutParams coverParams = holder.coverIcon.getLayoutParams();
			coverParams.width = (int) (computeColumnWidth() * 0.6);
			coverParams.height = coverParams.width / 2;
			holder.coverIcon.setLayoutParams(coverParams);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.icon.setImagePath(getStudent(position).getStudentLogo());
		holder.name.setText(getStudent(position).getStudentName());
		int selectIcon = selected.get(position).booleanValue() ? R.drawable.icon_checkbox : R.drawable.icon_checkbox_no;
		holder.selectIcon.setImageResource(selectIcon);
		
		int coverVisible = this.coverVisible.get(position).booleanValue() ? View.VISIBLE : View.GONE;
		holder.coverIcon.setVisibility(coverVisible);
		return convertView;
	}
	
	/**
	 * Returns the grid's column width, or 0 when there is no grid or the reflective read fails.
	 */
	private int computeColumnWidth() {
		int _columnWidth = 0;
		if (gridView == null) {
			return _columnWidth;
		}
		
		try {
			_columnWidth = gridView.getColumnWidth();
		} catch (NoSuchMethodError e) {
			// Fall back to the private field where getColumnWidth() is unavailable
			try {
				Field field = GridView.class.getDeclaredField("mColumnWidth");
				// setAccessible(true) lets the private field be read; it is turned back off right
				// after.
				field.setAccessible(true);
				Integer value = (Integer)field.get(gridView);
				field.setAccessible(false);
				Log.d("GridView", "ColumnWidth = " + value.intValue());
				_columnWidth = value;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return _columnWidth;
	}
	
	/**
	 * Caches the cell's child views so rebinding skips findViewById.
	 */
	private class ViewHolder {
		public FrameLayout container;
		public ImageView selectIcon;
		public TextView coverIcon;
		public NetworkImageView icon;
		public TextView name;
	}
}
