/*
 * Runs the teacher's homework composer: text plus either photos or one voice clip, a chosen
 * subject, then the recipient classes, then an upload. onCreate reads an optional homework item
 * from the intent, loads saved subjects, builds the views and fills them from that item. Camera,
 * voice recorder and contact picker results come back through onActivityResult under request codes
 * 4096, 8192 and 2. setLayoutMode swaps the normal, photo and voice panels. The subject list is
 * saved in onPause and reloaded on the next onRefreshView. A successful publish response clears
 * the draft and deletes its local files.
 */
package com.mirotec.client.ui.homework;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.adapter.ImagePagerAdapter;
import com.mirotec.client.framework.adapter.SubjectPagerAdapter;
import com.mirotec.client.framework.api.CommunicationFacade;
import com.mirotec.client.framework.image.ImageDisplayHelper;
import com.mirotec.client.framework.object.PictureData;
import com.mirotec.client.framework.object.PracticeGetListDataItem;
import com.mirotec.client.framework.object.teacher.PictureSeqsInfo;
import com.mirotec.client.network.media.AudioCache;
import com.mirotec.client.network.media.PlaybackListener;
import com.mirotec.client.network.model.PictureUploadTask;
import com.mirotec.client.ui.NetworkCallbackActivity;
import com.mirotec.client.ui.home.ContactsActivity;
import com.mirotec.client.ui.operation.PublishContentActivity;
import com.mirotec.client.ui.util.CommonUtils;
import com.mirotec.client.ui.util.Logger;
import com.mirotec.client.ui.util.TextLimitWatcher;
import com.mirotec.client.ui.widget.CommentEditText;
import com.mirotec.client.ui.widget.EdugateDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class HomeworkTeacher extends NetworkCallbackActivity implements PlaybackListener {
	private int mode = 0;	// 0 普通模式, 1 照相模式, 2 录音模式

	private SharedPreferences preferences = null;
	private InputMethodManager inputMethodManager = null;

	/**
	 * True while the subject pager is in edit mode after a long press. Back leaves this mode
	 * before anything else.
	 */
	private boolean subjectEditMode = false;

	/**
	 * Counts global layout passes after showSubjectEditor sets awaitingKeyboard. The wait ends at
	 * the second pass on SDK above 16, or the third otherwise.
	 */
	private int layoutRefreshCount = 0;
	/**
	 * Set by the OK button of the leave dialog so that the next onBackPressed call leaves without
	 * asking again.
	 */
	private boolean leaveConfirmed = false;

	private PracticeGetListDataItem homeworkItem = null;

	/**
	 * True while the draft still matches the loaded homework item. Sending then reuses that item's
	 * id and its downloaded voice file. Adding or deleting a photo or the remote voice, or
	 * changing the text or subject, clears it.
	 */
	private boolean isEditingExisting = false;
	private String captureKey = null;
	/**
	 * Used in the next photo file name and kept equal to the number of entries in the picture
	 * lists. openCamera raises it before the camera returns, deletion lowers it, and reaching 0 by
	 * deletion returns to normal mode.
	 */
	private int photoCount = 0;
	private Uri photoUri = null;

	private String photoPath = null;

	/**
	 * Index-parallel with pictureThumbs: entry i of each list describes the same picture, and
	 * deletion removes the same index from both.
	 */
	private List<String> picturePaths = new ArrayList<String>();
	private List<String> pictureThumbs = new ArrayList<String>();
	private boolean pictureEditMode = false;

	private File voiceFile = null;

	/**
	 * Remote voice of the loaded homework. While it is non-null, play and delete work on the
	 * remote clip through AudioCache instead of voiceFile.
	 */
	private String voiceUrl = null;
	/**
	 * Filled by the background download in showHomeworkContent. It holds the cached file path, or
	 * the URL itself when the download fails.
	 */
	private String localVoicePath = "";

	private int voiceSeconds = 0;
	private boolean audioPlaying = false;

	private MediaPlayer mediaPlayer = null;
	public AudioCache voicePlayer = null;

	private Boolean subjectsEmpty = false;
	/**
	 * Subject names, with a "+" entry kept last whenever the list is non-empty. It is restored
	 * from a comma-joined preference string.
	 */
	private List<String> subjects = new ArrayList<String>();

	private String currentSubject = null;
	/**
	 * Set when the subject editor opens, so the layout listener does not hide the editor while the
	 * keyboard is still appearing.
	 */
	private boolean awaitingKeyboard = false;

	private FrameLayout container = null;
	private TextView libraryButton = null;
	private EditText contentEdit = null;

	private LinearLayout normalModeLayout = null;
	private ImageButton addImageButton = null;
	private ImageButton addAudioButton = null;

	private LinearLayout cameraModeLayout = null;
	private ViewPager cameraPager = null;

	private ImagePagerAdapter pictureAdapter = null;
	private View pageDot0 = null;
	private View pageDot1 = null;
	private View pageDot2 = null;

	private LinearLayout audioModeLayout = null;
	private ImageView audioImage = null;
	private TextView audioTimesText = null;
	private ImageButton audioPlayButton = null;
	private ImageButton audioDeleteButton = null;

	private LinearLayout subjectInitLayout = null;
	private ImageButton subjectAddInitButton = null;

	private LinearLayout subjectButtonsLayout = null;
	private ViewPager subjectPager = null;
	private SubjectPagerAdapter subjectAdapter = null;

	private View subjectEditView = null;
	private CommentEditText subjectEditText = null;
	private TextView subjectSendButton = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: the intent is read first so onRefreshView can merge the item's course
		// into the subjects. The subjects must be ready before onInitData picks which subject
		// panel to show.
		onHandleIntent(getIntent());
		onLoadData();
		onRefreshView();
		onInitData();

		enableImeCheck(true);
	}

	@Override
	public void onHandleIntent(Intent intent) {
		if (intent != null) {
			// A missing extra sets homeworkItem to null. isEditingExisting is only ever raised
			// here, never cleared.
			homeworkItem = (PracticeGetListDataItem) intent.getParcelableExtra("homework_details");
			if (homeworkItem != null) {
				isEditingExisting = true;
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		onHandleIntent(getIntent());
		// showHomeworkContent appends to the picture lists, so pictures from an earlier item stay
		// in the pager.
		showHomeworkContent();
		if (homeworkItem != null) {
			// Moves "+" back to the end after adding the course, e.g. ["Math","+"] with course
			// "Art" becomes ["Math","Art","+"].
			if (subjects.contains("+")) {
				subjects.remove("+");
			}
			if (!subjects.contains(homeworkItem.getCourse_name())) {
				subjects.add(homeworkItem.getCourse_name());
			}
			currentSubject = homeworkItem.getCourse_name();
			subjects.add("+");

			if (subjectsEmpty) {
				subjectsEmpty = false;
				if (subjectInitLayout.getVisibility() == View.VISIBLE) {
					subjectInitLayout.setVisibility(View.GONE);
					subjectButtonsLayout.setVisibility(View.VISIBLE);
				}
			}

			subjectAdapter.updateData(subjects, currentSubject);
			subjectPager.setAdapter(subjectAdapter);
		}
	}

	@Override
	public void onLoadData() {
		setMode(8);
		setTitleRes(R.string.activity_homeworkteacher_title);
		setRightTextRes(R.string.activity_homeworkteacher_title_right);
	}

	@Override
	public void onRefreshView() {
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		preferences = getSharedPreferences("homework_teacher_subjects", Context.MODE_PRIVATE);

		// Stored by onPause as names joined with commas. An empty string counts the same as no
		// saved data.
		String subjectData = preferences.getString("subjects", null);
		if (subjectData != null && !subjectData.isEmpty()) {
			subjectsEmpty = false;
			subjects.clear();
			for (String name : subjectData.split(",")) {
				subjects.add(name);
			}

			// Falls back to the first saved name when no current subject was stored.
			currentSubject = preferences.getString("current_subject", "");
			if (currentSubject.isEmpty()) {
				currentSubject = subjects.get(0);
			}
		} else {
			subjectsEmpty = true;
		}

		// Same merge as in onNewIntent. The item's course becomes current even when no subjects
		// were saved.
		if (homeworkItem != null) {
			subjectsEmpty = false;
			if (subjects.contains("+")) {
				subjects.remove("+");
			}
			if (!subjects.contains(homeworkItem.getCourse_name())) {
				subjects.add(homeworkItem.getCourse_name());
			}

			currentSubject = homeworkItem.getCourse_name();
			subjects.add("+");
		}
	}

	@Override
	public void onInitData() {
		setContentView(R.layout.activity_homework_teacher);

		setRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Send first needs a subject. In normal mode it also needs text. In photo or voice
				// mode, empty text is allowed.
				if (currentSubject == null) {
					showToastRes(R.string.no_choose_subject);
				} else {
					String content = contentEdit.getText().toString();
					if (mode == 0 && content.isEmpty()) {
						showToastRes(R.string.no_content_to_send);
					} else {
						Intent intent = new Intent();
						intent.setClass(HomeworkTeacher.this, ContactsActivity.class);
						intent.putExtra("contacts_type", 1);
						intent.putExtra("charge_class", false);
						intent.putExtra("action_type", 64);
						intent.putExtra("who_called", 1);
						intent.putExtra("kindergarten_class", false);
						// The contact picker returns under request code 2, where the upload is
						// built from its "classes" extra.
						startActivityForResult(intent, 2);
					}
				}
			}
		});

		container = (FrameLayout) findViewById(R.id.container);
		container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Log.w("mhq", "onGlobalLayout ++ VERSION.SDK_INT=" + Build.VERSION.SDK_INT);
				// 检测键盘
				if (!inputMethodManager.isActive(subjectEditText) && subjectEditView.getVisibility() == View.VISIBLE) {
					subjectEditView.setVisibility(View.GONE);
					Log.w("mhq", "onGlobalLayout mSubjectViewStub.setVisibility(View.GONE);");
				}

				// While waiting for the keyboard, only the check above can hide the editor. After
				// the second pass (SDK above 16) or third pass, the count resets. From then on,
				// any layout pass hides the visible editor while the input method is active for
				// it.
				if (awaitingKeyboard) {
					layoutRefreshCount++;
					if (Build.VERSION.SDK_INT > 16) {
						if (layoutRefreshCount == 2) {
							awaitingKeyboard = false;
							layoutRefreshCount = 0;
						}
					} else {
						if (layoutRefreshCount == 3) {
							awaitingKeyboard = false;
							layoutRefreshCount = 0;
						}
					}
				} else {
					if (inputMethodManager.isActive(subjectEditText) && subjectEditView.getVisibility() == View.VISIBLE) {
						subjectEditView.setVisibility(View.GONE);
						Log.w("mhq", "onGlobalLayout mSubjectViewStub.setVisibility(View.GONE); 2");
					}
				}
				Log.w("mhq", "onGlobalLayout -- mLayoutRefreshCount=" + layoutRefreshCount);
			}
		});

		libraryButton = (TextView) findViewById(R.id.homework_teacher_library_button);
		libraryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent libraryIntent = new Intent();
				libraryIntent.setClass(HomeworkTeacher.this, HomeworkTeacherLibrary.class);
				startActivity(libraryIntent);
			}
		});
		contentEdit = (EditText) findViewById(R.id.homework_teacher_edit);
		contentEdit.addTextChangedListener(new TextLimitWatcher(this, contentEdit, 500, this.getString(R.string.send_recorder_voice_edit_limit)));

		normalModeLayout = (LinearLayout) findViewById(R.id.normal_mode);
		addImageButton = (ImageButton) findViewById(R.id.homework_teacher_add_image);
		addImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any added photo means the draft no longer matches the loaded item.
				openCamera();
				if (isEditingExisting) {
					isEditingExisting = false;
				}
			}
		});
		addAudioButton = (ImageButton) findViewById(R.id.homework_teacher_add_audio);
		addAudioButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(HomeworkTeacher.this, PublishContentActivity.class);
				intent.putExtra("content_type", 3);
				intent.putExtra("from_type", 6);
				startActivityForResult(intent, 8192);
			}
		});

		cameraModeLayout = (LinearLayout) findViewById(R.id.camera_mode);
		cameraPager = (ViewPager) findViewById(R.id.camera_viewpaper);
		cameraPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				updatePageDots(arg0);
			}

			@Override
			public void onPageSelected(int arg0) {
				updatePageDots(arg0);
			}
		});

		pictureAdapter = new ImagePagerAdapter(this);
		pictureAdapter.setItemClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openCamera();
				if (isEditingExisting) {
					isEditingExisting = false;
				}
			}
		});
		pictureAdapter.setAddClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag holds the picture's path. Its index in picturePaths is also the index of
				// its thumbnail.
				String url = (String) v.getTag();
				File file = new File(url);
				if (file.exists()) {
					// Only local captures exist as files. Remote thumbnails from a loaded item
					// fail the exists check and are just removed from the lists.
					file.delete();
				}
				if (isEditingExisting) {
					isEditingExisting = false;
				}
				int pos = picturePaths.indexOf(url);
				pictureThumbs.remove(pos);
				picturePaths.remove(pos);
				pictureAdapter.setData(pictureThumbs, picturePaths);
				cameraPager.setAdapter(pictureAdapter);
				pictureAdapter.setDeleteMode(pictureEditMode);

				// Deleting the last picture leaves photo mode, e.g. 1 picture deleted makes
				// photoCount 0 and switches to mode 0.
				photoCount--;
				if (photoCount == 0 && mode != 0) {
					setLayoutMode(0);
				}
			}
		});
		pictureAdapter.setItemLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (!pictureEditMode) {
					pictureEditMode = true;
					pictureAdapter.setDeleteMode(pictureEditMode);
				}
				return true;
			}
		});

		pageDot0 = findViewById(R.id.page_0);
		pageDot1 = findViewById(R.id.page_1);
		pageDot2 = findViewById(R.id.page_2);

		audioModeLayout = (LinearLayout) findViewById(R.id.audio_mode);
		audioImage = (ImageView) findViewById(R.id.audio_image);
		audioTimesText = (TextView) findViewById(R.id.audio_text_times);
		audioPlayButton = (ImageButton) findViewById(R.id.homework_teacher_audio_play);
		audioPlayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A loaded voice homework plays its remote URL through AudioCache. A freshly
				// recorded clip plays voiceFile through a local MediaPlayer.
				if (isEditingExisting || voiceUrl != null) {
					if (audioPlaying && voicePlayer != null) {
						audioPlaying = false;
						voicePlayer.stopPlayback();
						audioPlayButton.setBackgroundResource(R.drawable.homework_audio_play);
						audioImage.setImageResource(R.drawable.homework_audio_icon2);
					} else {
						audioPlaying = true;
						audioPlayButton.setBackgroundResource(R.drawable.homework_audio_stop);
						audioImage.setImageResource(R.anim.voice_play_animation_for_homework);
						// The AudioCache player is created once and reused. This activity is
						// passed as its PlaybackListener.
						if (voicePlayer == null) {
							voicePlayer = AudioCache.getInstance(HomeworkTeacher.this, HomeworkTeacher.this, 0L, voiceSeconds);
							voicePlayer.setup(HomeworkTeacher.this, HomeworkTeacher.this, 0L, voiceSeconds);
						}
						voicePlayer.playUrl(voiceUrl);
					}
				} else {
					if (audioPlaying && mediaPlayer != null) {
						audioPlaying = false;
						// reset returns the player to its idle state, which setDataSource needs
						// before the next play.
						mediaPlayer.stop();
						mediaPlayer.reset();
						audioPlayButton.setBackgroundResource(R.drawable.homework_audio_play);
						audioImage.setImageResource(R.drawable.homework_audio_icon2);
					} else {
						audioPlaying = true;
						audioPlayButton.setBackgroundResource(R.drawable.homework_audio_stop);
						audioImage.setImageResource(R.anim.voice_play_animation_for_homework);
						if (mediaPlayer == null) {
							mediaPlayer = new MediaPlayer();
							mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									// Resetting on completion lets the next tap call setDataSource
									// again on the same player.
									mp.reset();
									audioPlaying = false;
									audioPlayButton.setBackgroundResource(R.drawable.homework_audio_play);
									audioImage.setImageResource(R.drawable.homework_audio_icon2);
								}
							});
						}
						try {
							mediaPlayer.setDataSource(voiceFile.getAbsolutePath());
							mediaPlayer.prepare();
							mediaPlayer.start();
						} catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
		audioDeleteButton = (ImageButton) findViewById(R.id.homework_teacher_audio_delete);
		audioDeleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deleting the remote clip stops playback and drops the URL, but keeps the voice
				// panel shown. Deleting a local clip removes the file and returns to normal mode.
				if (isEditingExisting || voiceUrl != null) {
					if (audioPlaying && voicePlayer != null) {
						audioPlaying = false;
						voicePlayer.stopPlayback();
					}
					voiceUrl = null;
					isEditingExisting = false;
				} else {
					if (audioPlaying && mediaPlayer != null) {
						mediaPlayer.stop();
						mediaPlayer.reset();
					}
					audioPlaying = false;
					if (voiceFile != null && voiceFile.exists()) {
						voiceFile.delete();
					}
					if (mode != 0) {
						setLayoutMode(0);
					}
				}
			}
		});

		subjectInitLayout = (LinearLayout) findViewById(R.id.subject_init);
		subjectAddInitButton = (ImageButton) findViewById(R.id.homework_subject_add_init);
		subjectAddInitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSubjectEditor();
			}
		});

		subjectButtonsLayout = (LinearLayout) findViewById(R.id.subject_buttons);
		subjectPager = (ViewPager) findViewById(R.id.subject_viewpaper);
		subjectAdapter = new SubjectPagerAdapter(this);
		subjectAdapter.setItemClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSubjectEditor();
			}
		});
		subjectAdapter.setTertiaryClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentSubject = ((TextView) v).getText().toString();
				subjectAdapter.updateData(subjects, currentSubject);
			}
		});
		subjectAdapter.setSecondaryClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The delete button's tag holds the subject name to remove.
				String name = (String) v.getTag();
				subjects.remove(name);

				if (name.equals(currentSubject)) {
					// At least two entries means a real subject is left besides "+". The first one
					// becomes current.
					if (subjects.size() >= 2) {
						currentSubject = subjects.get(0);
					}
				}
				subjectAdapter.updateData(subjects, currentSubject);
				subjectPager.setAdapter(subjectAdapter);
				subjectAdapter.setSelectionEnabled(subjectEditMode);

				// Only "+" remains, e.g. ["Math","+"] after deleting Math. The list is emptied, no
				// subject is current, and the empty-state panel with its add button comes back.
				if (subjects.size() == 1 && subjects.get(0).equals("+")) {
					subjectEditMode = false;
					currentSubject = null;
					subjectAdapter.setSelectionEnabled(subjectEditMode);

					subjects.clear();

					if (subjectButtonsLayout.getVisibility() == View.VISIBLE) {
						subjectButtonsLayout.setVisibility(View.GONE);
						subjectInitLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		subjectAdapter.setItemLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (!subjectEditMode) {
					subjectEditMode = true;
					subjectAdapter.setSelectionEnabled(subjectEditMode);
				}
				return true;
			}
		});

		// The stub is inflated once here. Later code only toggles the inflated view's visibility.
		subjectEditView = ((ViewStub) findViewById(R.id.subject_edit_stub)).inflate();
		subjectEditText = (CommentEditText) subjectEditView.findViewById(R.id.hub_comment_edit);
		subjectSendButton = (TextView) subjectEditView.findViewById(R.id.hub_comment_send);
		subjectSendButton.setText(R.string.button_add);
		subjectSendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addSubject();
			}
		});
		subjectEditView.setVisibility(View.GONE);

		// Saved or merged subjects replace the initial add-subject panel with the subject pager.
		if (!subjectsEmpty) {
			if (subjectInitLayout.getVisibility() == View.VISIBLE) {
				subjectInitLayout.setVisibility(View.GONE);
				subjectButtonsLayout.setVisibility(View.VISIBLE);
			}

			subjectAdapter.updateData(subjects, currentSubject);
			subjectPager.setAdapter(subjectAdapter);
		}

		showHomeworkContent();
	}

	private void showHomeworkContent() {
		if (homeworkItem != null) {
			contentEdit.setText(homeworkItem.getWords());
			// Type 1 fills the photo pager from the item's pictures, and type 2 loads its voice
			// clip. Other types only restore the text.
			switch (homeworkItem.getPtype()) {
				case 1:
					// The small image URL serves as both thumbnail and path. When sending, it
					// fails the file check and is matched back to its picture id.
					for (PictureData e : homeworkItem.getJson_str().getPics()) {
						photoCount++;
						pictureThumbs.add(e.getSmall());
						picturePaths.add(e.getSmall());
					}
					pictureAdapter.setData(pictureThumbs, picturePaths);
					cameraPager.setAdapter(pictureAdapter);
					// Shows the last page at three pictures per page, e.g. 7 pictures gives page
					// 2.
					cameraPager.setCurrentItem(pictureThumbs.size() / 3);

					if (mode != 1) {
						setLayoutMode(1);
					}
					break;
				case 2:
					voiceUrl = homeworkItem.getJson_str().getVoice().getUrl();
					// Downloads off the main thread. If sending happens before the download ends,
					// localVoicePath may still be empty.
					new Thread() {
						@Override
						public void run() {
							localVoicePath = downloadToCache(voiceUrl, HomeworkTeacher.this);
						}
					}.start();
					// Throws NumberFormatException if the item's seconds value is not a decimal
					// integer.
					voiceSeconds = Integer.parseInt(homeworkItem.getJson_str().getVoice().getSecond());
					audioTimesText.setText(String.format("%d\"", voiceSeconds));
					if (mode != 2) {
						setLayoutMode(2);
					}
					break;
			}
		}
	}

	private void openCamera() {
		// Timestamp key for the picture directory. The file inside is named picture_ plus the
		// current count, e.g. picture_0 for the first photo.
		captureKey = "" + System.currentTimeMillis();
		File file = new File(CommonUtils.getPictureFile(captureKey) + "/picture_" + photoCount);
		photoCount++;
		photoUri = Uri.fromFile(file);
		photoPath = file.getAbsolutePath();

		// The camera writes the full image to photoUri. The result comes back under request code
		// 4096.
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		startActivityForResult(intent, 4096);
	}

	private boolean processCapturedPhoto() {
		boolean resultHandled = false;
		Matrix matrix = new Matrix();
		// Rotates by the angle CommonUtils reads for the file, so the saved picture is upright.
		matrix.postRotate(CommonUtils.getImageRotation(photoPath));

		// If the first decode returns null, decoding is tried a second time before giving up.
		Bitmap bitmap1 = ImageDisplayHelper.decodeSampledBitmap(this, photoPath);
		if (bitmap1 == null) {
			bitmap1 = ImageDisplayHelper.decodeSampledBitmap(this, photoPath);
		}
		if (bitmap1 != null) {
			Bitmap bitmap2 = null;
			try {
				try {
					// The rotated copy overwrites the original capture at the same path. If memory
					// runs out, the method returns false and the caller shows an error toast.
					bitmap2 = Bitmap.createBitmap(bitmap1, 0, 0, bitmap1.getWidth(), bitmap1.getHeight(), matrix, true);
					saveBitmap(bitmap2, photoPath);
					resultHandled = true;
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
			} finally {
				// Both bitmaps are recycled whether or not saving succeeded. Only the file on disk
				// is kept.
				if (bitmap1 != null) {
					bitmap1.recycle();
				}
				if (bitmap2 != null) {
					bitmap2.recycle();
				}
			}
		}
		return resultHandled;
	}

	private void saveBitmap(Bitmap bitmap, String path) {
		File file = new File(path);
		FileOutputStream fos = null;
		try {
			file.createNewFile();
			fos = new FileOutputStream(file);
			// JPEG at quality 100. Failures are only printed, so the caller still treats the photo
			// as handled.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Three dots mark the photo pager page. A page index above 2 leaves all dots unselected.
	 */
	private void updatePageDots(int index) {
		boolean selected = index == 0;
		if (selected) {
			pageDot0.setBackgroundResource(R.drawable.x_2);
		} else {
			pageDot0.setBackgroundResource(R.drawable.x_1);
		}
		selected = index == 1;
		if (selected) {
			pageDot1.setBackgroundResource(R.drawable.x_2);
		} else {
			pageDot1.setBackgroundResource(R.drawable.x_1);
		}
		selected = index == 2;
		if (selected) {
			pageDot2.setBackgroundResource(R.drawable.x_2);
		} else {
			pageDot2.setBackgroundResource(R.drawable.x_1);
		}
	}

	private void showSubjectEditor() {
		// The layout listener waits two or three passes before it may hide this editor again.
		awaitingKeyboard = true;
		subjectEditText.setText("");
		subjectEditText.requestFocus();
		CommonUtils.toggleSoftInput(inputMethodManager, subjectEditText, true);
		subjectEditView.setVisibility(View.VISIBLE);
	}

	private void addSubject() {
		String value = subjectEditText.getText() == null ? null : subjectEditText.getText().toString();
		if (value != null && value.length() != 0) {
			// Duplicate names and a literal "+" are rejected, because "+" marks the last entry of
			// the list.
			if (subjects.contains(value) || "+".equals(value)) {
				showToastRes(R.string.double_subject_name);
			} else {
				if (subjects.contains("+")) {
					subjects.remove("+");
				}
				subjects.add(value);
				subjects.add("+");
				currentSubject = value;

				if (subjectInitLayout.getVisibility() == View.VISIBLE) {
					subjectInitLayout.setVisibility(View.GONE);
					subjectButtonsLayout.setVisibility(View.VISIBLE);
				}

				subjectAdapter.updateData(subjects, currentSubject);
				subjectPager.setAdapter(subjectAdapter);
				subjectAdapter.setSelectionEnabled(subjectEditMode);

				// Jumps to the page with the new entry at eight entries per page, e.g. 9 entries
				// including "+" gives page 1.
				int page = (subjects.size() - 1) / 8;
				subjectPager.setCurrentItem(page);

				CommonUtils.toggleSoftInput(inputMethodManager, subjectEditText, false);
				subjectEditView.setVisibility(View.GONE);
			}
		} else {
			showToastRes(R.string.null_subject_name);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		SharedPreferences.Editor editor = preferences.edit();

		StringBuilder sb = new StringBuilder();
		// Joins the names with commas and no trailing comma, e.g. ["Math","+"] is saved as
		// "Math,+", with the "+" included.
		for (int i = 0; i < subjects.size(); i++) {
			if (i != subjects.size() - 1) {
				sb.append(subjects.get(i) + ",");
			} else {
				sb.append(subjects.get(i));
			}
		}

		editor.putString("subjects", sb.toString());
		editor.putString("current_subject", currentSubject);
		editor.commit();
	}

	@Override
	protected void onDestroy() {
		// Only the AudioCache player is stopped here. The local MediaPlayer is released in all
		// cases.
		if (audioPlaying && voicePlayer != null) {
			voicePlayer.stopPlayback();
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back leaves the edit modes first. With both active, one press clears both.
		if (pictureEditMode && subjectEditMode) {
			subjectEditMode = false;
			subjectAdapter.setSelectionEnabled(subjectEditMode);
			pictureEditMode = false;
			pictureAdapter.setDeleteMode(pictureEditMode);
		} else if (subjectEditMode) {
			subjectEditMode = false;
			subjectAdapter.setSelectionEnabled(subjectEditMode);
		} else if (pictureEditMode) {
			pictureEditMode = false;
			pictureAdapter.setDeleteMode(pictureEditMode);
		} else if ((contentEdit.getText().toString() != null && contentEdit.getText().toString().isEmpty())) {
			super.onBackPressed();
		} else {
			// The first press with text shows the dialog. OK sets leaveConfirmed and calls
			// onBackPressed again, which skips the dialog and reaches the exit below.
			if (!leaveConfirmed && contentEdit.getText().toString() != null && !contentEdit.getText().toString().isEmpty()) {
				EdugateDialog leaveConfirmDialog = new EdugateDialog(this, 1);
				leaveConfirmDialog.setTitle(getString(R.string.exit_group));
				leaveConfirmDialog.setContent(getString(R.string.have_no_send_message));
				leaveConfirmDialog.setLeftButtonTextRes(R.string.ok);
				leaveConfirmDialog.setRightButtonTextRes(R.string.button_cancel);
				leaveConfirmDialog.setButtonListener(new EdugateDialog.OnDialogButtonListener() {
					@Override
					public void onLeftClick() {
						leaveConfirmed = true;
						HomeworkTeacher.this.onBackPressed();
					}

					@Override
					public void onMiddleClick() {
					}

					@Override
					public void onRightClick() {
						leaveConfirmed = false;
					}
				});
				leaveConfirmDialog.showIn(HomeworkTeacher.this);
			}

			// The flag is cleared as the activity leaves, so one confirmation is used only once.
			if (leaveConfirmed) {
				leaveConfirmed = false;
				super.onBackPressed();
			}
		}
	}

	/**
	 * Values other than 0, 1 and 2 change mode but leave the panels as they are.
	 */
	private void setLayoutMode(int newMode) {
		mode = newMode;
		switch (mode) {
			case 0:
				normalModeLayout.setVisibility(View.VISIBLE);
				cameraModeLayout.setVisibility(View.GONE);
				audioModeLayout.setVisibility(View.GONE);
				break;
			case 1:
				normalModeLayout.setVisibility(View.GONE);
				cameraModeLayout.setVisibility(View.VISIBLE);
				audioModeLayout.setVisibility(View.GONE);
				break;
			case 2:
				normalModeLayout.setVisibility(View.GONE);
				cameraModeLayout.setVisibility(View.GONE);
				audioModeLayout.setVisibility(View.VISIBLE);
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result except a cancellation is handled. Requests 2 and 8192 read the returned
		// intent.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
				case 2: {
					// Builds the upload list. Local photo files are sent with their name. Remote
					// pictures are sent without a file, with the name set to the picture id, ";",
					// and the URL.
					ArrayList<PictureSeqsInfo> localPicList = new ArrayList<PictureSeqsInfo>();
					for (String url : picturePaths) {
						PictureSeqsInfo pictureSeqsInfo = new PictureSeqsInfo();
						File file = new File(url);
						if (file.exists()) {
							pictureSeqsInfo.setPictureName(file.getName());
							pictureSeqsInfo.setPicture(file);
							localPicList.add(pictureSeqsInfo);
						} else {
							// 网路图片
							if (homeworkItem != null && homeworkItem.getJson_str() != null && !homeworkItem.getJson_str().getPics().isEmpty()) {
								for (PictureData pd : homeworkItem.getJson_str().getPics()) {
									if (pd.getSmall().equals(url)) {
										pictureSeqsInfo.setPicture(null);
										pictureSeqsInfo.setPictureName(pd.getId() + ";" + url);
										localPicList.add(pictureSeqsInfo);
										break;
									}
								}
							}
						}
					}

					// Changing the text or the subject turns the edit into a new homework with id
					// 0.
					if (isEditingExisting) {
						if (!contentEdit.getText().toString().equals(homeworkItem.getWords()) || !currentSubject.equals(homeworkItem.getCourse_name())) {
							isEditingExisting = false;
						}
					}

					// When no recorded file exists, the path from the background download becomes
					// voiceFile.
					if (voiceFile == null && (localVoicePath != null || "".equals(localVoicePath))) {
						voiceFile = new File(localVoicePath);
					} else {
						if (voiceUrl != null && homeworkItem != null) {
							isEditingExisting = true;
						}
					}

					showProgressMessage(getString(R.string.now_sending));
					// When editing, the voice is sent from localVoicePath and the item's id is
					// passed. Otherwise the recorded voiceFile is sent with id 0.
					PictureUploadTask task = new PictureUploadTask(userId, mode, EdugateApplication.getActionTargetValue(), contentEdit.getText().toString(), voiceSeconds,
							isEditingExisting ? new File(localVoicePath) : voiceFile, localPicList, currentSubject, data.getStringExtra("classes"),
							isEditingExisting ? homeworkItem.getId() : 0);
					// Registers this activity for callback id 1072 before starting the publish.
					// The result arrives in onPublishPracticeResponse.
					CommunicationFacade.putCallback(1072, this);
					CommunicationFacade.publishPractice(task);
				}
					break;
				case 4096:
					// photoUri and photoPath were set by openCamera before the camera started.
					if (processCapturedPhoto()) {
						pictureThumbs.add(photoUri.toString());

						picturePaths.add(photoPath);
						pictureAdapter.setData(pictureThumbs, picturePaths);
						cameraPager.setAdapter(pictureAdapter);
						// Shows the last page at three pictures per page.
						cameraPager.setCurrentItem(pictureThumbs.size() / 3);
					} else {
						showToast("照片出错");
					}

					if (mode != 1) {
						setLayoutMode(1);
					}
					break;
				case 8192:
					// A null path keeps any earlier voiceFile, but the duration is still replaced.
					// A missing duration becomes 0.
					String voicePath = data.getStringExtra("publish_voice");
					if (voicePath != null) {
						voiceFile = new File(voicePath);
					}
					voiceSeconds = data.getIntExtra("publish_voice_time", 0);
					audioTimesText.setText(String.format("%d\"", voiceSeconds));

					if (mode != 2) {
						setLayoutMode(2);
					}
					break;
			}
		}
	}

	@Override
	public void onPublishPracticeResponse(int code) {
		dismissProgress();
		// Only code 0 clears the draft. Any other code just dismisses the progress message, so the
		// draft can be sent again.
		if (code == 0) {
			showToastRes(R.string.send_successful);

			voiceUrl = null;
			homeworkItem = null;
			isEditingExisting = false;
			photoUri = null;

			photoPath = null;
			contentEdit.setText("");

			if (mode != 0) {
				setLayoutMode(0);
			}

			// Deletes only local files. Remote picture URLs fail the exists check and stay
			// untouched.
			if (voiceFile != null && voiceFile.exists()) {
				voiceFile.delete();
				voiceFile = null;
			}

			voiceSeconds = 0;
			photoCount = 0;

			if (picturePaths != null && !picturePaths.isEmpty()) {
				for (String url : picturePaths) {
					File file = new File(url);
					if (file.exists()) {
						file.delete();
					}
				}

				pictureThumbs.clear();
				picturePaths.clear();
			}
		}
	}

	@Override
	public void onBufferReady() {

	}

	@Override
	public void onPlaybackComplete() {

	}

	/**
	 * Saves under the audio directory with a millisecond timestamp in the file name.
	 */
	public static String downloadToCache(String url, Context context) {
		File fileCache = new File(CommonUtils.getAudioDir(), "HomeworkTeacher" + System.currentTimeMillis());
		return downloadFile(url, fileCache);
	}

	// Returns the local path, or the given url when the download fails.
	public static String downloadFile(String url, File file) {
		InputStream inputStream = null;
		FileOutputStream outputStream = null;
		try {
			// Throws IOException for a bad URL or a failed connection. That case is handled below
			// by returning the URL.
			inputStream = openUrlStream(url);
			if (inputStream == null) {
				return url;
			}
			file.createNewFile();

			int length = -1;
			outputStream = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			// Copies in 1024-byte chunks until read returns -1 at the end of the stream.
			while ((length = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, length);
			}
			outputStream.flush();
			outputStream.close();
		} catch (IOException e) {
			Logger.getInstance().info("Download skip:" + e.getLocalizedMessage());
			return url;
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				Logger.getInstance().info("Close skip:" + e.getLocalizedMessage());
			}
			try {
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (IOException e) {
				Logger.getInstance().info("Close skip:" + e.getLocalizedMessage());
			}
		}
		return file.getPath();
	}

	/**
	 * Opens a GET request with 10-second connect and read timeouts. getInputStream throws
	 * IOException for HTTP error responses.
	 */
	public static InputStream openUrlStream(String remoteUrl) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(remoteUrl).openConnection();
		conn.setDoInput(true);
		conn.setRequestMethod("GET");
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		conn.connect();
		return conn.getInputStream();
	}
}
