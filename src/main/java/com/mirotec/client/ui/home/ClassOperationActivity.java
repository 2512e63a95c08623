/*
 * Shows a teacher's classes as either a grid of one class's students (mode 100) or a list of all
 * classes (mode 101), and starts messages, photo sharing, grow-book and contact actions for the
 * chosen students or classes. Setup runs in a fixed order: onLoadData, then super.onCreate, then
 * onRefreshView, which loads the group, class list and the first class's students from the
 * database before any view exists. After that, onInitData builds the views. Students are cached
 * per class id in mClassStudents, and mClassIndex points into mClassList. Server syncs, a content
 * observer and resumes reload that data. Child activities return through onActivityResult, keyed
 * by request code, and their results are forwarded as network requests.
 */
package com.mirotec.client.ui.home;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.adapter.ClassListAdapter;
import com.mirotec.client.framework.adapter.StudentGridAdapter;
import com.mirotec.client.framework.api.CommunicationFacade;
import com.mirotec.client.framework.object.teacher.ClassInfo;
import com.mirotec.client.framework.object.teacher.PictureSeqsInfo;
import com.mirotec.client.framework.object.teacher.SchoolInfo;
import com.mirotec.client.framework.object.teacher.StudentInfo;
import com.mirotec.client.framework.object.teacher.UserInfo;
import com.mirotec.client.ui.NetworkCallbackActivity;
import com.mirotec.client.ui.operation.SendMessageActivity;
import com.mirotec.client.ui.operation.ShareGrowBookActivity;
import com.mirotec.client.ui.operation.SharePhotosActivity;
import com.mirotec.client.ui.util.CommonUtils;
import com.mirotec.client.ui.widget.BottomDialog;
import com.mirotec.client.ui.widget.CenterDialog;
import com.mirotec.client.ui.widget.SlideDownViewGroup;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ClassOperationActivity extends NetworkCallbackActivity implements View.OnClickListener {

	private HomeContainerActivity mActivity = null;
	private DisplayImageOptions mOptions;
	private ArrayList<ClassInfo> mClassList;
	/**
	 * Classes from the database keyed by group id; refilled by clearing and reloading, and
	 * mClassList is taken out of it for mSelectedGroupId.
	 */
	private HashMap<Integer, ArrayList<ClassInfo>> mGroupClass = new HashMap<Integer, ArrayList<ClassInfo>>();
	/**
	 * Cache of student lists keyed by class id, filled lazily by selectClassIndex and replaced
	 * after a successful sync response.
	 */
	private HashMap<Integer, ArrayList<StudentInfo>> mClassStudents = new HashMap<Integer, ArrayList<StudentInfo>>();
	private GridView mGvStudents = null;
	private ListView mLvClass = null;
	private StudentGridAdapter mStudentAdapter = null;
	private ClassListAdapter mClassAdapter = null;
	private WindowManager mWindowManager = null;
	private WindowManager.LayoutParams mWindowParams = null;
	private View mHelpView = null;
	private ImageView mPhotoView;
	private Button mBtnSwitch;
	private TextView mTvTeacherName;
	private TextView mTvClassName;
	private TextView mTvClassType;
	private SchoolInfo mSchoolInfo;
	private int mClassId;
	/**
	 * Static, so it can be set without an instance; onResume checks it, resets it and rebuilds the
	 * group and class data.
	 */
	public static boolean mChanged = false;
	/**
	 * 100 means the student grid is shown and 101 means the class list is shown; click,
	 * select-all, cancel and collectIDs all branch on it.
	 */
	public int mStudentListMode = 100;
	private TextView mtvTotalStudent;
	private Button mBtnSelectAll;
	private LinearLayout mCancelContainer;
	private ImageButton mIBtnCancel;
	private LinearLayout mMessageContainer;
	private LinearLayout mPhotoContainer;
	private LinearLayout mAddBookContainer;
	private LinearLayout mAddBookLayout;
	private SlideDownViewGroup studentSlider;
	private boolean mSelected = false;
	/**
	 * Position of a single student picked through the student dialog, or -1 when none; while set,
	 * collectIDs sends to that one student instead of the batch selection.
	 */
	private int mReceiverId = -1;
	private UserInfo mUserInfo;
	private ContentObserver mObserver = null;
	private boolean requesting = false;
	private int mSelectedGroupId = 0;
	/**
	 * Set false when onRefreshView finds no group (-1); then onCreate skips view setup and
	 * reloadAfterChange does nothing.
	 */
	private boolean mDataValid = true;
	/**
	 * Both the student grid and the class list use this listener, so it branches on mSelected and
	 * then on the current mode.
	 */
	private AdapterView.OnItemClickListener mClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (mSelected) {
				if (mStudentListMode == 100) {
					// The check mark on the view and the adapter's selection are toggled
					// separately, so the visible state and getSelectedCount stay in step only if
					// both are flipped.
					View check = view.findViewById(R.id.student_check_view);
					if (check.isShown())
						check.setVisibility(View.INVISIBLE);
					else
						check.setVisibility(View.VISIBLE);

					mStudentAdapter.toggleSelection(position);
					mtvTotalStudent.setText(String.valueOf(mStudentAdapter.getSelectedCount()) + "人");
				} else {
					CheckBox check = (CheckBox) view.findViewById(R.id.class_list_check_box);
					check.setChecked(check.isChecked() ? false : true);
					mClassAdapter.toggleSelection(position);
					mtvTotalStudent.setText(String.valueOf(mClassAdapter.getSelectedCount()) + "个班");
				}
			} else {
				// Outside selection mode, tapping a class in the list switches to that class's
				// student grid.
				if (mStudentListMode == 101) {
					mtvTotalStudent.setText("0人");
					mStudentListMode = 100;
					showClassStudents(position);
				} else {
					// Remembers the tapped student so onBatchActionResult and collectIDs can act
					// on this one student after the dialog returns with request code 105.
					mReceiverId = position;
					String photo = mClassStudents.get(mClassId).get(position).getStudentLogo();
					String name = mClassStudents.get(mClassId).get(position).getStudentName();
					Intent result = new Intent();
					// The dialog result carries whether the current class is a kindergarten class.
					result.putExtra("is_kindergarden", mClassList.get(mClassIndex).getIsKinderGarten());
					CenterDialog.startWithInfo(ClassOperationActivity.this, result, 105, R.layout.dialog_student_operation, photo, name);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// onLoadData runs before super.onCreate, and onRefreshView loads data before
		// setContentView; updateHeader checks mTvTeacherName for null, so calling it before views
		// exist is harmless.
		onLoadData();
		super.onCreate(savedInstanceState);
		onRefreshView();
		if (mDataValid) {
			onInitData();
			updateHeader();
			showStudents(mClassId);
			showHelpOverlay();
			CommonUtils.checkVersionUpgrade(this);
		}
	}

	/**
	 * Left alert is visible when messageMap has any entry besides the current group's: for group
	 * 5, a map with only key 5 hides it, while keys 5 and 7 show it.
	 */
	private void updateAlertVisibility() {
		EdugateApplication.getCurrentActionTarget();
		int groupId = EdugateApplication.getActionTargetValue();

		if (!HomeContainerActivity.badges.messageMap.isEmpty() && !(HomeContainerActivity.badges.messageMap.size() == 1 && HomeContainerActivity.badges.messageMap.containsKey(groupId))) {
			setLeftAlertVisibility(View.VISIBLE);
		} else {
			setLeftAlertVisibility(View.INVISIBLE);
		}
		if (HomeContainerActivity.badges.unreadFlag) {
			setRightAlertVisibility(View.VISIBLE);
		} else {
			setRightAlertVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onResume() {
		registerObserver();
		// When mChanged is set, the group's classes are rebuilt and any batch selection is dropped
		// before the header is redrawn.
		if (mChanged) {
			mChanged = false;
			reloadGroupClasses();
			clearSelection();
		}
		mUserInfo = getDatabase().loadUserInfo();
		updateHeader();
		reloadAfterChange();
		updateAlertVisibility();
		// Goes through the two-second throttle in requestSync, and is skipped once if the last
		// child activity was cancelled.
		requestSync(mClassId);
		super.onResume();
	}

	@Override
	protected void onPause() {
		// The observer is active only between onResume and onPause, so database changes while
		// paused are picked up by the reload in onResume.
		unregisterObserver();
		super.onPause();
	}

	private void reloadGroupClasses() {
		// Clears the map in place before reloading, so any existing references to it see the fresh
		// data.
		if (mGroupClass != null) {
			mGroupClass.clear();
		}
		mSelectedGroupId = EdugateApplication.getCurrentActionTarget();
		getDatabase().loadGroupClasses(mGroupClass);
		mClassList = mGroupClass.get(mSelectedGroupId);
		mSchoolInfo = getDatabase().loadSchool(mSelectedGroupId);
		requestClassInfo();
		if (mClassStudents != null) {
			mClassStudents.clear();
		}
		// Setting the index to -1 makes selectClassIndex treat the charger class as a new choice,
		// so it reloads students into the now-empty cache.
		mClassIndex = -1;
		showClassStudents(findChargerClassIndex());
	}

	@Override
	public void onLoadData() {
		applyMode(2);
	}

	@Override
	public void onRefreshView() {

		// The large corner radius in RoundedBitmapDisplayer draws photos as circles; a missing,
		// failed or loading image shows the default head background.
		mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.headbg).showImageForEmptyUri(R.drawable.headbg)
				.showImageOnFail(R.drawable.headbg).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).displayer(new RoundedBitmapDisplayer(500)).build();
		if (mActivity == null)
			mActivity = (HomeContainerActivity) getParent();
		mUserInfo = getDatabase().loadUserInfo();
		EdugateApplication.setVerify(mUserInfo.getVerify());
		// loadGroupClasses fills mGroupClass and returns a group id, used as the default when the
		// application has no current target yet (0).
		mSelectedGroupId = getDatabase().loadGroupClasses(mGroupClass);
		int groupId = EdugateApplication.getCurrentActionTarget();
		if (groupId == 0) {
			EdugateApplication.setCurrentActionTarget(this, mSelectedGroupId);
		} else {
			mSelectedGroupId = EdugateApplication.getCurrentActionTarget();
		}
		mSchoolInfo = getDatabase().loadSchool(mSelectedGroupId);
		// -1 means no group could be loaded; returning here leaves mClassList and mClassId unset,
		// and mDataValid stops onCreate from building views.
		if (mSelectedGroupId == -1) {
			mDataValid = false;
			return;
		}
		mClassList = mGroupClass.get(mSelectedGroupId);
		requestClassInfo();
		// Starts on the class whose type matches the charger string, or on index 0, and puts that
		// class's students in the cache right away.
		mClassIndex = findChargerClassIndex();
		mClassId = mClassList.get(mClassIndex).getClassId();
		mClassStudents.put(mClassId, getDatabase().loadClassmatesByClass(mClassId, null));
	}

	private void registerObserver() {
		if (mObserver == null) {
			// The Handler is created on the main thread, so onChange runs there and can touch
			// views.
			mObserver = new ContentObserver(new Handler()) {

				@Override
				public void onChange(boolean selfChange, Uri uri) {
					reloadAfterChange();
				}
			};
			getContentResolver().registerContentObserver(Uri.parse("content://edugate.family/class"), false, mObserver);
		}
	}

	private void unregisterObserver() {
		if (mObserver != null) {
			getContentResolver().unregisterContentObserver(mObserver);
			mObserver = null;
		}
	}

	@Override
	public void onInitData() {
		setContentView(R.layout.activity_classs_operation);
		studentSlider = (SlideDownViewGroup) findViewById(R.id.class_operation_students);
		// The slider header is the batch bar; opening it by sliding down turns on selection mode
		// for whichever list is showing.
		studentSlider.setHeaderType(1001);
		studentSlider.setHeader(R.layout.batch_operation_layout);
		studentSlider.setSlideListener(new SlideDownViewGroup.SlideStateListener() {
			
			@Override
			public void onStateChanged(int state) {
			}
			
			@Override
			public void onOpened() {
				mSelected = true;
				if (mStudentListMode == 100) {
					mStudentAdapter.setSelectionMode(mSelected);
					// Each opening of the slider starts the student selection from empty.
					mStudentAdapter.clearSelection();
				} else {
					//classlist
					mClassAdapter.setEditMode(mSelected);
				}
			}
			
			@Override
			public void onClosed() {
			}
		}, 0);
		mCancelContainer = (LinearLayout) findViewById(R.id.cancel_container);
		mIBtnCancel = (ImageButton) findViewById(R.id.cancel);
		mtvTotalStudent = (TextView) findViewById(R.id.total_student);
		mBtnSelectAll = (Button) findViewById(R.id.select_all_student);
		mMessageContainer = (LinearLayout) findViewById(R.id.message_container);
		mPhotoContainer = (LinearLayout) findViewById(R.id.photo_container);
		mAddBookContainer = (LinearLayout) findViewById(R.id.book_grown_up_container);
		mAddBookLayout = (LinearLayout) findViewById(R.id.book_grown_up);

		mCancelContainer.setOnClickListener(this);
		mIBtnCancel.setOnClickListener(this);
		mBtnSelectAll.setOnClickListener(this);
		mMessageContainer.setOnClickListener(this);
		mPhotoContainer.setOnClickListener(this);
		mAddBookContainer.setOnClickListener(this);
		// The grow-book action is offered only when the current class is a kindergarten class
		// (flag not 0).
		if (0 == mClassList.get(mClassIndex).getIsKinderGarten()) {
			mAddBookLayout.setVisibility(View.GONE);
		} else {
			mAddBookLayout.setVisibility(View.VISIBLE);
		}
		mGvStudents = (GridView) findViewById(R.id.class_operation_students_list);
		mStudentAdapter = new StudentGridAdapter(this);
		mGvStudents.setOnItemClickListener(mClickListener);
		mPhotoView = (ImageView) findViewById(R.id.class_operation_teacher_photo);
		mBtnSwitch = (Button) findViewById(R.id.switch_class);
		mTvTeacherName = (TextView) findViewById(R.id.teacher_name);
		mTvClassName = (TextView) findViewById(R.id.class_name);
		mTvClassType = (TextView) findViewById(R.id.class_type);
		mBtnSwitch.setOnClickListener(this);
		// With a single class there is nothing to switch to, so the switch button is hidden.
		if (mClassList.size() == 1) {
			mBtnSwitch.setVisibility(View.GONE);
		}

		mLvClass = (ListView) findViewById(R.id.class_operation_class_list);
		mClassAdapter = new ClassListAdapter(this);
		mLvClass.setDivider(null);
		mLvClass.setOnItemClickListener(mClickListener);
		mLvClass.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.setting_divder_height));
	}

	/**
	 * Sends one class-info request per class, registering this activity as the 1029 callback
	 * before each call; does nothing until mClassList is loaded.
	 */
	private void requestClassInfo() {
		if (mClassList == null)
			return;
		for (ClassInfo info : mClassList) {
			CommunicationFacade.putCallback(1029, this);
			CommunicationFacade.getClassInfo(userId, EdugateApplication.getCurrentActionTarget(), info.getClassId());
		}
	}

	/**
	 * Cleared by a cancelled activity result, so the next sync that passes the throttle consumes
	 * the flag and sends nothing.
	 */
	private boolean mEnableSync = true;

	private void requestSync(int classId) {
		// No sync while the user is selecting, because the response rebuilds the student grid.
		if (mSelected)
			return;
		if (mClassList == null || mClassList.isEmpty())
			return;
		boolean doRequest = false;
		// repeated calls within two seconds only restart the block timer
		if (!requesting) {
			doRequest = true;
			requesting = true;
			mTvTeacherName.postDelayed(resetRequesting, 2000);
		} else {
			mTvTeacherName.removeCallbacks(resetRequesting);
			mTvTeacherName.postDelayed(resetRequesting, 2000);
		}
		if (doRequest) {
			// Skips one request after returning from a cancelled child activity and re-arms
			// syncing for the next call.
			if (!mEnableSync) {
				mEnableSync = true;
			} else {
				CommunicationFacade.putCallback(1029, this);
				CommunicationFacade.getClassInfo(userId, EdugateApplication.getCurrentActionTarget(), mClassList.get(mClassIndex).getClassId());
			}
		}
	}

	private Runnable resetRequesting = new Runnable() {

		@Override
		public void run() {
			requesting = false;
		}
	};

	@Override
	public void onRequestResponse(int errorCode) {
		// On success, reloads the current class's students from the database and redraws the grid;
		// other error codes only reach the superclass.
		if (errorCode == 0) {
			if (mClassList == null || mClassList.isEmpty()) {
				return;
			}
			int classId = mClassList.get(mClassIndex).getClassId();
			mClassStudents.remove(classId);
			mClassStudents.put(classId, getDatabase().loadClassmatesByClass(classId, null));
			showStudents(classId);
		}
		super.onRequestResponse(errorCode);
	}

	private int mClassIndex = 0;

	/**
	 * Does nothing when the index is unchanged, which is why callers set mClassIndex to -1 to
	 * force a reload of the students.
	 */
	private void selectClassIndex(int index) {
		if (this.mClassIndex != index) {
			mClassIndex = index;
			mClassId = mClassList.get(mClassIndex).getClassId();
			if (mClassStudents.containsKey(mClassId)) {
				showStudents(mClassId);
			} else {
				mClassStudents.put(mClassId, getDatabase().loadClassmatesByClass(mClassId, null));
				showStudents(mClassId);
			}
		}
	}

	private void updateHeader() {
		if (mTvTeacherName != null) {
			mTvTeacherName.setText(mUserInfo.getUserName());
			// The combined all-classes label is used only when the class list is shown and there
			// is more than one class.
			if (mStudentListMode == 101 && mClassList.size() > 1) {
				mTvClassName.setText("我所有的班");
				mTvClassType.setText("多科");
			} else {
				if (mClassList.size() > 0) {
					mTvClassName.setText(mClassList.get(mClassIndex).getClassName());
					mTvClassType.setText(mClassList.get(mClassIndex).getClassType());
				}
			}

			// Class-list mode shows the school logo; student mode shows the current class logo,
			// and an empty list loads an empty URI so the placeholder appears.
			if (mStudentListMode == 101) {
				String photoUrl = mSchoolInfo.getSchoolLogo();
				ImageLoader.getInstance().displayImage(photoUrl, mPhotoView, mOptions, null);
			} else if (mClassList != null && !mClassList.isEmpty()) {
				String photoUrl = mClassList.get(mClassIndex).getClassLogo();
				ImageLoader.getInstance().displayImage(photoUrl, mPhotoView, mOptions, null);
			} else
				ImageLoader.getInstance().displayImage("", mPhotoView, mOptions, null);
		}
	}

	private void showStudents(int classId) {
		if (mStudentAdapter != null) {
			// Resetting the last position and setting the adapter again makes the grid redraw from
			// scratch for the new list.
			mStudentAdapter.setLastPosition(-1);
		}
		mStudentAdapter.setStudents(mClassStudents.get(classId));
		mGvStudents.setAdapter(mStudentAdapter);
	}

	/**
	 * Returns the index of the first class whose type equals the charger string resource, or 0
	 * when none matches, including an empty list.
	 */
	private int findChargerClassIndex() {
		String job = getResources().getString(R.string.class_charger);
		int index = 0;

		for (ClassInfo info : mClassList) {
			if (info.getClassType() != null && info.getClassType().equals(job)) {
				return index;
			}
			index++;
		}

		return 0;
	}

	/**
	 * 显示某班级的学生信息
	 * 
	 * @param index
	 *            班级列表的索引
	 */
	private void showClassStudents(int index) {
		studentSlider.setContentView(1);
		mLvClass.setVisibility(View.GONE);
		mGvStudents.setVisibility(View.VISIBLE);
		mStudentListMode = 100;
		// Switches mode to 100 before selecting the class, so updateHeader shows the single
		// class's name, type and logo.
		selectClassIndex(index);
		updateHeader();
		if (0 == mClassList.get(mClassIndex).getIsKinderGarten()) {
			mAddBookLayout.setVisibility(View.GONE);
		} else {
			mAddBookLayout.setVisibility(View.VISIBLE);
		}
		mtvTotalStudent.setText("0人");
	}

	/**
	 * 显示班级列表
	 */
	private void showClassListMode() {
		// Builds the class names in mClassList order, so list positions in the adapter map
		// straight back to mClassList indexes in collectIDs.
		ArrayList<String> list = new ArrayList<String>();

		for (ClassInfo info : mClassList) {
			list.add(info.getClassName());
		}
		mGvStudents.setVisibility(View.GONE);
		mLvClass.setVisibility(View.VISIBLE);
		mtvTotalStudent.setText("0个班");
		mTvClassName.setText("我的所有班");
		mTvClassType.setText("多科");
		mClassAdapter.setClassNames(list);
		mLvClass.setAdapter(mClassAdapter);
		mStudentListMode = 101;
		studentSlider.setContentView(2);
		mAddBookLayout.setVisibility(View.GONE);
	}

	/**
	 * Returns true when nothing is selected, leaving the intent partly filled; returns false after
	 * adding ids and a receiver count label (for example 3 students gives "3人") and clearing the
	 * selection.
	 */
	private boolean collectIDs(Intent intent) {
		// 选择学生id列表 或 班级id列表
		boolean bl = false;
		ArrayList<Integer> students = new ArrayList<Integer>();
		ArrayList<Integer> classes = new ArrayList<Integer>();

		if (mStudentListMode == 100) {
			// 学生模式
			intent.putExtra("class_id", mClassId);
			// 如果点击了一个学生，则选择该学生
			if (mReceiverId != -1) {
				// A single student picked from the dialog takes precedence over the grid
				// selection.
				students.add(mClassStudents.get(mClassId).get(mReceiverId).getStudentId());
			} else {
				if (mStudentAdapter.getSelectedCount() == 0) {
					bl = true;
					return bl;
				}
				ArrayList<StudentInfo> studentArr = mClassStudents.get(mClassId);
				// Selected grid positions index into the cached student list of the current class.
				for (Integer pos : mStudentAdapter.getSelectedPositions()) {
					students.add(studentArr.get(pos).getStudentId());
				}
			}

			intent.putIntegerArrayListExtra("student_id_list", students);
			intent.putExtra("receiver_sum", students.size() + "人");
		} else {
			if (mClassAdapter.getSelectedCount() == 0) {
				bl = true;
				return bl;
			}
			for (Integer position : mClassAdapter.getSelectedPositions()) {
				int pos = position;
				classes.add(mClassList.get(pos).getClassId());
			}

			intent.putIntegerArrayListExtra("class_ids", classes);
			intent.putExtra("receiver_sum", classes.size() + "个班");
		}
		
		clearSelection();
		
		return bl;
	}


	/**
	 * 发送消息
	 */
	private void openSendMessage() {

		Intent intent = new Intent(this, SendMessageActivity.class);
		// collectIDs clears the selection on success, so it must run before the request code is
		// chosen only from the mode, which it leaves unchanged.
		boolean bl = collectIDs(intent);
		if (bl) {
			if (mStudentListMode == 100)
				showToastRes(R.string.no_select_student);
			else
				showToastRes(R.string.no_select_class);
		} else {
			// Request code 100 is for students and 101 for classes, matching the handlers in
			// onActivityResult.
			int reqCode = 100;
			if (mStudentListMode != 100) {
				reqCode = 101;
			}
			intent.putExtra("message_type", 1000);
			startActivityForResult(intent, reqCode);
		}
	}

	private void onClassMessageResult(Intent intent, int resultCode) {
		// Any result other than cancel is treated as send; the voice file is attached only when a
		// path was returned.
		if (resultCode != RESULT_CANCELED) {
			int teacherId = EdugateApplication.getCurrentActionTarget();
			String message = intent.getStringExtra("content");
			ArrayList<Integer> classList = intent.getIntegerArrayListExtra("class_ids");
			String wavPath = intent.getStringExtra("voice");
			int duration = intent.getIntExtra("voice_time", 0);
			File wavfile = null;
			if (wavPath != null)
				wavfile = new File(wavPath);
			CommunicationFacade.putCallback(1012, this);
			CommunicationFacade.sendNoticeToClasses(userId, teacherId, classList, message, wavfile, duration);
		}
	}

	private void onStudentMessageResult(Intent intent, int resultCode) {
		if (resultCode != RESULT_CANCELED) {
			int teacherId = EdugateApplication.getCurrentActionTarget();
			int classId = intent.getIntExtra("class_id", 0);
			String message = intent.getStringExtra("content");
			ArrayList<Integer> students = intent.getIntegerArrayListExtra("student_id_list");
			String wavfile = intent.getStringExtra("voice");
			int duration = intent.getIntExtra("voice_time", 0);
			File wavLink = null;

			if (wavfile != null)
				wavLink = new File(wavfile);
			CommunicationFacade.putCallback(1011, this);
			CommunicationFacade.sendNoticeToStudents(userId, teacherId, classId, students, message, wavLink, duration);
		}
	}

	/**
	 * 分享照片
	 */
	private void openSharePhotos() {
		Intent intent = new Intent(this, SharePhotosActivity.class);
		boolean bl = collectIDs(intent);
		// Set after collectIDs; from_type 0 goes to SharePhotosActivity together with the receiver
		// ids.
		intent.putExtra("from_type", 0);
		if (bl) {
			if (mStudentListMode == 100)
				showToastRes(R.string.no_select_student);
			else
				showToastRes(R.string.no_select_class);
		} else {
			// Codes 102 and 103 send the returned photos to students or classes in
			// onActivityResult.
			int reqCode = 102;
			if (mStudentListMode != 100) {
				reqCode = 103;
			}
			startActivityForResult(intent, reqCode);
		}
	}

	private void onStudentPhotoResult(Intent intent, int resultCode) {
		if (resultCode != RESULT_CANCELED) {
			int teacherId = EdugateApplication.getCurrentActionTarget();
			int classId = intent.getIntExtra("class_id", 0);
			String message = intent.getStringExtra("content");
			ArrayList<Integer> students = intent.getIntegerArrayListExtra("student_id_list");
			boolean sync = intent.getBooleanExtra("sync_album", false);
			ArrayList<String> photos = intent.getStringArrayListExtra("picture_list");
			// Each returned path becomes a PictureSeqsInfo holding the bare file name and the
			// File, in the order returned.
			ArrayList<PictureSeqsInfo> files = new ArrayList<PictureSeqsInfo>();
			File file = null;
			for (String name : photos) {
				PictureSeqsInfo info = new PictureSeqsInfo();
				file = new File(name);
				info.setPictureName(file.getName());
				info.setPicture(file);
				files.add(info);
			}
			CommunicationFacade.putCallback(1013, this);
			// The sync-album choice is sent as 1 when checked and 0 otherwise.
			CommunicationFacade.sendPicturesToStudents(userId, teacherId, classId, students, message, sync ? 1 : 0, files);
		}
	}

	private void onClassPhotoResult(Intent intent, int resultCode) {
		if (resultCode != RESULT_CANCELED) {
			int teacherId = EdugateApplication.getCurrentActionTarget();
			int classId = intent.getIntExtra("class_id", 0);
			String message = intent.getStringExtra("content");
			ArrayList<Integer> classes = intent.getIntegerArrayListExtra("class_ids");
			boolean sync = intent.getBooleanExtra("sync_album", false);
			ArrayList<String> photos = intent.getStringArrayListExtra("picture_list");
			ArrayList<PictureSeqsInfo> files = new ArrayList<PictureSeqsInfo>();
			File file = null;
			for (String name : photos) {
				PictureSeqsInfo info = new PictureSeqsInfo();
				file = new File(name);
				info.setPictureName(file.getName());
				info.setPicture(file);
				files.add(info);
			}
			CommunicationFacade.putCallback(1014, this);
			CommunicationFacade.sendPicturesToClasses(userId, teacherId, classes, message, sync ? 1 : 0, files);
		}
	}

	/**
	 * 成长书
	 */
	private void openGrowBook() {
		Intent intent = new Intent(this, ShareGrowBookActivity.class);
		boolean bl = collectIDs(intent);
		if (bl) {
			if (mStudentListMode == 100)
				showToastRes(R.string.no_select_student);
			else
				showToastRes(R.string.no_select_class);
		} else
			startActivity(intent);
	}

	@Deprecated
	private void onLegacyResult(Intent intent, int resultCode) {
		if (resultCode != RESULT_CANCELED) {
			if (resultCode == RESULT_CANCELED) {
				int teacherId = EdugateApplication.getCurrentActionTarget();
				int classId = intent.getIntExtra("class_id", 0);
				ArrayList<Integer> students = new ArrayList<Integer>();
				CommunicationFacade.putCallback(1015, this);
			}
		}
	}

	/**
	 * 查找亲友
	 */
	private void openFindContact() {
		Intent intent = new Intent(this, FindContactActivity.class);
		// Relies on mReceiverId being set by the student dialog; onBatchActionResult resets it
		// after this call.
		int studentId = mClassStudents.get(mClassId).get(mReceiverId).getStudentId();
		String studentName = mClassStudents.get(mClassId).get(mReceiverId).getStudentName();
		intent.putExtra("student_id", studentId);
		intent.putExtra("student_name", studentName);
		startActivity(intent);
	}

	/**
	 * Does nothing outside selection mode; otherwise closes the batch bar, clears the current
	 * adapter's selection and resets the count label.
	 */
	private void clearSelection() {
		if (mSelected) {
			studentSlider.refreshHeader();
			mSelected = false;
			if (mStudentListMode == 100) {
				mStudentAdapter.clearSelection();
				mStudentAdapter.setSelectionMode(mSelected);
				mtvTotalStudent.setText("0人");
			} else {
				// class list
				mClassAdapter.setEditMode(mSelected);
				mClassAdapter.clearSelection();
				mtvTotalStudent.setText("0个班");
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.switch_class:
			// Switching first ends any batch selection, then offers the all-classes entry at
			// position 0 before the class names.
			ArrayList<String> list = new ArrayList<String>();
			studentSlider.refreshHeader();
			mSelected = false;
			if (mStudentListMode == 100) {
				mStudentAdapter.clearSelection();
				mStudentAdapter.setSelectionMode(mSelected);
				mtvTotalStudent.setText(String.valueOf(mStudentAdapter.getSelectedCount()) + "人");
			} else {
				mClassAdapter.setEditMode(mSelected);
				mClassAdapter.clearSelection();
				mtvTotalStudent.setText(String.valueOf(mClassAdapter.getSelectedCount()) + "个班");
			}
			if (mClassList.size()>0) {
				list.add("我所有的班");
			}

			for (ClassInfo info : mClassList) {
				list.add(info.getClassName());
			}
			// Dialog positions are shifted by one: the current class at index 1 is preselected as
			// position 2, and request code 1 maps the answer back.
			BottomDialog.launch(this, 1, list, mClassIndex + 1);
			break;

		case R.id.select_all_student:
			if (mStudentListMode == 100) {
				// Select-all toggles: with 30 students and 3 selected it selects all and shows
				// "30人"; when all 30 are selected it clears and shows "0人".
				if (mStudentAdapter.getCount() == mStudentAdapter.getSelectedCount()) {
					mStudentAdapter.clearSelection();
					mStudentAdapter.notifyDataSetChanged();
					mtvTotalStudent.setText("0人");
				} else {
					mStudentAdapter.selectAll();
					mtvTotalStudent.setText(String.valueOf(mStudentAdapter.getSelectedCount()) + "人");
				}
			} else {
				if (mClassAdapter.getCount() == mClassAdapter.getSelectedCount()) {
					mClassAdapter.clearSelection();
					mClassAdapter.notifyDataSetChanged();
					mtvTotalStudent.setText(String.valueOf("0个班"));
				} else {
					mClassAdapter.selectAll();
					mtvTotalStudent.setText(String.valueOf(mClassAdapter.getCount()) + "个班");
				}
			}
			break;
		case R.id.message_container:
			openSendMessage();
			break;
		case R.id.photo_container:
			openSharePhotos();
			break;
		case R.id.book_grown_up_container:
			openGrowBook();
			break;
		case R.id.cancel_container:
		case R.id.cancel:
			studentSlider.refreshHeader();
			mSelected = false;
			if (mStudentListMode == 100) {
				mStudentAdapter.clearSelection();
				mStudentAdapter.setSelectionMode(mSelected);
				mtvTotalStudent.setText(String.valueOf(mStudentAdapter.getSelectedCount()) + "人");
			} else {
				// class list
				mClassAdapter.setEditMode(mSelected);
				mClassAdapter.clearSelection();
				mtvTotalStudent.setText(String.valueOf(mClassAdapter.getSelectedCount()) + "个班");
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any cancelled child activity turns off the next sync, which onResume would otherwise
		// send right after returning.
		if (resultCode == RESULT_CANCELED) {
			mEnableSync = false;
		}
		// Answer from the class switch dialog: value 0 shows the class list, value n shows class
		// n-1, and -1 means no choice.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			int result = data.getIntExtra("value", -1);
			if (result == -1)
				return;
			if (result == 0) {
				showClassListMode();
				return;
			}
			showClassStudents(result - 1);
		}
		switch (requestCode) {
		case 100:
			onStudentMessageResult(data, resultCode);
			break;
		case 101:
			onClassMessageResult(data, resultCode);
			break;
		case 102:
			onStudentPhotoResult(data, resultCode);
			break;
		case 103:
			onClassPhotoResult(data, resultCode);
			break;
		case 104:
			onLegacyResult(data, resultCode);
			break;
		case 105:
			onBatchActionResult(data, resultCode);
			break;
		default:
			break;
		}
	}

	/**
	 * Handles the student dialog; values 100, 101 and 102 start photo sharing, grow book or
	 * contact search for the tapped student, and the pick is cleared in every case.
	 */
	private void onBatchActionResult(Intent data, int resultCode) {
		if (resultCode == RESULT_CANCELED) {
			mReceiverId = -1;
		} else {
			int result = data.getIntExtra("value", -1);

			switch (result) {
			case 100:
				openSharePhotos();
				break;
			case 101:
				openGrowBook();
				break;
			case 102:
				openFindContact();
				break;
			}
			mReceiverId = -1;
		}
	}

	private void showHelpOverlay() {
		// The key includes the user id, so the help overlay is shown once per user on this device.
		SharedPreferences setting = getSharedPreferences("edugate", MODE_PRIVATE);
		boolean bl = setting.getBoolean("class_operation_" + mUserInfo.getUserId(), false);

		if (!bl) {
			if (mWindowManager == null)
				mWindowManager = getWindowManager();
			if (mHelpView == null) {
				mHelpView = LayoutInflater.from(this).inflate(R.layout.activity_classs_operation_help, null);
				mHelpView.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						hideHelpOverlay();
						return true;
					}
				});
			}
			if (mWindowParams == null) {
				mWindowParams = new WindowManager.LayoutParams();
				// The overlay is added straight to the window as a full-screen transparent view
				// above the activity, and any touch removes it.
				mWindowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
				mWindowParams.format = PixelFormat.TRANSPARENT;
				mWindowParams.width = WindowManager.LayoutParams.FILL_PARENT;
				mWindowParams.height = WindowManager.LayoutParams.FILL_PARENT;
			}

			mWindowManager.addView(mHelpView, mWindowParams);

			// Marks the help as shown right after adding it, before the user has dismissed it.
			SharedPreferences.Editor editor = setting.edit();
			editor.putBoolean("class_operation_" + mUserInfo.getUserId(), true);
			editor.commit();
		}
	}

	private void hideHelpOverlay() {
		if (mHelpView != null) {
			// removeView throws IllegalArgumentException when the view is not attached, such as on
			// a second touch, so that case is caught and printed.
			try {
				mWindowManager.removeView(mHelpView);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs on resume and on observer changes; it reloads the classes of the current group without
	 * reloading the students of the current class.
	 */
	private void reloadAfterChange() {
		if (mGroupClass != null && mDataValid) {
			mGroupClass.clear();
			getDatabase().loadGroupClasses(mGroupClass);

			mClassList = mGroupClass.get(mSelectedGroupId);
			// Keeps the same class selected by id after a reload. If that id is gone, the charger
			// class (or the first class) is selected instead.
			if (mClassList != null) {
				int index = 0;
				boolean found = false;
				for (ClassInfo info : mClassList) {
					if (info.getClassId() == mClassId) {
						mClassIndex = index;
						found = true;
						break;
					}
					index++;
				}
				// If the current class id is gone, the index is reset to -1 so selectClassIndex
				// really switches and loads that class's students.
				if (!found && !mClassList.isEmpty()) {
					mClassIndex = -1;
					selectClassIndex(findChargerClassIndex());
					updateHeader();
				}
			}
			updateButtonVisibility();
		}
	}

	/**
	 * Class-list mode always hides the grow-book action, whatever the current class's kindergarten
	 * flag.
	 */
	private void updateButtonVisibility() {
		if (0 == mClassList.get(mClassIndex).getIsKinderGarten()) {
			mAddBookLayout.setVisibility(View.GONE);
		} else {
			mAddBookLayout.setVisibility(View.VISIBLE);
		}
		if (mClassList.size() == 1) {
			mBtnSwitch.setVisibility(View.GONE);
		} else {
			mBtnSwitch.setVisibility(View.VISIBLE);
		}
		if (mStudentListMode == 101) {
			mAddBookLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() {
		// When hosted by HomeContainerActivity, back presses go to that parent rather than closing
		// this activity alone.
		if (mActivity != null)
			mActivity.onBackPressed();
		else
			super.onBackPressed();
	}

}
