/*
 * Shows a grid of pictures drawn from either PictureData items or PictureInfo items, and opens a
 * full-screen browser when a picture is tapped. Calling setPictureDataList switches the adapter to
 * PictureData for good, while setRecord and setPictureInfos fill the PictureInfo source. getView
 * stores each cell's position in its image view's tag. onClick reads that tag back to pick the
 * starting picture in a browse list built from all items of the active source.
 */
package com.mirotec.client.framework.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.PictureData;
import com.mirotec.client.framework.object.teacher.PictureInfo;
import com.mirotec.client.ui.BaseActivity;
import com.mirotec.client.ui.home.PictureBrowseActivity;
import com.mirotec.client.ui.object.PictureBrowseItem;
import com.mirotec.client.ui.util.CommonUtils;
import com.mirotec.client.ui.widget.HubInfo;
import com.mirotec.client.ui.widget.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

public class PictureGridAdapter extends BaseContextAdapter implements
		View.OnClickListener {

	private List<PictureInfo> pictureInfos = null;
	private boolean usePictureData = false;
	private List<PictureData> pictureDataList = null;
	private HubInfo record = null;
	private BaseActivity activity = null;
	private boolean useSmallImages = false;

	public PictureGridAdapter(Activity activity) {
		super(activity);
		// The passed activity must be a BaseActivity, or this cast throws.
		this.activity = (BaseActivity)activity;
		
		// Small images are used only when the save-data setting equals 1 and the current network
		// is Wi-Fi. Otherwise cells load middle-size images. The choice is made once, here.
		useSmallImages = (this.activity.getSettings().getIsSaveData()==1 && CommonUtils.getNetworkType(this.activity)==ConnectivityManager.TYPE_WIFI);
	}

	/**
	 * Does not notify the grid, and has no visible effect once setPictureDataList has been called,
	 * because usePictureData is never set back to false.
	 */
	public void setPictureInfos(List<PictureInfo> pictureInfos) {
		this.pictureInfos = pictureInfos;
	}
	
	public void setPictureDataList(List<PictureData> pictureDataList) {
		this.usePictureData = true;
		this.pictureDataList = pictureDataList;
		notifyDataSetChanged();
	}

	/**
	 * Keeps the record so taps can pass it to the browser, and uses its picture list as the
	 * PictureInfo source.
	 */
	public void setRecord(HubInfo record) {
		this.record = record;
		this.pictureInfos = record.getPictures();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (usePictureData){
			return (pictureDataList == null) ? 0 : pictureDataList.size();
		}
		return (pictureInfos == null) ? 0 : pictureInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return usePictureData ? pictureDataList.get(position) : pictureInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PictureGridHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.grid_3x3_item, parent, false);
			holder = new PictureGridHolder();
			holder.imageView = (NetworkImageView) convertView
					.findViewById(R.id.grid_image);
			holder.unsentText = (TextView)convertView.findViewById(R.id.classzone_unsend_text);
			// The listener is attached once per inflated view. The position tag set on every bind
			// tells it which picture was tapped.
			holder.imageView.setOnClickListener(this);
			convertView.setTag(holder);
		} else {
			holder = (PictureGridHolder) convertView.getTag();
		}

		holder.imageView.setTag(Integer.valueOf(position));
		if (usePictureData){
			PictureData picData = (PictureData)getItem(position);
			if (useSmallImages){
				holder.imageView.setImagePath(picData.getSmall());
			}
			else{
				holder.imageView.setImagePath(picData.getMiddle());
			}
			// An id of -1 shows the unsent label and any other id hides it, which also clears a
			// label left on a recycled cell.
			if (picData.getId() == -1){
				holder.unsentText.setVisibility(View.VISIBLE);
			}
			else{
				holder.unsentText.setVisibility(View.GONE);
			}
		}
		else{
			PictureInfo pictureInfo = (PictureInfo) getItem(position);
			if (useSmallImages){
				holder.imageView.setImagePath(pictureInfo.getPicture_small_url());
			}
			else{
				holder.imageView.setImagePath(pictureInfo.getPicture_middle_url());
			}
			if (pictureInfo.getPicture_id() == -1){
				holder.unsentText.setVisibility(View.VISIBLE);
			}
			else{
				holder.unsentText.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Ignores taps when the grid is empty, so no browse list is built.
		if (getCount() <= 0) {
			return;
		}

		int lastPosition = (Integer) v.getTag();

		Intent intent = new Intent(activity, PictureBrowseActivity.class);
		intent.putExtra("picture_default_pos", lastPosition);
		intent.putExtra("picture_can_edit", 1);
		// Every path opens the browser at the tapped position with the edit and download flags set
		// to 1, and the browse lists carry big image URLs and times.
		intent.putExtra("picture_view_mode", 101);
		
		if (usePictureData){
			ArrayList<PictureBrowseItem> browseItems = new ArrayList<PictureBrowseItem>();
			for (PictureData pictureData : pictureDataList) {
				PictureBrowseItem browseItem = new PictureBrowseItem();
				browseItem.setPicturePath(pictureData.getBig());
				browseItem.setTime(pictureData.getTime());
				browseItem.setCanDownload(1);
				browseItems.add(browseItem);
			}
			intent.putParcelableArrayListExtra(
					"picture_browse_list", browseItems);
		}
		else if (record != null) {
			// Hub id 16 adds from_type 2 and hub id 17 adds from_type 1. Other ids add no
			// from_type, though the record is still passed along.
			if (record.getHubId()==16){
				intent.putExtra("from_type", 2);
			}
			else if (record.getHubId()==17){
				intent.putExtra("from_type", 1);
			}
			intent.putExtra("record_data", record);

			ArrayList<PictureBrowseItem> browseItems = new ArrayList<PictureBrowseItem>();
			for (PictureInfo picture : pictureInfos) {
				PictureBrowseItem browseItem = new PictureBrowseItem();
				browseItem.setPicturePath(picture.getPicture_big_url());
				browseItem.setTime(picture.getPicture_submit_time());
				browseItem.setCanDownload(1);
				browseItems.add(browseItem);
			}
			intent.putParcelableArrayListExtra(
					"picture_browse_list", browseItems);
		}
		else {
			ArrayList<PictureBrowseItem> browseItems = new ArrayList<PictureBrowseItem>();
			for (PictureInfo pictureInfo : pictureInfos) {
				PictureBrowseItem browseItem = new PictureBrowseItem();
				browseItem.setPicturePath(pictureInfo.getPicture_big_url());
				browseItem.setTime(pictureInfo.getPicture_submit_time());
				browseItem.setCanDownload(1);
				browseItems.add(browseItem);
			}
			intent.putParcelableArrayListExtra(
					"picture_browse_list", browseItems);
		}
		activity.startActivity(intent);
	}

	private class PictureGridHolder {
		public NetworkImageView imageView;
		private TextView unsentText;
	}
}
