/*
 * Binds ranking entries to rows that show text, a progress bar scaled to 100 and a round avatar
 * loaded through Universal Image Loader. Each entry is a map with rank, name, score and head keys.
 * One row, chosen through setSelectedPosition, gets a highlight background, and that call
 * refreshes the list so the change shows at once.
 */
package com.mirotec.client.ui.evaluation.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirotec.client.family.R;
import com.mirotec.client.ui.evaluation.widget.SpringProgressView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;
import java.util.Map;

public class RankListAdapter extends BaseAdapter {

	/**
	 * Defaults to 0, so the first row is highlighted until setSelectedPosition is called.
	 */
	private int selectedPosition;
	private List<Map<String, Object>> items;
	private Context context;
	DisplayImageOptions displayOptions;

	public RankListAdapter(Context context, List<Map<String, Object>> items) {
		this.items = items;
		this.context = context;
		ImageLoaderConfiguration config = ImageLoaderConfiguration
				.createDefault(context);
		// Sets up the shared ImageLoader singleton with default settings before any displayImage
		// call in getView.
		ImageLoader.getInstance().init(config);
		// The img_tx drawable stands in while loading, for an empty URI and on failure. Images are
		// kept in memory and on disk, decoded as RGB_565 and drawn with a corner radius of 360.
		displayOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.img_tx)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageForEmptyUri(R.drawable.img_tx)
				.showImageOnFail(R.drawable.img_tx).cacheInMemory(true)
				.cacheOnDisc(true) // 缓存至本地
				.displayer(new RoundedBitmapDisplayer(360)).build();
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

	public void setSelectedPosition(int position) {
		selectedPosition = position;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RankHolder holder;
		if (convertView == null) {
			holder = new RankHolder();
			convertView = (LayoutInflater.from(context).inflate(
					R.layout.rank_list_item, null));
			holder.scoreText = (TextView) convertView
					.findViewById(R.id.rank_progress_nu);
			holder.rankText = (TextView) convertView
					.findViewById(R.id.rank_sort);
			holder.nameText = (TextView) convertView.findViewById(R.id.item);
			holder.iconImage = (ImageView) convertView
					.findViewById(R.id.rank_item_icon);
			holder.progressView = (SpringProgressView) convertView
					.findViewById(R.id.rank_item_progress);
			convertView.setTag(holder);
		} else {
			holder = (RankHolder) convertView.getTag();
		}

		if (selectedPosition == position) {
			convertView.setBackgroundResource(R.color.rank_list_item);
		} else {
			convertView.setBackgroundResource(android.R.color.transparent);
		}

		// Concatenating with "" turns a missing key into the text "null" instead of throwing.
		holder.rankText.setText("" + items.get(position).get("rank"));
		holder.nameText.setText("" + items.get(position).get("name"));
		holder.scoreText.setText("" + items.get(position).get("score"));
		holder.progressView.setMaxCount(100.0F);
		// The score must be a number as text, such as "72.5", or parseFloat throws
		// NumberFormatException; a missing score throws NullPointerException at toString.
		holder.progressView.setCurrentCount(Float.parseFloat(items
				.get(position).get("score").toString()));

		String url = (String) items.get(position).get("head");
		// A null or empty head URL skips loading, so no request is made for it.
		if (url != null && !"".equals(url)) {
			ImageLoader.getInstance().displayImage(url, holder.iconImage,
					displayOptions);
		}

		return convertView;
	}

	static class RankHolder {
		TextView rankText;
		ImageView iconImage;
		TextView nameText;
		TextView scoreText;
		SpringProgressView progressView;
	}

}
