/*
 * Binds daily homework items into rows showing course, text, teacher and time, plus a picture grid
 * or a voice clip chosen by the item's type. Rows that fall on the same calendar day show the day
 * header once: dateFirstPosition maps each formatted day to the position that claimed it, and
 * setItems clears the map along with the data. Voice playback state is held outside the rows. The
 * caller supplies the listener and the playing position, and each bind marks the voice view as
 * playing only when its position matches.
 */
package com.mirotec.client.framework.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.PictureData;
import com.mirotec.client.framework.object.PracticeGetListDataItem;
import com.mirotec.client.ui.widget.PictureGridView;
import com.mirotec.client.ui.widget.RecordView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 每日作业Adapter
 */

public class HomeworkAdapter extends BaseContextAdapter {

    private List<PracticeGetListDataItem> items = null;
    /**
     * Holds only the grid adapter from the latest picture bind, because each picture row gets a
     * new instance.
     */
    private PictureGridAdapter pictureAdapter = null;
    /**
     * Keys are "yyyy-MM-dd" strings. Values are the position that showed that day's header since
     * the last setItems.
     */
    private Map<String, Integer> dateFirstPosition = null;
    private RecordView.PlayVoiceListener recordListener = null;
    /**
     * -1 means no row is playing, because no position can equal it.
     */
    private int playingPosition = -1;

    public HomeworkAdapter(Context context, List<PracticeGetListDataItem> items) {
        super(context);
        this.items = items;
        dateFirstPosition = new HashMap<String, Integer>();
    }

    @Override
    public Object getItem(int position) {
        return getPracticeItem(position);
    }

    public void setRecordListener(RecordView.PlayVoiceListener listener) {
        this.recordListener = listener;
    }

    /**
     * Only stores the value. Rows pick up the new state when they are next bound, so the caller
     * has to refresh the list for the change to be drawn.
     */
    public void setPlayingPosition(int position) {
        playingPosition = position;
    }

    public int getPlayingPosition() {
        return playingPosition;
    }

    /**
     * The map must be cleared because its positions belong to the old list; otherwise a day header
     * could stay hidden at positions that now hold other items.
     */
    public void setItems(List<PracticeGetListDataItem> items) {
        this.items = items;
        dateFirstPosition.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public PracticeGetListDataItem getPracticeItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HomeworkViewHolder holder;
        if (convertView == null) {
            holder = new HomeworkViewHolder();
            convertView = inflater.inflate(R.layout.listview_item_homework, null);
            holder.date = (TextView) convertView.findViewById(R.id.item_date);
            holder.month = (TextView) convertView.findViewById(R.id.item_month);
            holder.time = (TextView) convertView.findViewById(R.id.subject_time);
            holder.courseName = (TextView) convertView.findViewById(R.id.subject_name);
            holder.text = (TextView) convertView.findViewById(R.id.subject_text);
            holder.voice = (RecordView) convertView.findViewById(R.id.subject_voice);
            holder.picture = (PictureGridView) convertView.findViewById(R.id.subject_picture);
            holder.source = (TextView) convertView.findViewById(R.id.from_where);
            convertView.setTag(holder);
        } else {
            holder = (HomeworkViewHolder) convertView.getTag();
        }

        PracticeGetListDataItem item = getPracticeItem(position);
        holder.courseName.setText(item.getCourse_name());
        holder.text.setText(item.getWords());
        holder.source.setText("来自" + item.getUname() + "老师");

        // ptype 0 is text only, 1 adds a picture grid from the json_str pics, and 2 adds a voice
        // clip showing its length in seconds.
        if (item.getPtype() == 0) {
            holder.voice.setVisibility(View.GONE);
            holder.picture.setVisibility(View.GONE);
        } else if (item.getPtype() == 1) {
            holder.voice.setVisibility(View.GONE);
            holder.picture.setVisibility(View.VISIBLE);
            List<PictureData> pics = item.getJson_str().getPics();
            // context must be an Activity, or this cast throws.
            pictureAdapter = new PictureGridAdapter((Activity) context);
            holder.picture.setAdapter(pictureAdapter);
            pictureAdapter.setPictureDataList(pics);
        } else if (item.getPtype() == 2) {
            holder.picture.setVisibility(View.GONE);
            holder.voice.setVisibility(View.VISIBLE);
            // The position tag lets the shared recordListener tell which row's voice view was
            // tapped.
            holder.voice.setTag(position);
            holder.voice.setRecordViewListener(recordListener);
            holder.voice.setTime(item.getJson_str().getVoice().getSecond() + "");
            holder.voice.setPlayStatus(position == playingPosition);
        }

        // getCtime() is in seconds, so it is multiplied by the long literal 1000L, giving
        // milliseconds without int overflow.
        String time = new SimpleDateFormat("HH:mm").format(new Date(item.getCtime() * 1000L));
        holder.time.setText(time);
        SimpleDateFormat simpleDateFormatYMD = new SimpleDateFormat("yyyy-MM-dd");
        String nowData = simpleDateFormatYMD.format(new Date());
        String ctime = simpleDateFormatYMD.format(new Date(item.getCtime() * 1000L));
        // Both header views are made visible first because a recycled row may still hold GONE from
        // an earlier bind.
        holder.date.setVisibility(View.VISIBLE);
        holder.month.setVisibility(View.VISIBLE);
        // An item from the current day shows "今天" and hides the month; any other item shows the
        // two-digit day and the "MM月" month.
        if (nowData.equals(ctime)) {
            holder.date.setText("今天");
            holder.month.setVisibility(View.GONE);
        } else {
            SimpleDateFormat simpleDateFormatD = new SimpleDateFormat("dd");
            holder.date.setText(simpleDateFormatD.format(new Date(item.getCtime() * 1000L)));
            SimpleDateFormat simpleDateFormatM = new SimpleDateFormat("MM月");
            holder.month.setText(simpleDateFormatM.format(new Date(item.getCtime() * 1000L)));
        }

        // Example: positions 3 and 4 fall on the same day. Binding 3 stores 3 under that day;
        // binding 4 then finds 3 ≠ 4 and hides its header. Whichever position is bound first for a
        // day claims it, and rebinding that same position keeps the header.
        if (dateFirstPosition.containsKey(ctime) && dateFirstPosition.get(ctime) != position) {
            holder.date.setVisibility(View.GONE);
            holder.month.setVisibility(View.GONE);
        } else {
            dateFirstPosition.put(ctime, position);
        }

        return convertView;
    }

    static private class HomeworkViewHolder {
        private TextView date = null;
        private TextView month = null;
        private TextView time = null;
        private TextView courseName = null;
        private TextView text = null;
        private RecordView voice = null;
        private PictureGridView picture = null;
        private TextView source = null;
    }
}
