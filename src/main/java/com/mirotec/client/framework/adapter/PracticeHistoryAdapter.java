/*
 * Binds practice history items into rows showing the course name, a "MM月dd日 HH:mm" time and the
 * text. Each row also shows a picture grid or a voice length by item type, plus favourite and
 * details buttons. Both buttons carry the row position as a tag, so the shared favClickListener
 * and detailsClickListener read it to find the item. The list is replaced through setItems, which
 * redraws at once.
 */
package com.mirotec.client.framework.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.PictureData;
import com.mirotec.client.framework.object.PracticeGetListDataItem;
import com.mirotec.client.ui.widget.PictureGridView;
import com.mirotec.client.ui.widget.RecordView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PracticeHistoryAdapter extends BaseContextAdapter {

    private List<PracticeGetListDataItem> items = null;
    /**
     * Holds only the grid adapter from the latest picture bind, because each picture row gets a
     * new instance.
     */
    private PictureGridAdapter pictureAdapter = null;
    private View.OnClickListener favClickListener = null;
    private View.OnClickListener detailsClickListener = null;

    public PracticeHistoryAdapter(Context context, List<PracticeGetListDataItem> items) {
        super(context);
        this.items = items;
    }

    @Override
    public Object getItem(int position) {
        return getPracticeItem(position);
    }

    public void setItems(List<PracticeGetListDataItem> items) {
        this.items = items;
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
        PracticeHistoryViewHolder holder;
        if (convertView == null) {
            holder = new PracticeHistoryViewHolder();
            convertView = inflater.inflate(R.layout.listview_item_homework_history, null);
            holder.subjectName = (TextView) convertView.findViewById(R.id.subject_name);
            holder.time = (TextView) convertView.findViewById(R.id.subject_time);
            holder.text = (TextView) convertView.findViewById(R.id.subject_text);
            holder.voice = (RecordView) convertView.findViewById(R.id.subject_voice);
            holder.picture = (PictureGridView) convertView.findViewById(R.id.subject_picture);
            holder.favButton = (ImageButton) convertView.findViewById(R.id.fav);
            holder.detailsButton = (ImageButton) convertView.findViewById(R.id.details);
            convertView.setTag(holder);
        } else {
            holder = (PracticeHistoryViewHolder) convertView.getTag();
        }

        PracticeGetListDataItem item = getPracticeItem(position);
        holder.subjectName.setText(item.getCourse_name());
        // getCtime() is in seconds; multiplying by 1000L converts it to milliseconds in long
        // arithmetic.
        String time = new SimpleDateFormat("MM月dd日 HH:mm").format(new Date(item.getCtime() * 1000L));
        holder.time.setText(time);
        holder.text.setText(item.getWords());
        // ptype 0 is text only, 1 shows a picture grid and 2 shows a voice clip. In the voice case
        // only its length in seconds is set, and no play listener is attached here.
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
            holder.voice.setVisibility(View.VISIBLE);
            holder.picture.setVisibility(View.GONE);
            holder.voice.setTime(item.getJson_str().getVoice().getSecond() + "");
        }

        //收藏和未收藏
        holder.favButton.setBackgroundResource(item.getFav() == 0 ? R.drawable.homework_fav_off : R.drawable.homework_fav_on);
        // Fav code 0 gives the off background and any other value the on one. The position tag
        // lets favClickListener find the item.
        holder.favButton.setTag(position);
        // When favClickListener is null, the button keeps whatever listener it already had;
        // detailsClickListener, by contrast, is assigned even when it is null.
        if (favClickListener != null) {
            holder.favButton.setOnClickListener(favClickListener);
        }
        holder.detailsButton.setTag(position);
        holder.detailsButton.setOnClickListener(detailsClickListener);

        return convertView;
    }

    public void setFavClickListener(View.OnClickListener favClickListener) {
        this.favClickListener = favClickListener;
    }

    public void setDetailsClickListener(View.OnClickListener detailsClickListener) {
        this.detailsClickListener = detailsClickListener;
    }

    static private class PracticeHistoryViewHolder {
        private TextView subjectName = null;
        private TextView time = null;
        private TextView text = null;
        private RecordView voice = null;
        private PictureGridView picture = null;
        private ImageButton favButton = null;
        private ImageButton detailsButton = null;
    }

}
