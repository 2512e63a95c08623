/*
 * Backs a picture grid that loads each image through ImageLoader with rounded corners and opens
 * PictureBrowseActivity when an image is tapped. getView stores the row's PictureInfo as the image
 * view's tag and sets this adapter as its click listener. onClick reads that tag back to find the
 * tapped picture and build the browse intent. Both methods choose image sizes from the settings of
 * the fragment, which must be a ClassZoneFragment or the cast fails.
 */
package com.mirotec.client.framework.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.teacher.PictureInfo;
import com.mirotec.client.ui.home.ClassZoneFragment;
import com.mirotec.client.ui.home.PictureBrowseActivity;
import com.mirotec.client.ui.util.CommonUtils;
import com.mirotec.client.ui.widget.ParcelableContentItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class PictureGridAdapter4 extends BaseAdapter implements OnClickListener {
	private List<PictureInfo> pictures = new ArrayList<PictureInfo>();
	private Activity activity = null;
	private Fragment fragment = null;
	private ParcelableContentItem extras;
	private DisplayImageOptions displayOptions;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public Object getItem(int arg0) {
		return getPicture(arg0);
	}

	public PictureGridAdapter4(Activity activity, Fragment fragment) {
		this.activity = activity;
		this.fragment = fragment;
		// One shared option set: the same placeholder for loading, an empty URI and failure,
		// memory and disk caching, EXIF orientation, and corners rounded with radius 20.
		this.displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_loader_background_rect)
				.showImageForEmptyUri(R.drawable.image_loader_background_rect)
				.showImageOnFail(R.drawable.image_loader_background_rect)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(20)).build();
	}

	/**
	 * Replaces the list and triggers a redraw; setExtras, by contrast, only affects intents built
	 * after it.
	 */
	public void setPictures(List<PictureInfo> pictures) {
		this.pictures = pictures;
		notifyDataSetChanged();
	}

	public void setExtras(ParcelableContentItem extras) {
		this.extras = extras;

	}

	@Override
	public int getCount() {
		return this.pictures.size();
	}

	public PictureInfo getPicture(int index) {
		return this.pictures.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	static class ImageViewHolder {
		public ImageView image;
		public int position;
		private TextView caption;
	}

	@Override
	public View getView(int index, View view, ViewGroup group) {
		ImageViewHolder holder = null;

		if (view == null) {
			LayoutInflater inflater = activity.getLayoutInflater();

			view = inflater.inflate(R.layout.grid_3x3_item, group, false);
			holder = new ImageViewHolder();
			holder.position = index;

			holder.image = (ImageView) view.findViewById(R.id.grid_image);
			holder.caption = (TextView) view
					.findViewById(R.id.classzone_unsend_text);
			holder.image.setOnClickListener(this);
			// The tag is set on both branches so a reused view points at the picture it now shows,
			// not its earlier one.
			holder.image.setTag(this.pictures.get(index));

			view.setTag(holder);
		} else {
			holder = (ImageViewHolder) view.getTag();
			holder.image.setTag(this.pictures.get(index));
			holder.position = index;
		}

		PictureInfo picture = getPicture(index);
		// data saving mode on this network type loads the smaller image
		if (((ClassZoneFragment) fragment).getSettings().getIsSaveData() == 1
				&& CommonUtils.getNetworkType(activity) == 1) {
			imageLoader.displayImage(picture.getPicture_small_url(),
					holder.image, displayOptions, null);

		} else {
			imageLoader.displayImage(picture.getPicture_middle_url(),
					holder.image, displayOptions, null);
		}

		// Only a picture id of -1 shows the caption view; all others hide it, which also clears it
		// on reused views.
		if (picture.getPicture_id() == -1) {
			holder.caption.setVisibility(View.VISIBLE);
		} else {
			holder.caption.setVisibility(View.GONE);
		}

		return view;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, PictureBrowseActivity.class);

		PictureInfo picture = (PictureInfo) v.getTag();
		// indexOf finds the first equal entry and gives -1 if the tapped picture is no longer in
		// the list.
		int defaultPos = this.pictures.indexOf(picture);

		ArrayList<String> dataList = new ArrayList<String>();
		ArrayList<Integer> idList = new ArrayList<Integer>();

		// Under the same condition as in getView, the browser gets middle URLs instead of big
		// ones. idList is filled in the same order, so index i of both lists refers to one
		// picture.
		if (((ClassZoneFragment) fragment).getSettings().getIsSaveData() == 1
				&& CommonUtils.getNetworkType(activity) == 1) {
			for (PictureInfo it : this.pictures) {
				dataList.add(it.getPicture_middle_url());
				idList.add(it.getPicture_id());
			}
		} else {
			for (PictureInfo it : this.pictures) {
				dataList.add(it.getPicture_big_url());
				idList.add(it.getPicture_id());
			}
		}

		intent.putExtra("picture_default_pos",
				defaultPos);
		intent.putStringArrayListExtra(
				"picture_uri_list", dataList);
		intent.putIntegerArrayListExtra(
				"picture_id_list", idList);
		intent.putExtra("picture_uri",
				picture.getPicture_big_url());
		intent.putExtra("from_type", 2);
		intent.putExtra("picture_can_edit", 0);
		intent.putExtra("picture_id",
				picture.getPicture_id());
		intent.putExtra("child_id",
				EdugateApplication.getActionTargetValue());
		intent.putExtra("picture_view_mode",
				101);
		// The comment, submitter, submit time and class id extras are added only after setExtras
		// has been given a non-null item.
		if (extras != null) {
			intent.putExtra("picture_comment",
					extras.getComment());
			intent.putExtra(
					"picture_submitter",
					extras.getSubmitter());
			intent.putExtra(
					"picture_submit_time",
					extras.getSubmitTime());
			intent.putExtra("class_id",
					extras.getClassId());
		}
		activity.startActivity(intent);
	}

}
