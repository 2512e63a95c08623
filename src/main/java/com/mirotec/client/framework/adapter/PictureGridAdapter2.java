/*
 * Shows a grid of picture thumbnails and opens PictureBrowseActivity when one is tapped.
 * setPictures replaces the list and refreshes the grid. getView binds each cell and stores its
 * PictureInfo in the image view's tag, which onClick reads back to find the starting position.
 * Both getView and onClick read the data-saving setting of the hosting TreeHouseFragment2 and the
 * network type, and pick smaller image URLs when both conditions hold. setCommentInfo supplies
 * optional comment details that are forwarded to the browser. The fragment passed in must be a
 * TreeHouseFragment2, because it is cast to that type on every bind and every click.
 */
package com.mirotec.client.framework.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.teacher.PictureInfo;
import com.mirotec.client.ui.home.PictureBrowseActivity;
import com.mirotec.client.ui.home.TreeHouseFragment2;
import com.mirotec.client.ui.util.CommonUtils;
import com.mirotec.client.ui.widget.FeedItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class PictureGridAdapter2 extends BaseAdapter implements View.OnClickListener {

	/**
	 * Starts empty, so getCount returns 0 before setPictures is called. setPictures stores the
	 * caller's list reference as given, and that list must not be null because getCount calls size
	 * on it.
	 */
	private List<PictureInfo> pictures = new ArrayList<PictureInfo>();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private Activity activity;
	private Fragment fragment;
	private DisplayImageOptions displayOptions;
	/**
	 * Optional. When it is null, onClick adds no comment, submitter or time extras.
	 */
	private FeedItem commentInfo;

	public PictureGridAdapter2(Activity activity, Fragment f) {
		super();
		this.activity = activity;
		this.fragment = f;
		// Uses the same placeholder drawable while loading, for an empty URI and on failure.
		// Images are scaled to fit the view exactly, cached in memory and on disk, and rotated by
		// their EXIF data. RoundedBitmapDisplayer(5) draws them with corners rounded by 5 pixels.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_loader_background_rect)
				.showImageForEmptyUri(R.drawable.image_loader_background_rect)
				.showImageOnFail(R.drawable.image_loader_background_rect)
				.imageScaleType(ImageScaleType.EXACTLY)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(
						new RoundedBitmapDisplayer(5))
				.build();
	}

	public void setPictures(List<PictureInfo> pictures) {
		this.pictures = pictures;
		this.notifyDataSetChanged();
	}
	
	public void setCommentInfo(FeedItem commentInfo) {
		this.commentInfo = commentInfo;
	}

	@Override
	public int getCount() {
		return pictures.size();
	}

	@Override
	public Object getItem(int position) {
		return getPicture(position);
	}
	
	public PictureInfo getPicture(int position) {
		return pictures.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {

			convertView = activity.getLayoutInflater().inflate(R.layout.tree_house_image_grid_item, parent, false);

			holder = new ViewHolder();
			holder.position = position;
			holder.imageView = (ImageView) convertView.findViewById(R.id.tree_house_image_grid_image);
			holder.unsendText = (TextView) convertView.findViewById(R.id.tree_house_unsend_text);
			holder.imageView.setOnClickListener(this);
			// The tag is set on both the fresh path and the recycled path, so the click handler
			// always gets the picture currently shown in this cell rather than the one first bound
			// to it.
			holder.imageView.setTag(pictures.get(position));

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			holder.imageView.setTag(pictures.get(position));
			holder.position = position;
		}
		
		PictureInfo pictureInfo = getPicture(position);
		// Data-saving mode on this network type loads the smaller image
		if (((TreeHouseFragment2) (fragment)).getSettings().getIsSaveData() == 1
				&& CommonUtils.getNetworkType(activity) == 1) {
			ImageLoader.getInstance().displayImage(
					pictureInfo.getPicture_small_url(), holder.imageView,
					displayOptions, null);
		} else {
			ImageLoader.getInstance().displayImage(
					pictureInfo.getPicture_middle_url(), holder.imageView,
					displayOptions, null);
		}
		
		// A picture id of -1 shows the unsend label. The else branch hides the label again when a
		// recycled cell is reused for a picture with a real id.
		if (pictureInfo.getPicture_id() == -1)
			holder.unsendText.setVisibility(View.VISIBLE);
		else
			holder.unsendText.setVisibility(View.GONE);

		return convertView;
	}

	/**
	 * Holds the child views found once per inflated cell, so recycled cells skip findViewById.
	 */
	static class ViewHolder {
		public int position;
		public ImageView imageView;
        private TextView unsendText;
	}

	@Override
	public void onClick(View v) {
		// Builds parallel URL and id lists covering every picture in list order, so the browser
		// can page through all of them starting from the tapped one.
		Intent intent = new Intent(activity, PictureBrowseActivity.class);

		PictureInfo pictureInfo = (PictureInfo) v.getTag();
		// indexOf compares with PictureInfo.equals, which is identity unless that class overrides
		// it. It gives -1 if the tagged picture is no longer in the current list.
		int defalutPos = pictures.indexOf(pictureInfo);
		List<String> uriList = new ArrayList<String>();
		List<Integer> idList = new ArrayList<Integer>();
		// Uses the same condition as getView. With data saving on, the browser gets middle-size
		// URLs; otherwise it gets big ones, so either way it loads one size larger than the grid
		// cell.
		if (((TreeHouseFragment2) (fragment)).getSettings().getIsSaveData() == 1
				&& CommonUtils.getNetworkType(activity) == 1) {
			for (PictureInfo picture : pictures) {
				uriList.add(picture.getPicture_middle_url());
				idList.add(picture.getPicture_id());
			}
		} else {
			for (PictureInfo picture : pictures) {
				uriList.add(picture.getPicture_big_url());
				idList.add(picture.getPicture_id());
			}
		}
		intent.putExtra("picture_default_pos", defalutPos);
		// The casts succeed because both lists were created as ArrayList just above.
		intent.putStringArrayListExtra("picture_uri_list",
				(ArrayList<String>) uriList);
		intent.putIntegerArrayListExtra("picture_id_list",
				(ArrayList<Integer>) idList);

		// This single URI is the big URL in both branches, whatever the data-saving setting.
		intent.putExtra("picture_uri",
				pictureInfo.getPicture_big_url());
		intent.putExtra("from_type", 1);
		intent.putExtra("picture_can_edit", 0);
		intent.putExtra("picture_view_mode", 101);
		if (commentInfo != null) {
			intent.putExtra("picture_comment", commentInfo.getComment());
			intent.putExtra("picture_submitter", commentInfo.getSubmitter());
			intent.putExtra("picture_submit_time", commentInfo.getSubmitTime());
		}
		
		activity.startActivity(intent);
	}
}
