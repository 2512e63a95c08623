/*
 * Lists children's monthly attendance rows, each with an avatar, name, attendance count and
 * absence count, from an AttendanceMonthListResponseData. getCount and getItem walk the nested
 * response and treat a null at any level as an empty list. getView casts the fetched item to
 * AttendanceMonthData and binds it into a cached holder. setData swaps the whole response and
 * redraws.
 */
package com.mirotec.client.framework.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.response.AttendanceMonthData;
import com.mirotec.client.framework.object.response.AttendanceMonthListResponseData;
import com.mirotec.client.ui.widget.NetworkImageView;

public class AttendanceChooseAdapter extends BaseContextAdapter {

    /**
     * May be null; every read goes through the null checks in getCount and getItem.
     */
    AttendanceMonthListResponseData data = null;

    public AttendanceChooseAdapter(Context context, AttendanceMonthListResponseData datas) {
        super(context);
        this.data = datas;
    }

    public void setData(AttendanceMonthListResponseData data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (data == null || data.getData() == null || data.getData().getItems() == null) {
            return 0;
        }

        return data.getData().getItems().size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null instead of throwing when the response or its items are missing; getView
        // then skips binding.
        if (data == null || data.getData() == null || data.getData().getItems() == null) {
            return null;
        }

        return data.getData().getItems().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AttendanceChooseViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new AttendanceChooseViewHolder();
            convertView = inflater.inflate(R.layout.listview_item_attendacnce_choose, parent, false);
            viewHolder.layoutContainer = (LinearLayout) convertView.findViewById(R.id.layout_container);
            viewHolder.icon = (NetworkImageView) convertView.findViewById(R.id.icon);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.attendanceCount = (TextView) convertView.findViewById(R.id.attendance);
            viewHolder.absenceCount = (TextView) convertView.findViewById(R.id.absent);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AttendanceChooseViewHolder) convertView.getTag();
        }

        // The stripe colour is set on every bind, not only at inflation, because a recycled row
        // can move between even and odd positions; even rows are white and odd rows take
        // 0xFFEBEBEB.
        if (position % 2 == 0) {
            viewHolder.layoutContainer.setBackgroundColor(Color.WHITE);
        } else {
            viewHolder.layoutContainer.setBackgroundColor(0xFFEBEBEB);
        }

        // This local shadows the data field. A null item leaves the row's texts and image as they
        // were last bound.
        AttendanceMonthData data = (AttendanceMonthData) getItem(position);
        if (data != null) {
            viewHolder.name.setText(data.getChild_info().getName());
            viewHolder.icon.setImagePath(data.getChild_info().getHead());
            // Concatenating with "" yields a String, so setText uses its CharSequence overload
            // rather than the int overload that looks up a string resource.
            viewHolder.attendanceCount.setText(data.getAttendance() + "");
            viewHolder.absenceCount.setText(data.getAbsence() + "");
        }
        return convertView;
    }

    /**
     * Static, so holders keep no reference to the adapter.
     */
    private static class AttendanceChooseViewHolder {
        private LinearLayout layoutContainer = null;
        private NetworkImageView icon = null;
        private TextView name = null;
        private TextView attendanceCount = null;
        private TextView absenceCount = null;
    }

}
