/*
 * Shows a list of TeacherLeaveInfo records as rows of date, start and end entries, with
 * alternating white and gray backgrounds. Rows are built once per recycled view with an
 * AttendanceHolder that caches the child views, and are refilled on every getView call from the
 * list. Callers swap the data with setItems, which also tells the list to redraw.
 */
package com.mirotec.client.framework.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.teacher.TeacherLeaveInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AttendanceHistoryAdapter extends BaseContextAdapter {
	/**
	 * Backing data, read by index in getCount and getLeaveInfo; a null list would make getCount
	 * throw.
	 */
	private List<TeacherLeaveInfo> items = null;
	private SimpleDateFormat dateFormat = null;
	
	public AttendanceHistoryAdapter(Context context, List<TeacherLeaveInfo> items) {
		super(context);
		this.items = items;
		// The date pattern comes from a string resource, so every row uses the same format for the
		// context's resources.
		dateFormat = new SimpleDateFormat(context.getString(R.string.common_china_date_format_day));
	}
	
	public void setItems(List<TeacherLeaveInfo> lvs) {
		this.items = lvs;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	public TeacherLeaveInfo getLeaveInfo(int position) {
		return items.get(position);
	}
	
	@Override
	public Object getItem(int position) {
		return getLeaveInfo(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		AttendanceHolder holder = null;
		if (convertView == null) {
			holder = new AttendanceHolder();
			convertView = inflater.inflate(R.layout.listview_item_attendacnce_history, parent,false);
			
			holder.container = (LinearLayout) convertView.findViewById(R.id.layout_container);
			android.view.ViewGroup.LayoutParams templateParam = holder.container.getLayoutParams();
			// The row height is forced to a dimension resource here, and only for newly inflated
			// rows; recycled rows keep that height.
			templateParam.height = context.getResources().getDimensionPixelSize(R.dimen.activity_myattendance_history_item_height);
			holder.container.setLayoutParams(templateParam);
			
			holder.dateText = (TextView) convertView.findViewById(R.id.my_date);
			holder.morningText = (TextView) convertView.findViewById(R.id.my_date_morning);
			holder.afternoonText = (TextView) convertView.findViewById(R.id.my_date_afternoon);
			
			convertView.setTag(holder);
		} else {
			holder = (AttendanceHolder) convertView.getTag();
		}

		// Even positions get white and odd ones gray, for example rows 0, 2 and 4 are white, so
		// the stripes follow the index and not the data.
		if (position % 2 == 0)
			holder.container.setBackgroundResource(R.color.color_white);
		else
			holder.container.setBackgroundResource(R.color.background_gray);
			
		TeacherLeaveInfo cpr = getLeaveInfo(position);
		holder.dateText.setText(dateFormat.format(new Date(cpr.getDkDate())));
		// Each line joins the region label and time with a full-width colon and a space.
		holder.morningText.setText(cpr.getStartTimeRegion() + "： " + cpr.getStartTimeHi());
		holder.afternoonText.setText(cpr.getEndTimeRegion() + "： " + cpr.getEndTimeHi());

		return convertView;
	}
	
	private static class AttendanceHolder {
		private LinearLayout container;
		private TextView dateText;
		private TextView morningText;
		private TextView afternoonText;
	}
}
