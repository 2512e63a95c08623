/*
 * Shows and edits the signed-in user's account: the ID, the photo, six fixed profile rows and one
 * relation row per child, all built into one vertical container. onCreate must call onLoadData,
 * onRefreshView and onInitData in that order, because the views are built from the user and child
 * data that onRefreshView loads. Each row's tag is its position in mInfoItems, and one shared
 * click listener uses that tag to open the editor for the row's type: another activity, a date
 * picker, a button dialog or a wheel of children and relations. Every change goes through
 * saveUserInfo to CommunicationFacade, and a success response reloads the user from the database
 * and refreshes the rows.
 */
package com.mirotec.client.ui.settings;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.database.FamilyDatabase;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.api.CommunicationFacade;
import com.mirotec.client.framework.object.family.ChildInfo;
import com.mirotec.client.framework.object.family.ParentInfo;
import com.mirotec.client.framework.object.family.RelationInfo;
import com.mirotec.client.framework.object.teacher.UserInfo;
import com.mirotec.client.ui.NetworkCallbackActivity;
import com.mirotec.client.ui.util.CommonUtils;
import com.mirotec.client.ui.widget.ButtonDialog;
import com.mirotec.client.ui.widget.EdugateDialog;
import com.mirotec.client.ui.widget.NetworkImageView;
import com.mirotec.client.ui.widget.PersonInfoItemView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class UserAccountActvitity extends NetworkCallbackActivity implements
		DatePickerDialog.OnDateSetListener, View.OnClickListener {
	private static final String TAG = UserAccountActvitity.class
			.getSimpleName();

	/**
	 * Relation rows use type 7 and always come after these rows, so they start at index
	 * INFO_TYPES.length (6) in mInfoItems.
	 */
	private static final int[] INFO_TYPES = { 1, 2, 3, 4, 5, 6 };// 个人信息需要显示的项目

	private UserInfo mUserInfo = null;// 用户信息

	private ArrayList<PersonInfoItemView> mInfoItems = null;

	/**
	 * The next tag to give a row. It equals the row's index in mInfoItems because addInfoItem sets
	 * the tag and appends the row in the same step.
	 */
	private int nextViewIndex = 0;

	private TextView mUserIdView = null;// 展示ID view
	private NetworkImageView pictureView = null;
	private TextView mPictureEditView = null;// 编辑显示
	private LinearLayout mInfoContainer = null;

	/**
	 * Keyed by child id and filled by loadChildren. mRelations holds one relation per child and is
	 * the list that saveUserInfo sends.
	 */
	private HashMap<Integer,ChildInfo> childInfoMap = null;
	private ArrayList<Integer> mchildIds = null;
	private HashMap<Integer,ParentInfo> parentInfoMap = null;
	private ArrayList<RelationInfo> mRelations = null;

	private View.OnClickListener valueChangedListener = null;// 各项信息监听

	private DatePickerDialog datePickerDialog = null;
	private SimpleDateFormat dateFormat = null;
	private Calendar calendar = null;
	private Uri pictureUri = null;// 拍照或从相册返回的图片路径
	private String picturePath = null;// 裁切后的图片路径

	/**
	 * Cached on the first relation dialog: mChildren comes from loadAllChildren, the names are in
	 * the same order, and each child index maps to the relation labels.
	 */
	private ArrayList<ChildInfo> mChildren = null;
	private ArrayList<String> mChildrenNames = null;
	private HashMap<Integer, ArrayList<String>> mRelationNames = null;

	/**
	 * Tag of the relation row being edited. It is set when that row's dialog opens and read when a
	 * choice is confirmed.
	 */
	private int mEditTag = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: onInitData reads mUserInfo and the child maps that onRefreshView loads.
		onLoadData();
		onRefreshView();
		onInitData();
	}

	@Override
	public void onLoadData() {
		super.onLoadData();
		setMode(4);
		setTitleRes(R.string.setting_system_sub_personal_account);

	}

	@Override
	public void onRefreshView() {
		super.onRefreshView();
		mUserInfo = getDatabase().loadUserInfo();
		loadChildren();
	}

	private void loadChildren() {
		if (childInfoMap == null) {
			childInfoMap = new HashMap<Integer, ChildInfo>();
		}
		if (parentInfoMap == null) {
			parentInfoMap = new HashMap<Integer, ParentInfo>();
		}
		// loadChildIds fills childInfoMap and returns the ids in row order. fillChildParentTypes
		// fills parentInfoMap, whose parent type addRelationRows reads for each id. The cast
		// throws ClassCastException if the database is not a FamilyDatabase.
		mchildIds = getDatabase().loadChildIds(childInfoMap);
		((FamilyDatabase)getDatabase()).fillChildParentTypes(parentInfoMap);
	}

	@Override
	public void onInitData() {
		super.onInitData();
		setContentView(R.layout.activity_user_account);
		mUserIdView = (TextView) findViewById(R.id.user_id);
		pictureView = (NetworkImageView) findViewById(R.id.user_picture);
		mPictureEditView = (TextView) findViewById(R.id.user_picture_edit);
		mInfoContainer = (LinearLayout) findViewById(R.id.user_info_container);

		pictureView.setOnClickListener(this);
		mPictureEditView.setOnClickListener(this);

		mUserIdView.setText(getString(R.string.edugate_account)
				+ mUserInfo.getUserId());
		pictureView.setImagePath(mUserInfo.getUserPhoto());

		// The fixed rows must be added first so relation rows get tags from 6 upward, which
		// refreshRelationStatus relies on.
		addInfoRows();
		addRelationRows();
	}

	private void addInfoRows() {
		if (mInfoContainer != null) {
			if (mInfoItems == null) {
				mInfoItems = new ArrayList<PersonInfoItemView>();
			}
			// Each row is followed by a divider view. Dividers are not in mInfoItems, so container
			// child indexes differ from row tags.
			for (int type : INFO_TYPES) {
				mInfoContainer.addView(addInfoItem(type, getInfoValue(type)));
				mInfoContainer.addView(createDivider());
			}
		}
	}

	/**
	 * 刷新信息值
	 */
	private void refreshInfoValues() {
		// Gives existing rows the same values as getInfoValue after a successful save. Type 7 rows
		// are left as they are.
		if (mUserInfo != null && mInfoItems != null) {
			for (PersonInfoItemView item : mInfoItems) {
				switch (item.getInfoType()) {
				case 1:
					item.setInfoValue(mUserInfo.getUserName());
					break;
				case 2:
					String nicknameValue = mUserInfo.getUserNick();
					if (nicknameValue == null || nicknameValue.isEmpty()) {
						nicknameValue = getString(R.string.person_info_nickname_default);
					}
					item.setInfoValue(nicknameValue);
					break;
				case 3:
					item.setInfoValue(mUserInfo.getUserBirthday());
					break;
				case 4:
					item.setInfoValue(mUserInfo.getUserMail());
					break;
				case 5:
					item.setInfoValue(mUserInfo.getUserMobile());
					break;
				case 6:
					item.setInfoValue(getString(R.string.default_password));
					break;
				}
			}
		}
	}
	
	private void addRelationRows(){
		// Each relation row reads as the child name, then the "of" string, then the relation name.
		String of = getString(R.string.of);
		if (mRelations == null) {
			mRelations = new ArrayList<RelationInfo>();
		}else {
			// Cleared so that mRelations is rebuilt from the loaded values, with one entry per
			// child id.
			mRelations.clear();
		}
		for (int childId : mchildIds) {
			// Both maps must hold every id in mchildIds, or a NullPointerException is thrown here.
			String relationName = parentInfoMap.get(childId).getParent_type();
			String userInfoValue = childInfoMap.get(childId).getChild_name() + of
					+ relationName;
			mInfoContainer.addView(addInfoItem(7,
					userInfoValue));
			mInfoContainer.addView(createDivider());
			RelationInfo relation = new RelationInfo();
			relation.setChild_id(childId);
			relation.setRelation(relationName);
			mRelations.add(relation);
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Returns null for an unknown type or when no user is loaded. An empty nickname falls back to
	 * the default nickname string, and the password row shows a fixed placeholder string.
	 */
	private String getInfoValue(int infoType) {
		String value = null;
		if (mUserInfo != null) {
			switch (infoType) {
			case 1:
				value = mUserInfo.getUserName();
				break;
			case 2:
				value = mUserInfo.getUserNick();
				if (value == null || value.isEmpty()) {
					value = getString(R.string.person_info_nickname_default);
				}
				break;
			case 3:
				value = mUserInfo.getUserBirthday();
				break;
			case 4:
				value = mUserInfo.getUserMail();
				break;
			case 5:
				value = mUserInfo.getUserMobile();
				break;
			case 6:
				value = getString(R.string.default_password);
				break;
			}
		}
		return value;
	}

	/**
	 * Length limit passed to UserInfoEditActivity: 8 for name and nickname, 11 for mobile, and -1
	 * (no limit) for any other type.
	 */
	private int getInfoMaxLength(int infoType) {
		int maxLength = -1;
		switch (infoType) {
		case 1:
		case 2:
			maxLength = 8;
			break;
		case 5:
			maxLength = 11;
			break;
		}
		return maxLength;
	}

	/**
	 * Every row is editable and shares one listener. The tag set here is read back by the
	 * listener, onDateSet and handleInfoEditResult to find the row in mInfoItems, so mInfoItems
	 * must already exist.
	 */
	private PersonInfoItemView addInfoItem(int infoType, String value) {
		PersonInfoItemView item = new PersonInfoItemView(this, infoType);
		item.setInfoValue(value);
		item.setIsEditable(true);
		item.setValueChangedListener(getItemClickListener());
		item.setTag(nextViewIndex);
		nextViewIndex++;

		mInfoItems.add(item);
		return item;
	}

	private View createDivider() {
		View divider = new View(this);
		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 2);
		divider.setLayoutParams(layout);
		divider.setBackgroundColor(getResources().getColor(R.color.window_background_color));
		return divider;
	}

	private View.OnClickListener getItemClickListener() {
		// Created once and shared by every row; it chooses the action from the row's info type.
		if (valueChangedListener == null) {
			valueChangedListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int tag = (Integer) v.getTag();
					PersonInfoItemView item = mInfoItems.get(tag);
					switch (item.getInfoType()) {
					// Name, nickname and mail use the text editor. Mobile (5) opens the phone
					// dialog and password (6) opens PasswordChangedActivity.
					case 1:
					case 2:
					case 4:
						openInfoEditor(v, item);
						break;
					case 3:
						showDatePicker(v, item);
						break;
					case 5:
						showPhoneDialog();
						break;
					case 6:
						openPasswordChange();
						break;
					case 7:
						showRelationDialog(v, item);
						break;
					}
				}

			};
		}
		return valueChangedListener;
	}

	private void showRelationDialog(View v, PersonInfoItemView item){
		// The tag is kept so that onRelationSelected can update this row after the wheel is
		// confirmed.
		mEditTag = (Integer)v.getTag();
		if (mChildren == null) {
			mChildren = getDatabase().loadAllChildren();
		}
		if (mChildrenNames == null) {
			mChildrenNames = new ArrayList<String>();
			for(ChildInfo child : mChildren){
				mChildrenNames.add(child.getChild_name());
			}
		}
		if (mRelationNames == null) {
			mRelationNames = new HashMap<Integer, ArrayList<String>>();
			String[] relations = getResources().getStringArray(R.array.family_relation_dialog);
			
			// Sex values 0 and 1 choose their own label arrays; any other value keeps the general
			// family_relation_dialog array.
			if (mUserInfo.getUserSex() == 0) {
				relations = getResources().getStringArray(R.array.family_relation_dialog_male);
			}else if (mUserInfo.getUserSex() == 1) {
				relations = getResources().getStringArray(R.array.family_relation_dialog_female);
			}
			ArrayList<String> relationDialog = new ArrayList<String>();
			for(String s : relations){
				relationDialog.add(s);
			}
			// Every child index maps to the same label list, so getRelationName can read key 0 for
			// any child.
			for(int i=0;i<mChildrenNames.size();i++){
				mRelationNames.put(i, relationDialog);
			}
		}
		EdugateDialog dialog = new EdugateDialog(this, 2);
		dialog.setFirstSelectedIndex(0);
		dialog.setFirstWheelItems(mChildrenNames);
		dialog.setSecondSelectedIndex(0);
		dialog.setSecondWheelItems(mRelationNames);
		dialog.setWheelConfirmListener(new EdugateDialog.OnWheelConfirmListener() {
			@Override
			public void onWheelConfirmed(int firstIndex, int secondIndex) {
				onRelationSelected(firstIndex, secondIndex);
			}
		});
		dialog.showIn(this);
	}
	
	private void onRelationSelected(int childIndex, int relationIndex){
		if (mRelations == null) {
			mRelations = new ArrayList<RelationInfo>();
		}
		boolean haveChild = false;
		// childIndex counts in mChildren, the order from loadAllChildren, not in mchildIds.
		int childId = mChildren.get(childIndex).getChild_id();
		String relation = getRelationName(relationIndex);
		// An identical child and relation pair is refused with a toast. Otherwise the first entry
		// for that child is replaced, or a new entry is appended.
		if (!hasRelation(childId, relation)) {
			RelationInfo info = new RelationInfo();
			info.setChild_id(childId);
			info.setRelation(relation);
			for(int i=0;i<mRelations.size();i++){
				RelationInfo r = mRelations.get(i);
				if (r.getChild_id() == childId) {
					haveChild = true;
					mRelations.set(i, info);
					break;
				}
			}
			if (!haveChild) {
				mRelations.add(info);
			}
			
			// Updates the row that opened the dialog, even if a different child was picked on the
			// wheel.
			PersonInfoItemView item = mInfoItems.get(mEditTag);
			String of = getString(R.string.of);
			item.setInfoValue(getChildName(childIndex)+of+relation);
			refreshRelationStatus(false);
			
		}else {
			showToastRes(R.string.relation_exist);
		}

	}
	
	private void refreshRelationStatus(boolean isDelete){
		int indentLength = INFO_TYPES.length;
		int size = mChildren.size();
		int relationCount = mRelations.size();
		// viewCount is the number of relation rows after the six fixed rows.
		int viewCount = mInfoItems.size() - INFO_TYPES.length;
		Log.w(TAG, "childCount count = " + size);
		Log.w(TAG, "relation count = " + relationCount);
		Log.w(TAG, "viewCount count = " + viewCount);
		// Re-tags the rows from index 6 to their list positions, so tags keep matching mInfoItems
		// after a removal.
		if (isDelete) {
			for(int i=indentLength;i<mInfoItems.size();i++){
				PersonInfoItemView item = mInfoItems.get(i);
				Log.w(TAG, "new tag = "+(i));
				item.setTag(i);
			}
		}
		// Example: 3 children, 2 relations and 2 relation rows give status 3 to index 6 and status
		// 2 to the last row, index 7. When relations equal children, every relation row gets
		// status 3.
		if (relationCount < size) {
			if (viewCount == relationCount) {
				int i;
				for(i=indentLength;i<indentLength+relationCount-1;i++){
					PersonInfoItemView item = mInfoItems.get(i);
					item.setRelationStatus(3);
				}
				PersonInfoItemView item = mInfoItems.get(i);
				item.setRelationStatus(2);
			}else {
				for(int i=indentLength;i<indentLength+relationCount && i<mInfoItems.size();i++){
					PersonInfoItemView item = mInfoItems.get(i);
					item.setRelationStatus(3);
				}
			}
		}else if (relationCount == size) {
			for(int i=indentLength;i<indentLength+relationCount && i<mInfoItems.size();i++){
				PersonInfoItemView item = mInfoItems.get(i);
				item.setRelationStatus(3);
			}
		}
		// Always ends by sending the relations, with the user fields unchanged.
		saveUserInfo(7, null);
	}
	
	private boolean hasRelation(int childId, String relation){
		for(RelationInfo r : mRelations){
			if (r.getChild_id() == childId && r.getRelation().equals(relation)) {
				return true;
			}
		}
		return false;
	}
	
	private String getChildName(int index){
		return mChildren == null ? "" : mChildren.get(index).getChild_name();
	}
	
	private String getRelationName(int index){
		// Key 0 is enough because every key holds the same label list. An empty string is returned
		// before the first relation dialog.
		return mRelationNames == null ? "" : mRelationNames.get(0).get(index);
	}

	/**
	 * The tag travels as user_info_index and comes back in the result, because the editor returns
	 * its own intent. Type 6 starts empty.
	 */
	private void openInfoEditor(View view, PersonInfoItemView item) {
		int tag = (Integer) view.getTag();
		Intent intent = new Intent(this, UserInfoEditActivity.class);
		intent.putExtra("user_info_index", tag);
		int type = item.getInfoType();
		intent.putExtra("user_info_title", item.getInfoTitle());
		intent.putExtra("user_info_type", type);
		if (type == 6) {
			intent.putExtra("user_info_default_value", "");// 密码设定默认为空
		} else {
			intent.putExtra("user_info_default_value", item.getValue());
		}
		intent.putExtra("user_info_length", getInfoMaxLength(type));
		startActivityForResult(intent, 272);
	}

	private void showPhoneDialog() {
		String title = getString(R.string.edit_phone_dialog_warning);
		String[] items = getResources()
				.getStringArray(R.array.edit_phone_dialog);
		ArrayList<String> btnItems = new ArrayList<String>();
		for (String item : items) {
			btnItems.add(item);
		}
		// The chosen button comes back in onActivityResult under request 101.
		ButtonDialog.startDialog(this, 101,
				title, btnItems);
	}

	private void openPasswordChange() {
		Intent intent = new Intent(this, PasswordChangedActivity.class);
		intent.putExtra("password", mUserInfo.getUserPassword());
		startActivity(intent);
	}
