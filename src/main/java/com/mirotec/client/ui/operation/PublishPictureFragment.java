/*
 * Lets the user gather pictures from the camera or a picker, view or remove them in a grid, add
 * text and, in some modes, a location, then hands everything back to the calling activity as the
 * result intent. Two lists run in step: the adapter's display list holds URI strings for the grid,
 * and sendList holds the file paths that are returned, so grid item i and sendList entry i are the
 * same picture. onCreate reads the launching intent, builds both lists in onLoadData, then
 * overrides them from saved state; onResume sets up the action bar and the grid adapter. Captured
 * and imported pictures are re-encoded as JPEG into a folder derived from storePath, named
 * "picture_" plus the adapter's counter.
 */
package com.mirotec.client.ui.operation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.adapter.PhotoGridAdapter;
import com.mirotec.client.framework.image.ImageDisplayHelper;
import com.mirotec.client.framework.map.MapInfo;
import com.mirotec.client.framework.object.teacher.PictureInfo;
import com.mirotec.client.ui.BaseFragment;
import com.mirotec.client.ui.util.CommonUtils;
import com.mirotec.client.ui.util.Logger;
import com.mirotec.client.ui.widget.EdugateDialog;
import com.mirotec.client.ui.widget.MapTextView;
import com.mirotec.client.ui.widget.UnderlineEditText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/***
 * 用户输入图片（上课区，树屋）
 * @see PublishTextFragment
 *
 */
