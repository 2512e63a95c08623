/*
 * Shows attendance records, each as a time and a comment text, from the list of AttendanceRecode
 * given at construction. getView inflates a row once per recycled view, keeps its two text views
 * in a holder, and fills them from the record at that position.
 */
package com.mirotec.client.framework.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.response.AttendanceRecode;

import java.util.List;

public class AttendanceCommentAdapter extends BaseContextAdapter {

    private List<AttendanceRecode> records = null;

    public AttendanceCommentAdapter(Context context, List<AttendanceRecode> records) {
        super(context);
        this.records = records;
    }

    @Override
    public int getCount() {
        // The list must be non-null; with no setter, the rows always come from the list passed to
        // the constructor.
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AttendanceRecode record = (AttendanceRecode) getItem(position);
        AttendanceCommentViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new AttendanceCommentViewHolder();
            convertView = inflater.inflate(R.layout.attendance_comment_layout, parent, false);
            viewHolder.time = (TextView) convertView.findViewById(R.id.time);
            viewHolder.comment = (TextView) convertView.findViewById(R.id.comment);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AttendanceCommentViewHolder) convertView.getTag();
        }

        // Both texts are set on every bind so a recycled row never keeps another record's text.
        viewHolder.time.setText(record.getCtime());
        viewHolder.comment.setText(record.getRecode());

        return convertView;
    }

    class AttendanceCommentViewHolder {
        public TextView time;
        public TextView comment;
    }

}
