/*
 * Binds practice classes into rows that show the class name and a published/total count; for
 * example, publish 3 and total 10 show "3/10". Each row's item layout carries its position as a
 * tag and the single listener from setClickListener, so the listener reads the tag to find the
 * tapped class.
 */
package com.mirotec.client.framework.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.PracticeClass;

import java.util.List;

public class HomeworkClassAdapter extends BaseContextAdapter {

    private List<PracticeClass> classes = null;
    private View.OnClickListener clickListener = null;

    public HomeworkClassAdapter(Context context, List<PracticeClass> classes) {
        super(context);
        this.classes = classes;
    }

    /**
     * Replaces the list and redraws at once. The new list must be non-null, because getCount reads
     * its size.
     */
    public void setClasses(List<PracticeClass> classes) {
        this.classes = classes;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return getPracticeClass(position);
    }

    @Override
    public int getCount() {
        return classes.size();
    }

    public PracticeClass getPracticeClass(int position) {
        return classes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HomeworkClassViewHolder holder;
        if (convertView == null) {
            holder = new HomeworkClassViewHolder();
            convertView = inflater.inflate(R.layout.listview_item_homework_class, null);
            holder.className = (TextView) convertView.findViewById(R.id.class_name);
            holder.classCount = (TextView) convertView.findViewById(R.id.class_count);
            convertView.setTag(holder);
            // itemLayout is looked up after setTag. This still works because the tag holds the
            // same holder object that is filled in here.
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.item_layout);
        } else {
            holder = (HomeworkClassViewHolder) convertView.getTag();
        }

        PracticeClass item = getPracticeClass(position);
        holder.className.setText(item.getClass_name());
        holder.classCount.setText(item.getPublish() + "/" + item.getTotal());
        holder.itemLayout.setTag(position);
        // A listener set later reaches each row only when that row is bound again.
        holder.itemLayout.setOnClickListener(clickListener);

        return convertView;
    }


    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    static private class HomeworkClassViewHolder {
        private TextView className = null;
        private TextView classCount = null;
        private RelativeLayout itemLayout = null;
    }

}