public class PublishPictureFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * Selects the screen variant in applyMode, setupTitles and submit; stays 1 when the intent
	 * carries no "from_type".
	 */
	private int fromType = 1;
	private GridView pictureGrid = null;
	private UnderlineEditText editText = null;
	private MapTextView mapView = null;
	private View notifyContainer = null;
	private CheckBox notifyCheck = null;

	private PhotoGridAdapter adapter = null;
	private ArrayList<String> showList = null;

	private String takePath = null; // 拍照后的图片路径

	private Uri takeUri = null; // 拍照后的图片URI路径

	/**
	 * Seeds the adapter's counter in setupAdapter, and that counter numbers the picture file
	 * names.
	 */
	private int takeCount = 0; // 拍照数目

	/**
	 * Returned as "picture_send_list"; its order matches the grid, so removePicture can drop one
	 * position from both.
	 */
	private List<String> sendList = null; // 发送的图片列表

	private List<PictureInfo> pictureInfoList = null;

	private String publishText = null; // 发送的文字内容

	private String childName = null; // 树屋使用，默认显示编辑时孩子的名字

	/**
	 * A millisecond timestamp string handed to CommonUtils.getPictureFile to form the folder; it
	 * is saved in state so pictures taken after re-creation go to the same folder.
	 */
	private String storePath = null; // 图片储存路径

	/**
	 * Kept in a field because the dialog callback only reports which dialog item was picked, not
	 * which grid item was pressed.
	 */
	private int longClickPosition = -1; // 点击长按的item坐标，删除图片使用

	private boolean recoverMode = false; // 是否处于重建界面（杀死进程后再打开）

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order is needed: the intent is read first, onLoadData builds the lists from it, and
		// restoreState then replaces them with the saved values when a bundle exists.
		onHandleIntent(getActivity().getIntent());
		onLoadData();
		restoreState(savedInstanceState);
	}

	@Override
	public void onHandleIntent(Intent intent) {
		super.onHandleIntent(intent);
		fromType = intent.getIntExtra("from_type", 1);

		pictureInfoList = intent.getParcelableArrayListExtra("picture_info_list");
		publishText = intent.getStringExtra("publish_text");
		recoverMode = intent.getBooleanExtra("recover_mode", false);
		// Only in recover mode are the intent's send list and photo count used; otherwise sendList
		// stays null until onLoadData creates it.
		if (recoverMode) {
			sendList = intent.getStringArrayListExtra("picture_send_list");
			takeCount = intent.getIntExtra("picture_take_count", 0); // 这个为拍照数目，恢复纪录图片用
		}
		childName = intent.getStringExtra("child_name");
	}

	@Override
	public void onLoadData() {
		super.onLoadData();
		// For example 1500000000000 gives the string "1500000000000"; restoreState replaces it
		// when a saved value exists.
		storePath = System.currentTimeMillis() + ""; // 初始化存储路径，当前时间
		if (sendList == null) {
			sendList = new ArrayList<String>();
		}
		if (pictureInfoList != null && !pictureInfoList.isEmpty()) {
			if (showList == null) {
				showList = new ArrayList<String>();
			}
			for (PictureInfo info : pictureInfoList) {
				showList.add(info.getPicture_small_url());
				sendList.add(info.getPicture_small_url());
			}
		} else if (sendList != null && !sendList.isEmpty()) {
			if (showList == null) {
				showList = new ArrayList<String>();
			}
			for (String path : sendList) {
				File file = new File(path);
				showList.add(Uri.fromFile(file).toString());
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept across view re-creation; a reused view is first detached from
		// its old parent, since a view can have only one parent.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_publish_picture, container, false);
			onRefreshView();
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		return rootView;
	}

	@Override
	public void onRefreshView() {
		super.onRefreshView();
		if (rootView != null) {
			pictureGrid = (GridView) rootView.findViewById(R.id.publish_photo_grid);
			editText = (UnderlineEditText) rootView.findViewById(R.id.publish_edit_text);
			mapView = (MapTextView) rootView.findViewById(R.id.publish_map);
			mapView.setFragment(this);
			notifyContainer = rootView.findViewById(R.id.notify_all_family_container);
			notifyCheck = (CheckBox) rootView.findViewById(R.id.notify_all_family_check);
			pictureGrid.setOnItemClickListener(this);
			pictureGrid.setOnItemLongClickListener(this);
			if (publishText != null && !publishText.isEmpty()) {
				editText.setText(publishText);
			}
			applyMode(fromType);
		}
	}

	/** 不同类型时，调整界面的显示方式 */
	private void applyMode(int mode) {
		// Mode 1 hides the notify option and the map, mode 5 also hides the text box; a value with
		// no case keeps the layout's defaults.
		switch (mode) {
		case 1: // 发送通知
			notifyContainer.setVisibility(View.GONE);
			mapView.setVisibility(View.GONE);
			break;
		case 2: // 上课区
			editText.setHint(R.string.publish_class_zone_text_hint);
			break;
		case 3: // 树屋
			notifyContainer.setVisibility(View.GONE);
			editText.setHint(getString(R.string.publish_tree_house_text_hint, childName == null ? "" : childName)); // 在树屋发送时，显示内容为孩子名字
			break;
		case 4:
			notifyContainer.setVisibility(View.GONE);
			break;
		case 5:
			notifyContainer.setVisibility(View.GONE);
			mapView.setVisibility(View.GONE);
			editText.setVisibility(View.GONE);
			break;
		}
	}

	private void setupTitles() {
		setActivityMode(8);
		setActivityRightClickListener(this);
		// Modes 2, 3 and 5 share one title and right-hand text.
		switch (fromType) {
		case 1:
			setActivityTitleRes(R.string.notify_picture);
			setActivityRightTextRes(R.string.notify_send_next);
			break;
		case 2:
		case 3:
		case 5:
			setActivityTitleRes(R.string.hub_send_picture);
			setActivityRightTextRes(R.string.hub_publish_sent);
			break;
		}
	}

	private void setupAdapter() {
		// The adapter is built once with the counter and display list; later resumes only refresh
		// it so pictures added in onActivityResult appear.
		if (adapter == null) {
			adapter = new PhotoGridAdapter(getActivity(), this, 0);
			adapter.setCounter(takeCount);
			if (showList != null) {
				adapter.setPhotoPaths(showList);
			}
			pictureGrid.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		setupTitles();
		setupAdapter();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (takeUri != null) {
			outState.putString("picture_take_uri", takeUri.toString());
		}
		outState.putString("picture_take_path", takePath);
		if (storePath != null) {
			outState.putString("picture_store_path", storePath);
		}
		if (adapter != null) {
			// Saving nextCount lets numbering resume from the same value after re-creation.
			outState.putInt("picture_take_count", adapter.nextCount());
			outState.putStringArrayList("picture_show_list", adapter.getPhotoPaths());
		}
		outState.putStringArrayList("picture_send_list", (ArrayList<String>) sendList);
		if (pictureInfoList != null) {
			outState.putParcelableArrayList("picture_info_list", (ArrayList<PictureInfo>) pictureInfoList);
		}
		super.onSaveInstanceState(outState);
	}

	private void restoreState(Bundle savedInstanceState) {
		// With a bundle every list field is replaced; a missing send list becomes empty rather
		// than null.
		if (savedInstanceState != null) {
			String uriString = savedInstanceState.getString("picture_take_uri");
			takeUri = uriString == null ? null : Uri.parse(uriString); // 图片uri
			takePath = savedInstanceState.getString("picture_take_path"); // 图片路径
			takeCount = savedInstanceState.getInt("picture_take_count"); // 拍照数目
			sendList = savedInstanceState.getStringArrayList("picture_send_list");
			storePath = savedInstanceState.getString("picture_store_path");
			if (sendList == null) {
				sendList = new ArrayList<String>();
			}
			pictureInfoList = savedInstanceState.getParcelableArrayList("picture_info_list");
			showList = savedInstanceState.getStringArrayList("picture_show_list");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_photo_take_picture:
			takePhoto();
			break;
		case R.id.share_photo_galary:
			selectPictures();
			break;
		case R.id.action_bar_button_right_container:
			submit();
			break;
		}
	}

	private void submit() {
		// Only sendList is checked, so text without pictures is refused.
		if (!hasPictures()) {
			showToastRes(R.string.no_content_to_send);
		} else {
			if (adapter != null) {
				CommonUtils.removeFromMemoryCache(adapter.getPhotoPaths());
			}
			// The launching intent itself becomes the result, so extras it already held, such as
			// "from_type", go back with it.
			Intent intent = getActivity().getIntent();
			intent.putExtra("publish_text", editText.getText().toString());
			intent.putStringArrayListExtra("picture_send_list", (ArrayList<String>) sendList);
			intent.putExtra("picture_take_count", adapter.nextCount());
			if (mapView != null && mapView.getVisibility() == View.VISIBLE) {
				intent.putExtra("publish_position", mapView.getAddress());
				intent.putExtra("publish_longitude", mapView.getLongitude());
				intent.putExtra("publish_latitude", mapView.getLatitude());
			}
			// Only mode 2 reports the notify-family check box.
			switch (fromType) {
			case 2:
				intent.putExtra("publish_notify_to_family", notifyCheck.isChecked());
				break;
			}
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
		}
	}

	/** 是否有图片可发送 */
	private boolean hasPictures() {
		return sendList != null && !sendList.isEmpty();
	}

	private void takePhoto() {
		// If nextCount is 3, the counter moves to 4 and the camera is told to write
		// <folder>/picture_3; the result arrives with request code 1.
		int count = adapter.nextCount();
		adapter.setCounter(count + 1);
		File file = new File(CommonUtils.getPictureFile(storePath) + "/picture_" + count);
		takePath = file.getAbsolutePath();
		takeUri = Uri.fromFile(file);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, takeUri);
		startActivityForResult(intent, 1);
	}

	private void selectPictures() {
		Intent intent = new Intent(getActivity(), PictureSelectorActivity.class);
		intent.putExtra("select_size", sendList == null ? 0 : sendList.size());
		// The picker receives the current count in "select_size" and a fixed 15 in "remain_size".
		intent.putExtra("remain_size", 15);
		startActivityForResult(intent, 2);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes: 1 camera, 2 picture picker, 3 location.
		switch (requestCode) {
		case 1: // 拍照
			if (resultCode != Activity.RESULT_CANCELED) {
				if (processCapturedPhoto()) {
					addCapturedPicture();
				} else {
					showToast("照片出错");
				}
			}
			break;
		case 3: // 选择位置
			if (resultCode == Activity.RESULT_OK) {
				applyLocation(data);
			}
			break;
		case 2: // 从相册选择
			if (resultCode != Activity.RESULT_CANCELED) {
				importPictures(data.getStringArrayListExtra("picture_list"));
			}
			break;
		}
	}

	/** 处理和保存图片（选择经过压缩的） */
	private boolean processCapturedPhoto() {
		// Re-decodes the captured file at sampled size, rotates it by the angle CommonUtils
		// reports, and overwrites the same file; it returns true only if the file exists
		// afterwards, and false on out of memory. Both bitmaps are recycled in finally.
		int orientation = CommonUtils.getImageRotation(takePath);
		Matrix matrix = new Matrix();
		matrix.postRotate(orientation); // 处理图片的顺转
		Bitmap bitmap = ImageDisplayHelper.decodeSampledBitmap(getActivity(), takePath);
		if (bitmap == null) { // 可能本来就没有照片
			bitmap = ImageDisplayHelper.decodeSampledBitmap(getActivity(), takePath);
		}
		if (bitmap != null) {
			Bitmap bmp = null;
			try {
				bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				saveBitmap(bmp, takePath);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				return false;
			} finally {
				if (bmp != null) {
					bmp.recycle();
				}
				if (bitmap != null) {
					bitmap.recycle();
				}
			}
			return new File(takePath).exists();
		}
		return false;
	}

	/** 添加拍照后的图片 */
	private void addCapturedPicture() {
		// The URI goes to the grid and the path to sendList together so their positions stay
		// matched.
		adapter.addPhoto(takeUri.toString());
		sendList.add(takePath);
	}

	/** 处理选择的图片，添加到list sendList 中，需要压缩图片 */
	private void importPictures(ArrayList<String> path) {
		if (path != null) {
			for (String p : path) {
				if (p != null) {
					File f = new File(p);
					if (f != null && f.exists()) {
						// The destination name comes from the adapter's counter, for example
						// picture_5 inside the storePath folder.
						String picturePath = CommonUtils.getPictureFile(storePath) + "/picture_" + adapter.nextCount();
						final String destPath = picturePath.toString();
						final String srcPath = p;
						// Compression runs off the UI thread. The grid entry and the sendList path
						// are added together on the UI thread through post, and only once the file
						// has been written, so both lists keep one order.
						new Thread(new Runnable() {
							@Override
							public void run() {
								if (compressPicture(srcPath, destPath) == 0) {
									if (pictureGrid != null) {
										pictureGrid.post(new Runnable() {
											@Override
											public void run() {
												File file = new File(destPath);
												adapter.addPhoto(Uri.fromFile(file).toString());
												sendList.add(destPath);
											}
										});
									}
								}
							}
						}).start();
					}
				}
			}
		}
	}

	/**
	 * Writes JPEG at quality 100; if compress returns false or any IO step fails, the file is
	 * deleted so the callers' exists check reports failure.
	 */
	private void saveBitmap(Bitmap src, String path) {
		File file = new File(path);
		FileOutputStream outStream = null;
		boolean written = false;
		try {
			file.createNewFile();
			outStream = new FileOutputStream(file);
			written = src.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
			outStream.flush();
		} catch (IOException e) {
			written = false;
			e.printStackTrace();
		} finally {
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
					written = false;
					e.printStackTrace();
				}
			}
			if (!written)
				file.delete();
		}
	}

	/**
	 * Returns 0 when destPath was written and -1 otherwise. synchronized on this fragment, so the
	 * threads started by importPictures compress one picture at a time. If createBitmap gives null
	 * the decoded bitmap is saved as is, and the decoded bitmap is recycled only when a separate
	 * rotated copy exists.
	 */
	public synchronized int compressPicture(String srcPath, String destPath) {
		Bitmap bitmap = ImageDisplayHelper.decodeSampledBitmap(getActivity(), srcPath);
		if (bitmap == null) { // 可能本来就没有照片
			bitmap = ImageDisplayHelper.decodeSampledBitmap(getActivity(), srcPath);
		}
		if (bitmap != null) {
			int orientation = CommonUtils.getImageRotation(srcPath);
			Matrix matrix = new Matrix();
			matrix.postRotate(orientation); // 处理图片的顺转
			Logger.getInstance().warn(bitmap.toString());
			Bitmap bmp = null;
			try {
				bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			} catch (OutOfMemoryError e) {
				return -1;
			} catch (NullPointerException e) {
				Logger.getInstance().warn("Create fatal");
				e.printStackTrace();
				return -1;
			}
			if (bmp == null) {
				bmp = bitmap;
			}
			if (bitmap != bmp) {
				bitmap.recycle();
			}
			saveBitmap(bmp, destPath);
			return new File(destPath).exists() ? 0 : -1;
		}
		return -1;
	}

	/**
	 * A location is applied only when the returned MapInfo has a non-empty name; otherwise the map
	 * view keeps its previous values.
	 */
	private void applyLocation(Intent intent) {
		if (mapView != null) {
			MapInfo info = intent.getParcelableExtra("map_info");
			if (info != null && info.getName() != null && !info.getName().isEmpty()) {
				mapView.setLongitude(info.getLongitude());
				mapView.setLatitude(info.getLatitude());
				mapView.setAddress(info.getAddress());
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The viewer opens only when the adapter has a path for the tapped position.
		String path = adapter.getPhotoPath(position);
		if (path != null && !adapter.isEmpty()) {
			openPictureBrowse(path); // 查看大图操作
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		String path = adapter.getPhotoPath(position);
		if (path != null && !path.isEmpty()) {
			longClickPosition = position;
			showRemoveDialog(position); // 询问是否要删除该图片
		}
		return true; // 不继续点击事件，否则，改条目会闪烁
	}

	private void showRemoveDialog(int position) {
		String[] array = getResources().getStringArray(R.array.remove_share_picture_prompt);
		ArrayList<String> list = new ArrayList<String>();
		for (String string : array) {
			list.add(string);
		}
		EdugateDialog dialog = new EdugateDialog(getActivity(), 0);
		dialog.setListItems(list);
		dialog.setItemSelectListener(new EdugateDialog.OnItemSelectListener() {
			@Override
			public void onItemSelected(int position) {
				// Only dialog item 1 removes the picture; any other choice does nothing.
				if (position == 1) {
					removePicture();
				}
			}
		});
		dialog.showIn(getActivity());
	}

	private void removePicture() {
		// The bounds check against sendList guards against a stale or reset position. The file is
		// deleted, its cached image dropped, then the same index is removed from sendList and the
		// grid; resetting to -1 makes a repeated call do nothing.
		if (longClickPosition >= 0 && longClickPosition < sendList.size()) {
			String selected = sendList.get(longClickPosition);
			File picture = new File(selected);
			if (picture.exists()) {
				picture.delete();
			}
			CommonUtils.removeCachedImage(adapter.getPhotoPath(longClickPosition)); // 清楚缓存
			sendList.remove(longClickPosition); // 删除内存中的路径
			adapter.removePhoto(longClickPosition); // 删除列表中的条目
			longClickPosition = -1; // 重置为-1
		}
	}
}
