/*
 * Binds sent homework items into history rows with a title, a time, content markers and
 * highlighted counts. bindItem picks one of two count layouts by whether replies are enabled:
 * sent, reply and mark counts, or sent and read counts. setCountText formats each count into its
 * string resource and colours only the number with the app primary colour. Rows are reused through
 * a view holder, and bindItem sets the visibility of each view it controls on every call, so
 * recycled rows carry none of that over.
 */
package com.mirotec.client.framework.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirotec.client.family.R;
import com.mirotec.client.ui.object.ExercisesListItem;

import java.util.List;

/**
 * 历史作业展示
 */

public class HomeworkHistoryAdapter extends BaseContextAdapter {

    private List<ExercisesListItem> items = null;
    private View.OnClickListener clickListener = null;

    public HomeworkHistoryAdapter(Context context, List<ExercisesListItem> items) {
        super(context);
        this.items = items;
    }

    @Override
    public Object getItem(int position) {
        return getExercise(position);
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    public ExercisesListItem getExercise(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HomeworkHistoryViewHolder holder = null;
        if (convertView == null) {
            // The row is inflated with its parent's layout params but is not attached to the
            // parent.
            convertView = inflater.inflate(R.layout.layout_item_homework_history, parent, false);
            holder = new HomeworkHistoryViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.txt_title);
            holder.time = (TextView) convertView.findViewById(R.id.txt_time);
            holder.alarmIcon = (ImageView) convertView.findViewById(R.id.alarm);
            holder.sendCount = (TextView) convertView.findViewById(R.id.txt_send_count);
            holder.readCount = (TextView) convertView.findViewById(R.id.txt_read_count);
            holder.markCount = (TextView) convertView.findViewById(R.id.txt_mark_count);
            holder.replyCount = (TextView) convertView.findViewById(R.id.txt_reply_count);
            holder.voiceIcon = (ImageView) convertView.findViewById(R.id.img_voice);
            holder.pictureIcon = (ImageView) convertView.findViewById(R.id.img_picture);
            holder.replyIcon = (ImageView) convertView.findViewById(R.id.img_reply);
            holder.undoView = convertView.findViewById(R.id.undo);
            holder.cancelView = convertView.findViewById(R.id.cancel);
            holder.alertView = convertView.findViewById(R.id.alert_view);
            convertView.setTag(holder);
        } else {
            holder = (HomeworkHistoryViewHolder) convertView.getTag();
        }

        ExercisesListItem item = getExercise(position);
        bindItem(holder, item, position);

        return convertView;
    }

    private class HomeworkHistoryViewHolder {
        public TextView title;
        public TextView time;
        public ImageView alarmIcon;
        public ImageView voiceIcon;
        public ImageView pictureIcon;
        public ImageView replyIcon;
        public TextView sendCount;
        public TextView readCount;
        public TextView replyCount;
        public TextView markCount;
        public View undoView;
        public View cancelView;
        public View alertView;
    }

    private void bindItem(HomeworkHistoryViewHolder holder, ExercisesListItem item, int position) {
        holder.title.setText(item.getWords());
        // The alarm and undo views are hidden and the time is shown on every bind, whatever the
        // item, so each recycled row starts from the same state.
        holder.alarmIcon.setVisibility(View.GONE);
        holder.time.setVisibility(View.VISIBLE);
        holder.undoView.setVisibility(View.GONE);

        holder.time.setText(item.getTime());

        holder.voiceIcon.setVisibility(item.isHasVoice() ? View.VISIBLE : View.GONE);
        holder.pictureIcon.setVisibility(item.isHasPicture() ? View.VISIBLE : View.GONE);

        // With replies enabled, the read count is hidden. Otherwise the reply icon and the mark
        // and reply counts are hidden. The sent count shows in both cases.
        if (item.isEnableReply()) {
            holder.replyIcon.setVisibility(View.VISIBLE);
            setCountText(holder.sendCount, R.string.send_count, item.getSendCount());
            setCountText(holder.replyCount, R.string.reply_count, item.getReplyCount());
            setCountText(holder.markCount, R.string.mark_count, item.getMarkCount());
            holder.sendCount.setVisibility(View.VISIBLE);
            holder.markCount.setVisibility(View.VISIBLE);
            holder.replyCount.setVisibility(View.VISIBLE);
            holder.readCount.setVisibility(View.GONE);
        } else {
            holder.replyIcon.setVisibility(View.GONE);
            holder.sendCount.setVisibility(View.VISIBLE);
            holder.readCount.setVisibility(View.VISIBLE);
            holder.markCount.setVisibility(View.GONE);
            holder.replyCount.setVisibility(View.GONE);
            setCountText(holder.sendCount, R.string.send_count, item.getSendCount());
            setCountText(holder.readCount, R.string.read_count, item.getReadCount());
        }

        // INVISIBLE rather than GONE keeps the alert view's space, so the row layout does not
        // shift between items with and without an alert.
        holder.alertView.setVisibility(item.isAlert() ? View.VISIBLE : View.INVISIBLE);
    }

    // highlights the number that replaces "%d" in the string resource
    private void setCountText(TextView textView, int stringId, int data) {
        // The span range comes from the unformatted resource: start is the index of "%d", and end
        // adds the number of characters in data. Example: "Sent %d" with data 12 gives start 5 and
        // ("Sent %d12").length() 9, so end is 9 + 5 - 7 = 7, covering "12" in "Sent 12". The
        // resource must contain "%d" and nothing before it whose length changes when formatted.
        String txtString = context.getResources().getString(stringId);
        int start = txtString.indexOf("%d");
        int end = (txtString + data).length() + start - txtString.length();
        SpannableString span = new SpannableString(context.getResources().getString(stringId, data));
        span.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.app_primary_color)), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        textView.setText(span);
    }

    /**
     * Only swaps the list; the caller must call notifyDataSetChanged to redraw.
     */
    public void setItems(List<ExercisesListItem> items) {
        this.items = items;
    }
}