/**
 * 弹出日期框
 * @param view
 * @param item
 */
	private void showDatePicker(View view, PersonInfoItemView item) {
		// A null dateFormat marks the first call; initDatePicker creates the format, the calendar
		// and the dialog together.
		if (dateFormat == null) {
			initDatePicker();
		}
		if (datePickerDialog != null) {
			DatePicker picker = datePickerDialog.getDatePicker();
			// The row tag rides on the DatePicker so that onDateSet can find which row to update.
			picker.setTag(view.getTag());
			String date = item.getValue();
			// A stored birthday presets the picker. An empty or unparsable value leaves the last
			// date shown, which starts at 1980-01-01.
			if (date != null && !date.isEmpty()) {
				try {
					Date myDate = dateFormat.parse(date);
					calendar.setTime(myDate);
					datePickerDialog.updateDate(calendar.get(Calendar.YEAR),
							calendar.get(Calendar.MONTH),
							calendar.get(Calendar.DAY_OF_MONTH));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}

			datePickerDialog.show();
			// The positive button is fetched after show, and a null button is skipped.
			Button positiveButton = datePickerDialog
					.getButton(AlertDialog.BUTTON_POSITIVE);
			if (positiveButton != null) {
				positiveButton.setText(R.string.save);
			}
		}
	}
/**
 * 初始化日期
 */
	private void initDatePicker() {
		dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		calendar = Calendar.getInstance();
		Date defaultDate = null;
		try {
			defaultDate = dateFormat.parse("1980-01-01");
			calendar.setTime(defaultDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// The dialog is made only if the default date parsed; otherwise showDatePicker does
		// nothing. Dates after today cannot be picked.
		if (defaultDate != null) {
			datePickerDialog = new DatePickerDialog(this,
					R.style.DatePickerDialogStyle, this,
					calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				datePickerDialog.getDatePicker().setCalendarViewShown(false);
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				datePickerDialog.getDatePicker().setMaxDate(
						new Date().getTime());
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes: 272 text editor, 279 camera, 258 cropper, 259 gallery, 101 phone dialog.
		if (requestCode == 272) {
			if (resultCode == RESULT_OK) {
				handleInfoEditResult(data);
			}
		} else if (requestCode == 279) {
			if (resultCode == RESULT_OK) {
				openPhotoCropper();
			}

		} else if (requestCode == 258) {
			if (resultCode == RESULT_OK) {
				// The cropper wrote its output to picturePath, which is sent as type 17, the photo
				// field of saveUserInfo.
				pictureUri = Uri.fromFile(new File(picturePath));
				saveUserInfo(17, picturePath);// 保存图片
			}

		} else if (requestCode == 259) {
			if (resultCode == RESULT_OK) {
				handlePickedPhoto(data);
			}
		} else if (requestCode == 101) {
			if (resultCode == 0) {
				openCustomerService(0);
			}

		}
	}

	private void openCustomerService(int callMode) {
		Intent intent = new Intent(this, CustomerServiceActivity.class);
		intent.putExtra("report_type", callMode);
		startActivity(intent);
	}

	private void handleInfoEditResult(Intent data) {
		// Ignored unless the row index came back and the value is not empty. The row's type picks
		// which field to save.
		int valueTag = data.getIntExtra("user_info_index", -1);
		String value = data.getStringExtra("user_info_default_value");
		if (valueTag != -1 && value != null && !value.isEmpty()) {
			PersonInfoItemView item = mInfoItems.get(valueTag);
			saveUserInfo(item.getInfoType(), value);
		}
	}

	/**
	 * Starts from the stored user values and replaces only the field for the type: 1 name, 2
	 * nickname, 3 birthday, 4 mail, 17 photo path. Any other type, such as 7, sends the current
	 * values unchanged along with the relations.
	 */
	private void saveUserInfo(int type, Object value) {
		String username = mUserInfo.getUserName();
		String nickname = mUserInfo.getUserNick();
		int sex = mUserInfo.getUserSex();
		String birthday = mUserInfo.getUserBirthday();
		String mail = mUserInfo.getUserMail();
		String photoPath = null;
		switch (type) {
		case 1:
			username = (String) value;
			break;
		case 2:
			nickname = (String) value;
			break;
		case 3:
			birthday = (String) value;
			break;
		case 4:
			mail = (String) value;
			break;
		case 17:
			photoPath = (String) value;
			break;
		}
		File photo = null;
		if (photoPath != null) {
			photo = new File(photoPath);
		}
		
		// The relations are copied so that the name-to-index conversion below leaves mRelations
		// unchanged.
		ArrayList<RelationInfo> relations = new ArrayList<RelationInfo>();
		for(RelationInfo info : mRelations){
			RelationInfo relation = new RelationInfo();
			relation.setChild_id(info.getChild_id());
			relation.setRelation(info.getRelation());
			relations.add(relation);
		}
		String[] relationStr = getResources()
				.getStringArray(R.array.family_relation_dialog);
		// Each relation name is replaced by its index in family_relation_dialog as a string, so
		// the third label becomes "2". A name not found in that array is sent unchanged.
		for(RelationInfo info : relations){
			int index = 0;
			for(String s : relationStr){
				if (s.equals(info.getRelation())) {
					info.setRelation(index+"");
					break;
				}
				index++;
			}
		}
		// Registers this activity for the response, which arrives in onSetUserInfoResponse.
		CommunicationFacade.putCallback(1023, this);
		CommunicationFacade.setUserInfo(EdugateApplication.getVerify(this), photo, username, sex,
				nickname, birthday, mail, relations);
	}

	@Override
	public void onSetUserInfoResponse(int statusType) {
		super.onSetUserInfoResponse(statusType);
		Log.w(TAG, "statusType = " + statusType);
		// Status 0 is success: the user is reloaded, the rows are refreshed, and the cached photo
		// is dropped so the new one is fetched.
		if (statusType == 0) {
			mUserInfo = getDatabase().loadUserInfo();
			refreshInfoValues();
			if (mUserInfo != null) {
				// 用户头像更新
				CommonUtils.removeCachedImage(mUserInfo.getUserPhoto());
				pictureView.setImagePath(mUserInfo.getUserPhoto());
			}
			EdugateApplication.setTeacherMode(true);
		}
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		int tag = (Integer) (view.getTag());
		PersonInfoItemView item = mInfoItems.get(tag);
		// formatDate also saves the new birthday before the row shows it.
		item.setInfoValue(formatDate(year, monthOfYear, dayOfMonth));
	}

	private String formatDate(int year, int month, int day) {
		// monthOfYear starts at 0, so one is added, and month and day are padded to two digits:
		// (1990, 4, 7) gives 1990-05-07.
		String sMonth = (month + 1) >= 10 ? String.valueOf((month + 1))
				: ("0" + (month + 1));
		String sDay = day >= 10 ? String.valueOf(day) : ("0" + day);
		String date = (year + "-" + sMonth + "-" + sDay);
		saveUserInfo(3, date);
		return date;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_picture_edit:
			showPhotoDialog();
			break;
		case R.id.user_picture:
			openPictureBrowse(mUserInfo.getUserPhoto());
			break;
		}
	}

	private void showPhotoDialog() {
		Resources res = getResources();
		final String title = res.getString(R.string.edit_photo_dialog_warning);
		String[] items = res.getStringArray(R.array.edit_photo_dialog);
		ArrayList<String> dialogItems = new ArrayList<String>();
		for (String item : items) {
			dialogItems.add(item);
		}
		EdugateDialog listDialog = new EdugateDialog(this, 0);
		listDialog.setTitle(title);
		listDialog.setListItems(dialogItems);
		listDialog.setItemSelectListener(new EdugateDialog.OnItemSelectListener() {
			@Override
			public void onItemSelected(int index) {
				switch (index) {
				case 0:
					launchCamera();
					break;
				case 1:
					pickPhotoFromGallery();
					break;
				}
			}
		});
		listDialog.showIn(this);

	}

	/**
	 * 拍照
	 */
	private void launchCamera() {
		// The file name is the current time in milliseconds plus .jpg, in an edugateF folder on
		// external storage. The camera writes the photo there, and the cropper then reads from
		// that location.
		String dateTime = String.valueOf(Calendar.getInstance()
				.getTimeInMillis());
		String pictureName = dateTime + ".jpg";
		String dir = Environment.getExternalStorageDirectory().toString()
				+ File.separator + "edugateF"
				+ File.separator;
		picturePath = dir + pictureName;
		pictureUri = Uri.fromFile(new File(picturePath));
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, pictureUri);
		startActivityForResult(intent, 279);
	}

	/**
	 * 从图库获取
	 */
	private void pickPhotoFromGallery() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, 259);
	}

	/**
	 * Only the crop output path is new here; the picked image's URI becomes the crop source.
	 */
	private void handlePickedPhoto(Intent data) {
		String dateTime = String.valueOf(Calendar.getInstance()
				.getTimeInMillis());
		String pictureName = dateTime + ".jpg";
		String dir = Environment.getExternalStorageDirectory().toString()
				+ File.separator + "edugateF"
				+ File.separator;
		picturePath = dir + pictureName;

		pictureUri = data.getData();
		openPhotoCropper();
	}

	private void openPhotoCropper() {
		// Needs both a source URI and an output path. The cropper's result returns as request 258.
		if (pictureUri != null && picturePath != null && !picturePath.isEmpty()) {
			Intent data = new Intent();
			data.putExtra("picture_uri", pictureUri.toString());
			data.putExtra("picture_path", picturePath);
			CommonUtils.startImageCrop(this, data, 258);
		}
	}
	
	
	
}
