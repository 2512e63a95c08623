/*
 * Binds draft homework items into swipeable rows that show the words, the time, voice and picture
 * markers, and a failed-send marker. Row actions go to the DraftListFragment given to the
 * constructor. Tapping the failed marker asks it to show sending progress for that position, and
 * the delete button closes the swipe item and then deletes the draft. getView reuses rows through
 * a view holder and leaves the binding to bindItem.
 */
package com.mirotec.client.framework.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.im.chat.ChatHelper;
import com.mirotec.client.ui.homework.DraftListFragment;
import com.mirotec.client.ui.object.ExercisesListItem;

import java.util.List;

/**
 * 作业草稿箱
 */

public class HomeworkDraftAdapter extends BaseContextAdapter implements View.OnClickListener {
    private List<ExercisesListItem> items = null;
    /**
     * Receives showSendingProgress, closeSwipeItem and deleteDraft calls, each keyed by row
     * position.
     */
    private DraftListFragment actionListener = null;

    public HomeworkDraftAdapter(Context context, DraftListFragment actionListener, List<ExercisesListItem> items) {
        super(context);
        this.items = items;
        this.actionListener = actionListener;
    }

    @Override
    public Object getItem(int position) {
        return getExercise(position);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list can be shown before any data is set.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        HomeworkDraftViewHolder holder;
        if (convertView == null) {
            // Inflating against parent with attachToRoot false applies the parent's layout params
            // to the row without adding it to the parent.
            convertView = inflater.inflate(R.layout.layout_item_homework_draft, parent, false);
            holder = new HomeworkDraftViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.txt_title);
            holder.time = (TextView) convertView.findViewById(R.id.txt_time);
            holder.voiceIcon = (ImageView) convertView.findViewById(R.id.img_voice);
            holder.pictureIcon = (ImageView) convertView.findViewById(R.id.img_picture);
            holder.sendFailed = convertView.findViewById(R.id.send_failed);
            holder.deleteButton = convertView.findViewById(R.id.btn_delete);
            convertView.setTag(holder);
        } else {
            holder = (HomeworkDraftViewHolder) convertView.getTag();
        }

        ExercisesListItem item = getExercise(position);
        bindItem(holder, item, position);
        return convertView;
    }

    private class HomeworkDraftViewHolder {
        public TextView title;
        public TextView time;
        public ImageView voiceIcon;
        public ImageView pictureIcon;
        public View sendFailed;
        public View deleteButton;
    }

    private void bindItem(HomeworkDraftViewHolder holder, ExercisesListItem item, final int position) {
        // Null or empty words show the no_words string instead of a blank title.
        if (TextUtils.isEmpty(item.getWords())) {
            holder.title.setText(context.getString(R.string.no_words));
        } else {
            holder.title.setText(item.getWords());
        }
        // The raw time is parsed and formatted again through ChatHelper, the same helper used for
        // message times.
        holder.time.setText(ChatHelper.formatMessageTime(ChatHelper.parseMessageTime(item.getTime())));
        holder.voiceIcon.setVisibility(item.isHasVoice() ? View.VISIBLE : View.GONE);
        holder.pictureIcon.setVisibility(item.isHasPicture() ? View.VISIBLE : View.GONE);
        // state 4: sending failed
        if (item.getState() == 4) {
            holder.sendFailed.setVisibility(View.VISIBLE);
            // A new listener is created on each bind so that it captures this row's current
            // position; a recycled row never keeps the position of the draft it showed before.
            holder.sendFailed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.showSendingProgress(position);
                }
            });
        } else {
            holder.sendFailed.setVisibility(View.GONE);
            // Clearing the listener stops a recycled row that once showed a failed draft from
            // still triggering a resend.
            holder.sendFailed.setOnClickListener(null);
        }
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The swipe item is closed before the draft is deleted, and both calls use the
                // same position.
                actionListener.closeSwipeItem(position);
                actionListener.deleteDraft(position);
            }
        });
    }

    /**
     * Only replaces the list; the caller must call notifyDataSetChanged to redraw the rows.
     */
    public void setItems(List<ExercisesListItem> items) {
        this.items = items;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            default:
                break;
        }
    }
}
