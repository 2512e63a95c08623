/*
 * Backs a grid of picture-picker cells from a list of PictureSelectorItem. getView inflates or
 * reuses a cell and hands it to the static bindPicture, which fills the image, the length label
 * and the check mark. The listener set through setDeleteClickListener reaches the check mark only
 * when mode is 1; otherwise the check mark gets null.
 */
package com.mirotec.client.framework.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirotec.client.family.R;
import com.mirotec.client.ui.object.PictureSelectorItem;
import com.mirotec.client.ui.util.CommonUtils;
import com.mirotec.client.ui.widget.NetworkImageView;

import java.util.ArrayList;

/**
 * The picture picker's grid: each picture or video (type 2, with its length) and its check box.
 * In mode 1 (pictures and videos) the check box carries the item's position as its tag and goes
 * to the delete/toggle listener.
 */
public class PictureSelectorAdapter extends BaseContextAdapter {

	/**
	 * May be null, which getCount treats as an empty grid.
	 */
	private ArrayList<PictureSelectorItem> items;
	private final int mode;
	private View.OnClickListener deleteClickListener = null;

	public PictureSelectorAdapter(Context context, ArrayList<PictureSelectorItem> items, int mode) {
		super(context);
		this.items = items;
		this.mode = mode;
	}

	public void setItems(ArrayList<PictureSelectorItem> items) {
		this.items = items;
	}

	public void setDeleteClickListener(View.OnClickListener listener) {
		this.deleteClickListener = listener;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(R.layout.picture_selector_item, parent, false);
		// Every part of the cell is set on each call because convertView may be a recycled cell
		// still showing another item.
		bindPicture(convertView, items.get(position), position, mode == 1 ? deleteClickListener : null);
		return convertView;
	}

	/** Fills one picker cell; shared with ImageSelectAdapter. */
	static void bindPicture(View cell, PictureSelectorItem item, int position, View.OnClickListener checkListener) {
		NetworkImageView image = (NetworkImageView) cell.findViewById(R.id.picture_selector_image);
		image.setImagePath(CommonUtils.isHttpUrl(item.getPath()) ? item.getPath() : CommonUtils.toFileUrl(item.getPath()));
		TextView duration = (TextView) cell.findViewById(R.id.picture_selector_duration);
		duration.setVisibility(item.getType() == 2 ? View.VISIBLE : View.GONE);
		// The duration is read as milliseconds. For 125000, 125000 / 60000 = 2 minutes and 125000
		// / 1000 % 60 = 5 seconds, shown as 2:05. The text is set even when the label is hidden.
		duration.setText(String.format("%d:%02d", item.getDuration() / 60000, item.getDuration() / 1000 % 60));
		ImageView check = (ImageView) cell.findViewById(R.id.picture_selector_check);
		check.setImageResource(item.isCheck() ? R.drawable.checkbox_icon_check : R.drawable.checkbox_icon_uncheck);
		// The position tag tells one shared listener which item's check mark was tapped.
		check.setTag(position);
		check.setOnClickListener(checkListener);
	}
}
