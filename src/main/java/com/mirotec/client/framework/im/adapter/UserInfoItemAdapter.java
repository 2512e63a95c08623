/*
 * Lists either a teacher's classes or a parent's children, chosen once by the teacher flag given
 * to the constructor. That flag picks the list for getCount and getItem and the row layout in
 * getView. The two lists are swapped in through their setters.
 */
package com.mirotec.client.framework.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.ChildItemInfo;
import com.mirotec.client.framework.object.TeacherClassItemInfo;
import com.mirotec.client.ui.widget.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The list on a contact's info page: a teacher's classes, or a parent's children (photo, name,
 * gender, school and class). A child's photo carries its position as tag and goes to the click
 * listener.
 */
public class UserInfoItemAdapter extends BaseAdapter {

	private final Context context;
	/**
	 * Final, so every row of one adapter uses the same layout, and a recycled convertView always
	 * matches the branch that fills it.
	 */
	private final boolean teacher;
	/**
	 * Starts empty rather than null, so the count is 0 before any setter runs.
	 */
	private List<TeacherClassItemInfo> classItems = new ArrayList<TeacherClassItemInfo>();
	private List<ChildItemInfo> childItems = new ArrayList<ChildItemInfo>();
	private View.OnClickListener clickListener = null;

	public UserInfoItemAdapter(Context context, boolean teacher) {
		this.context = context;
		this.teacher = teacher;
	}

	public void setClassItems(List<TeacherClassItemInfo> items) {
		classItems = items;
	}

	public void setChildItems(List<ChildItemInfo> items) {
		childItems = items;
	}

	public void setClickListener(View.OnClickListener listener) {
		clickListener = listener;
	}

	@Override
	public int getCount() {
		return teacher ? classItems.size() : childItems.size();
	}

	@Override
	public Object getItem(int position) {
		return teacher ? classItems.get(position) : childItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(teacher ? R.layout.user_info_class_item : R.layout.user_info_child_item, parent, false);
		TextView name = (TextView) convertView.findViewById(R.id.user_info_item_name);
		if (teacher) {
			name.setText(classItems.get(position).getClassName());
		} else {
			ChildItemInfo child = childItems.get(position);
			// Name and gender share one line, and school and class share another, each joined by a
			// space.
			name.setText(child.getName() + " " + child.getGender());
			((TextView) convertView.findViewById(R.id.user_info_item_detail)).setText(child.getSchoolName() + " " + child.getClassName());
			NetworkImageView header = (NetworkImageView) convertView.findViewById(R.id.info_user_header);
			header.setImagePath(child.getHeader());
			// The position tag tells the click listener which child's photo was tapped. A null
			// listener leaves the photo with no click handling.
			header.setTag(position);
			header.setOnClickListener(clickListener);
		}
		return convertView;
	}
}
