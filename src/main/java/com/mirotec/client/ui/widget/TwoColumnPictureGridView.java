/*
 * Lays out a list of pictures as a two-column grid, plus a separate single picture view when the
 * count is odd, and opens a picture browser on tap. init inflates the layout and wires the
 * adapter, and it must run before setPictureList. setPictureList splits the list between the
 * adapter and the single view. onClick rebuilds a browse list from the full list last passed in.
 */
package com.mirotec.client.ui.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.adapter.PictureGridAdapter3;
import com.mirotec.client.framework.object.teacher.PictureInfo;
import com.mirotec.client.ui.BaseActivity;
import com.mirotec.client.ui.home.PictureBrowseActivity;
import com.mirotec.client.ui.object.PictureBrowseItem;
import com.mirotec.client.ui.util.CommonUtils;
import com.mirotec.client.ui.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class TwoColumnPictureGridView extends LinearLayout implements
		View.OnClickListener {

	private Context context = null;

	private GridView gridView = null;
	private NetworkImageView singlePictureView = null;
	private PictureGridAdapter3 adapter = null;
	private BaseActivity activity = null;

	/**
	 * Fixed once in init from the data-saving setting and the network type. When true, the single
	 * view loads the small URL instead of the middle one.
	 */
	private boolean useSmallPictures = false;

	/**
	 * The full list as last passed in, including the picture shown alone, so onClick's browse
	 * positions cover every picture.
	 */
	private List<PictureInfo> pictures = null;

	public TwoColumnPictureGridView(Context context) {
		super(context);
		init(context);
	}

	public TwoColumnPictureGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	@SuppressLint("NewApi")
	public TwoColumnPictureGridView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		// The hosting context must be a BaseActivity; any other context throws ClassCastException
		// here.
		activity = ((BaseActivity) context);
		useSmallPictures = (activity.getSettings().getIsSaveData() == 1)
				&& (CommonUtils.getNetworkType(activity) == 1);
		inflate(context, R.layout.two_column_picture_grid_view, this);
		gridView = (GridView) findViewById(R.id.grid);
		gridView.setFocusable(false);
		singlePictureView = (NetworkImageView) findViewById(R.id.single_pic);
		adapter = new PictureGridAdapter3((Activity) this.context);
		// Grid item clicks come back to onClick, which expects each clicked view to carry an
		// Integer position tag.
		adapter.setItemClickListener(this);
		ViewGroup.LayoutParams lp = singlePictureView.getLayoutParams();	
		lp.width = DisplayUtil.getPictureWidth(context);
		lp.height = lp.width;
		singlePictureView.setLayoutParams(lp);
	}

	/**
	 * The list must not be null. Example: with 5 pictures, the adapter gets the first 4 and the
	 * fifth goes to the single view, tagged 4. With 4 pictures, all go to the grid and the single
	 * view is hidden.
	 */
	public void setPictureList(List<PictureInfo> pictures) {
		this.pictures = pictures;
		List<PictureInfo> subList = new ArrayList<PictureInfo>();
		if (pictures.size() % 2 == 0) {
			singlePictureView.setVisibility(View.GONE);
			adapter.setPictures(pictures);
		} else {
			// an odd count shows the last picture on its own below the grid
			singlePictureView.setVisibility(View.VISIBLE);
			subList.addAll(pictures);
			// Removes from the copy rather than the caller's list, so this.pictures keeps every
			// entry for onClick.
			PictureInfo lastPicture = subList.remove(subList.size() - 1);
			if (useSmallPictures) {
				singlePictureView.setImagePath(lastPicture
						.getPicture_small_url());
			} else {
				singlePictureView.setImagePath(lastPicture
						.getPicture_middle_url());
			}
			singlePictureView.setTag(this.pictures.size() - 1);
			singlePictureView.setOnClickListener(this);
			adapter.setPictures(subList);
		}
		gridView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		// The tag indexes pictures, the same order used to build the browse list below, so the
		// browser opens on the tapped picture.
		int itemPos = (Integer) v.getTag();
		Intent intent = new Intent(activity, PictureBrowseActivity.class);
		intent.putExtra("picture_default_pos", itemPos);
		intent.putExtra("picture_can_edit", 1);
		intent.putExtra("picture_view_mode", 101);
		// prepare picture list
		ArrayList<PictureBrowseItem> pictureBrowseItemList = new ArrayList<PictureBrowseItem>();
		for (PictureInfo picture : pictures) {
			PictureBrowseItem item = new PictureBrowseItem();
			// The browser always gets the big URL, whatever small or middle URL the thumbnail
			// used.
			item.setPicturePath(picture.getPicture_big_url());
			item.setTime(picture.getPicture_submit_time());
			item.setCanDownload(1);
			pictureBrowseItemList.add(item);
		}
		intent.putParcelableArrayListExtra(
				"picture_browse_list", pictureBrowseItemList);
		activity.startActivity(intent);
	}

}
