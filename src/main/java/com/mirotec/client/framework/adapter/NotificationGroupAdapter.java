/*
 * Shows notification groups, one NotificationItem per row, with a rounded avatar, owner, brief
 * text, time, unread badge, mute icon and an optional label. getView inflates the row once per
 * recycled view and caches its children in a ViewHolder. It rebinds every field on each call, so
 * recycled rows show only the current item. Avatars load through the shared Universal Image Loader
 * with the display options built in the constructor.
 */
package com.mirotec.client.framework.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirotec.client.family.R;
import com.mirotec.client.ui.widget.NotificationItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class NotificationGroupAdapter extends BaseAdapter {
    private ArrayList<NotificationItem> items = null;
    private Context               context = null;
    private LayoutInflater        inflater = null;
    private DisplayImageOptions displayOptions;

    public NotificationGroupAdapter(Context c, ArrayList<NotificationItem> items) {
        context = c;
        inflater = LayoutInflater.from(context);
        this.items = items;

        // Uses headbg while loading, for an empty URI and on failure, caches in memory and on
        // disk, honours EXIF orientation, and rounds corners with a radius of 200 pixels.
        this.displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.headbg)
                .showImageForEmptyUri(R.drawable.headbg).showImageOnFail(R.drawable.headbg).cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).displayer(new RoundedBitmapDisplayer(200)).build();

    }

    @Override
    public int getCount() {
        // The list must be non-null; this adapter has no null fallback.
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
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.notificaton_list_item, parent, false);
            holder.avatar = (ImageView)convertView.findViewById(R.id.notificaton_list_item_image);
            holder.ownerName = (TextView)convertView.findViewById(R.id.notification_list_item_owner);
            holder.briefText = (TextView)convertView.findViewById(R.id.notification_list_item_brief);
            holder.timeText = (TextView)convertView.findViewById(R.id.notification_list_item_time);
            holder.muteIcon = (ImageView)convertView.findViewById(R.id.notificaton_list_item_mute);
            holder.labelText = (TextView)convertView.findViewById(R.id.notification_list_item_label);
            holder.unreadCount = (TextView)convertView.findViewById(R.id.notificaton_list_item_num);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        NotificationItem item = items.get(position);

        // ImageLoader must have been set up with init before this call; the null listener means no
        // load callbacks.
        ImageLoader.getInstance().displayImage(item.getAvatarUrl(), holder.avatar, this.displayOptions, null);

        holder.ownerName.setText(item.getOwner());
        holder.briefText.setText(item.getBrief());
        holder.timeText.setText(item.getTime());

        // Zero unread hides the badge with INVISIBLE, which keeps the row's spacing. Counts 1 to
        // 98 show the number, and 99 or more show 99+, so 42 shows 42 and 150 shows 99+.
        if (item.getUnreadCount() > 0) {
            holder.unreadCount.setVisibility(View.VISIBLE);
            if (item.getUnreadCount() < 99) {
                holder.unreadCount.setText(item.getUnreadCount() + "");
            } else {
                holder.unreadCount.setText("99+");
            }
        } else {
            holder.unreadCount.setVisibility(View.INVISIBLE);
        }

        // Only the exact state open hides the mute icon; any other value shows it, and a null
        // state throws.
        if (item.getMuteState().equals("open")) {
            holder.muteIcon.setVisibility(View.INVISIBLE);
        } else {
            holder.muteIcon.setVisibility(View.VISIBLE);
        }

        // A null or empty label removes the label view with GONE.
        if (item.getLabel() == null || item.getLabel().isEmpty()) {
            holder.labelText.setVisibility(View.GONE);
        } else {
            holder.labelText.setVisibility(View.VISIBLE);
            holder.labelText.setText(item.getLabel());
        }

        return convertView;
    }

    /**
     * Child views found once per inflated row and reused when the row is recycled.
     */
    private class ViewHolder {
        public ImageView avatar;
        public TextView  ownerName;
        public TextView  briefText;
        public TextView  timeText;
        public ImageView muteIcon;
        public TextView  labelText;
        public TextView  unreadCount;
    }
}
