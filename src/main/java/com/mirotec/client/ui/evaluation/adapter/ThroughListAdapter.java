/*
 * Binds chapters to rows with four alternative layouts, of which getView shows one per status;
 * each chapter is a map with status, chapter_name and star keys. Status "2" shows the chapter name
 * with zero to three filled stars, and "0" shows the name in its own layout. "1", "3" or the text
 * "null" share a fourth layout. Any other status leaves the row's visibility and text as the
 * recycled view had them.
 */
package com.mirotec.client.ui.evaluation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirotec.client.family.R;

import java.util.List;
import java.util.Map;

public class ThroughListAdapter extends BaseAdapter {
	private List<Map<String, Object>> items;
	Context context;

	public ThroughListAdapter(Context context, List<Map<String, Object>> items) {
		this.items = items;
		this.context = context;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int location) {
		return items.get(location);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ThroughHolder holder;
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.through_item, null);
			holder = new ThroughHolder();
			holder.layout1 = (LinearLayout) convertView.findViewById(R.id.view1);
			holder.layout2 = (LinearLayout) convertView.findViewById(R.id.view2);
			holder.layout3 = (LinearLayout) convertView.findViewById(R.id.view3);
			holder.layout4 = (LinearLayout) convertView.findViewById(R.id.view4);
			holder.starImage1 = (ImageView) convertView
					.findViewById(R.id.through_img1);
			holder.starImage2 = (ImageView) convertView
					.findViewById(R.id.through_img2);
			holder.starImage3 = (ImageView) convertView
					.findViewById(R.id.through_img3);
			holder.nameText1 = (TextView) convertView
					.findViewById(R.id.through_name1);
			holder.nameText2 = (TextView) convertView
					.findViewById(R.id.through_name2);
			holder.nameText3 = (TextView) convertView
					.findViewById(R.id.through_name3);
			holder.nameText4 = (TextView) convertView
					.findViewById(R.id.through_name4);
			convertView.setTag(holder);
		} else {
			holder = (ThroughHolder) convertView.getTag();
		}

		// A missing status key throws NullPointerException here; only the literal text "null" is
		// handled as a status below.
		String status = items.get(position).get("status").toString();
		// The three status checks are separate ifs, but their values never overlap, so at most one
		// of them runs.
		if (status.equals("2")) {
			// Every status branch hides layout1, so nameText1 is never written.
			holder.layout1.setVisibility(View.GONE);
			holder.layout3.setVisibility(View.GONE);
			holder.layout2.setVisibility(View.VISIBLE);
			holder.layout4.setVisibility(View.GONE);
			// chapter_name must be a CharSequence or the cast throws ClassCastException; a missing
			// name just clears the text.
			holder.nameText2.setText((CharSequence) items.get(position).get(
					"chapter_name"));
			// Stars fill from the left, so "2" gives img_star, img_star, img_star2. A value
			// outside "0" to "3" leaves the images from the recycled row.
			String star = items.get(position).get("star").toString();
			if (star.equals("0")) {
				holder.starImage1.setImageResource(R.drawable.img_star2);
				holder.starImage2.setImageResource(R.drawable.img_star2);
				holder.starImage3.setImageResource(R.drawable.img_star2);
			}
			if (star.equals("1")) {
				holder.starImage1.setImageResource(R.drawable.img_star);
				holder.starImage2.setImageResource(R.drawable.img_star2);
				holder.starImage3.setImageResource(R.drawable.img_star2);
			}
			if (star.equals("2")) {
				holder.starImage1.setImageResource(R.drawable.img_star);
				holder.starImage2.setImageResource(R.drawable.img_star);
				holder.starImage3.setImageResource(R.drawable.img_star2);
			}
			if (star.equals("3")) {
				holder.starImage1.setImageResource(R.drawable.img_star);
				holder.starImage2.setImageResource(R.drawable.img_star);
				holder.starImage3.setImageResource(R.drawable.img_star);
			}
		}
		if (status.equals("0")) {
			holder.layout1.setVisibility(View.GONE);
			holder.layout3.setVisibility(View.VISIBLE);
			holder.layout2.setVisibility(View.GONE);
			holder.layout4.setVisibility(View.GONE);
			holder.nameText3.setText((CharSequence) items.get(position).get(
					"chapter_name"));
		}
		// These three statuses all share layout4, which shows only the chapter name.
		if (status.equals("3") || "null".equals(status) || status.equals("1")) {
			holder.layout1.setVisibility(View.GONE);
			holder.layout3.setVisibility(View.GONE);
			holder.layout2.setVisibility(View.GONE);
			holder.layout4.setVisibility(View.VISIBLE);
			holder.nameText4.setText((CharSequence) items.get(position).get(
					"chapter_name"));
		}
		return convertView;
	}

	/**
	 * Holds the views found once when a row is inflated, so recycled rows reuse them; layout1 and
	 * nameText1 are looked up but never shown by getView.
	 */
	static class ThroughHolder {
		LinearLayout layout1;
		LinearLayout layout2;
		LinearLayout layout3;
		LinearLayout layout4;
		ImageView starImage1;
		ImageView starImage2;
		ImageView starImage3;
		TextView nameText1;
		TextView nameText2;
		TextView nameText3;
		TextView nameText4;
	}
}
