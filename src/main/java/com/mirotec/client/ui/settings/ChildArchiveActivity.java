/*
 * Shows and edits the profile of one of the family's children, read from the local database, with
 * a picture pager for moving between children when there are two or more. onCreate first loads the
 * child list and the current child's school, class and parent lists, then builds the screen. The
 * screen has fixed info rows, plus school and parent rows that are tracked so they can be rebuilt
 * when the child changes. Edits go through an editor activity, a date picker, a gender wheel or
 * the photo capture, pick and crop chain, and each one ends in saveChildField. A successful
 * network response reloads the children from the database. currentIndex is the shared state that
 * decides which child every view and save uses.
 */
package com.mirotec.client.ui.settings;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.database.FamilyDatabase;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.api.CommunicationFacade;
import com.mirotec.client.framework.object.family.ChildInfo;
import com.mirotec.client.framework.object.family.ParentInfo;
import com.mirotec.client.framework.object.teacher.ClassInfo;
import com.mirotec.client.framework.object.teacher.SchoolInfo;
import com.mirotec.client.ui.NetworkCallbackActivity;
import com.mirotec.client.ui.util.CommonUtils;
import com.mirotec.client.ui.widget.AssociationItemView;
import com.mirotec.client.ui.widget.EdugateDialog;
import com.mirotec.client.ui.widget.NetworkImageView;
import com.mirotec.client.ui.widget.PersonInfoItemView;
import com.quanenix.handmark.pulltorefresh.library.PullToRefreshBase;
import com.quanenix.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ChildArchiveActivity extends NetworkCallbackActivity implements
		DatePickerDialog.OnDateSetListener, View.OnClickListener,
		AssociationItemView.OnReportClickListener, PullToRefreshBase.OnRefreshListener2<ScrollView> {
	private static final String TAG = ChildArchiveActivity.class
			.getSimpleName();
	// real name, nickname, sex, birthday, height, weight
	private static final int[] infoTypes = { 1, 2, 18, 3, 9, 16, };

	/**
	 * Index into childList of the child on screen; only switchChild changes it.
	 */
	private int currentIndex = 0;
	private ArrayList<ChildInfo> childList = null;
	private ArrayList<PersonInfoItemView> infoItems = null;
	/**
	 * Each info row is added to infoItems when its tag is taken from here, so a row's tag always
	 * equals its index in infoItems.
	 */
	private int itemTagCounter = 0;

	private PullToRefreshScrollView childInfoScrollView = null;
	// scroll list
	private View pictureList = null;
	private View leftArrow = null;
	private View rightArrow = null;
	private View currentArrowView = null;
	private NetworkImageView leftPicture = null;
	private TextView leftName = null;
	private NetworkImageView currentPicture = null;
	private TextView currentName = null;
	private NetworkImageView rightPicture = null;
	private TextView rightName = null;
	// end
	private TextView accountText = null;
	private NetworkImageView pictureView = null;
	private TextView pictureEditText = null;
	private LinearLayout infoContainer = null;
	private TextView addMemberText = null;
	private View.OnClickListener valueChangedListener = null;
	// for date picker
	private DatePickerDialog datePickerDialog = null;
	private SimpleDateFormat dateFormat = null;
	private Calendar calendar = null;
	// school and parent list
	private ArrayList<SchoolInfo> schoolList = null;
	private ArrayList<ClassInfo> classList = null;
	private ArrayList<ParentInfo> parentList = null;
	/**
	 * School and parent rows; a row's tag equals its index here until removeDynamicRows clears the
	 * list.
	 */
	private ArrayList<AssociationItemView> personItems = null;
	/**
	 * Only dividers created with isAdd true, so they can be removed together with the school and
	 * parent rows.
	 */
	private ArrayList<View> dividers = null;
	// for image crop
	private Uri pictureUri = null;
	private String picturePath = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before onInitData, which reads childList, schoolList, classList and parentList
		// to build the rows.
		onRefreshView();
		onInitData();
	}

	@Override
	public void onRefreshView() {
		super.onRefreshView();
		// refresh child list
		childList = getDatabase().loadAllChildren();
		// load school list and class list
		ChildInfo childInfo = getCurrentChild();
		if (childInfo != null) {
			// Fills schoolList, classList and parentList, which addSchoolRows and addParentRows
			// iterate.
			loadChildLists(childInfo.getChild_id());
		}
	}

	@Override
	public void onInitData() {
		super.onInitData();
		setContentView(R.layout.activity_child_archive);
		childInfoScrollView = (PullToRefreshScrollView) findViewById(R.id.child_info_scroll_view);
		accountText = (TextView) findViewById(R.id.child_edugate_account);
		pictureView = (NetworkImageView) findViewById(R.id.child_picture);
		pictureEditText = (TextView) findViewById(R.id.child_picture_edit);
		infoContainer = (LinearLayout) findViewById(R.id.child_info_container);
		addMemberText = (TextView) findViewById(R.id.add_member);

		pictureEditText.setOnClickListener(this);
		addMemberText.setOnClickListener(this);

		// set refresh mode
		if (getChildCount() >= 2) {
			childInfoScrollView.setOnRefreshListener(this);
			childInfoScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		} else {
			childInfoScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
		}
		// initialize data
		accountText.setText(getString(R.string.edugate_account)
				+ getChildAt(currentIndex).getChild_id());
		pictureView.setImagePath(getChildAt(currentIndex).getChild_logo());
		// initChildPager must run before bindChildPager, which does nothing while pictureList is
		// still null.
		initChildPager();
		bindChildPager(currentIndex);
		addInfoRows();
		addSchoolRows();
		addParentRows();
	}

	private void initChildPager() {
		// With fewer than two children the pager views are never looked up, so pictureList stays
		// null and bindChildPager returns early.
		if (childList == null || childList.size() < 2) {
			return;
		}
		// initialize view
		pictureList = findViewById(R.id.child_picture_list);
		leftArrow = findViewById(R.id.child_left);
		rightArrow = findViewById(R.id.child_right);
		currentArrowView = findViewById(R.id.child_current);
		leftPicture = (NetworkImageView) findViewById(R.id.child_left_picture);
		leftName = (TextView) findViewById(R.id.child_left_name);
		currentPicture = (NetworkImageView) findViewById(R.id.child_current_picture);
		currentName = (TextView) findViewById(R.id.child_current_name);
		rightPicture = (NetworkImageView) findViewById(R.id.child_right_picture);
		rightName = (TextView) findViewById(R.id.child_right_name);
		// set listener
		leftArrow.setOnClickListener(this);
		rightArrow.setOnClickListener(this);
		currentArrowView.setOnClickListener(this);
		pictureList.setVisibility(View.VISIBLE);
	}

	/**
	 * Fills the centre slot with the child at index and each side slot with its neighbour, hiding
	 * an arrow when there is none. With 3 children and index 0, the left arrow is hidden and the
	 * right slot shows child 1. With index 2, the right arrow is hidden.
	 */
	private void bindChildPager(int index) {
		if (pictureList == null) {
			return;
		}
		int count = getChildCount();
		int leftIndex = index - 1;
		int rightIndex = index + 1;
		ChildInfo childInfo = getChildAt(index);
		if (currentPicture != null) {
			currentPicture.setImagePath(childInfo.getChild_logo());
		}
		currentName.setText(childInfo.getChild_name());
		if (leftIndex >= 0) {
			childInfo = getChildAt(leftIndex);
			leftPicture.setImagePath(childInfo.getChild_logo());
			leftName.setText(childInfo.getChild_name());
			leftArrow.setVisibility(View.VISIBLE);
		} else {
			leftArrow.setVisibility(View.INVISIBLE);
		}
		if (rightIndex < count) {
			childInfo = getChildAt(rightIndex);
			rightPicture.setImagePath(childInfo.getChild_logo());
			rightName.setText(childInfo.getChild_name());
			rightArrow.setVisibility(View.VISIBLE);
		} else {
			rightArrow.setVisibility(View.INVISIBLE);
		}
	}

	private void addInfoRows() {
		if (infoContainer == null) {
			return;
		}
		if (infoItems == null) {
			infoItems = new ArrayList<PersonInfoItemView>();
		}
		// Each row and its divider go in just before the container's last two views, so rows keep
		// infoTypes order. With N views at the start, the first row lands at N-2 and its divider
		// at N-1, and the next row then goes at N. These dividers use isAdd false, so
		// removeDynamicRows leaves them in place.
		for (int inform : infoTypes) {
			infoContainer.addView(
					createInfoItem(inform, getInfoValue(inform)),
					(infoContainer.getChildCount() - 2));
			infoContainer.addView(createDivider(false),
					(infoContainer.getChildCount() - 2));
		}
	}

	private void refreshInfoValues() {
		for (PersonInfoItemView infoItem : infoItems) {
			// Rereads each row from the current child; used after a child switch and after a
			// successful save.
			infoItem.setInfoValue(getInfoValue(infoItem.getInfoType()));
		}
	}

	private void addSchoolRows() {
		int position = 0;
		// schoolList and classList are filled in parallel by the database, so the class at the
		// same position belongs to this school. Rows go in before the container's last view.
		for (SchoolInfo schoolInfo : schoolList) {
			ClassInfo classInfo = classList.get(position);
			// Type 16 marks a school row; reportToService relies on it.
			infoContainer.addView(
					createPersonItem(16, position,
							schoolInfo.getSchoolName(),
							classInfo.getClassName(), schoolInfo
									.getSchoolLogo()),
					(infoContainer.getChildCount() - 1));
			infoContainer.addView(createDivider(true),
					(infoContainer.getChildCount() - 1));
			position++;
		}
	}

	private void addParentRows() {
		int position = 0;
		for (ParentInfo parentInfo : parentList) {
			// The title is the parent's name followed by the parent type in parentheses, and the
			// subtitle is the phone number. Type 32 marks a parent row. These rows are appended at
			// the very end of the container.
			String blockName = parentInfo.getParent_name() + "("
					+ parentInfo.getParent_type() + ")";
			infoContainer.addView(createPersonItem(32,
					position, blockName, parentInfo.getParent_telephone(),
					parentInfo.getParent_logo()));
			infoContainer.addView(createDivider(true));
			position++;
		}
	}

	/**
	 * Removes only school and parent rows and their tracked dividers, then empties both lists so
	 * new tags start again at 0. The fixed info rows stay. The lists are created lazily so this
	 * works before any row exists.
	 */
	private void removeDynamicRows() {
		if (personItems == null) {
			personItems = new ArrayList<AssociationItemView>();
		}
		if (dividers == null) {
			dividers = new ArrayList<View>();
		}
		for (AssociationItemView item : personItems) {
			infoContainer.removeView(item);
		}
		for (View divider : dividers) {
			infoContainer.removeView(divider);
		}
		personItems.clear();
		dividers.clear();
	}

	private void refreshTitle() {
		applyMode(4);
		setTitleRes(R.string.setting_system_sub_child_archive);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Title is set again on every resume.
		refreshTitle();
	}

	private PersonInfoItemView createInfoItem(int type, String infoValue) {
		PersonInfoItemView infoItem = new PersonInfoItemView(this, type);
		infoItem.setInfoValue(infoValue);
		infoItem.setIsEditable(true);
		infoItem.setValueChangedListener(getValueChangedListener());
		infoItem.setTag(itemTagCounter);
		itemTagCounter++;
		infoItems.add(infoItem);
		return infoItem;
	}

	/**
	 * A full-width 2-pixel line. isAdd true registers it so it can be removed when the child
	 * changes.
	 */
	private View createDivider(boolean isAdd) {
		View divider = new View(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 2);
		divider.setLayoutParams(lp);
		divider.setBackgroundColor(getResources().getColor(
				R.color.window_background_color));
		if (isAdd) {
			if (dividers == null) {
				dividers = new ArrayList<View>();
			}
			dividers.add(divider);
		}
		return divider;
	}

	private AssociationItemView createPersonItem(int type, int position,
			String name, String phone, String url) {
		if (personItems == null) {
			personItems = new ArrayList<AssociationItemView>();
		}
		// The tag is the list size before adding, so it equals the item's index in personItems,
		// which onReportClick uses to find it.
		int tag = personItems.size();
		AssociationItemView item = new AssociationItemView(this);
		item.setTag(tag);
		item.setNameWithSubtitle(name, phone);
		item.setPicture(url);
		item.setItemType(type);
		item.setListener(this);
		personItems.add(item);
		return item;
	}

	/**
	 * Reads from the child at currentIndex. Returns null when there is no list or for a type not
	 * handled below. An empty nickname shows a default string, and sex 1 shows the woman string
	 * while any other value shows the man string.
	 */
	private String getInfoValue(int type) {
		String value = null;
		ChildInfo childInfo = getChildAt(currentIndex);
		if (childInfo == null) {
			return null;
		}
		switch (type) {
		case 1: // real name
			value = childInfo.getChild_name();
			break;
		case 2: // nickname
			value = childInfo.getChild_nick();
			if (value == null || value.isEmpty()) {
				value = getString(R.string.person_info_nickname_default);
			}
			break;
		case 18: // sex
			value = (childInfo.getChild_sex() == 1) ? getString(R.string.gender_woman)
					: getString(R.string.gender_man);
			break;
		case 3: // birthday
			value = childInfo.getChild_birthday();
			break;
		case 9: // height
			value = childInfo.getChild_height();
			break;
		case 16: // weight
			value = childInfo.getChild_weight();
			break;
		}
		return value;
	}

	/**
	 * index must be within 0 to size-1 when the list exists.
	 */
	private ChildInfo getChildAt(int index) {
		return (childList == null) ? null : childList.get(index);
	}

	private ChildInfo getCurrentChild() {
		return (childList == null) ? null : childList.get(currentIndex);
	}

	private int getChildCount() {
		return (childList == null) ? 0 : childList.size();
	}

	/**
	 * Reuses the existing list objects by clearing them. parentList is replaced by whatever the
	 * database returns.
	 */
	private void loadChildLists(int childId) {
		if (schoolList == null) {
			schoolList = new ArrayList<SchoolInfo>();
		} else {
			schoolList.clear();
		}
		if (classList == null) {
			classList = new ArrayList<ClassInfo>();
		} else {
			classList.clear();
		}
		getDatabase().loadClassesOfChild(childId, classList, schoolList);
		parentList = ((FamilyDatabase) getDatabase()).getParentList(childId);
	}

	private View.OnClickListener getValueChangedListener() {
		if (valueChangedListener == null) {
			// One listener shared by all info rows; the clicked row's tag is its index in
			// infoItems. Text types open the editor, type 3 opens the date picker, and type 18
			// opens the gender wheel; any other type does nothing.
			valueChangedListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int tag = (Integer) v.getTag();
					PersonInfoItemView itemView = infoItems.get(tag);
					switch (itemView.getInfoType()) {
					case 1:
					case 2:
					case 4:
					case 5:
					case 6:
					case 9:
					case 16:
						openInfoEditor(v, itemView);
						break;
					case 3:
						showDatePicker(v, itemView);
						break;
					case 18: {
						showGenderDialog(v, itemView.getValue());
						break;
					}
					}
				}
			};
		}
		return valueChangedListener;
	}

	/**
	 * The row's tag goes out as user_info_index, and handleInfoResult reads it back to find the
	 * row when request 272 returns. Type 6 starts the editor empty, and the length limit comes
	 * from getInputLength.
	 */
	private void openInfoEditor(View v, PersonInfoItemView itemView) {
		int tag = (Integer) v.getTag();
		Intent intent = new Intent(this, UserInfoEditActivity.class);
		intent.putExtra("user_info_index", tag);
		int type = itemView.getInfoType();
		intent.putExtra("user_info_title",
				itemView.getInfoTitle());
		intent.putExtra("user_info_type", type);
		String value = (type == 6 ? ""
				: itemView.getValue());
		intent.putExtra("user_info_default_value", value);
		intent.putExtra("user_info_length", getInputLength(type));
		startActivityForResult(intent, 272);
	}

	private void showDatePicker(View v, PersonInfoItemView itemView) {
		// The picker is built lazily on first use.
		if (dateFormat == null) {
			initDatePicker();
		}
		if (datePickerDialog != null) {
			// The row's tag is copied onto the DatePicker so onDateSet can find the row.
			datePickerDialog.getDatePicker().setTag(v.getTag());
			String birthday = itemView.getValue();
			// A birthday that parses as yyyy-MM-dd preselects that date. Otherwise the dialog
			// keeps the date it last showed.
			if (birthday != null && !birthday.isEmpty()) {
				try {
					Date value = dateFormat.parse(birthday);
					calendar.setTime(value);
					datePickerDialog.updateDate(calendar.get(Calendar.YEAR),
							calendar.get(Calendar.MONTH),
							calendar.get(Calendar.DAY_OF_MONTH));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			datePickerDialog.show();
			// The dialog's buttons exist only after show(), so the label is changed here.
			Button btnConfirm = datePickerDialog
					.getButton(DatePickerDialog.BUTTON_POSITIVE);
			if (btnConfirm != null) {
				btnConfirm.setText(R.string.save);
			}
		}
	}

	private void initDatePicker() {
		dateFormat = new SimpleDateFormat("yyyy-MM-dd",
				Locale.CHINA);
		calendar = Calendar.getInstance();
		Date birthDate = null;
		try {
			// Default starting date. If it fails to parse, datePickerDialog stays null and
			// showDatePicker shows nothing.
			birthDate = dateFormat.parse("1980-01-01");
			calendar.setTime(birthDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (birthDate != null) {
			datePickerDialog = new DatePickerDialog(this,
					R.style.DatePickerDialogStyle, this,
					calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			// hide the calendar view
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				datePickerDialog.getDatePicker().setCalendarViewShown(false);
			}

			// set valid date range
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				Date currentDate = new Date();
				// Dates after today cannot be picked.
				datePickerDialog.getDatePicker().setMaxDate(
						currentDate.getTime());
			}
		}
	}

	/**
	 * Returns the input length limit: 8 for real name and nickname, -1 for
	 * every other info type.
	 * 
	 * @param infoType
	 * @return
	 */
	private int getInputLength(int infoType) {
		int maxLength = -1;
		switch (infoType) {
		case 1:
		case 2:
			maxLength = 8;
			break;
		}
		return maxLength;
	}

	// scroll listener
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// The refresh completes at once because pulling only switches child. Pulling down goes to
		// the previous child and pulling up goes to the next.
		childInfoScrollView.onRefreshComplete();
		switchChild(true);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		childInfoScrollView.onRefreshComplete();
		switchChild(false);
	}

	/**
	 * switch to the previous or next child
	 * 
	 * @param isLeft
	 *            true to switch to the left child, false to switch to the
	 *            right child
	 */
	private void switchChild(boolean isLeft) {
		int count = getChildCount();
		if (count < 2) {
			return;
		}
		// With count 3 and currentIndex 1, isLeft false gives target 2, the last child. That sets
		// PULL_FROM_START, so the user can then only pull back to the previous child.
		int targetIndex = isLeft ? (currentIndex - 1) : (currentIndex + 1);
		if (targetIndex < 0 || targetIndex >= count) {
			return;
		}
		if (targetIndex == 0) {
			childInfoScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		} else if (targetIndex == (count - 1)) {
			childInfoScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else {
			childInfoScrollView.setMode(PullToRefreshBase.Mode.BOTH);
		}
		// The index must change before the views are bound and the values reread, because they all
		// read currentIndex.
		currentIndex = targetIndex;
		ChildInfo childInfo = getChildAt(currentIndex);
		if (childInfo != null) {
			if (accountText != null) {
				accountText.setText(getString(R.string.edugate_account)
						+ childInfo.getChild_id());
			}
			if (pictureView != null) {
				pictureView.setImagePath(childInfo.getChild_logo());
			}
		}
		bindChildPager(currentIndex);
		refreshInfoValues();
		int childId = getCurrentChild().getChild_id();
		// Lists are reloaded before the old rows are removed and new ones added from them.
		loadChildLists(childId);
		removeDynamicRows();
		addSchoolRows();
		addParentRows();
	}

	// end

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.child_left:
			switchChild(true);
			break;
		case R.id.child_right:
			switchChild(false);
			break;
		case R.id.child_picture_edit:
			showPhotoDialog();
			break;
		case R.id.add_member:
			Intent intent = new Intent(this, ApplyMemberActvitity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onDateSet(DatePicker datePicker, int year, int monthOfYear,
			int dayOfMonth) {
		// The tag was copied from the row in showDatePicker and indexes infoItems.
		int tag = (Integer) datePicker.getTag();
		PersonInfoItemView item = infoItems.get(tag);
		String dateVal = formatDate(year, monthOfYear, dayOfMonth);
		item.setInfoValue(dateVal);
	}

	// format the date and save it as the birthday
	private String formatDate(int year, int month, int day) {
		// DatePicker months are zero-based, so 1 is added and single digits are zero-padded: month
		// 0 and day 5 give -01-05. This method also saves the result as the birthday, type 3.
		String month_String = month + 1 >= 10 ? String.valueOf(month + 1)
				: "0" + String.valueOf((month + 1));
		String day_String = day >= 10 ? String.valueOf(day) : "0"
				+ String.valueOf(day);
		String timeNow = year + "-" + month_String + "-" + day_String;
		saveChildField(3, timeNow);
		return timeNow;
	}

	/**
	 * handle result when select a file from the mobile media provider or take a
	 * photo from the camera
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 272 is the info editor. 279 is the camera and 259 is the gallery, and both lead to
		// cropping. 258 is the finished crop.
		if (requestCode == 272) {
			if (resultCode == Activity.RESULT_OK) {
				handleInfoResult(data);
			}
		} else if (requestCode == 279) {
			if (resultCode == Activity.RESULT_OK) {
				cropPicture();
			}
		} else if (requestCode == 258) {
			if (resultCode == Activity.RESULT_OK) {
				pictureUri = Uri.fromFile(new File(picturePath));
				pictureView.setImagePath(pictureUri.toString());
				if (currentPicture != null) {
					currentPicture.setImagePath(pictureUri.toString());
				}
				ChildInfo childInfo = getChildAt(currentIndex);
				String preUrl = null;
				if (childInfo != null) {
					preUrl = childInfo.getChild_logo();
				}
				// Evicts the old logo from the image cache so the new one is not hidden by it.
				if (preUrl != null) {
					CommonUtils.removeCachedImage(preUrl);
				}
				saveChildField(17, picturePath);
				Intent pictureIntent = new Intent();
				pictureIntent.putExtra("picture_uri",
						pictureUri.toString());
				// Passes the new picture URI back to whoever started this screen.
				setResult(RESULT_OK, pictureIntent);
			}
		} else if (requestCode == 259) {
			if (resultCode == Activity.RESULT_OK) {
				onPhotoPicked(data);
			}
		}
	}

	private void handleInfoResult(Intent data) {
		int index = data.getIntExtra("user_info_index", -1);
		String infoValue = data
				.getStringExtra("user_info_default_value");
		// Missing index or empty text saves nothing. The row itself updates only when
		// onNetworkResponse rereads the child.
		if (index != -1 && infoValue != null && (!infoValue.isEmpty())) {
			PersonInfoItemView infoItemView = infoItems.get(index);
			int infoType = infoItemView.getInfoType();
			saveChildField(infoType, infoValue);
		}
	}

	/**
	 * Sends one update in which only the edited field is set; the other strings stay null and sex
	 * stays -1. Height and weight always go together: editing one resends the current value of the
	 * other, and a sex change resends both. An unchanged sex or an unknown type sends nothing.
	 */
	private void saveChildField(int infoType, Object infoValue) {
		// save the modified value to the cloud
		ChildInfo childInfo = getCurrentChild();
		int childId = childInfo.getChild_id();
		String childPicPath = null;
		String name = null;
		String nickname = null;
		String birthday = null;
		String height = null;
		String weight = null;
		int sex = -1;
		switch (infoType) {
		case 1: // real name
			name = (String) infoValue;
			break;
		case 18: // sex
			sex = (Integer) infoValue;
			if (childInfo.getChild_sex() != sex) {
				height = childInfo.getChild_height();
				weight = childInfo.getChild_weight();
			} else {
				return;
			}
			break;
		case 3: // birthday
			birthday = (String) infoValue;
			break;
		case 9: // height
			height = (String) infoValue;
			weight = childInfo.getChild_weight();
			break;
		case 16: // weight
			height = childInfo.getChild_height();
			weight = (String) infoValue;
			break;
		case 2: // nickname
			nickname = (String) infoValue;
			break;
		case 17: // picture path
			childPicPath = (String) infoValue;
			break;
		default:
			return;
		}
		File childFile = null;
		if (childPicPath != null) {
			childFile = new File(childPicPath);
		}
		// This activity is registered for the reply before the request is made, so the reply
		// reaches onNetworkResponse.
		CommunicationFacade
				.putCallback(1043, this);
		CommunicationFacade.setChildInfo(EdugateApplication.getVerify(this), childId, childFile,
				name, sex, birthday, nickname, height, weight);
	}

	// listen the network response
	@Override
	public void onNetworkResponse(int correctness) {
		super.onNetworkResponse(correctness);
		// 0 means the update succeeded. The children are reloaded from the database and the
		// current logo is evicted from the cache so the new picture is fetched.
		if (correctness == 0) {
			childList = getDatabase().loadAllChildren();
			ChildInfo childInfo = getCurrentChild();
			if (childInfo != null) {
				CommonUtils.removeCachedImage(childInfo.getChild_logo());
				if (pictureView != null) {
					pictureView.setImagePath(childInfo.getChild_logo());
				}
				if (currentPicture != null) {
					currentPicture.setImagePath(childInfo.getChild_logo());
				}
			}
			childInfo = getChildAt(currentIndex);
			childInfo.setChild_name(getInfoValue(1));
			if (currentName != null) {
				currentName.setText(childInfo.getChild_name());
			}
			refreshInfoValues();
		}
	}

	// end

	// show dialog
	private void showPhotoDialog() {
		String warning = getResources().getString(
				R.string.edit_photo_dialog_warning);
		String[] contents = getResources().getStringArray(
				R.array.edit_photo_dialog);
		ArrayList<String> items = new ArrayList<String>();
		for (String item : contents) {
			items.add(item);
		}
		EdugateDialog photoDialog = new EdugateDialog(this, 0);
		photoDialog.setTitle(warning);
		photoDialog.setListItems(items);
		photoDialog
				.setItemSelectListener(new EdugateDialog.OnItemSelectListener() {
					@Override
					public void onItemSelected(int selectedIndex) {
						// Entry 0 takes a photo and entry 1 picks one; other entries do nothing.
						switch (selectedIndex) {
						case 0:
							takePhoto();
							break;
						case 1:
							pickPhoto();
							break;
						}
					}
				});
		photoDialog.showIn(this);
	}

	private void showGenderDialog(View v, String gender) {
		String[] contents = getResources().getStringArray(R.array.edit_gender);
		int index = 0;
		int selectedIndex = 0;
		ArrayList<String> items = new ArrayList<String>();
		for (String item : contents) {
			items.add(item);
			// Preselects the entry whose text matches the row's current text, or entry 0 when none
			// does.
			selectedIndex = item.equals(gender) ? index : selectedIndex;
			index++;
		}
		final int position = (Integer) v.getTag();
		Log.w(TAG, "position = " + position);
		EdugateDialog genderDialog = new EdugateDialog(this, 2);
		genderDialog.setFirstWheelItems(items);
		genderDialog.setFirstSelectedIndex(selectedIndex);
		genderDialog
				.setWheelConfirmListener(new EdugateDialog.OnWheelConfirmListener() {
					@Override
					public void onWheelConfirmed(int firstIndex, int secondIndex) {
						Log.w(TAG, "firVal = " + firstIndex);
						PersonInfoItemView infoItemView = infoItems
								.get(position);
						// The wheel index is used directly as the sex code. Index 1 shows the
						// woman string and saves sex 1, matching genderText and getInfoValue.
						infoItemView.setInfoValue(genderText(firstIndex));
						saveChildField(18, firstIndex);
					}
				});
		genderDialog.showIn(this);
	}

	/**
	 * 1 gives the woman string; any other value gives the man string.
	 */
	private String genderText(int gender) {
		String genderStr = null;
		switch (gender) {
		case 1:
			genderStr = getString(R.string.gender_woman);
			break;
		default:
			genderStr = getString(R.string.gender_man);
			break;
		}
		return genderStr;
	}

	// image select
	private void takePhoto() {
		String dateTime = String.valueOf(Calendar.getInstance()
				.getTimeInMillis());
		// The file is named by the current time in milliseconds, so each capture gets a new path.
		// The camera writes the photo to the EXTRA_OUTPUT URI.
		picturePath = Environment.getExternalStorageDirectory()
				.toString()
				+ File.separator + "edugateF" + File.separator + dateTime
				+ ".jpg";
		pictureUri = Uri.fromFile(new File(picturePath));
		Intent photoIntent = new Intent("android.media.action.IMAGE_CAPTURE");
		photoIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
				pictureUri);
		startActivityForResult(photoIntent, 279);
	}

	private void pickPhoto() {
		Intent photoIntent = new Intent(Intent.ACTION_GET_CONTENT);
		photoIntent.setType("image/*");
		startActivityForResult(photoIntent, 259);
	}

	private void onPhotoPicked(Intent data) {
		String dateTime = String.valueOf(Calendar.getInstance()
				.getTimeInMillis());
		picturePath = Environment.getExternalStorageDirectory()
				.toString()
				+ File.separator + "edugateF" + File.separator + dateTime
				+ ".jpg";
		// The picked content URI is the crop source, and picturePath is where the cropped image is
		// written.
		pictureUri = data.getData();
		cropPicture();
	}

	private void cropPicture() {
		Intent cropParams = new Intent();
		cropParams.putExtra("picture_uri",
				pictureUri.toString());
		cropParams.putExtra("picture_path", picturePath);
		// The finished crop returns with request code 258.
		CommonUtils.startImageCrop(this, cropParams, 258);
	}

	// end

	// click listener
	@Override
	public void onReportClick(View v) {
		// The tag is the row's index in personItems.
		int position = (Integer) v.getTag();
		AssociationItemView item = personItems.get(position);
		String name = item.getName();
		int type = item.getItemType();
		reportToService(name, type);
	}

	private void reportToService(String name, int type) {
		String ward = getCurrentChild().getChild_name();
		// go to customer service view
		Intent intent = new Intent(this, CustomerServiceActivity.class);
		// In CustomerServiceActivity, action type 32 shows ReportFragment.
		intent.putExtra("action_type", 32);
		intent.putExtra("report_type", 3);
		intent.putExtra("report_title",
				getString(R.string.setting_customer_service_association_info));
		// A parent row fills in the child and parent names. A school row fills in the child name
		// and the myself string.
		if (type == 32) {
			intent.putExtra("default_content", ward + "-"
					+ name);
		} else if (type == 16) {
			intent.putExtra("default_content", ward + "-"
					+ getString(R.string.myself));
		}
		startActivity(intent);
	}

}
