/*
 * Lets the user pick local images, and in one mode a single video, from the device media store,
 * grouped by folder, and hands the chosen paths back to the caller. onCreate reads the intent
 * extras, loadMedia fills pictureMap with one list per folder plus a combined ",all" list at index
 * 0, and then the layout is inflated; onResume sorts the current list and builds the grid adapter.
 * When fromType is 1, grid taps open a picture browser or video player, checking goes through the
 * adapter's delete listener, and images and a video exclude each other. The selection lives in
 * selectedPaths and selectedVideoPath and is returned through finishWithSelection or a forwarded
 * browser result.
 */
package com.mirotec.client.ui.operation;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.adapter.FolderAdapter;
import com.mirotec.client.framework.adapter.PictureSelectorAdapter;
import com.mirotec.client.framework.video.VideoPlayerActivity;
import com.mirotec.client.ui.BaseActivity;
import com.mirotec.client.ui.home.PictureBrowseActivity;
import com.mirotec.client.ui.object.PictureBrowseItem;
import com.mirotec.client.ui.object.PictureSelectorItem;
import com.mirotec.client.ui.util.CommonUtils;
import com.mirotec.client.ui.util.Logger;
import com.mirotec.client.ui.widget.OptionItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Serves as both listeners, so one onClick handles the title-bar and send buttons, and one
 * onItemClick serves the grid and the folder list, told apart by view id.
 */
