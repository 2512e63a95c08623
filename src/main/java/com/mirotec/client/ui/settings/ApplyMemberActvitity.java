/*
 * Builds a form for adding a family member: six fixed parent rows, then one or more relation rows
 * that each link the new member to a child. Each PersonInfoItemView carries its position in
 * infoItems as its tag. One shared click listener uses that tag to route a tap, by info type, to
 * an edit activity, the date picker or a child/relation wheel dialog. Results are written both to
 * the row and to parentDraft. A photo comes from the camera or gallery and is then cropped. Submit
 * validates the form, converts relation texts to indexes and calls CommunicationFacade.addMember,
 * and the activity finishes when the response code is 0.
 */
package com.mirotec.client.ui.settings;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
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

import com.mirotec.client.family.R;
import com.mirotec.client.framework.api.CommunicationFacade;
import com.mirotec.client.framework.object.family.ChildInfo;
import com.mirotec.client.framework.object.family.ParentInfo;
import com.mirotec.client.framework.object.family.RelationInfo;
import com.mirotec.client.ui.NetworkCallbackActivity;
import com.mirotec.client.ui.util.CommonUtils;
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

public class ApplyMemberActvitity extends NetworkCallbackActivity
	implements DatePickerDialog.OnDateSetListener, View.OnClickListener, PersonInfoItemView.RelationActionListener {

	private final static String TAG = ApplyMemberActvitity.class.getSimpleName();
	
	// name, gender, birthday, email, phone, passport
	private final static int[] PARENT_INFO_TYPES = new int[] {
        1,
        2,
        3,
        4,
        5,
        8
	};

	/**
	 * Filled as rows are edited, then read by validateInput and submitApplication.
	 */
	private ParentDraft                    parentDraft   = null;
	/**
	 * infoItems and dividers are parallel lists: every row is added together with one divider, so
	 * a row and its divider share an index. itemCount is the tag given to the next row.
	 */
	private ArrayList<PersonInfoItemView>  infoItems     = null;
	private ArrayList<View>                dividers      = null;
	private int                 itemCount      = 0;
	private TextView                        titleView     = null;
	private NetworkImageView                pictureView   = null;
	private TextView                        pictureEditView = null;
	private LinearLayout                    infoContainer   = null;
	/**
	 * children, childNames and relationOptions are loaded lazily the first time the relation
	 * picker opens.
	 */
	private ArrayList<ChildInfo>            children        = null;
	private ArrayList<String>               childNames      = null;
	private HashMap<Integer, ArrayList<String>> relationOptions = null;
	/**
	 * Tag of the relation row that opened the picker. onRelationSelected writes the chosen text to
	 * that row.
	 */
	private int                 selectedIndex   = -1;
	/**
	 * Relation display texts until submit, when convertRelationsToIndex replaces them with option
	 * indexes. removeInfoItem assumes entry i belongs to row PARENT_INFO_TYPES.length + i.
	 */
	private ArrayList<RelationInfo>         relations       = null;
	private View.OnClickListener            valueClickListener = null;
	private DatePickerDialog 				datePickerDialog = null;
	private SimpleDateFormat 				dateFormat       = null;
	private Calendar                        calendar         = null;
	private Uri                        pictureUri        = null;
	/**
	 * Target file for the camera and the crop output. When it is set, submitApplication uploads
	 * this file as the photo.
	 */
	private String                     capturePath       = null;
	private Button                           submitButton      = null;
	
	
	
	/**
	 * Adds the gender as the chosen display string. submitApplication sends 1 when it equals the
	 * woman string and 0 otherwise, including null.
	 */
	private class ParentDraft extends ParentInfo {
		
		private String sex;
		
		
		public String getSex() {
			return sex;
		}

		public void setSex(String sex) {
			this.sex = sex;
		}
	}
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onRefreshView creates the draft before onInitData builds the rows, because the rows read
		// their initial values from the draft.
		onLoadData();
		onRefreshView();
		onInitData();
	}

	@Override
	public void onLoadData() {
		super.onLoadData();
		setMode(4);
		setTitleRes(R.string.add_member);
	}
	
	@Override
	public void onRefreshView() {
		super.onRefreshView();
		parentDraft = new ParentDraft();
	}

	@Override
	public void onInitData() {
		super.onInitData();
		setContentView(R.layout.activity_apply_member);
		
		pictureView = (NetworkImageView)findViewById(R.id.user_picture);
		pictureEditView = (TextView)findViewById(R.id.user_picture_edit);
		infoContainer   = (LinearLayout)findViewById(R.id.user_info_container);
		submitButton = (Button)findViewById(R.id.customer_service_action);
		
		pictureEditView.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		initInfoItems();
	}


	private void initInfoItems() {
		if (infoContainer != null) {
			if (infoItems == null) {
				infoItems = new ArrayList<PersonInfoItemView>();
				dividers  = new ArrayList<View>();
			}
			// Produces tags 0 to 5 for the parent rows and tag 6 for the first relation row, each
			// row followed by a divider.
			for(int type : PARENT_INFO_TYPES) {
				infoContainer.addView(addInfoItem(type, getInfoValueByType(type)));
				infoContainer.addView(createDivider());
			}
			// relation item
			infoContainer.addView(addInfoItem(7, getInfoValueByType(7)));
			infoContainer.addView(createDivider());
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	
	
	private String getInfoValueByType(int type) {
		String value = null;

		if (parentDraft != null) {
			switch(type) {
			case 1:
				value = parentDraft.getParent_name();
				break;
			case 4:
				value =parentDraft.getParent_email();
				break;
			case 3:
				value = parentDraft.getParent_birthday();
				break;
			case 2:
				value = parentDraft.getSex();
				break;
			// The passport row shows a fixed resource string instead of the stored id. Type 7 and
			// unknown types return null, so those rows start empty.
			case 8:
				value = getString(R.string.not_apply_before);
				break;
			case 5:
				value = parentDraft.getParent_telephone();
				break;
			}
		}
		return value;
	}
	
	private void setParentValue(int type, Object value) {
		if (parentDraft != null) {
			switch(type) {
				case 1:
					parentDraft.setParent_name((String)value);
					break;
				case 4:
					parentDraft.setParent_email((String)value);;
					break;
				case 3:
					parentDraft.setParent_birthday((String)value);
					break;
				case 2:
					parentDraft.setSex((String)value);
					break;
				case 8:
					// Non-numeric text is stored as -1, and submitApplication then sends an empty
					// passport string because only ids above 0 are sent. For example, "12345"
					// becomes 12345, while "A123" becomes -1.
					String passportStr = (String)value;
					try {
						parentDraft.setParent_id(Integer.valueOf(passportStr));
					}
					catch (NumberFormatException e) {
						parentDraft.setParent_id(-1);
						e.printStackTrace();
					}
					break;
				case 5:
					parentDraft.setParent_telephone((String)value);
					break;
			}
		}
	}
	
	private int getInfoLength(int type) {
		// -1 means no limit. The value reaches the edit activity as user_info_length.
		int length = -1;
		
		switch (type) {
		case 1:
		case 2:
			length = 8;
			break;
		case 5:
			length = 11;
			break;
		}
		return length;
	}
	
	
	
	private PersonInfoItemView addInfoItem(int type, String value) {
		PersonInfoItemView   infoItem = new PersonInfoItemView(this, type);
		infoItem.setInfoValue(value);
		infoItem.setIsEditable(true);
		infoItem.setValueChangedListener(getValueClickListener());
		if (type == 7) {
			infoItem.setRelationActionListener(this);
		}
		// The tag equals the row's position in infoItems, because itemCount is decremented on
		// removal and the later rows are retagged.
		infoItem.setTag(itemCount);
		itemCount++;
		infoItems.add(infoItem);
		
		return infoItem;
	}
	
	private View createDivider() {
		View divider = new View(this);
		// The height of 2 is in pixels.
		divider.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 2));
		divider.setBackgroundColor(getResources().getColor(R.color.window_background_color));
		dividers.add(divider);
		
		return divider;
	}
	
	private View.OnClickListener getValueClickListener() {
		if (valueClickListener == null) {
			valueClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The tapped view's tag is used as an index into infoItems.
					int index = (Integer)view.getTag();					
					PersonInfoItemView infoItem = infoItems.get(index);
					switch (infoItem.getInfoType()) {
					case 4:
					case 1:
					case 8:
					case 5:
					case 2:
					case 6:
						openEditActivity(view, infoItem);
						break;
					case 3:
						showDatePicker(view, infoItem);
						break;
					case 7:
						showRelationPicker(view, infoItem);
						break;
					}
				}
			};
		}
		return valueClickListener;
	}
	
	private void openEditActivity(View view, PersonInfoItemView infoitem) {
		int tag  = (Integer)view.getTag();
		Intent intent = new Intent(this, UserInfoEditActivity.class);
		intent.putExtra("user_info_index", tag);
		int infoType = infoitem.getInfoType();
		intent.putExtra("user_info_title", infoitem.getInfoTitle());
		intent.putExtra("user_info_type", infoType);
		
		String value = infoitem.getValue();
		// The passport row displays a placeholder string, so it opens blank instead of prefilled
		// with that placeholder.
		switch (infoType) {
		case 6:
			value = "";
			break;
		case 8:
			value = "";
			break;
		}
		
		intent.putExtra("user_info_default_value", value);
		intent.putExtra("user_info_length", getInfoLength(infoType));
		// The result comes back in onActivityResult under request code 100, carrying the row
		// index.
		startActivityForResult(intent, 100);
	}
	
	private void showDatePicker(View view, PersonInfoItemView infoItem) {
		if (dateFormat == null) {
			initDatePicker();
		}
		if (datePickerDialog != null) {
			// The shared dialog carries the row index on its DatePicker so onDateSet knows which
			// row to update.
			datePickerDialog.getDatePicker().setTag(view.getTag());
			String dateStr  = infoItem.getValue();
			// An existing value presets the dialog. An empty or unparsable value leaves whatever
			// date the dialog last held.
			if (dateStr != null && !dateStr.isEmpty()) {
				try {
					Date date = dateFormat.parse(dateStr);
					calendar.setTime(date);
					datePickerDialog.updateDate(
							calendar.get(Calendar.YEAR),
							calendar.get(Calendar.MONTH),
							calendar.get(Calendar.DAY_OF_MONTH));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			datePickerDialog.show();
			
			
			// AlertDialog buttons exist only once the dialog has been shown, so the label is
			// changed after show().
			Button confirmButton = datePickerDialog.getButton(DatePickerDialog.BUTTON_POSITIVE);
			if (confirmButton != null)
				confirmButton.setText(R.string.save);
		}
		
	}
	
	@SuppressLint("NewApi")
    private void initDatePicker() {
		// This pattern matches the strings produced by formatDate, so stored dates can be parsed
		// back.
		dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		calendar = Calendar.getInstance();
		Date date = null;
		try {
			// The dialog opens on 1980-01-01 by default. If parsing fails, no dialog is created
			// and showDatePicker does nothing.
			date = dateFormat.parse("1980-01-01");
			calendar.setTime(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		if (date != null) {
			datePickerDialog = new DatePickerDialog(this,
					R.style.DatePickerDialogStyle,
					this,
					calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				datePickerDialog.getDatePicker().setCalendarViewShown(false);
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// Caps the selectable date at the current time, so future dates can't be picked.
				datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
			}
		}
	}
	
	
	
	private void showRelationPicker(View view, PersonInfoItemView infoItem) {
		selectedIndex = (Integer)view.getTag();
		if (children == null) {
			// Children come from the local database and are loaded once per activity.
			children = getDatabase().loadAllChildren();
		}
		if (childNames == null) {
			childNames = new ArrayList<String>();
			for (ChildInfo child : children) {
				childNames.add(child.getChild_name());
			}
		}
		if (relationOptions == null) {
			relationOptions = new HashMap<Integer, ArrayList<String>>();
			String[] relations = getResources().getStringArray(R.array.family_relation_dialog);
			ArrayList<String> options = new ArrayList<String>();
			for (String value : relations) {
				options.add(value);
			}
			// Every child maps to the same option list, so the second wheel is identical whatever
			// child is selected.
			for (int i = 0; i < childNames.size(); i++) {
				relationOptions.put(i, options);
			}
		}
		
		EdugateDialog dialog = new EdugateDialog(this, 2);
		dialog.setFirstSelectedIndex(0);
		dialog.setFirstWheelItems(childNames);
		dialog.setSecondSelectedIndex(0);
		dialog.setSecondWheelItems(relationOptions);
		dialog.setWheelConfirmListener(new EdugateDialog.OnWheelConfirmListener() {
			@Override
			public void onWheelConfirmed(int firstSelected, int secondSelected) {
				onRelationSelected(firstSelected, secondSelected);
			}
		});
		dialog.showIn(this);
	}
	
	private void onRelationSelected(int firstSelected, int secondSelected) {
		if (relations == null) {
			relations = new ArrayList<RelationInfo>();
		}
		
		// The relation is stored as its display text. The same child with the same relation text
		// is rejected with a toast.
		int    childId  = children.get(firstSelected).getChild_id();
		String relation = getRelationName(secondSelected);
		
		if (hasRelation(childId, relation)) {
			showToastRes(R.string.relation_exist);
		}
		else {
			RelationInfo detail = new RelationInfo();
			detail.setChild_id(childId);
			detail.setRelation(relation);		
			
			relations.add(detail);
			
			// The row shows the child's name followed directly by the relation text.
			infoItems.get(selectedIndex).setInfoValue(
					getChildName(firstSelected) + relation);
			
			refreshRelationStatus(false);
		}
	}
	
	/**
	 * Needs children and relations to be loaded already. firstIndex is the first relation row, and
	 * viewCount is the number of relation rows.
	 */
	private void refreshRelationStatus(boolean hasDeleted) {
		int     firstIndex = PARENT_INFO_TYPES.length;
		int     childCount = children.size();
		int     relationCount = relations.size();
		int     viewCount     = infoItems.size() - PARENT_INFO_TYPES.length;
		Log.w(TAG, "childCount count = " + childCount);
		Log.w(TAG, "relation count = " + relationCount);
		Log.w(TAG, "viewCount count = " + viewCount);
		
		if (hasDeleted) {
			// After a removal, the rows from firstIndex on are retagged so their tags match their
			// new positions in infoItems again.
			for (int i = firstIndex; i < infoItems.size(); i++) {
				PersonInfoItemView infoItem = infoItems.get(i);
				int tag = Integer.valueOf(i);
				Log.w(TAG, "new tag = " + i);
				infoItem.setTag(tag);
			}
		}

		
		// When there are fewer relations than children and every relation row is filled, the rows
		// before the last get status 3 and the last gets status 2. Otherwise the filled rows get
		// status 3. For example, with 3 children, 2 relations and 2 rows, row 6 gets 3 and the
		// loop ends at row 7, which gets 2.
		if (relationCount < childCount) {
			if (viewCount == relationCount) {
				int lastIndex;
				for (lastIndex = firstIndex; lastIndex < firstIndex + relationCount - 1; lastIndex++) {
					infoItems.get(lastIndex).setRelationStatus(3);
				}
				if (lastIndex < infoItems.size()) {
					infoItems.get(lastIndex).setRelationStatus(2);
				}
			}
			else {
				for (int i = firstIndex; i < firstIndex + relationCount; i++) {
					if (i < infoItems.size()) {
						infoItems.get(i).setRelationStatus(3);
					}
				}
			}
		}
		else if (relationCount == childCount) {
			for (int i = firstIndex; i < firstIndex + relationCount; i++) {
				if (i < infoItems.size()) {
					infoItems.get(i).setRelationStatus(3);
				}
			}
		}		
	}
	
	private boolean hasRelation(int childId, String relation) {
		// Matches on both the child id and the relation display text.
		for (RelationInfo relationInfo : relations) {
			if (relationInfo.getChild_id() == childId
					&& relationInfo.getRelation().equals(relation)) {
				return true;
			}
		}
		return false;
	}
	
	private String getChildName(int index) {
		if (children == null)
			return "";
		return children.get(index).getChild_name();
	}
	
	private String getRelationName(int index) {
		if (relationOptions == null)
			return "";
		// Reads the list under key 0, since every child shares the same options.
		return relationOptions.get(0).get(index);
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes: 100 is the edit activity, 279 the camera, 258 the crop step and 259 the
		// gallery.
		if (requestCode == 100) {
			if (resultCode == RESULT_OK) {
				onUserInfoEdited(data);
			}
		}
		else if (requestCode == 279) {
			if (resultCode == RESULT_OK) {
				// A finished camera shot goes to cropping rather than straight to display.
				cropPicture();
			}
		}
		else if (requestCode == 258) {
			if (resultCode == RESULT_OK) {
				// After cropping, the picture is shown from capturePath, where the crop output is
				// expected.
				pictureUri = Uri.fromFile(new File(capturePath));
				pictureView.setImagePath(pictureUri.toString());
			}
		}
		else if (requestCode == 259) {
			if (resultCode == RESULT_OK) {
				onPictureChosen(data);
			}
		}	
	}
	
	private void onUserInfoEdited(Intent data) {
		int     index     = data.getIntExtra("user_info_index", -1);
		String  info      = data.getStringExtra("user_info_default_value");
		// A missing index or an empty result is ignored, so the row keeps its old value.
		if (index != -1 && info != null && !info.isEmpty()) {
			PersonInfoItemView infoItem = infoItems.get(index);
			infoItem.setInfoValue(info);
			setParentValue(infoItem.getInfoType(), info);
		}
	}



	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		int index = (Integer)view.getTag();
		PersonInfoItemView infoItem = infoItems.get(index);
		infoItem.setInfoValue(formatDate(year, monthOfYear, dayOfMonth));
		setParentValue(infoItem.getInfoType(), formatDate(year, monthOfYear, dayOfMonth));
	}
	
	private String formatDate(int year, int monthOfYear, int dayOfMonth) {
		// monthOfYear is zero-based and both parts are zero-padded, so (1985, 2, 7) gives
		// "1985-03-07".
		return year
				+ "-"
				+ (monthOfYear + 1 >= 10 ? String.valueOf(monthOfYear + 1) : "0"
						+ (monthOfYear + 1))
				+ "-"
				+ (dayOfMonth >= 10 ? String.valueOf(dayOfMonth) : "0"
						+ dayOfMonth);
	}
	

	@Override
	public void addRelationView() {
		// The new row is appended at the end with tag itemCount, which matches its position.
		infoContainer.addView(addInfoItem(7, getInfoValueByType(7)));
		infoContainer.addView(createDivider());
		refreshRelationStatus(false);
	}
	
	
	@Override
	public void removeRelationView(View view) {
		removeInfoItem((Integer)view.getTag());
	}
	
	private void removeInfoItem(int index) {
		// The row and its divider share an index, so both are removed at once.
		infoContainer.removeView(infoItems.remove(index));
		infoContainer.removeView(dividers.remove(index));
		itemCount--;
		// Converts the row index to a relation index. For example, row 8 becomes relation entry 2.
		index = index - PARENT_INFO_TYPES.length;
		relations.remove(index);
		refreshRelationStatus(true);
	}
	
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.user_picture_edit) {
			showPhotoDialog();
		}
		else if (v.getId() == R.id.customer_service_action) {
			submitApplication();
		}
	}
	
	private void submitApplication() {
		File photo = null;
		if (capturePath != null) {
			photo = new File(capturePath);
		}
		if (validateInput()) {
			// Only a positive id is sent as the passport string. Otherwise an empty string is
			// sent.
			int parentId = parentDraft.getParent_id();
			String passportString = "";
			if (parentId > 0) {
				passportString = "" + parentId;
			}
			// Mutates the relations list in place just before it is passed to addMember.
			convertRelationsToIndex();
			CommunicationFacade.putCallback(1038, this);
			CommunicationFacade.addMember(
					userId,
	                photo,
	                parentDraft.getParent_name(),
	                getString(R.string.gender_woman).equals(parentDraft.getSex()) ? 1 : 0,
	                parentDraft.getParent_birthday(),
	                parentDraft.getParent_email(),
	                parentDraft.getParent_telephone(),
					passportString,
	                relations);
			// The progress message stays up until onAddMemberResponse dismisses it.
			showProgressMessage("正在申请，请稍后...");
		}
	}
	
	private void convertRelationsToIndex() {
		String[] options = getResources().getStringArray(R.array.family_relation_dialog);
		for (RelationInfo relation : relations) {
			String option = relation.getRelation();
			int index = 0;
			for(String value : options) {
				if (value.equals(option)) {
					// Each display text is replaced by its position in the options array as a
					// string, so the third option becomes "2". Unmatched text is left unchanged.
					relation.setRelation(index + "");
					break;
				}
				index++;
			}
		}
	}
	
	@Override
	public void onAddMemberResponse(int responseCode) {
		// The activity finishes only on code 0. The progress is dismissed in every case.
		if (responseCode == 0) {
			this.finish();
		}
		dismissProgress();
	}
	
	private boolean validateInput() {
		boolean result = false;
		if (parentDraft != null) {
			// The checks run in order: phone, then name, then relations. Only the first failure is
			// shown. Gender, birthday and email are not checked.
			if (parentDraft.getParent_telephone() == null
					|| !CommonUtils.isPhoneNumberValid(parentDraft.getParent_telephone())) {
				showToastRes(R.string.wrong_phone_style);
			}
			else if (parentDraft.getParent_name() == null
					|| parentDraft.getParent_name().isEmpty()) {
				showToastRes(R.string.name_can_not_been_null);
			}
			else if (relations == null
					|| relations.isEmpty()) {
				showToastRes(R.string.relatioin_is_empty);
			}
			else {
				result = true;
			}
		}
		return result;
	}
	
	
	private void showPhotoDialog() {
		String title = getResources().getString(R.string.edit_photo_dialog_warning);
		String[] itemsArray = getResources().getStringArray(R.array.edit_photo_dialog);
		ArrayList<String> items = new ArrayList<String>();
		for (String value: itemsArray) {
			items.add(value);
		}
		
		EdugateDialog dialog = new EdugateDialog(this, 0);
		dialog.setTitle(title);
		dialog.setListItems(items);
		dialog.setItemSelectListener(new EdugateDialog.OnItemSelectListener() {

			@Override
			public void onItemSelected(int index) {
				// Index 0 opens the camera and index 1 the gallery. Other indexes are ignored.
				switch(index) {
				case 0:
					takePhoto();
					break;
				case 1:
					pickPhoto();
					break;
				}
			}
		});				
		dialog.showIn(this);
	}
	
	private void takePhoto() {
		// The file name is the current time in milliseconds, placed under edugateF on external
		// storage. The camera writes its image to this file, and request code 279 then leads to
		// cropping.
		String filename = String.valueOf(Calendar.getInstance().getTimeInMillis());
		capturePath = Environment.getExternalStorageDirectory().toString()
				+ File.separator + "edugateF" + File.separator + filename + ".jpg";
		pictureUri = Uri.fromFile(new File(capturePath));
		
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, pictureUri);
		startActivityForResult(cameraIntent, 279);
	}
	
	private void pickPhoto() {
		Intent photoIntent = new Intent(Intent.ACTION_GET_CONTENT);
		photoIntent.setType("image/*");
		startActivityForResult(photoIntent, 259);	
	}
	
	private void onPictureChosen(Intent data) {
		String filename = String.valueOf(Calendar.getInstance().getTimeInMillis());
		// A fresh capturePath becomes the crop destination, while pictureUri points at the gallery
		// item chosen by the user.
		capturePath = Environment.getExternalStorageDirectory().toString()
				+ File.separator + "edugateF" + File.separator + filename + ".jpg";
		pictureUri = data.getData();
		cropPicture();
	}
	
	private void cropPicture() {
		Intent intent = new Intent();
		// Passes the source URI and the destination path to the crop step. Its result returns
		// under request code 258.
		intent.putExtra("picture_uri", pictureUri.toString());
		intent.putExtra("picture_path", capturePath);
		CommonUtils.startImageCrop(this, intent, 258);
	}
}
