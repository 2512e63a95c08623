/*
 * Collects photos and a text description, shows them in a grid with a count out of nine, and hands
 * them back to the calling screen as a result. Pictures arrive through onActivityResult. The file
 * at the adapter's camera path is rotated and rewritten in place. Picture files that exist on disk
 * are rotated and copied into the pictures directory on a background thread. Any other entry is
 * split into a display URI and a numeric id. pathList (display URIs) and sendList (what is sent)
 * stay index-aligned with the adapter's items. Removal and preview both rely on that alignment.
 */
package com.mirotec.client.ui.operation;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.adapter.PhotoGridAdapter;
import com.mirotec.client.framework.image.ImageDisplayHelper;
import com.mirotec.client.ui.NetworkCallbackActivity;
import com.mirotec.client.ui.home.ImageExpandActivity;
import com.mirotec.client.ui.util.CommonUtils;
import com.mirotec.client.ui.util.Logger;
import com.mirotec.client.ui.widget.ButtonDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class SharePhotosActivity extends NetworkCallbackActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private int classId;
	private int childId;
	private GridView photoGrid = null;
	private PhotoGridAdapter photoAdapter = null;
	private EditText descriptionEdit = null;
	private ImageButton syncToggleButton = null;
	private TextView photoCountText = null;
	private LinearLayout actionLayout = null;
	private TextView actionText = null;
	/**
	 * Text shown in the title bar's right slot. It stays empty when the intent has no receiver_sum
	 * extra.
	 */
	private String receiverSum = "";
	private ArrayList<Integer> classIds = null;

	private int albumCount = 0;
	private boolean syncAlbum = true;
	private File albumDir = null;
	private String albumDirPath = null;
	/**
	 * Display URIs, one per selected picture, at the same index as the matching sendList entry and
	 * adapter item.
	 */
	private ArrayList<String> pathList = new ArrayList<String>();
	/**
	 * What is actually sent for each picture: a local file path, or a numeric id string for
	 * entries that are not files on disk.
	 */
	private ArrayList<String> sendList = new ArrayList<String>();

	/**
	 * Chooses the action label and whether the sync toggle stays visible. The value 0 leaves the
	 * layout's defaults untouched.
	 */
	private int fromType = 1;

	/**
	 * Grid position chosen by a long click, waiting for the delete dialog's answer. The value -1
	 * means no position is pending.
	 */
	private int pendingDeletePosition = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// onHandleIntent must run first because onLoadData reads receiverSum. restoreState must
		// run last because it needs the photoAdapter created in onInitData.
		onHandleIntent(getIntent());
		onLoadData();
		super.onCreate(savedInstanceState);
		onInitData();

		if (savedInstanceState != null) {
            restoreState(savedInstanceState);
		}
	}

    private void restoreState(Bundle savedInstanceState) {
        // The two lists replace the fields wholesale, so they stay aligned with the restored
        // adapter paths. The counter is restored so that new picture_N file names continue from
        // the saved number.
        if (savedInstanceState.getString("current_uri") != null
                && Uri.parse(savedInstanceState.getString("current_uri")) != null) {
            photoAdapter.setImageUri(Uri.parse(savedInstanceState.getString("current_uri")));
        }

        if (savedInstanceState.getString("current_path") != null) {
            photoAdapter.setCameraFilePath(savedInstanceState.getString("current_path"));
        }

        photoAdapter.setCounter(savedInstanceState.getInt("history_num", 0));

        photoAdapter.setPhotoPaths(savedInstanceState.getStringArrayList("adapter_data_list"));
        photoAdapter.notifyDataSetChanged();

        pathList = savedInstanceState.getStringArrayList("path_list");
        sendList = savedInstanceState.getStringArrayList("send_list");
    }

	@Override
	public void onHandleIntent(Intent intent) {
		classId = intent.getIntExtra("class_id", -1);
		childId = intent.getIntExtra("child_id", -1);
		fromType = intent.getIntExtra("from_type", 1);
		albumCount = intent.getIntExtra("album_count", 0);
		classIds = getIntegerListExtra("class_ids");

		// 判断图片存储目录并创建
        albumDirPath = CommonUtils.getPicturesDir();
		albumDir = new File(albumDirPath);

        if (intent.hasExtra("receiver_sum")) {
            receiverSum = intent.getStringExtra("receiver_sum");
        } else {
            receiverSum = "";
        }

		if (!albumDir.exists()) {
			albumDir.mkdir();
		}
	}

	@Override
	public void onLoadData() {
		setMode(8);
		setTitleRes(R.string.photo_share);
        if (!receiverSum.isEmpty()) {
            setRightTextContent(receiverSum);
        }
	}

	@Override
	public void onInitData() {
		setContentView(R.layout.activity_share_photo);

		photoGrid = (GridView) findViewById(R.id.share_photo_grid);
		photoAdapter = new PhotoGridAdapter(this, this, 0);

		photoGrid.setAdapter(photoAdapter);
		photoGrid.setOnItemLongClickListener(this);
		photoGrid.setOnItemClickListener(this);

		descriptionEdit = (EditText) findViewById(R.id.share_photo_description);
		syncToggleButton = (ImageButton) findViewById(R.id.cc_to_class_galary);
		photoCountText = (TextView) findViewById(R.id.share_photo_num);
		actionLayout = (LinearLayout) findViewById(R.id.share_photo_action);
		actionText = (TextView) findViewById(R.id.share_photo_action_text);
		
		if (fromType == 2) {
			syncToggleButton.setVisibility(View.INVISIBLE);
			actionText.setText(R.string.treehouse_send_photos_to_treehouse);
		} else if (fromType != 0) {
			syncToggleButton.setVisibility(View.INVISIBLE);
			actionText.setText(R.string.classzone_send_photos_to_classzone);
		}

		photoCountText.setText(getResources().getString(R.string.photo_selected)
				+ pathList.size() + "/9");

		syncToggleButton.setOnClickListener(this);
		actionLayout.setOnClickListener(this);
	}

	private void sendPhotos() {
		if (!sendList.isEmpty()) {
			Intent intent = getIntent();
			intent.putExtra("sync_album", syncAlbum);
			intent.putExtra("content", descriptionEdit.getText().toString());
			intent.putStringArrayListExtra("picture_list", sendList);
			intent.putStringArrayListExtra("path_list", pathList);

			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Flips the flag sent back as sync_album and swaps the icon to match the new state.
		case R.id.cc_to_class_galary: {
			syncAlbum = !syncAlbum;
			if (syncAlbum) {
				syncToggleButton.setImageResource(R.drawable.csbxc);
			} else {
				syncToggleButton.setImageResource(R.drawable.bfbxc);
			}
			break;
		}
		case R.id.share_photo_action: {
			// Sending waits until the adapter has caught up with sendList. Below nine, the adapter
			// must hold exactly one more item than sendList: 3 sent and 4 adapter items passes, 3
			// and 3 shows the loading toast. At nine, the counts must be equal.
			if (photoAdapter != null  && (((sendList.size() < 9) && (photoAdapter.getCount() - 1 != sendList.size())) || 
								((sendList.size() == 9) && (photoAdapter.getCount() != sendList.size())))) { // 图片没有存储完毕
				showToastRes(R.string.picture_loading);
			} else {
				sendPhotos();
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 100 && resultCode == RESULT_OK) {
			// The photo is decoded, rotated by the angle read from the file, and written back over
			// the same path. saveBitmapToFile deletes the file when writing fails, so the exists
			// check below decides whether the picture is added to the lists.
			int rotation = CommonUtils.getImageRotation(photoAdapter.getCameraFilePath());
			Matrix matrix = new Matrix();
			matrix.postRotate(rotation);

			Bitmap source = ImageDisplayHelper.decodeSampledBitmap(this,
				photoAdapter.getCameraFilePath());

			if (source == null) {
				source = ImageDisplayHelper.decodeSampledBitmap(this,
					photoAdapter.getCameraFilePath());
			}

			if (source == null) {
				return;
			}

			Bitmap rotated = null;

			try {
				rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(),
						source.getHeight(), matrix, true); // 对图片进行旋转

				saveBitmapToFile(rotated, photoAdapter.getCameraFilePath());
			} catch (java.lang.OutOfMemoryError error) {

			} finally {
				if (rotated != null) {
					rotated.recycle();
				}
				if (source != null) {
					source.recycle();
				}
			}

			if (new File(photoAdapter.getCameraFilePath()).exists()) {
				// The same picture goes into the adapter and both lists together, which keeps
				// their indexes aligned.
				photoAdapter.addPhoto(photoAdapter.getImageUri().toString());
				pathList.add(photoAdapter.getImageUri().toString());
				sendList.add(photoAdapter.getCameraFilePath());
			}
		} else if (requestCode == 101 && resultCode == RESULT_OK) {
			Uri pictureUri = data.getData();
			int pictureId = data.getIntExtra("picture_id", -1);
			ArrayList<String> pictureList = data.getStringArrayListExtra("picture_list");
			for (final String picturePath : pictureList) {
				if (picturePath == null) {
					continue;
				}
				File picture = new File(picturePath);

				// 存储在本地的图片显示为路径
				if (picture != null && picture.exists()) {
					if (picture.exists()) {
						// 重新生成路径写入本地
						final String targetPath = albumDirPath + "/picture_" + photoAdapter.nextCount();

						new Thread() {
							public void run() {	
								// Runs off the main thread, so adapter changes are posted back to
								// the UI thread. On success, only the adapter gains the item,
								// because both lists were already extended on the main thread
								// below.
								if (rotateAndSaveImage(picturePath, targetPath) == 0) {
									// 重新插入相册缓存
									photoGrid.post(new Runnable() {
										@Override
										public void run() {
											File newPicture = new File(targetPath);
											photoAdapter.addPhoto(Uri.fromFile(newPicture).toString());
										}										
									});
								} else { // Conversion failed
									new Handler(Looper.getMainLooper()).post(new Runnable() {
										@Override
										public void run() {
											// Posted to the main looper, this runs only after the
											// current onActivityResult returns. By then targetPath
											// is already in sendList, and its index removes the
											// matching entries from both lists.
											int index = sendList.indexOf(targetPath);
											if (index >= 0) {
												sendList.remove(index);
												pathList.remove(index);
											}
											photoCountText.setText(getResources().getString(R.string.photo_selected)
													+ pathList.size() + "/9");
										}
									});
								}
							}
						}.start();

						// The lists are appended immediately, before the copy finishes. That is
						// why the send button waits until the adapter count catches up.
						sendList.add(targetPath);
						pathList.add(Uri.fromFile(picture).toString());						
					}
				} else { // 存储在图片库的图片显示为ID
					// The text after the last underscore is the id and the text before it is the
					// display URI. For example, "abc_42" puts "abc" in pathList and "42" in
					// sendList. Integer.valueOf throws if that trailing part is not a number.
					int pId = Integer.valueOf(picturePath.substring(picturePath.lastIndexOf("_") + 1, picturePath.length()));
					String uri = picturePath.substring(0, picturePath.lastIndexOf("_"));
					pathList.add(uri);
					sendList.add(pId + "");
					photoAdapter.addPhoto(uri);
				}
			}
		} else if (requestCode == 102 && resultCode == 1) {
			removePicture(pendingDeletePosition);
			pendingDeletePosition = -1;
			return;
		}

		photoCountText.setText(getResources().getString(R.string.photo_selected)
					+ pathList.size() + "/9");
	}

    /**
     * Synchronized, so the background copy threads decode and rotate one picture at a time. It
     * returns 0 when the target file exists afterwards and -1 when decoding or rotation fails or
     * nothing was written.
     */
    public synchronized int rotateAndSaveImage(String source, String target) {
        Bitmap bitmap = ImageDisplayHelper.decodeSampledBitmap(this, source);

        if (bitmap == null) {
            bitmap = ImageDisplayHelper.decodeSampledBitmap(this, source);
        }

        if (bitmap == null) {
            return -1;
        } else {
            Matrix matrix = new Matrix();
            int rotation = CommonUtils.getImageRotation(source);

            matrix.postRotate(rotation);
            Logger.getInstance().warn(bitmap.toString());
            Bitmap rotated = null;

            try {
                rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, true); // 对图片进行旋转
            } catch (java.lang.OutOfMemoryError error) {
                return -1;
            } catch (java.lang.NullPointerException e){
                Logger.getInstance().warn("Create fatal");
                e.printStackTrace();
                return -1;
            }

            // If createBitmap gives back the same object, for example for a zero rotation, it must
            // not be recycled before it is saved.
            if (rotated == null) {
                rotated = bitmap;
            }

            // 在压缩成功或表明压缩无效的情况下应对原始图片进行回收操作
            if (bitmap != rotated) {
                bitmap.recycle();
            }

            saveBitmapToFile(rotated, target);
        }

        return new File(target).exists() ? 0 : -1;
    }
	/**
	 * Writes the bitmap as a JPEG at quality 100. If compress reports failure, or opening, writing
	 * or closing throws an IOException, the file is deleted. Callers therefore treat the file's
	 * existence as proof of success.
	 */
	private void saveBitmapToFile(Bitmap bitmap, String path) {
		File file = new File(path);
		FileOutputStream outStream = null;
		boolean written = false;

		try {
			file.createNewFile();
			outStream = new FileOutputStream(file);
			written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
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

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		// Removes the files behind every sendList entry, including copied and rewritten photos. Id
		// strings are skipped unless a file with that name exists.
		deletePictures();
		super.onBackPressed();
	}
	
	private void deletePictures() {
		for (String path : sendList) {
			File file = new File(path);
			if (file.exists()) {
				file.delete();
			}
		}
	}
	
	private void removePicture(int position) {
		// The bounds are checked against pathList, and the same index is then used on sendList and
		// the adapter. This works because the three are kept the same length and order.
		if (position >= 0 && position < pathList.size()) {
			String picturePath = sendList.get(position);
			File targetPicture = new File(picturePath);
			if (targetPicture.exists()) {
				targetPicture.delete(); // Delete picture
			}
			
			sendList.remove(position);
			pathList.remove(position);
			photoAdapter.removePhoto(position);
			photoCountText.setText(getString(R.string.photo_selected) + pathList.size() + "/9");
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (photoAdapter.getImageUri() != null) {
			outState.putString("current_uri", photoAdapter.getImageUri().toString());
		}

		if (photoAdapter.getCameraFilePath() != null) {
			outState.putString("current_path", photoAdapter.getCameraFilePath());
		}

		// The counter value saved here is fed back to setCounter on restore. The adapter's path
		// list is saved only when it is non-null.
		outState.putInt("history_num", photoAdapter.nextCount());
		outState.putStringArrayList("send_list", sendList);
		outState.putStringArrayList("path_list", pathList);

		if (photoAdapter.getPhotoPaths() != null) {
			outState.putStringArrayList("adapter_data_list", photoAdapter.getPhotoPaths());
		}

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Remembered until the dialog result reaches onActivityResult with request code 102.
		pendingDeletePosition = position;
		String title = getResources().getString(R.string.delete_send_picture_prompt);
		String[] optionStrings = getResources().getStringArray(R.array.delete_picture_dialog);
		ArrayList<String> options = new ArrayList<String>();
		for (String str : optionStrings) {
			options.add(str);
		}
		ButtonDialog.startDialog(this, 102, title, options);
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		// Positions outside pathList, such as an adapter item with no matching entry in the list,
		// open nothing.
		if (position >= 0 && position < pathList.size()) {
			Intent intent = new Intent(this, ImageExpandActivity.class);
			intent.putExtra("URI", pathList.get(position));
			startActivity(intent);
		}
	}

    /**
     * Returns null when the extra is absent, so classIds can be null.
     */
    private ArrayList<Integer> getIntegerListExtra(String name) {
        return getIntent().hasExtra(name) ? getIntent().getIntegerArrayListExtra(name) : null;
    }
}