public class PictureSelectorActivity extends BaseActivity implements
		OnClickListener, OnItemClickListener {

	private GridView pictureGridView = null;
	private Button sendButton = null;
	private ListView folderListView = null;

	/** 图片文件适配器 */
	private PictureSelectorAdapter pictureAdapter = null;

	/** 图片列表 */
	private ArrayList<PictureSelectorItem> pictureItems = null;

	/** 文件夹目录适配器 */
	private FolderAdapter folderAdapter = null;

	/** 文件夹选项 */
	private ArrayList<OptionItem> folderItems = null;

	/** 文件夹路径列表 */
	private ArrayList<String> folderPaths = null;

	/** 图片Map对象 */
	private HashMap<String, ArrayList<PictureSelectorItem>> pictureMap = null;

	/** 当前文件夹索引值 */
	private int currentFolderIndex = 0;

	/** 已选中的图片列表 */
	private ArrayList<String> selectedPaths = null;

	/**
	 * Paths already picked elsewhere; loadMedia leaves out any image whose raw path or file URL
	 * form appears here.
	 */
	private ArrayList<String> alreadySelectedPaths = null;

	/**
	 * 最大可以选择的图片数目
	 * */
	private int maxSelectCount = 9;
	
	/**
	 * Added to selectedPaths.size() before comparing with maxSelectCount; with a maximum of 9 and
	 * 3 preselected, at most 6 new pictures can be checked.
	 */
	private int preselectedCount = 0;

	private String previewPath = null;

	/**
	 * At most one video is selected at a time; null means none.
	 */
	private String selectedVideoPath = null;
	/**
	 * Video passed in by the caller; in fromType 1 a non-empty value blocks checking any video
	 * here.
	 */
	private String videoPath = null;

	/**
	 * A value of 1 turns on the combined picture-and-video mode, which changes the title bar,
	 * click handling and the media query.
	 */
	private int fromType = 0;

	/**
	 * The video query in loadMedia runs only when this is non-zero and fromType is 1.
	 */
	private int selectType = 2; // 0图片，其他包含视频

	private TextView previewText = null;
	private TextView folderNameText = null;
	private ImageView folderIconView = null;

	/**
	 * The order matters: onHandleIntent must run first because loadMedia reads fromType,
	 * selectType and alreadySelectedPaths. No view is touched until onInitData inflates the
	 * layout, and the views are only used from onResume on.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onHandleIntent(getIntent());
		onRefreshView();
		onLoadData();
		onInitData();
	}

	@Override
	public void onHandleIntent(Intent intent) {
		super.onHandleIntent(intent);

		// A null list is replaced with an empty one, so later contains, size and add calls need no
		// null check.
		selectedPaths = intent
				.getStringArrayListExtra("picture_select_list");
		alreadySelectedPaths = intent
				.getStringArrayListExtra("picture_alread_select_list");
		Logger.getInstance().debug(
				"Picture selector mPickedPictureList="
						+ alreadySelectedPaths);
		if (selectedPaths == null) {
			selectedPaths = new ArrayList<String>();
		}

		selectType = intent.getIntExtra(
				"select_type",
				2);
		videoPath = intent.getStringExtra("video_path");

		this.fromType = intent.getIntExtra("from_type",
				0);
		
		// Caller-supplied limits, defaulting to 9 remaining slots and 0 already chosen.
		this.maxSelectCount = intent.getIntExtra(
				"remain_size", 9);
		this.preselectedCount = intent.getIntExtra(
				"select_size", 0);
	}

	@Override
	public void onRefreshView() {
		super.onRefreshView();
		// loadMedia puts ",all" at index 0, so selectFolder(0) points pictureItems at the combined
		// list of every loaded item.
		loadMedia();
		selectFolder(0);
	}

	@Override
	public void onLoadData() {
		super.onLoadData();
		// The right title-bar button is handled by this activity's onClick, in the
		// action_bar_button_right_container case.
		setRightClickListener(this);
	}

	@Override
	public void onInitData() {
		super.onInitData();
		// The layout is inflated only here, after the media has been loaded, so every view field
		// stays null until this method runs.
		setContentView(R.layout.activity_picture_selector);

		folderNameText = (TextView) findViewById(R.id.folder_name);
		folderNameText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showFolderList();
			}
		});
		folderIconView = (ImageView) findViewById(R.id.folder_icon);
		previewText = (TextView) findViewById(R.id.image_preview);
		previewText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Preview needs at least one checked picture or a selected video. Pictures open
				// the browser at position 0 with request code 10001, so onActivityResult gets its
				// answer; a selected video is played instead.
				if ((selectedPaths != null && selectedPaths.size() >= 1)
						|| selectedVideoPath != null) {
					if (selectedVideoPath == null) {
						Intent intent = new Intent(PictureSelectorActivity.this,
								PictureBrowseActivity.class);
						intent.putExtra(
								"picture_default_pos", 0);
						intent.putExtra(
								"picture_can_edit", 1);
						intent.putExtra(
								"picture_view_mode",
								101);
						ArrayList<PictureBrowseItem> pictures = new ArrayList<PictureBrowseItem>();
						for (String path : selectedPaths) {
							PictureBrowseItem item = new PictureBrowseItem();
							// HTTP URLs are passed through unchanged; local paths are turned into
							// file URLs for the browser.
							if (CommonUtils.isHttpUrl(path)) {
								item.setPicturePath(path);
							} else {
								item.setPicturePath(CommonUtils.toFileUrl(path));
							}
							item.setCanDownload(0);
							pictures.add(item);
						}
						intent.putParcelableArrayListExtra(
								"picture_browse_list",
								pictures);
						intent.putStringArrayListExtra(
								"picture_select_list",
								selectedPaths);
						intent.putExtra(
								"picture_browse_mode", 1);
						startActivityForResult(intent, 10001);
					} else {
						playVideo(selectedVideoPath);
					}
				} else {
					showToast("请选择图片或视频");
				}
			}
		});
		pictureGridView = (GridView) findViewById(R.id.galary_list_view);
		sendButton = (Button) findViewById(R.id.picture_send);
		folderListView = (ListView) findViewById(R.id.galary_category_list);
		sendButton.setOnClickListener(this);
	}

	/**
	 * In fromType 1 the picture count wins over the video: 3 checked pictures show "确定(3)" and
	 * "预览(3)", while a lone video shows a count of 1. The send button is hidden and the right
	 * title button confirms. Other modes make the right button a gallery switch, which opens the
	 * folder list through onClick.
	 */
	private void updateTitleBar() {
		applyMode(8);
		if (fromType == 1) {
			setTitleText("图片和视频");
			if (selectedPaths != null && selectedPaths.size() > 0) {
				setRightTextContent("确定(" + selectedPaths.size() + ")");
				this.previewText.setText("预览(" + selectedPaths.size() + ")");
			} else if (selectedVideoPath != null) {
				setRightTextContent("确定(1)");
				this.previewText.setText("预览(1)");
			} else {
				setRightTextContent("确定");
				this.previewText.setText("预览");
			}
			folderNameText.setVisibility(View.VISIBLE);
			folderIconView.setVisibility(View.VISIBLE);
			previewText.setVisibility(View.VISIBLE);
			sendButton.setVisibility(View.GONE);
		} else {
			setTitleRes(R.string.select_picture);
			setRightTextRes(R.string.switch_galary);
		}
	}

	/**
	 * The first call creates the adapter and binds the grid click listener, and later calls only
	 * swap in the current list and notify. The fromType 1 check listener is attached only on that
	 * first call, so fromType has to be set before it.
	 */
	private void refreshPictureList() {
		if (this.pictureAdapter == null) {
			this.pictureAdapter = new PictureSelectorAdapter(this,
					this.pictureItems, fromType);
			this.pictureGridView.setAdapter(pictureAdapter);
			this.pictureGridView.setOnItemClickListener(this);
			
			if (fromType == 1) {
				// In fromType 1, checking an item goes through this listener rather than a grid
				// tap; the view tag carries the item's position in pictureItems.
				pictureAdapter.setDeleteClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						int position = (Integer) view.getTag();
						String path = pictureItems.get(position).getPath();
						// Type 2 marks a video. It is refused while pictures are checked or while
						// the caller already supplied a video. Tapping the selected video clears
						// it, and any other video is refused while one is selected.
						if (pictureItems.get(position).getType() == 2) {
							if (selectedPaths != null
									&& !selectedPaths.isEmpty()) {
								showToast("不能同时选择视频和图片");
								return;
							}
							if (videoPath != null && !videoPath.isEmpty()) {
								showToast("最多选择一段视频");
								return;
							}
							if (selectedVideoPath != null
									&& path.equals(selectedVideoPath)) {
								selectedVideoPath = null;
								pictureItems.get(position).setCheck(false);
								sendButton.setText("确定");
								setRightTextContent("确定");
								previewText.setText("预览");
								refreshPictureList();
								return;
							} else if (selectedVideoPath == null) {
								// Duration is in whole seconds because loadMedia divides
								// milliseconds by 1000: 12500 ms becomes 12 and is refused, while
								// 10999 ms becomes 10 and is accepted.
								if (pictureItems.get(position).getDuration() > 10) {
									showToastRes(R.string.video_too_long);
									return;
								}
								selectedVideoPath = path;
								pictureItems.get(position).setCheck(true);
								sendButton.setText("确定(1)");
								setRightTextContent("确定(1)");
								previewText.setText("预览(1)");
								refreshPictureList();
								return;
							} else if (selectedVideoPath != null
									&& !path.equals(selectedVideoPath)) {
								showToast("最多选择一段视频");
								return;
							}
						}
						

						// Unchecking is always allowed. Checking is refused while a video is
						// selected or when the limit is reached: with a maximum of 9, 2
						// preselected and 7 already checked, 7 + 2 >= 9 blocks the next picture.
						if (selectedPaths.contains(path)) {
							selectedPaths.remove(path);
							pictureItems.get(position).setCheck(false);
						} else {
							if (selectedVideoPath != null) {
								showToast("不能同时选择视频和图片");
								return;
							}
							if (selectedPaths.size()+preselectedCount >= maxSelectCount) {
								showToast(getString(R.string.max_number_select,
										"" + maxSelectCount));
								return;
							}
							selectedPaths.add(path);
							pictureItems.get(position).setCheck(true);
						}
						if (selectedPaths != null && selectedPaths.size() > 0) {
							setRightTextContent("确定(" + selectedPaths.size() + ")");
							previewText.setText("预览(" + selectedPaths.size() + ")");
						} else {
							setRightTextContent("确定");
							previewText.setText("预览");
						}
						refreshPictureList();
					}
				});
			}
		} else {
			this.pictureAdapter.setItems(this.pictureItems);
			this.pictureAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Builds the adapter on the first call, wiring the list's item clicks to onItemClick; later
	 * calls only replace its items.
	 */
	private void refreshFolderList() {
		if (this.folderAdapter == null) {
			this.folderAdapter = new FolderAdapter(this, this.folderItems);
			this.folderListView.setAdapter(this.folderAdapter);
			this.folderListView.setOnItemClickListener(this);
		} else {
			this.folderAdapter.setItems(this.folderItems);
			this.folderAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Sorting changes the list object that is stored in pictureMap, so the newest-first order
	 * persists for that folder. In fromType 1, the caller's preselected paths are applied as check
	 * marks, because loadMedia creates every item unchecked.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		showProgressMessage(getString(R.string.data_loading));
		Collections.sort(this.pictureItems, new ModifyDateComparator());
		if (fromType == 1 && selectedPaths != null && selectedPaths.size() > 0) {
			for (PictureSelectorItem item : pictureItems) {
				String path = item.getPath();
				if (selectedPaths.contains(path)) {
					item.setCheck(true);
				} else {
					item.setCheck(false);
				}
			}
			// Unlike onPictureItemClick, this count leaves out preselectedCount.
			sendButton.setText(getString(R.string.selected_x_picture,
					selectedPaths.size(), maxSelectCount));
			refreshPictureList();
		}
		updateTitleBar();

		refreshPictureList();
		dismissProgress();
	}

	/**
	 * In fromType 1 the right title button confirms the selection; in other modes it opens the
	 * folder list. The send button always confirms.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.action_bar_button_right_container:
			if (fromType == 1) {
				finishWithSelection();
				break;
			}
			showFolderList();
			break;
		case R.id.picture_send:
			finishWithSelection();
			break;
		default:
			break;
		}
	}

	/**
	 * Returns RESULT_OK with the checked picture paths and the selected video path, which is null
	 * when no video was chosen.
	 */
	private void finishWithSelection() {
		Intent intent = new Intent();
		intent.putStringArrayListExtra("picture_list",
				this.selectedPaths);
		intent.putExtra("video_path", selectedVideoPath);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * folderItems is built only once, from folderPaths in order. Each label is the last path
	 * segment (for example "/sdcard/DCIM/Camera" gives "Camera") or a string resource for ",all",
	 * the code is the item count, and the name is the first item's URI, used as a cover. Later
	 * calls only highlight the current folder again.
	 */
	private void showFolderList() {
		if (this.folderItems == null) {
			this.folderItems = new ArrayList<OptionItem>();
			for (String path : this.folderPaths) {
				OptionItem item = new OptionItem();
				if (path.equals(",all")) {
					item.setDescription(getString(R.string.all_picture_in_phone));
					item.setCode(pictureMap.get(path).size());
				} else {
					item.setDescription(path.substring(
							path.lastIndexOf(File.separator) + 1, path.length()));
					item.setCode(pictureMap.get(path).size());
				}
				// Only ",all" can be empty, because loadMedia creates a folder list only when it
				// adds an item to it; an empty list gets an empty name.
				if (this.pictureMap.get(path).isEmpty()) {
					item.setName("");
				} else {
					item.setName(pictureMap.get(path).get(0)
							.getUri());
				}

				this.folderItems.add(item);
			}
		} else {
			folderItems.get(currentFolderIndex).setSelected(true);
		}
		this.folderListView.setVisibility(View.VISIBLE);
		refreshFolderList();
	}

	/**
	 * Only repoints pictureItems; the caller has to refresh the grid.
	 */
	private void selectFolder(int position) {
		String folderPath = folderPaths.get(position);
		pictureItems = pictureMap.get(folderPath);
	}

	/**
	 * Both the grid and the folder list use this listener, so their ids choose the handler.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		switch (adapter.getId()) {
		case R.id.galary_list_view:
			onPictureItemClick(adapter, view, position, id);
			break;
		case R.id.galary_category_list:
			onFolderItemClick(adapter, view, position, id);
			break;
		}
	}

	/**
	 * In fromType 1, an image opens the browser at its index among the images, and a video plays
	 * unless pictures are checked. In other modes a tap toggles the item's selection.
	 */
	private void onPictureItemClick(AdapterView<?> adapter, View view,
			int position, long id) {
		String path;
		if (fromType == 1) {
			int type = pictureItems.get(position).getType();
			if (type == 1) {
				if (selectedVideoPath != null) {
					showToast("不能同时选择视频和图片");
					return;
				}

				// 统计当前位置之前的视频数量，换算成图片浏览中的位置
				int pos = 0;
				// For the items video, image, video, image, tapping position 3 counts 2 videos, so
				// the browser opens at index 1 of its list of images. The tapped item is an image,
				// so including it in the loop adds nothing.
				for (int i = 0; i <= position; i++) {
					if (pictureItems.get(i).getType() == 2)
						pos++;
				}

				Intent intent = new Intent(PictureSelectorActivity.this,
						PictureBrowseActivity.class);
				intent.putExtra("picture_default_pos",
						position - pos);
				intent.putExtra("picture_can_edit", 1);
				intent.putExtra("picture_view_mode",
						101);
				intent.putExtra("select_size", preselectedCount);

				ArrayList<PictureBrowseItem> pictures = new ArrayList<PictureBrowseItem>();
				for (PictureSelectorItem item : this.pictureItems) {
					if (item.getType() == 1) {
						String imagePath = item.getPath();
						PictureBrowseItem browseItem = new PictureBrowseItem();
						if (CommonUtils.isHttpUrl(imagePath)) {
							browseItem.setPicturePath(imagePath);
						} else {
							browseItem.setPicturePath(CommonUtils
									.toFileUrl(imagePath));
						}
						browseItem.setCanDownload(0);
						pictures.add(browseItem);
					}
				}

				intent.putParcelableArrayListExtra(
						"picture_browse_list", pictures);
				intent.putStringArrayListExtra(
						"picture_select_list",
						selectedPaths);
				intent.putExtra("picture_browse_mode", 1);
				startActivityForResult(intent, 10001);
				return;
			} else if (type == 2) {
				if (selectedPaths != null && !selectedPaths.isEmpty()) {
					showToast("不能同时选择视频和图片");
					return;
				}
				path = pictureItems.get(position).getPath();
				playVideo(path);
				return;
			}
			return;
		}

		path = pictureItems.get(position).getPath();

		// Outside fromType 1 a video toggles as the single selection, with no duration limit, and
		// every branch returns, so only pictures reach the toggle below.
		if (pictureItems.get(position).getType() == 2) {
			if (selectedVideoPath != null && path.equals(selectedVideoPath)) {
				selectedVideoPath = null;
				pictureItems.get(position).setCheck(false);
				refreshPictureList();
				return;
			} else if (selectedVideoPath == null) {
				selectedVideoPath = path;
				pictureItems.get(position).setCheck(true);
				refreshPictureList();
				return;
			} else if (selectedVideoPath != null && !path.equals(selectedVideoPath)) {
				showToast("最多选择一段视频");
				return;
			}
		}
		
		if (this.selectedPaths.contains(path)) {
			this.selectedPaths.remove(path);
			pictureItems.get(position).setCheck(false);
		} else {
			if (this.selectedPaths.size() +preselectedCount >= maxSelectCount) {
				showToast(getString(R.string.max_number_select,
						"" + maxSelectCount));
				return;
			}
			this.selectedPaths.add(path);
			pictureItems.get(position).setCheck(true);
		}
		// Counts both new and preselected pictures: 2 checked with 3 preselected and a maximum of
		// 9 shows 5 of 9.
		this.sendButton.setText(getString(R.string.selected_x_picture,
				selectedPaths.size()+preselectedCount, maxSelectCount));
		refreshPictureList();
	}

	/**
	 * Only results that carry data are handled. A cancelled browse (10001) brings back the edited
	 * selection, which is copied to the check marks while this screen stays open. Any other result
	 * for 10001 forwards the browser's picture list as this activity's own result and finishes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			if (resultCode == RESULT_CANCELED
					&& requestCode == 10001) {
				if (data != null) {
					selectedPaths = data
							.getStringArrayListExtra("picture_list");
					for (PictureSelectorItem item : this.pictureItems) {
						String path = item.getPath();

						if (selectedPaths != null&& selectedPaths.contains(path)) {
							item.setCheck(true);
						} else {
							item.setCheck(false);
						}
					}
					refreshPictureList();
				}
				return;
			}
			
			switch (requestCode) {
				case 10001: {
					Intent intent = new Intent();
					intent.putStringArrayListExtra("picture_list",
							data.getStringArrayListExtra("picture_list"));
					intent.putExtra("video_path",
							selectedVideoPath);
					setResult(RESULT_OK, intent);
					finish();
				}
				break;
			}
		}
	}
	
	/**
	 * Does nothing for a null or empty path; the player is started without expecting a result.
	 */
	private void playVideo(String videoPath) {
		if (!TextUtils.isEmpty(videoPath)) {
			Intent intent = new Intent(this, VideoPlayerActivity.class);
			intent.putExtra("video_path", videoPath);
			intent.putExtra("video_show_download", false);
			startActivity(intent);
		}
	}

	/**
	 * Always hides the list. Choosing another folder moves the highlight, swaps pictureItems to
	 * that folder's list and, in fromType 1, shows the folder name; choosing the current folder
	 * changes nothing else.
	 */
	private void onFolderItemClick(AdapterView<?> adapter, View view,
			int position, long id) {
		this.folderListView.setVisibility(View.GONE);
		if (position != this.currentFolderIndex) {
			this.folderItems.get(this.currentFolderIndex).setSelected(false);
			this.currentFolderIndex = position;
			this.pictureItems = this.pictureMap
					.get(this.folderPaths.get(this.currentFolderIndex));
			if (fromType == 1) {
				String path = this.folderPaths.get(this.currentFolderIndex);
				if (path.equals(",all")) {
					this.folderNameText.setText("全部相册");
				} else {
					this.folderNameText.setText(path.substring(
							path.lastIndexOf(File.separator) + 1, path.length()));
				}
			}
			
			refreshPictureList();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Rebuilds folderPaths and pictureMap from scratch. Images come newest first; any image
	 * already picked elsewhere or missing on disk is skipped, and the rest are grouped by parent
	 * directory. Each item goes into its folder list and into allitems. MP4 videos are added only
	 * in fromType 1 with a non-zero selectType.
	 */
	private void loadMedia() {
		if (this.folderPaths == null) {
			this.folderPaths = new ArrayList<String>();
		} else {
			this.folderPaths.clear();
		}

		if (this.pictureMap == null) {
			this.pictureMap = new HashMap<String, ArrayList<PictureSelectorItem>>();
		} else {
			this.pictureMap.clear();
		}

		Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		ContentResolver resolver = getContentResolver();
		Cursor imageCursor = resolver.query(imageUri, null, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");

		Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		Cursor videoCursor;

		ArrayList<PictureSelectorItem> allitems = new ArrayList<PictureSelectorItem>();

		// Outside fromType 1, a failed image query ends the activity; in fromType 1 it goes on, so
		// videos can still be listed.
		if (fromType != 1 && imageCursor == null) {
			finish();
		} else {

			if (imageCursor != null) {
				while (imageCursor.moveToNext()) {
					String path = imageCursor.getString(imageCursor
							.getColumnIndex(MediaStore.Images.Media.DATA));
					if (path != null) {
						if (this.alreadySelectedPaths != null && (this.alreadySelectedPaths.contains(CommonUtils
								.toFileUrl(path)) || this.alreadySelectedPaths
								.contains(path))) {
							continue;
						}
						if (!new File(path).exists()) {
							continue;
						}
						// The folder key is the path up to the last separator:
						// "/sdcard/DCIM/Camera/a.jpg" gives "/sdcard/DCIM/Camera".
						String folderPath = path.substring(0,
								path.lastIndexOf(File.separator));
						if (!this.folderPaths.contains(folderPath)) {
							this.folderPaths.add(folderPath);
						}

						ArrayList<PictureSelectorItem> items;
						if (!this.pictureMap.containsKey(folderPath)) {
							items = new ArrayList<PictureSelectorItem>();
							this.pictureMap.put(folderPath, items);
						} else {
							items = this.pictureMap.get(folderPath);
						}

						PictureSelectorItem item = new PictureSelectorItem();
						item.setPath(path);
						item.setUri(CommonUtils.toFileUrl(path));
						item.setCheck(false);
						item.setType(1);
						item.setModifydata(imageCursor.getLong(imageCursor
								.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED)));
						items.add(item);

						allitems.add(item);
					}
				}
			}
			// Closing the image cursor does not clear the variable, so the null test below still
			// tells whether the image query returned anything.
			if (imageCursor != null)
				imageCursor.close();

			if (fromType == 1 && selectType != 0) {
				videoCursor = resolver.query(videoUri, null, null, null,
						MediaStore.Images.Media.DATE_MODIFIED + " DESC");

				// The activity ends only when both queries return null.
				if (imageCursor == null && videoCursor == null) {
					finish();
					return;
				}

				if (videoCursor != null) {
					while (videoCursor.moveToNext()) {
						String path = videoCursor.getString(videoCursor
								.getColumnIndex(MediaStore.Images.Media.DATA));
						String type = videoCursor.getString(videoCursor
								.getColumnIndex(MediaStore.Images.Media.MIME_TYPE));
						// Only the video/mp4 MIME type is accepted; other videos are skipped.
						if (type != null && type.equals("video/mp4")
								&& path != null) {
							File file = new File(path);
							if (!file.exists()) {
								continue;
							}

							String folderPath = path.substring(0,
									path.lastIndexOf(File.separator));
							if (!this.folderPaths.contains(folderPath)) {
								this.folderPaths.add(folderPath);
							}

							ArrayList<PictureSelectorItem> items;
							if (!this.pictureMap.containsKey(folderPath)) {
								items = new ArrayList<PictureSelectorItem>();
								this.pictureMap.put(folderPath, items);
							} else {
								items = this.pictureMap.get(folderPath);
							}
							PictureSelectorItem item = new PictureSelectorItem();
							item.setPath(path);
							item.setUri(Uri.fromFile(file).toString());
							item.setCheck(false);
							item.setType(2);
							item.setModifydata(videoCursor.getLong(videoCursor
									.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED)));
							// Milliseconds are turned into whole seconds by integer division, so
							// 15750 becomes 15; the 10-second limit is checked against this value.
							item.setDuration(videoCursor
									.getLong(videoCursor
											.getColumnIndex(MediaStore.Audio.Media.DURATION)) / 1000);
							Logger.getInstance().debug(
									"Picture video duration="
											+ item.getDuration());

							items.add(item);

							allitems.add(item);
						}
					}
				}

				if (videoCursor != null)
					videoCursor.close();

			}

			// The ",all" key goes to index 0, so folder index 0 and selectFolder(0) select the
			// combined list.
			this.folderPaths.add(0, ",all");

			// allitems holds the same objects as the folder lists, so a check made through one
			// view shows in the other.
			this.pictureMap.put(",all", allitems);
		}
	}

	/**
	 * Raw comparator used in onResume to order items newest first by their modification value.
	 */
	class ModifyDateComparator implements Comparator {

		@Override
		public int compare(Object obj1, Object obj2) {
			return this.compareByModifyDate((PictureSelectorItem) obj1,
					(PictureSelectorItem) obj2);
		}

		public int compareByModifyDate(PictureSelectorItem obj1,
				PictureSelectorItem obj2) {
			// A positive result puts obj1 after obj2: compare(item at 100, item at 200) returns
			// 200 - 100 = 100, so the newer item comes first.
			return (int) (obj2.getModifydata() - obj1.getModifydata());
		}
	}

}
