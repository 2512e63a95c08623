/*
 * Shows a grid of ItemInfo cells, each with a network image and a text line, plus a checkbox and a
 * rating bar that are shown or hidden for the whole grid at once. The header image's tag holds the
 * cell position, so the shared click listener can look the item up with getItem. setItems and the
 * visibility setters do not refresh the grid; call notifyDataSetChanged after them.
 */
package com.mirotec.client.framework.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mirotec.client.family.R;
import com.mirotec.client.ui.widget.ItemInfo;
import com.mirotec.client.ui.widget.NetworkImageView;

import java.util.List;

public class TabGridAdapter extends BaseContextAdapter {

    private List<ItemInfo> items;
    private View.OnClickListener itemClickListener = null;
    private boolean showCheckbox = false;
    private boolean showRating = false;

    public TabGridAdapter(Context context) {
	super(context);
    }

    public void setItems(List<ItemInfo> infos) {
	this.items = infos;
    }

    public void setItemClickListener(View.OnClickListener listener) {
	this.itemClickListener = listener;
    }

    public void setCheckboxVisible(boolean visible) {
	showCheckbox = visible;
    }

    public void setRatingVisible(boolean visible) {
	showRating = visible;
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
	// The item is read before the recycle check, so it is the same on both paths.
	ItemInfo info = (ItemInfo) getItem(position);
	ViewHolder holder = null;
	if (convertView == null) {
	    convertView = inflater.inflate(R.layout.tab_gird_item, parent,
		    false);
	    holder = new ViewHolder();
	    holder.headerView = (NetworkImageView) convertView
		    .findViewById(R.id.header);
	    holder.nameView = (TextView) convertView.findViewById(R.id.name);
	    holder.checkBox = (CheckBox) convertView
		    .findViewById(R.id.checkbox);
	    holder.ratingBar = (RatingBar) convertView
		    .findViewById(R.id.rating_bar);

	    convertView.setTag(holder);
	} else {
	    holder = (ViewHolder) convertView.getTag();
	}

	// The title is used as the image path and the subtitle as the displayed name.
	holder.headerView.setImagePath(info.getTitle());
	holder.headerView.setOnClickListener(itemClickListener);
	// Set on every bind, so a recycled cell reports its current position as a boxed Integer.
	holder.headerView.setTag(position);
	holder.nameView.setText(info.getSubtitle());

	// Both visibility states are set because a recycled cell keeps whatever state it last had.
	if (showCheckbox) {
	    holder.checkBox.setVisibility(View.VISIBLE);
	} else {
	    holder.checkBox.setVisibility(View.GONE);
	}

	if (showRating) {
	    holder.ratingBar.setVisibility(View.VISIBLE);
	} else {
	    holder.ratingBar.setVisibility(View.GONE);
	}
	return convertView;
    }

    private class ViewHolder {
	public NetworkImageView headerView;
	public TextView nameView;
	public CheckBox checkBox;
	public RatingBar ratingBar;
    }

}
