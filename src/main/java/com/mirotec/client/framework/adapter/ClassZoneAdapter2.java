/*
 * Shows a class feed in which each item is either a notice panel (type 1) with a class name and
 * text, or a post. A post has text, sending time, author name and photo, a picture grid, an
 * optional delete button and an optional voice clip. Clicks go to the fragment, cast to
 * ClassZoneFragment; the notice panel's views get it directly, while delete and play taps go
 * through ItemClickListener. playingPosition holds the row whose clip is playing, or -1 for none.
 * getView draws that row's button as stop, and ItemClickListener updates it before asking the
 * fragment to play, stop or switch clips.
 */
package com.mirotec.client.framework.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.teacher.PictureInfo;
import com.mirotec.client.ui.home.ClassZoneFragment;
import com.mirotec.client.ui.widget.ParcelableContentItem;
import com.mirotec.client.ui.widget.NoScrollGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class ClassZoneAdapter2 extends BaseAdapter {
	LayoutInflater inflater = null;
	/**
	 * Replaced on every post bind, so it refers to the grid adapter of the last post row bound.
	 */
	private PictureGridAdapter4 pictureAdapter;
	Activity activity;
	Fragment fragment;
	/**
	 * -1 means no clip is playing.
	 */
	private int playingPosition = -1;
	
	ArrayList<ParcelableContentItem> items;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions displayOptions;
	
	@Override
	public Object getItem(int position) {
		return this.getItemAt(position);
	}
	
	public ClassZoneAdapter2(Activity context,ArrayList<ParcelableContentItem> items,Fragment fragment) {
		this.activity = context;
		this.fragment = fragment;
		this.items = items;
		inflater = LayoutInflater.from(context);
		// Author photos use the same placeholder while loading, for an empty URI and on failure.
		// They are cached in memory and on disk, follow EXIF orientation, and are drawn with a
		// 100-pixel corner radius.
		displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.headbg) // resource
				// or
				// drawable
				.showImageForEmptyUri(R.drawable.headbg).showImageOnFail(R.drawable.headbg)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(100)).build();
	}
	
	@Override
	public int getCount() {
		return items == null ? 0: items.size();
	}
	
	/**
	 * Returns null when the list is null or empty; otherwise the position must be in range.
	 */
	public ParcelableContentItem getItemAt(int position) {
		if (items == null || items.size() == 0){
			return null;
		}
			
		return items.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_listview_classzone, parent, false);
			holder = new ViewHolder();
			holder.itemContainer = (RelativeLayout) convertView.findViewById(R.id.item_listview_contacts_class_id);
			holder.content = (TextView) convertView.findViewById(R.id.item_listview_classzone_textview_content_id);
			holder.imageGrid = (NoScrollGridView) convertView.findViewById(R.id.item_listview_classzone_gridview_imagelist_id);
			holder.deleteButton = (ImageView) convertView.findViewById(R.id.item_listview_classzone_imageview_delete_id);
			// send time
			holder.messageTime = (TextView) convertView.findViewById(R.id.item_listview_classzone_textview_messagetime_id);
			// user
			holder.userPhoto = (ImageView) convertView.findViewById(R.id.item_listview_classzone_imageview_userphoto_id);
			holder.userName = (TextView) convertView.findViewById(R.id.item_listview_classzone_imageview_userName_id);
			holder.voiceContainer = (LinearLayout) convertView.findViewById(R.id.classzone_list_voice_container);
			holder.recordTime = (TextView) convertView.findViewById(R.id.classzone_record_time);
			holder.recordPlay = (ImageView) convertView.findViewById(R.id.classzone_record_play);
			holder.blackboardView = convertView.findViewById(R.id.classzone_blackboard_view);
			holder.classNameContainer = (LinearLayout) convertView.findViewById(R.id.classzone_class_name_container);
			holder.className = (TextView) convertView.findViewById(R.id.classzone_class_name);
			holder.blackboardText = (TextView) convertView.findViewById(R.id.classzone_blackboard_text);
			holder.blackboardEdit = (ImageView) convertView.findViewById(R.id.classzone_blackboard_edit);
			holder.classApplication = (ImageView) convertView.findViewById(R.id.classzone_class_application);
			holder.classAlbum = (ImageView) convertView.findViewById(R.id.classzone_class_album);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ParcelableContentItem contentItem = getItemAt(position);
		// A recycled row may have shown either kind, so each branch sets the visibility of both
		// containers.
		if (contentItem.getType() == 1) {
			// 教务公告
			holder.blackboardView.setVisibility(View.VISIBLE);
			holder.itemContainer.setVisibility(View.GONE);
			
			holder.className.setText(contentItem.getClassName());
			holder.blackboardText.setText(contentItem.getBlackboardText());
			// The notice views get the fragment as listener only when the class name is non-empty.
			if (contentItem.getClassName() != null && !contentItem.getClassName().isEmpty()) {
				holder.classNameContainer.setOnClickListener((ClassZoneFragment)fragment);
				holder.blackboardEdit.setOnClickListener((ClassZoneFragment)fragment);
				holder.classApplication.setOnClickListener((ClassZoneFragment)fragment);
				holder.classAlbum.setOnClickListener((ClassZoneFragment)fragment);
				
			}
			
		} else {
			holder.blackboardView.setVisibility(View.GONE);
			holder.itemContainer.setVisibility(View.VISIBLE);
			// A new picture adapter is made for each post bind, holding that item's pictures and
			// the item itself as extras.
			this.pictureAdapter = new PictureGridAdapter4(activity,fragment);
			
			// content
			holder.content.setText(contentItem.getContent());
			holder.messageTime.setText(contentItem.getMessageTime());
			holder.userName.setText(contentItem.getUserName());
			ImageLoader.getInstance().displayImage(contentItem.getUserPhoto(), holder.userPhoto, displayOptions, null);
			holder.imageGrid.setAdapter(pictureAdapter);
			List<PictureInfo> pictures = contentItem.getPictures();
			pictureAdapter.setPictures(pictures);
			pictureAdapter.setExtras(contentItem);
			
			// A new listener captures this row's position. Deletable must equal 1 exactly; any
			// other value hides the button.
			if (contentItem.getDeletable() == 1) {
				holder.deleteButton.setOnClickListener(new ItemClickListener(position));
				holder.deleteButton.setVisibility(View.VISIBLE);
			} else {
				holder.deleteButton.setVisibility(View.INVISIBLE);
			}
			if (contentItem.getHasVoice() != 0) {
				holder.voiceContainer.setVisibility(View.VISIBLE);
				// The duration is shown with a trailing apostrophe, e.g. 12 gives "12'".
				holder.recordTime.setText(contentItem.getRecordTime() + "'");
				if (position == playingPosition) {
					holder.recordPlay.setImageResource(R.drawable.stop_btn);
				} else {
					holder.recordPlay.setImageResource(R.drawable.play_btn);
				}
				holder.recordPlay.setOnClickListener(new ItemClickListener(position));
			} else {
				holder.voiceContainer.setVisibility(View.GONE);
			}
		}
		return convertView;
	}
	
	/**
	 * Changes which row getView draws with the stop button; this call does not redraw any rows.
	 */
	public void setPlayingPosition(int position) {
		this.playingPosition = position;
	}
	
	public int getPlayingPosition() {
		return this.playingPosition;
	}
	
	/**
	 * Handles the delete and play buttons of one row, telling them apart by view id, with the
	 * position fixed when the listener was made.
	 */
	private class ItemClickListener implements View.OnClickListener {
		private final int position;
		
		public ItemClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.classzone_record_play:
				// Example: with clip 2 playing, tapping row 5 sets playingPosition to 5 and calls
				// switchVoice(5); tapping row 5 again sets it to -1 and calls stopVoice. The
				// listener does not refresh the list, so button icons change only when rows are
				// rebound.
				if (playingPosition == -1) {
					playingPosition = position;
					((ClassZoneFragment)fragment).playVoice(position);
				} else if (playingPosition == position) {
					playingPosition = -1;
					((ClassZoneFragment)fragment).stopVoice();
				} else {
					playingPosition = position;
					((ClassZoneFragment)fragment).switchVoice(position);
				}
				break;
			case R.id.item_listview_classzone_imageview_delete_id:
				((ClassZoneFragment)fragment).showDeleteDialog(position);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Caches the row's child views for both item kinds.
	 */
	static class ViewHolder {
		public RelativeLayout itemContainer;
		public TextView content;
		public NoScrollGridView imageGrid;
		public ImageView deleteButton;
		public TextView messageTime;
		public ImageView userPhoto;
		public TextView userName;
		public LinearLayout voiceContainer;
		public TextView recordTime;
		public ImageView recordPlay;
		public View blackboardView;
		public LinearLayout classNameContainer;
		public TextView className;
		public TextView blackboardText;
		public ImageView blackboardEdit;
		public ImageView classApplication;
		public ImageView classAlbum;
	}
}
