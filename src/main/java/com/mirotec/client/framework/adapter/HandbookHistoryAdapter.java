/*
 * Binds handbook history entries into list rows, one row per entry. getView inflates a row only
 * when no recycled view is given and caches its child views in a HandbookViewHolder stored as the
 * view's tag. On every call it rebinds the photo, the name, five status icons and the comment from
 * the entry at that position. Item ids are plain positions, and the list passed to the constructor
 * is kept as given, so the count follows whatever that list holds.
 */
package com.mirotec.client.framework.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirotec.client.family.R;
import com.mirotec.client.ui.handbook.HandbookEntry;
import com.mirotec.client.ui.widget.NetworkImageView;

import java.util.ArrayList;

/**
 * 历史联系册
 */

public class HandbookHistoryAdapter extends BaseContextAdapter {
    /**
     * Backing list for getCount and getHandbookItem; it must be non-null once the adapter is
     * attached, because getCount calls size() on it directly.
     */
    private ArrayList<HandbookEntry> items = null;

    public HandbookHistoryAdapter(Context context, ArrayList<HandbookEntry> items) {
        super(context);
        this.items = items;
    }

    @Override
    public Object getItem(int position) {
        return getHandbookItem(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public HandbookEntry getHandbookItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The lint warning is suppressed because the row is inflated with a null parent, so the
     * inflater does not apply the layout params on the item layout's root.
     */
    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HandbookViewHolder holder;

        if(convertView == null) {
            holder = new HandbookViewHolder();

            convertView = inflater.inflate(R.layout.listview_item_handbook_history, null);
            holder.childrenText = (TextView) convertView.findViewById(R.id.handbook_history_children_text);
            holder.childPhoto = (NetworkImageView) convertView.findViewById(R.id.listview_main_child_photo);
            holder.childName = (TextView) convertView.findViewById(R.id.listview_main_child_name);
            holder.mood = (ImageView) convertView.findViewById(R.id.child_mood);
            holder.stool = (ImageView) convertView.findViewById(R.id.child_stool);
            holder.temperature = (ImageView) convertView.findViewById(R.id.child_temperature);
            holder.water = (ImageView) convertView.findViewById(R.id.child_water);
            holder.sleep = (ImageView) convertView.findViewById(R.id.child_sleep);

            convertView.setTag(holder);
        }else {
            holder = (HandbookViewHolder) convertView.getTag();  //getView是被调用多次的，所以先修改已经缓存的部分比较好。修改viewHolder即可反映到convertView上。
        }

        HandbookEntry item = getHandbookItem(position);
        holder.childPhoto.setImagePath(item.getStudent().getStudentLogo());
        holder.childName.setText(item.getStudent().getStudentName());

        //心情
        switch (item.getMoods().get(0)){
            // getMoods() is read as five status codes: index 0 is mood, 1 stool, 2 temperature, 3
            // water and 4 sleep. The list therefore needs at least five non-null entries, since
            // each switch unboxes its value. For mood, 1 picks the crying icon, 2 the normal one,
            // and any other code, such as 0, falls through to happy.
            case 1:
                holder.mood.setImageResource(R.drawable.icon_child_mood_cry);
                break;
            case 2:
                holder.mood.setImageResource(R.drawable.icon_child_mood_normal);
                break;
            default:
                holder.mood.setImageResource(R.drawable.icon_child_mood_happy);
                break;
        }
        //大便次数
        switch (item.getMoods().get(1)){
            // 1 and 2 pick the once and twice stool icons; every other code, for example 0 or 3,
            // shows the none icon.
            case 1:
                holder.stool.setImageResource(R.drawable.icon_child_stool_once);
                break;
            case 2:
                holder.stool.setImageResource(R.drawable.icon_child_stool_twice);
                break;
            default:
                holder.stool.setImageResource(R.drawable.icon_child_stool_none);
                break;
        }
        //体温
        switch (item.getMoods().get(2)){
            // Temperature, water and sleep have two states: only code 1 selects the fever or
            // abnormal icon, and any other value selects normal.
            case 1:
                holder.temperature.setImageResource(R.drawable.icon_child_temperature_fever);
                break;
            default:
                holder.temperature.setImageResource(R.drawable.icon_child_temperature_normal);
                break;
        }
        //喝水
        switch (item.getMoods().get(3)){
            case 1:
                holder.water.setImageResource(R.drawable.icon_child_drink_abnormal);
                break;
            default:
                holder.water.setImageResource(R.drawable.icon_child_drink_normal);
                break;
        }
        //睡眠
        switch (item.getMoods().get(4)){
            case 1:
                holder.sleep.setImageResource(R.drawable.icon_child_sleep_abnormal);
                break;
            default:
                holder.sleep.setImageResource(R.drawable.icon_child_sleep_normal);
                break;
        }
        //评语
        String comment = item.getComment();
        // VISIBLE is set again in the else branch because a recycled row may have been hidden by
        // an earlier entry with no comment. getComment() must not return null, since isEmpty() is
        // called on it.
        if(comment.isEmpty()){
            holder.childrenText.setVisibility(View.GONE);
        }else {
            holder.childrenText.setText(comment);
            holder.childrenText.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Holds the child views found once per inflated row, so rebinding a recycled row skips
     * findViewById.
     */
    static private class HandbookViewHolder {
        private TextView childrenText = null;
        private NetworkImageView childPhoto = null;
        private TextView childName = null;
        private ImageView mood = null;
        private ImageView stool = null;
        private ImageView temperature = null;
        private ImageView water = null;
        private ImageView sleep = null;
    }
}
