/*
 * Fills the notice history list from NotifyListItem entries, one layout_item_homework_history row
 * each. Every undo button shares the one listener given to setClickListener and carries its row
 * position as a tag. The listener reads that tag to find the notice, so the list it indexes must
 * be the one shown when the tap arrives.
 */
package com.mirotec.client.framework.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirotec.client.family.R;
import com.mirotec.client.ui.object.NotifyListItem;

import java.util.ArrayList;

/**
 * The sent-notice history: words, time, sent and read counts, voice and picture marks. A notice
 * still waiting to be sent (state 1) shows an undo button tagged with its position.
 */
public class NotifyHistoryAdapter extends BaseContextAdapter {

	private ArrayList<NotifyListItem> items;
	private View.OnClickListener clickListener = null;

	public NotifyHistoryAdapter(Context context, ArrayList<NotifyListItem> items) {
		super(context);
		this.items = items;
	}

	/**
	 * This only replaces the reference; positions already stored in undo tags refer to the old
	 * list until notifyDataSetChanged binds the rows again.
	 */
	public void setItems(ArrayList<NotifyListItem> items) {
		this.items = items;
	}

	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(R.layout.layout_item_homework_history, parent, false);
		// Every view is reset on each bind, so recycled rows carry nothing over. The counts use
		// String.valueOf because setText(int) would look up a resource id.
		NotifyListItem item = items.get(position);
		((TextView) convertView.findViewById(R.id.txt_title)).setText(item.getWords());
		((TextView) convertView.findViewById(R.id.txt_time)).setText(item.getTime());
		((TextView) convertView.findViewById(R.id.txt_send_count)).setText(String.valueOf(item.getSendCount()));
		((TextView) convertView.findViewById(R.id.txt_read_count)).setText(String.valueOf(item.getReadCount()));
		// GONE removes a missing mark from the layout instead of leaving a blank gap.
		convertView.findViewById(R.id.img_voice).setVisibility(item.isHasVoice() ? View.VISIBLE : View.GONE);
		// One picture mark stands for either pictures or a video.
		convertView.findViewById(R.id.img_picture).setVisibility(item.isHasPicture() || item.isHasVideo() ? View.VISIBLE : View.GONE);
		View undo = convertView.findViewById(R.id.undo);
		// Any state other than 1 hides the undo button.
		undo.setVisibility(item.getState() == 1 ? View.VISIBLE : View.GONE);
		undo.setTag(position);
		// Set again on every bind; a null listener leaves the button with no click handler.
		undo.setOnClickListener(clickListener);
		return convertView;
	}
}
