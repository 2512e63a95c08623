/*
 * Lists share targets, each row showing a ShareItem's icon and name. getView inflates a row only
 * when there is no view to recycle, and initViews caches its two child views in a ViewHolder kept
 * in the row's tag. bindItem then fills those views for the current position on every call.
 * setShareItems swaps the list and refreshes the list view.
 */
package com.mirotec.client.framework.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirotec.client.family.R;
import com.mirotec.client.ui.object.ShareItem;

import java.util.ArrayList;

public class ShareItemAdapter extends BaseContextAdapter {

    /**
     * A null list gives zero rows, but any position lookup would then fail.
     */
    private ArrayList<ShareItem> shareItems = null;

    public ShareItemAdapter(Context context, ArrayList<ShareItem> shareItems) {
	super(context);
	this.shareItems = shareItems;
    }

    @Override
    public int getCount() {
	return shareItems == null ? 0 : shareItems.size();
    }

    @Override
    public Object getItem(int position) {
	return getShareItem(position);
    }

    public ShareItem getShareItem(int position) {
	return shareItems.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	ViewHolder viewHolder = null;
	if (convertView == null) {
	    convertView = inflater.inflate(R.layout.share_item, parent, false);
	    viewHolder = new ViewHolder();
	    initViews(convertView, viewHolder);
	    convertView.setTag(viewHolder);
	} else {
	    viewHolder = (ViewHolder) convertView.getTag();
	}
	// Binding runs on both paths, so a recycled row shows the item at the new position.
	bindItem(viewHolder, position);
	return convertView;
    }

    private void initViews(View convertView, ViewHolder viewHolder) {
	viewHolder.iconView = (ImageView) convertView.findViewById(R.id.icon);
	viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
    }

    private void bindItem(ViewHolder viewHolder, int position) {
	ShareItem shareItem = getShareItem(position);
	// getIcon is used as a drawable resource id, not as a loaded image.
	viewHolder.iconView.setImageResource(shareItem.getIcon());
	viewHolder.nameView.setText(shareItem.getName());
    }

    private class ViewHolder {
	private ImageView iconView;
	private TextView nameView;
    }

    public void setShareItems(ArrayList<ShareItem> shareItems) {
	this.shareItems = shareItems;
	notifyDataSetChanged();
    }

}
