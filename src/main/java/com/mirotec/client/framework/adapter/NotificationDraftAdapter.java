/*
 * Shows notification drafts, one NotifyListItem per row, and sends row actions back to the owning
 * NotifyDraftFragment by position. getView inflates the draft row once per recycled view and keeps
 * its children in a ViewHolder. bindItem then fills the text, time, attachment icons and failure
 * marker. It builds the retry and delete listeners anew on each bind so they carry that bind's
 * position.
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
import com.mirotec.client.ui.home.NotifyDraftFragment;
import com.mirotec.client.ui.object.NotifyListItem;

import java.util.List;

public class NotificationDraftAdapter extends BaseContextAdapter implements View.OnClickListener {
    /**
     * May be null; getCount then reports 0.
     */
    private List<NotifyListItem> items = null;
    private NotifyDraftFragment  callback = null;

    public NotificationDraftAdapter(Context context, NotifyDraftFragment callback, List<NotifyListItem> items) {
        super(context);
        this.items = items;
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return getNotifyItem(position);
    }

    public NotifyListItem getNotifyItem(int position) {
        // Reads the list without a null check; the list view asks only for positions below
        // getCount, which is 0 when items is null.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.layout_item_notification_draft, viewGroup, false);
            holder = new ViewHolder();
            holder.titleText = (TextView)view.findViewById(R.id.txt_title);
            holder.timeText = (TextView)view.findViewById(R.id.txt_time);
            holder.voiceIcon = (ImageView)view.findViewById(R.id.img_voice);
            holder.pictureIcon = (ImageView)view.findViewById(R.id.img_picture);
            holder.videoIcon = (ImageView)view.findViewById(R.id.img_video);
            holder.sendFailedView = view.findViewById(R.id.send_failed);
            holder.deleteButton = view.findViewById(R.id.btn_delete);

            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }

        bindItem(holder, getNotifyItem(position), position);

        return view;
    }

    private void bindItem(ViewHolder holder, NotifyListItem item, final int position) {
        // Drafts with no text show the no_words string instead of a blank title.
        if (TextUtils.isEmpty(item.getWords())) {
            holder.titleText.setText(context.getString(R.string.no_words));
        } else {
            holder.titleText.setText(item.getWords());
        }
        // The stored time string is parsed by ChatHelper and formatted back for display.
        holder.timeText.setText(ChatHelper.formatMessageTime(ChatHelper.parseMessageTime(item.getTime())));
        holder.voiceIcon.setVisibility(item.isHasVoice() ? View.VISIBLE: View.GONE);
        holder.pictureIcon.setVisibility(item.isHasPicture() ? View.VISIBLE: View.GONE);
        holder.videoIcon.setVisibility(item.isHasVideo() ? View.VISIBLE: View.GONE);

        // 状态 4：草稿发送失败
        if (item.getState() == 4) {
            // Only state 4 shows the marker; tapping it asks the fragment to send the draft at
            // this position.
            holder.sendFailedView.setVisibility(View.VISIBLE);
            holder.sendFailedView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.sendDraft(position);
                }
            });
        } else {
            holder.sendFailedView.setVisibility(View.GONE);
            // Other states clear the listener so a recycled row cannot resend a draft it showed
            // before.
            holder.sendFailedView.setOnClickListener(null);
        }

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The swiped row is closed before the draft at the same position is deleted.
                callback.closeSwipeItem(position);
                callback.deleteDraft(position);
            }
        });
    }


    /**
     * Swaps the backing list; the adapter does not notify the list view itself.
     */
    public void setItems(List<NotifyListItem> items) {
        this.items = items;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    /**
     * Child views found once per inflated row and reused when the row is recycled.
     */
    private class ViewHolder {
        public TextView titleText;
        public TextView timeText;
        public ImageView voiceIcon;
        public ImageView pictureIcon;
        public ImageView videoIcon;
        public View sendFailedView;
        public View deleteButton;
    }
}
