/*
 * Shows rating rows with a photo, name, summary, explanation text and a rating bar. setRatings
 * replaces the list without refreshing, and a null list gives an empty adapter.
 */
package com.mirotec.client.framework.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.RatingItemInfo;
import com.mirotec.client.ui.widget.NetworkImageView;

import java.util.List;

public class RatingAdapter extends BaseContextAdapter {
	private List<RatingItemInfo> ratings;
	
	public RatingAdapter(Context context) {
		super(context);
	}

	public void setRatings(List<RatingItemInfo> ratings) {
		this.ratings = ratings;
	}

	@Override
	public int getCount() {
		return ratings != null ? ratings.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return ratings.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The item is read before any view work; getCount keeps positions within a non-null list.
		final RatingItemInfo item = (RatingItemInfo) getItem(position);
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.child_rating_item, parent, false);
			holder = new ViewHolder();
			holder.header = (NetworkImageView) convertView.findViewById(R.id.header);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.explain = (TextView) convertView.findViewById(R.id.explain);
			holder.summary = (TextView) convertView.findViewById(R.id.summary);
			holder.ratingBar = (RatingBar) convertView.findViewById(R.id.rating_bar);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// A null or empty header path falls back to the item's drawable resource id; otherwise the
		// image is loaded from the path.
		if (TextUtils.isEmpty(item.getHeader())) {
			holder.header.setImageResource(item.getHeaderId());
		} else {
			holder.header.setImagePath(item.getHeader());
		}
		// Every field is set on each bind, so recycled rows show no stale data.
		holder.name.setText(item.getName());
		holder.summary.setText(item.getSummary());
		holder.explain.setText(item.getExplain());
		holder.ratingBar.setRating(item.getReting());
		return convertView;
	}

	/**
	 * Caches the row's child views so rebinding skips findViewById.
	 */
	private class ViewHolder {
		public NetworkImageView header;
		public TextView name;
		public TextView summary;
		public TextView explain;
		public RatingBar ratingBar;
	}
}
