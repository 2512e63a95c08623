/*
 * Fills a grid with square picture cells, one per StringIntPair, and hands each pair's text to a
 * NetworkImageView as its image path. Cell size comes from the screen width when a cell is first
 * inflated.
 */
package com.mirotec.client.framework.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mirotec.client.family.R;
import com.mirotec.client.ui.widget.NetworkImageView;
import com.mirotec.client.ui.widget.StringIntPair;

import java.util.ArrayList;

public class PictureGalleryAdapter extends BaseContextAdapter {
	
	@Override
	public Object getItem(int position) {
		return getPictureAt(position);
	}	
	private ArrayList<StringIntPair> pictures = null;

	public PictureGalleryAdapter(Context context, ArrayList<StringIntPair> pictures) {
		super(context);
		this.pictures = pictures;
	}

	public int getCount() {
		// A null list counts as empty.
		return pictures == null ? 0 : pictures.size();
	}

	public StringIntPair getPictureAt(int position) {
		return pictures.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		PictureViewHolder viewHolder = null;
		if (view == null) {
			viewHolder = new PictureViewHolder();
			view = inflater.inflate(R.layout.hub_gallery_item, parent, false);

			viewHolder.imageView = (NetworkImageView) view.findViewById(R.id.item_picture);
			// A quarter of the screen width minus 10 px, e.g. 1080 px wide gives 260 px square
			// cells; recycled cells keep the size set here.
			int width = context.getResources().getDisplayMetrics().widthPixels / 4 - 10;
			viewHolder.imageView.setLayoutParams(new FrameLayout.LayoutParams(width, width, Gravity.CENTER));
			view.setTag(viewHolder);
		} else {
			viewHolder = (PictureViewHolder) view.getTag();
		}

		StringIntPair item = getPictureAt(position);
		
		viewHolder.imageView.setImagePath(item.text);
		
		return view;
	}

	private class PictureViewHolder {
		public NetworkImageView imageView;
	}
}
