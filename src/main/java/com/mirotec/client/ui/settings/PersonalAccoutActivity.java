/*
 * Shows and edits account data in one of three modes chosen by the "view_type" intent extra: the
 * signed-in parent's own account (0), a form for adding a family member (1), or a child's archive
 * (2). The onCreate steps read the intent, set the title, load the user, children and parent types
 * from the database, then bind the layout for the mode. Family relation rows live in itemViews,
 * kept index for index with the relations list, and are added, edited and removed through
 * ItemClickListener and a linked bottom dialog. Photos go through a button dialog, the camera or
 * gallery, then a crop screen. Save validates the fields and sends them through
 * CommunicationFacade, finishing on response code 0; in child mode a horizontal swipe moves
 * between children.
 */
package com.mirotec.client.ui.settings;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.database.FamilyDatabase;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.api.CommunicationFacade;
import com.mirotec.client.framework.object.family.ChildInfo;
import com.mirotec.client.framework.object.family.ParentInfo;
import com.mirotec.client.framework.object.family.RelationInfo;
import com.mirotec.client.framework.object.teacher.UserInfo;
import com.mirotec.client.ui.NetworkCallbackActivity;
import com.mirotec.client.ui.home.PictureBrowseActivity;
import com.mirotec.client.ui.util.CommonUtils;
import com.mirotec.client.ui.widget.BottomDialog;
import com.mirotec.client.ui.widget.ButtonDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * The activity itself listens for clicks, touches and the date picker, so every widget and dialog
 * result is dispatched through its own onClick, onTouch, onDateSet and onActivityResult.
 */
public class PersonalAccoutActivity extends NetworkCallbackActivity implements
		OnDateSetListener, OnClickListener, OnTouchListener {
	private LinearLayout itemContainer = null;
	private TextView idText = null;
	private UserInfo user;
	/**
	 * Filled by loadChildIds, which also returns the ordered child ids kept in childIds; positions
	 * in childIds drive child switching and the indices used by the relation dialog.
	 */
	private HashMap<Integer, ChildInfo> childrenById = new HashMap<Integer, ChildInfo>();
	private ArrayList<Integer> childIds;
	private ChildInfo child;
	/**
	 * Built only outside modes 1 and 2, keyed by child id, and read in onInitData to label each
	 * existing relation row.
	 */
	private HashMap<Integer, ParentInfo> parentsById = null;
	private int viewType = 0;
	/**
	 * -1 means no child was requested; onRefreshView then falls back to the application's action
	 * target value.
	 */
	private int displayChildId = -1;
	private LinearLayout photoContainer = null;
	private ImageView avatarImage = null;
	private Button editImageButton = null;
	private EditText nameEdit = null;
	private TextView genderField = null;
	private TextView genderText = null;
	private View divider = null;
	/**
	 * Starts at 2, becomes 0 or 1 from the parity of the first chosen relation index, and returns
	 * to 2 when every relation equals the family_relation_other string; it is sent as
	 * form.relationType.
	 */
	private int relationType = 2;
	/**
	 * Gender codes: 0 and 2 display gender_man when loaded, 1 displays gender_woman;
	 * onGenderResult maps picker choice 2 to gender_secret.
	 */
	private int gender = 0;
	private Uri imageUri = null;
	/**
	 * Path of the latest captured, picked or cropped image; save and openPhotoPreview use it only
	 * when a file exists at that path.
	 */
	private String imagePath = "";
	private TextView birthdayText = null;
	private TextView birthdayField;
	private DatePickerDialog datePickerDialog = null;
	/**
	 * Birthday in yyyy-MM-dd form; it seeds the date picker and is rewritten by onDateSet.
	 */
	private String birthday = "";
	private SimpleDateFormat dateFormat = null;
	private Calendar calendar = null;
	private RelativeLayout emailContainer = null;
	private EditText emailEdit = null;
	private EditText phoneEdit = null;
	private TextView phoneText = null;
	private RelativeLayout passwordContainer = null;
	private TextView passwordText = null;
	private RelativeLayout relationContainer = null;
	private TextView relationText = null;
	private ImageButton addButton = null;
	/**
	 * Parallel to itemViews by index; it can be one entry shorter when the last row has not been
	 * filled yet.
	 */
	private ArrayList<RelationInfo> relations = null;
	/**
	 * Cleared once mode 0 loads the existing relations; from then on onRelationResult hides the
	 * action button of each row it edits.
	 */
	private boolean firstRelation = true;
	/**
	 * Row being edited between showRelationDialog and onRelationResult; reset to -1 after a
	 * successful result.
	 */
	private int editingIndex = -1;
	private ArrayList<String> childNames = null;
	/**
	 * Maps each child position to the same list of relation names; onRelationResult reads only
	 * entry 0.
	 */
	private HashMap<Integer, ArrayList<String>> relationOptions = new HashMap<Integer, ArrayList<String>>();
	private EditText nicknameEdit = null;
	private EditText heightEdit = null;
	private EditText weightEdit = null;
	private RelativeLayout uidContainer = null;
	private Button saveButton = null;
	private TextWatcher nicknameWatcher;
	private TextWatcher heightWatcher;
	private TextWatcher weightWatcher;
	private LengthLimitWatcher nameWatcher;
	private LengthLimitWatcher phoneWatcher;
	private DisplayImageOptions imageOptions;
	private ArrayList<AccountItemHolder> itemViews = new ArrayList<AccountItemHolder>();
	private TextView switchPrompt = null;
	private LinearLayout leftView = null;
	private LinearLayout rightView = null;
	private MarginLayoutParams leftParams = null;
	private MarginLayoutParams rightParams = null;
	/**
	 * Negative width of the left switch panel, cached on the first swipe; a margin equal to it
	 * keeps a panel hidden and 0 shows it fully.
	 */
	private int leftOffset = 0;
	/**
	 * Swipe state: 4 undecided after touch down, 5 abandoned, 6 or 7 direction chosen but not yet
	 * past the drag threshold, 0 dragging the left panel, 1 dragging the right panel.
	 */
	private int swipeState = 4;
	private float downY = 0, downX = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// viewType must be read before onLoadData picks the title and before onRefreshView and
		// onInitData branch on it.
		onHandleIntent(getIntent());
		onLoadData();
		super.onCreate(savedInstanceState);
		onRefreshView();
		onInitData();
	}

	@Override
	public void onHandleIntent(Intent intent) {
		viewType = intent.getIntExtra("view_type", 0);
		displayChildId = intent.getIntExtra("display_child_id", -1);
	}

	@Override
	public void onLoadData() {
		setMode(4);
		switch (viewType) {
		case 0:
			setTitleRes(R.string.setting_system_sub_personal_account);
			break;
		case 1:
			setTitleRes(R.string.add_member);
			break;
		case 2:
			setTitleRes(R.string.setting_system_sub_child_archive);
			break;
		}
	}

	@Override
	public void onRefreshView() {
		user = getDatabase().loadUserInfo();
		// Loading, empty and failed images all show the headbg placeholder; images are cached in
		// memory and on disk and drawn with rounded corners of radius 200.
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.headbg)
				.showImageForEmptyUri(R.drawable.headbg)
				.showImageOnFail(R.drawable.headbg).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(200)).build();
		// Parses the stored birthday for the picker; onDateSet builds its output by hand in the
		// same pattern.
		dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		// Modes 1 and 2 choose the displayed child: the requested id if present in the map,
		// otherwise the application's action target value; child stays null if neither key exists.
		if (viewType == 2 || viewType == 1) {
			childIds = getDatabase().loadChildIds(childrenById);
			if (displayChildId != -1) {
				child = childrenById.get(displayChildId);
				if (child == null) {
					child = childrenById.get(EdugateApplication.getActionTargetValue());
				}
			} else {
				child = childrenById.get(EdugateApplication.getActionTargetValue());
			}
			relations = new ArrayList<RelationInfo>();
		} else {
			// Mode 0 also needs each child's parent type, which fillChildParentTypes writes into
			// parentsById keyed by child id.
			childIds = getDatabase().loadChildIds(childrenById);
			parentsById = new HashMap<Integer, ParentInfo>();
			((FamilyDatabase) getDatabase()).fillChildParentTypes(parentsById);
		}
	}

	@Override
	public void onInitData() {
		// Mode 2 has its own layout; modes 0 and 1 share the personal layout and hide or show
		// parts of it.
		if (viewType == 2) {
			initChildAccountView();
		} else {
			setContentView(R.layout.activity_personal_account);
			itemContainer = (LinearLayout) this
					.findViewById(R.id.personal_account_parent);
			idText = (TextView) this.findViewById(R.id.user_account_id);
			photoContainer = (LinearLayout) this
					.findViewById(R.id.personal_photo_container);
			avatarImage = (ImageView) this
					.findViewById(R.id.personal_account_image);
			editImageButton = (Button) this
					.findViewById(R.id.personal_account_edit_image);
			nameEdit = (EditText) this.findViewById(R.id.personal_account_name);
			genderField = (TextView) this
					.findViewById(R.id.personal_account_gender_field);
			genderText = (TextView) this
					.findViewById(R.id.personal_account_gender);
			divider = this.findViewById(R.id.divider_2);
			birthdayText = (TextView) this
					.findViewById(R.id.personal_account_birthday);
			birthdayField = (TextView) this
					.findViewById(R.id.personal_account_birthday_field);
			emailContainer = (RelativeLayout) this
					.findViewById(R.id.personal_account_email_container);
			emailEdit = (EditText) this.findViewById(R.id.personal_account_email);
			phoneEdit = (EditText) this.findViewById(R.id.personal_account_phone);
			phoneText = (TextView) this
					.findViewById(R.id.personal_account_phone_text);
			passwordContainer = (RelativeLayout) this
					.findViewById(R.id.personal_account_password_container);
			passwordText = (TextView) this
					.findViewById(R.id.personal_account_password);
			relationContainer = (RelativeLayout) this
					.findViewById(R.id.personal_account_relation_container);
			relationText = (TextView) this
					.findViewById(R.id.personal_account_relation);
			addButton = (ImageButton) this
					.findViewById(R.id.personal_account_item_add);
			uidContainer = (RelativeLayout) this
					.findViewById(R.id.personal_account_uid_container);
			uidContainer.setVisibility(View.GONE);
			saveButton = (Button) this
					.findViewById(R.id.personal_account_save_modification);
			editImageButton.setOnClickListener(this);
			birthdayText.setOnClickListener(this);
			saveButton.setOnClickListener(this);
			genderText.setOnClickListener(this);
			avatarImage.setOnClickListener(this);
			// Mode 0 fills the form from the stored user; the email is editable while the phone
			// and password are read-only text that open other flows when tapped.
			if (viewType == 0) {
				idText.setText(getString(R.string.user_edugate_id,
						user.getUserId()));
				addButton.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage(user.getUserPhoto(),
						avatarImage, imageOptions, null);
				nameEdit.setText(user.getUserName());
				gender = user.getUserSex();
				if (gender == 1) {
					genderText.setText(R.string.gender_woman);
				} else if (gender == 0) {
					genderText.setText(R.string.gender_man);
				} else if (gender == 2) {
					genderText.setText(R.string.gender_man);
				}
				birthdayText.setVisibility(View.VISIBLE);
				birthdayField.setVisibility(View.VISIBLE);
				birthdayText.setText(user.getUserBirthday());
				emailEdit.setText(user.getUserMail());
				// The password is only masked here; tapping it opens PasswordChangedActivity.
				passwordText.setText("********");
				passwordText.setOnClickListener(this);
				// The phone number cannot be typed here: the edit box is hidden and tapping the
				// text opens the phone dialog (request 101).
				phoneText.setText(user.getUserMobile());
				phoneEdit.setVisibility(View.GONE);
				phoneText.setOnClickListener(this);
				// Names are limited to 8 characters with the given warning message.
				nameWatcher = new LengthLimitWatcher(nameEdit, 8, "用户姓名过长");
				nameEdit.addTextChangedListener(nameWatcher);
				birthday = user.getUserBirthday();
				relations = new ArrayList<RelationInfo>();
				// Builds one relation per child with its parent type name, and one read-only row
				// showing the child name joined to that type; every id in childIds needs an entry
				// in parentsById, else getParent_type throws NullPointerException. Relations stay
				// as display names until mapRelationsToIndex converts them at save time.
				for (int childId : childIds) {
					String parent_type = parentsById.get(childId)
							.getParent_type();
					String child_name = childrenById.get(childId)
							.getChild_name();
					RelationInfo info = new RelationInfo();
					info.setChild_id(childId);
					info.setRelation(parent_type);
					relations.add(info);
					firstRelation = false;
					// Inserting at getChildCount() - 1 places each row just before the container's
					// last child, so rows keep their order above it; showAdd false leaves the
					// action button hidden.
					addRelationItem(
							0,
							getResources().getString(R.string.family_relation),
							child_name + "的" + parent_type,
							itemContainer.getChildCount() - 1, false);
				}
			} else if (viewType == 1) {
				// Mode 1 hides the fields the add-member request does not use and makes the phone
				// an editable field limited to 11 characters.
				genderField.setVisibility(View.GONE);
				genderText.setVisibility(View.GONE);
				divider.setVisibility(View.GONE);
				emailContainer.setVisibility(View.GONE);
				birthdayText.setVisibility(View.GONE);
				photoContainer.setVisibility(View.GONE);
				idText.setVisibility(View.GONE);
				relationText.setOnClickListener(this);
				addButton.setOnClickListener(this);
				addButton.setVisibility(View.INVISIBLE);
				passwordContainer.setVisibility(View.GONE);
				saveButton.setText(R.string.request_add_family_member);
				gender = user.getUserSex();
				genderText.setText(R.string.gender_woman);
				nameEdit.setText(null);
				birthdayText.setText(null);
				emailEdit.setText(null);
				phoneEdit.setText(null);
				passwordText.setText(null);
				relationText.setText(null);
				phoneEdit.setVisibility(View.VISIBLE);
				phoneText.setVisibility(View.GONE);
				birthdayField.setVisibility(View.GONE);
				nameWatcher = new LengthLimitWatcher(nameEdit, 8, "用户姓名过长");
				phoneWatcher = new LengthLimitWatcher(phoneEdit, 11, "用户号码过长");
				nameEdit.addTextChangedListener(nameWatcher);
				phoneEdit.addTextChangedListener(phoneWatcher);
				// Default birthday for a new member, since the birthday field is hidden in this
				// mode.
				birthday = "1970-01-01";
				// Starts with one empty relation row; as itemViews is empty and the value is
				// blank, addRelationItem leaves its action button invisible.
				addRelationItem(0,
						getResources().getString(R.string.family_relation), "",
						itemContainer.getChildCount() - 1, true);
			}
		}
	}

	/**
	 * Binds the child layout and applies length limits of 8 for the nickname and 3 for height and
	 * weight. With at least one child it wires the listeners and shows the current child; the
	 * swipe listener is attached only with more than one child, and with exactly one the prompt is
	 * hidden and both side panels shown. With no children the fields are cleared and no click
	 * listeners are attached.
	 */
	private void initChildAccountView() {
		setContentView(R.layout.activity_children_account);
		itemContainer = (LinearLayout) this
				.findViewById(R.id.children_account_parent);
		avatarImage = (ImageView) this.findViewById(R.id.children_account_image);
		idText = (TextView) this.findViewById(R.id.children_account_id);
		editImageButton = (Button) this
				.findViewById(R.id.children_account_edit_image);
		nameEdit = (EditText) this.findViewById(R.id.children_account_name);
		genderText = (TextView) this.findViewById(R.id.children_account_gender);
		birthdayText = (TextView) this
				.findViewById(R.id.children_account_birthday);
		nicknameEdit = (EditText) this.findViewById(R.id.children_account_nickname);
		heightEdit = (EditText) this.findViewById(R.id.children_account_height);
		weightEdit = (EditText) this.findViewById(R.id.children_account_weight);
		nicknameWatcher = new LengthLimitWatcher(nicknameEdit, 8, "您输入的昵称过长");
		heightWatcher = new LengthLimitWatcher(heightEdit, 3, "您输入身高过大");
		weightWatcher = new LengthLimitWatcher(weightEdit, 3, "您输入体重过大");
		nicknameEdit.addTextChangedListener(nicknameWatcher);
		heightEdit.addTextChangedListener(heightWatcher);
		weightEdit.addTextChangedListener(weightWatcher);
		avatarImage.setOnClickListener(this);
		switchPrompt = (TextView) this
				.findViewById(R.id.children_account_switch_prompt);
		leftView = (LinearLayout) this.findViewById(R.id.switch_left_view);
		rightView = (LinearLayout) this.findViewById(R.id.switch_right_view);
		saveButton = (Button) this
				.findViewById(R.id.children_account_save_modification);
		nameWatcher = new LengthLimitWatcher(nameEdit, 8, "用户姓名过长");
		nameEdit.addTextChangedListener(nameWatcher);
		if (childIds.size() >= 1) {
			editImageButton.setOnClickListener(this);
			birthdayText.setOnClickListener(this);
			saveButton.setOnClickListener(this);
			genderText.setOnClickListener(this);
			if (childIds.size() > 1) {
				this.itemContainer.setOnTouchListener(this);
			} else {
				switchPrompt.setVisibility(View.GONE);
				leftView.setVisibility(View.VISIBLE);
				rightView.setVisibility(View.VISIBLE);
			}
			// Relies on child being set by onRefreshView; a null child here throws
			// NullPointerException.
			idText.setText(getString(R.string.user_edugate_id, child.getChild_id()));
			showChildInfo();
		} else {
			idText.setText(null);
			nameEdit.setText(null);
			genderText.setText(null);
			birthdayText.setText(null);
			nicknameEdit.setText(null);
			heightEdit.setText(null);
			weightEdit.setText(null);
			nameEdit.setText(null);
		}
	}

	/**
	 * Inflates one account_item row, inserts it at the given container position and appends its
	 * holder to itemViews, so the holder's list index becomes itemViews.size() before the add.
	 */
	private void addRelationItem(int type, String title, String value,
			int position, boolean showAdd) {
		View view = LayoutInflater.from(this).inflate(R.layout.account_item, this.itemContainer, false);
		AccountItemHolder holder = new AccountItemHolder();
		holder.index = type;
		holder.fieldText = (TextView) view.findViewById(R.id.account_item_field);
		holder.editView = (EditText) view.findViewById(R.id.account_item_edit);
		holder.valueText = (TextView) view.findViewById(R.id.account_item_text);
		holder.actionButton = (ImageButton) view.findViewById(R.id.account_item_add);
		switch (type) {
		case 0:
			itemContainer.addView(view, position);
			holder.editView.setVisibility(View.GONE);
			holder.actionButton.setVisibility(View.INVISIBLE);
			holder.valueText.setVisibility(View.VISIBLE);
			holder.fieldText.setText(title);
			holder.valueText.setText(value);
			// The close icon appears only when showAdd is set and either rows already exist or the
			// row has a value; for the very first empty row both tests fail and the button stays
			// invisible.
			if (itemViews.size() >= 1 || !value.isEmpty()) {
				if (showAdd) {
					holder.actionButton.setVisibility(View.VISIBLE);
					holder.actionButton.setImageResource(R.drawable.close_btn_fami);
				}
			}
			// Both listeners capture the index this holder is about to take in itemViews.
			holder.actionButton.setOnClickListener(new ItemClickListener(itemViews.size()));
			holder.valueText.setOnClickListener(new ItemClickListener(itemViews.size()));
			break;
		}
		itemViews.add(holder);
	}

	/**
	 * Rebuilds every row's listeners with its current index, because removing a row shifts all
	 * later positions; the start and end arguments are not read.
	 */
	private void refreshItemListeners(int start, int end) {
		for (int i = 0; i < itemViews.size(); i++) {
			itemViews.get(i).actionButton.setOnClickListener(new ItemClickListener(i));
			itemViews.get(i).valueText.setOnClickListener(new ItemClickListener(i));
		}
	}

	private void selectChild(int childId) {
		child = childrenById.get(childId);
	}

	private void showChildInfo() {
		ImageLoader.getInstance().displayImage(child.getChild_logo(),
				avatarImage, imageOptions, null);
		// Names longer than 8 characters are cut to 8 so setText stays within nameWatcher's limit;
		// a 10-character name shows its first 8 characters.
		if (child.getChild_name().length() > 8) {
			nameEdit.setText(child.getChild_name().substring(0, 8));
		} else {
			nameEdit.setText(child.getChild_name());
		}
		gender = child.getChild_sex();
		if (gender == 1) {
			genderText.setText(R.string.gender_woman);
		} else if (gender == 0) {
			genderText.setText(R.string.gender_man);
		} else if (gender == 2) {
			genderText.setText(R.string.gender_man);
		}
		birthdayText.setText(child.getChild_birthday());
		nicknameEdit.setText(child.getChild_nick());
		heightEdit.setText(child.getChild_height());
		weightEdit.setText(child.getChild_weight());
		// Keeps the picker's starting date in step with the child now shown.
		birthday = child.getChild_birthday();
		idText.setText(getString(R.string.user_edugate_id, child.getChild_id()));
	}

	private void pickImage() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		// Request 103 returns to onPickResult.
		startActivityForResult(intent, 103);
	}

	/**
	 * Builds a timestamped jpg path in the edugateF folder of external storage and stores it in
	 * imagePath before launching, because the camera writes to EXTRA_OUTPUT and onCaptureResult
	 * later reads the file from that same path. Request 102.
	 */
	private void captureImage() {
		String sdcardFilePath = "";
		String timeStamp = String.valueOf(Calendar.getInstance()
				.getTimeInMillis());
		File imagePathFile = new File(Environment.getExternalStorageDirectory()
				.toString() + "/edugateF/" + timeStamp + ".jpg");
		sdcardFilePath = Environment.getExternalStorageDirectory().toString()
				+ "/edugateF/" + timeStamp + ".jpg";
		imagePath = sdcardFilePath;
		imageUri = Uri.fromFile(imagePathFile);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(intent, 102);
	}

	/**
	 * On success the captured file is sent to PhotoCropActivity with the same path as both source
	 * and crop target; request 105 returns to onCropResult.
	 */
	private void onCaptureResult(Intent data, int resultCode) {
		if (resultCode == Activity.RESULT_OK) {
			imageUri = Uri.fromFile(new File(imagePath));
			Intent intent = new Intent(this, PhotoCropActivity.class);
			intent.putExtra("image_path", imageUri.toString());
			intent.putExtra("crop_path", imagePath);
			startActivityForResult(intent, 105);
		}
	}

	/**
	 * The crop target is always a new timestamped file kept in the imagePath field. The source
	 * passed as image_path is the picked URI string when getPathFromUri resolves, otherwise the
	 * real path from getRealPathFromUri, and if that is also null the stream is decoded and saved
	 * to the target path and its file URI used.
	 */
	private void onPickResult(Intent data, int resultCode) {
		if (resultCode == Activity.RESULT_OK) {
			imageUri = data.getData();
			String sdcardFilePath = "";
			String timeStamp = String.valueOf(Calendar.getInstance()
					.getTimeInMillis());
			imagePath = Environment.getExternalStorageDirectory().toString()
					+ "/edugateF/" + timeStamp + ".jpg";
			sdcardFilePath = imagePath;
			String path = CommonUtils.getPathFromUri(this, imageUri);
			// This local shadows the field, so the field keeps the crop target path while the
			// local holds the source.
			String imagePath = data.getData().toString();
			if (path == null) {
				imagePath = CommonUtils.getRealPathFromUri(this, imageUri);
				if (imagePath == null) {
					ContentResolver cr = this.getContentResolver();
					InputStream in = null;
					try {
						in = cr.openInputStream(data.getData());
						Bitmap bitmap = BitmapFactory.decodeStream(in);
						saveBitmap(bitmap, sdcardFilePath);
						imagePath = Uri.fromFile(new File(sdcardFilePath))
								.toString();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} finally {
						if (in != null) {
							try {
								in.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
			Intent intent = new Intent(this, PhotoCropActivity.class);
			intent.putExtra("image_path", imagePath);
			intent.putExtra("crop_path", sdcardFilePath);
			startActivityForResult(intent, 105);
		}
	}

	/**
	 * Reads back the path the crop screen wrote, stores it as the current image and shows it in
	 * the avatar through a file URI.
	 */
	private void onCropResult(Intent data, int resultCode) {
		if (resultCode == Activity.RESULT_OK) {
			imagePath = data.getStringExtra("crop_path");
			imageUri = Uri.fromFile(new File(imagePath));
			ImageLoader.getInstance().displayImage(imageUri.toString(),
					avatarImage, imageOptions, null);
		}
	}

	/**
	 * Opens the picker at the stored birthday, or at 1990-01-01 when it is null, empty or the
	 * all-zero date; future dates are blocked with setMaxDate, and the calendar view is hidden on
	 * Honeycomb and later.
	 */
	private void showBirthdayPicker() {
		String initialDate = birthday;
		if (initialDate == null || initialDate.isEmpty()
				|| initialDate.contains("0000-00-00")) {
			initialDate = "1990-01-01";
		}
		Date date;
		try {
			date = dateFormat.parse(initialDate);
			if (calendar == null) {
				calendar = Calendar.getInstance();
			}
			calendar.setTime(date);
			datePickerDialog = null;
			if (datePickerDialog == null) {
				// Calendar.MONTH is zero-based, matching what DatePickerDialog expects.
				datePickerDialog = new DatePickerDialog(this, R.style.AppTheme_ProgressDialog,  this,
						calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH));
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					datePickerDialog.getDatePicker().setCalendarViewShown(false);
				}
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		datePickerDialog.show();
	}

	/**
	 * Request 100: onActivityResult treats result code 0 as the camera and 1 as the gallery.
	 */
	private void showPhotoDialog() {
		String title = getResources().getString(R.string.edit_photo_dialog_warning);
		String[] itemsValues = getResources().getStringArray(R.array.edit_photo_dialog);
		ArrayList<String> itemsValues1 = new ArrayList<String>();
		for (String values : itemsValues) {
			itemsValues1.add(values);
		}
		ButtonDialog.show(this,100, title, itemsValues1);
	}

	/**
	 * Request 101: onActivityResult opens customer service (report type 0) only on result code 0.
	 */
	private void showPhoneDialog() {
		String title = getResources().getString(R.string.edit_phone_dialog_warning);
		String[] itemsValues = getResources().getStringArray(R.array.edit_phone_dialog);
		ArrayList<String> itemsValues1 = new ArrayList<String>();
		for (String values : itemsValues) {
			itemsValues1.add(values);
		}
		ButtonDialog.show(this,101, title, itemsValues1);
	}

	/**
	 * Preselects the option whose text equals the gender label now shown, else the first; request
	 * 104 returns to onGenderResult.
	 */
	private void showGenderDialog() {
		int defaultSelect = 0;
		String[] options = getResources().getStringArray(R.array.edit_gender);
		int count = 0;
		ArrayList<String> values = new ArrayList<String>();
		for (String option : options) {
			values.add(option);
			if (option.equals(genderText.getText().toString())) {
				defaultSelect = count;
			}
			count++;
		}
		BottomDialog.show(this, 104, values, defaultSelect);
	}

	/**
	 * Rewrites each relation name in place to its index in family_relation_dialog as a string; if
	 * a name is the third entry it becomes "2", and names with no match are left unchanged. save
	 * calls it just before sending.
	 */
	private void mapRelationsToIndex() {
		String[] relationArray = getResources().getStringArray(
				R.array.family_relation_dialog);
		for (RelationInfo info : relations) {
			String name = info.getRelation();
			int index = 0;
			for (String relationName : relationArray) {
				if (relationName.equals(name)) {
					info.setRelation("" + index);
					break;
				}
				index++;
			}
		}
	}

	/**
	 * Records the row being edited, then builds the child names in childIds order with the same
	 * relation list for each child and opens a linked dialog with both selections at 0; request
	 * 106 returns to onRelationResult.
	 */
	private void showRelationDialog(int index) {
		editingIndex = index;
		String[] options = getResources().getStringArray(R.array.family_relation_dialog);
		int count = 0;
		ArrayList<String> values = new ArrayList<String>();
		for (String option : options) {
			values.add(option);
			if (option.equals(genderText.getText().toString())) {
			}
			count++;
		}
		if (childNames == null) {
			childNames = new ArrayList<String>();
		}
		childNames.clear();
		relationOptions.clear();
		for (int childId : childIds) {
			ChildInfo info = childrenById.get(childId);
			childNames.add(info.getChild_name());
			relationOptions.put(childIds.indexOf(childId), values);
		}
		BottomDialog.showLinked(this, 106, childNames, 0, relationOptions, 0);
	}

	/**
	 * value is the chosen child position and value_second the relation position.
	 */
	private void onRelationResult(Intent data, int resultCode) {
		if (resultCode == Activity.RESULT_OK) {
			int childIndex = data.getIntExtra("value", 0);
			int relationIndex = data.getIntExtra("value_second", 0);
			int index = 0;
			// Rejects a child already claimed by another row; the row being edited may keep its
			// own child.
			for (RelationInfo info : relations) {
				if (childIds.get(childIndex).equals(info.getChild_id())) {
					if (editingIndex != index) {
						showToastRes(R.string.relation_exist);
						return;
					}
				}
				index++;
			}
			String childName = childNames.get(childIndex);
			String value = relationOptions.get(0).get(relationIndex);
			AccountItemHolder holder = itemViews.get(editingIndex);
			holder.valueText.setText(childName + getResources().getString(R.string.de) + value);
			holder.actionButton.setVisibility(View.VISIBLE);
			if (editingIndex > 0) {
				itemViews.get(editingIndex - 1).actionButton.setImageResource(R.drawable.close_btn_fami);
			}
			// Updates the edited row's relation, or appends one when the edited row is the
			// trailing row that had none yet.
			if (editingIndex < relations.size()) {
				relations.get(editingIndex).setChild_id(childIds.get(childIndex));
				relations.get(editingIndex).setRelation(value);
			} else {
				RelationInfo info = new RelationInfo();
				info.setChild_id(childIds.get(childIndex));
				info.setRelation(value);
				relations.add(info);
			}

			// Only the first chosen relation sets relationType, and index 6 never does: an even
			// index gives 0 and an odd one 1, so index 3 gives 1.
			if (this.relationType == 2 && relationIndex != 6) {
				if (relationIndex % 2 == 0) {
					this.relationType = 0;
				} else {
					this.relationType = 1;
				}
			}
			// The loop stops at the first non-matching name, so count equals the size only when
			// every relation is family_relation_other, which resets relationType to 2.
			int count = 0;
			for (RelationInfo relation : relations) {
				String relationName = relation.getRelation();
				if (relationName.equals(getString(R.string.family_relation_other))) {
					count++;
				} else {
					break;
				}
			}
			if (count == relations.size()) {
				this.relationType = 2;
			}
			// Icon rules, in order: the last row offers add; when there is a row for every child
			// the last row offers close instead; with a single child the button is hidden; a lone
			// first row keeps it visible; after mode 0 loaded existing relations the edited row's
			// button is hidden.
			if (editingIndex == itemViews.size() - 1) {
				itemViews.get(editingIndex).actionButton.setImageResource(R.drawable.add_btn_fami);
			}
			if (itemViews.size() == childIds.size()) {
				itemViews.get(itemViews.size() - 1).actionButton.setImageResource(R.drawable.close_btn_fami);
			}
			if (childIds.size() == 1) {
				itemViews.get(editingIndex).actionButton.setVisibility(View.INVISIBLE);
			}
			if (editingIndex == 0 && relations.size() == 1) {
				itemViews.get(editingIndex).actionButton.setVisibility(View.VISIBLE);
			}
			if (!firstRelation) {
				itemViews.get(editingIndex).actionButton.setVisibility(View.INVISIBLE);
			}
			editingIndex = -1;
		}
	}

	/**
	 * Turns the given row's button into close and appends an empty row just before the container's
	 * last child.
	 */
	private void addRelationRow(int index) {
		if (itemViews.size() > 0) {
			itemViews.get(index).actionButton.setImageResource(R.drawable.close_btn_fami);
		}
		addRelationItem(0, getResources().getString(R.string.family_relation),
				"", itemContainer.getChildCount() - 1, true);
	}

	/**
	 * Removing the only row does not remove its view: the relations are cleared and the row is
	 * emptied instead. Removing the last of several rows turns the previous row's button back into
	 * add.
	 */
	private void removeRelationRow(int index) {
		if (index == itemViews.size() - 1) {
			if (index == 0) {
				relations.clear();
				itemViews.get(0).actionButton.setVisibility(View.GONE);
				itemViews.get(0).valueText.setText(null);
				return;
			} else {
				itemViews.get(index - 1).actionButton.setImageResource(R.drawable.add_btn_fami);
			}
		}
		// Rows form one block that ends just before the container's last child, so row i sits at
		// childCount - 1 - rows + i; with 10 children and 3 rows, index 1 is child 7.
		itemContainer.removeViewAt(itemContainer.getChildCount() - 1 - itemViews.size() + index);
		itemViews.remove(index);
		if (itemViews.size() == 1 && childIds.size() == 1)
		{
			itemViews.get(0).actionButton.setVisibility(View.INVISIBLE);
		}
		refreshItemListeners(0, itemViews.size());
		// The trailing row may have no relation yet, so a relation is removed only when one exists
		// at that index.
		if (index < relations.size()) {
			relations.remove(index);
		}
		if (relations.size() == 0) {
			itemViews.get(0).actionButton.setVisibility(View.INVISIBLE);
		}
		if (relations.size() == itemViews.size() && relations.size() < childIds.size()) {
			itemViews.get(itemViews.size() - 1).actionButton.setImageResource(R.drawable.add_btn_fami);
		}
		// Rechecks, as in onRelationResult, whether only family_relation_other relations remain,
		// which resets relationType to 2.
		if(relationType!=2){
			int count = 0;
			for (RelationInfo relation : relations) {
				String relationName = relation.getRelation();
				if (relationName.equals(getString(R.string.family_relation_other))) {
					count++;
				} else {
					break;
				}
			}
			if (count == relations.size()) {
				this.relationType = 2;
			}
		}
	}

	private void openCustomerService(int type) {
		Intent intent = new Intent(this, CustomerServiceActivity.class);
		intent.putExtra("report_type", type);
		startActivity(intent);
	}

	private void openPasswordChange() {
		Intent intent = new Intent(this, PasswordChangedActivity.class);
		// Passes the stored password to the change screen as the "password" extra.
		intent.putExtra("password", user.getUserPassword());
		startActivity(intent);
	}

	/**
	 * Each mode validates its own fields and sends its own request. In modes 0 and 2 an image file
	 * is attached only when imagePath points to an existing file.
	 */
	private void save() {	
		if (viewType == 0) {
			String nickname = nameEdit.getText().toString();
			int sex = gender;
			// This local shadows the field and takes the displayed birthday text.
			String birthday = birthdayText.getText().toString();
			String email = emailEdit.getText().toString();
			if (nickname == null || nickname.isEmpty()) {
				showToastRes(R.string.name_can_not_been_null);
			} else if (!email.isEmpty() && !CommonUtils.isEmailValid(email)) {
				showToastRes(R.string.wrong_email);
			} else {
				File file = null;
				if (imagePath != null) {
					file = new File(imagePath);
					if (!file.exists()) {
							file = null;
						}
				}
				// At least one relation is required; mapRelationsToIndex runs only once validation
				// passes, just before the request is sent.
				if (relations.isEmpty()) {
					showToastRes(R.string.relatioin_is_empty);
				} else {
					mapRelationsToIndex();
					CommunicationFacade.putCallback(1023, this);
					CommunicationFacade.setUserInfo(this.userId, file, nickname, sex, null, birthday, email, relations);
				}
			}
		} else if (viewType == 1) {
			FormData form = new FormData();
			form.name = nameEdit.getText().toString();
			form.relationType = relationType;
			form.phone = phoneEdit.getText().toString();
			// Checks run in order: phone format, then name, then validateForm, and the first
			// failure shows its toast. After sending, onBackPressed runs at once without waiting
			// for the response.
			if (form.phone == null||!CommonUtils.isPhoneNumberValid(form.phone)) {
				showToastRes(R.string.wrong_phone_style);
			} else if (form.name == null || form.name.isEmpty()) {
				showToastRes(R.string.name_can_not_been_null);
			} else if (validateForm(form)) {
				mapRelationsToIndex();
				CommunicationFacade.putCallback(1038, this);
				CommunicationFacade.addMember(this.userId,null, form.name, form.relationType, null, null, form.phone, null, relations);
				onBackPressed();
			}
		} else if (viewType == 2) {
			if (nameEdit.getText() == null || nameEdit.getText().toString().isEmpty()) {
				showToastRes(R.string.name_can_not_been_null);
			} else {
				File file = null;
				if (imagePath != null) {
					file = new File(imagePath);
					if (!file.exists()) {
						file = null;
					}
				}
				// Sends the child's fields exactly as typed, with the displayed birthday text and
				// the current gender code.
				CommunicationFacade.putCallback(1043, this);
				CommunicationFacade.setChildInfo(this.userId, this.child.getChild_id(), file,
						nameEdit.getText().toString(),
						gender,
						birthdayText.getText().toString(),
						nicknameEdit.getText().toString(),
						heightEdit.getText().toString(),
						weightEdit.getText().toString());
			}
		}
	}

	@Override
	public void onAddMemberResponse(int responseCode) {
		if (responseCode == 0) {
			Toast.makeText(this,
					getResources().getString(R.string.modify_successful),
					Toast.LENGTH_LONG).show();
			setResult(Activity.RESULT_OK);
			this.finish();
		}
	}

	/**
	 * Only mode 1 has extra checks, a non-empty name and at least one relation; other modes always
	 * pass.
	 */
	private boolean validateForm(FormData form) {
		if (viewType == 0) {
		} else if (viewType == 1) {
			if (form.name.isEmpty()) {
				showToastRes(R.string.name_is_empty);
				return false;
			}
			if (relations.isEmpty()) {
				showToastRes(R.string.relatioin_is_empty);
				return false;
			}
		} else if (viewType == 2) {
		}
		return true;
	}

	private void onGenderResult(Intent data, int resultCode) {
		// Any result other than cancel is applied; a missing "value" extra counts as choice 0.
		if (resultCode != Activity.RESULT_CANCELED) {
			int selected = data.getIntExtra("value", 0);
			switch (selected) {
			case 0:
				gender = 0;
				genderText.setText(R.string.gender_man);
				break;
			case 1:
				gender = 1;
				genderText.setText(R.string.gender_woman);
				break;
			case 2:
				gender = 2;
				genderText.setText(R.string.gender_secret);
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.personal_account_edit_image:
		case R.id.children_account_edit_image:
			showPhotoDialog();
			break;
		case R.id.personal_account_image:
		case R.id.children_account_image:
			openPhotoPreview();
			break;
		case R.id.personal_account_phone_text:
			showPhoneDialog();
			break;
		case R.id.personal_account_password:
			openPasswordChange();
			break;
		case R.id.children_account_gender:
			showGenderDialog();
			break;
		case R.id.personal_account_gender:
			showGenderDialog();
			break;
		case R.id.children_account_birthday:
		case R.id.personal_account_birthday:
			showBirthdayPicker();
			break;
		case R.id.personal_account_save_modification:
		case R.id.children_account_save_modification:
			save();
			break;
		}
	}

	/**
	 * Prefers the local image file, if it exists, over the stored photo URL, and opens the browser
	 * with that single URI, an empty id list and view mode 102.
	 */
	private void openPhotoPreview() {
		String url = "";
		if (viewType == 2) {
			url = child.getChild_logo();
		} else {
			url = user.getUserPhoto();
		}
		if (imagePath != null) {
			File file = new File(imagePath);
			if (file.exists()) {
				url = Uri.fromFile(file).toString();
			}
		}
		ArrayList<String> logoList = new ArrayList<String>();
		logoList.add(url);
		Intent intent = new Intent(this,PictureBrowseActivity.class);
		intent.putStringArrayListExtra("picture_uri_list", logoList);
		intent.putIntegerArrayListExtra("picture_id_list",new ArrayList<Integer>());
		intent.putExtra("picture_view_mode", 102);
		this.startActivity(intent);
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
		String strMonth;
		String strDay;
		if (month + 1 >= 10) {
			strMonth = String.valueOf(month + 1);
		} else {
			strMonth = "0" + (month + 1);
		}
		if (dayOfMonth >= 10) {
			strDay = String.valueOf(dayOfMonth);
		} else {
			strDay = "0" + dayOfMonth;
		}
		birthday = year + "-" + strMonth + "-" + strDay;
		birthdayText.setText(birthday);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 100:
			if (resultCode == 0) {
				captureImage();
			} else if (resultCode == 1) {
				pickImage();
			}
			break;
		case 101:
			if (resultCode == 0) {
				openCustomerService(0);
			}
			break;
		case 102:
			onCaptureResult(data, resultCode);
			break;
		case 103:
			onPickResult(data, resultCode);
			break;
		case 104:
			onGenderResult(data, resultCode);
			break;
		case 105:
			onCropResult(data, resultCode);
			break;
		case 106:
			onRelationResult(data, resultCode);
			break;
		}
	}

	/**
	 * Moves to the next or previous child in childIds, wrapping around: with 3 children, next from
	 * index 2 goes to 0 and previous from 0 goes to 2.
	 */
	private void switchChild(boolean next) {
		int currentIndex, newIndex;
		if (next) {
			currentIndex = childIds.indexOf(child.getChild_id());
			newIndex = currentIndex + 1;
			if ((newIndex) < childIds.size()) {
			} else {
				newIndex = 0;
			}
		} else {
			currentIndex = childIds.indexOf(child.getChild_id());
			newIndex = currentIndex - 1;
			if ((newIndex) >= 0) {
			} else {
				newIndex = childIds.size() - 1;
			}
		}
		selectChild(childIds.get(newIndex));
		showChildInfo();
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (this.childIds.isEmpty()) {
			return false;
		}

		if (this.childIds.size() == 1) {
			return false;
		}
		switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downX = event.getRawX();
            downY = event.getRawY();
            swipeState = 4; 
            break;
		case MotionEvent.ACTION_UP:
			if (leftParams != null) {
				if (leftParams.leftMargin == 0) {
					switchChild(false);
				}
				leftParams.leftMargin = this.leftOffset;
				leftView.setLayoutParams(leftParams);
			}
			if (rightParams != null) {
				if (rightParams.rightMargin == 0) {
					switchChild(true);
				}
				rightParams.rightMargin = this.leftOffset;
				rightView.setLayoutParams(rightParams);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float x = event.getRawX();
			float y = event.getRawY();
			handleSwipe((int) (x - downX), (int) (y - downY));
			break;
		}
		return true;
	}

	@Override
	public void onNetworkResponse(int responseCode) {
		// Response code 0 shows a success toast, returns RESULT_OK and closes.
		if (responseCode == 0) {
			Toast.makeText(this, getResources().getString(R.string.modify_successful),Toast.LENGTH_LONG).show();
			setResult(Activity.RESULT_OK);
			this.finish();
		}
	}

	/**
	 * Before a direction is chosen, horizontal moves under 5 px are ignored and a vertical move of
	 * 40 px or more abandons the gesture. The first real move caches the panels' layout params and
	 * leftOffset, and sets state 6 for rightward or 7 for leftward.
	 */
	private boolean handleSwipe(int xAxis, int yAxis) {
		if (swipeState == 5) {
			return false;
		}
		if (swipeState == 4) {
			if (xAxis < 5 && xAxis > -5) {
				return false;
			}
			if (yAxis < 40 && yAxis > -40) {
			} else {
				swipeState = 5;
				return false;
			}

			if (leftParams == null) {
				leftParams = (MarginLayoutParams) leftView.getLayoutParams();
				rightParams = (MarginLayoutParams) rightView.getLayoutParams();
				leftOffset = -leftView.getWidth();
			}
			if (xAxis >= 0) {
				swipeState = 6;
			}
			if (xAxis < 0) {
				swipeState = 7;
			}
		}

		if (swipeState == 4) {
			swipeState = 5;
			return false;
		}
		// After that, the gesture waits until the horizontal offset reaches 60 px, and abandons it
		// if the vertical drift passes 10 px first.
		if (swipeState == 6) {
			if (xAxis < 60 && xAxis > -60) {
				if (yAxis <= 10 && yAxis >= -10) {
					return false;
				}
				swipeState = 5;
				return false;
			}
			swipeState = 0;
		} else if (swipeState == 7) {
			if (xAxis < 60 && xAxis > -60) {
				if (yAxis <= 10 && yAxis >= -10) {
					return false;
				}
				swipeState = 5;
				return false;
			}
			swipeState = 1;
		}

		// Panels move at half the finger speed and are clamped between hidden and fully shown:
		// with a 200 px panel, leftOffset is -200, so a 300 px drag gives margin -50 and 400 px
		// gives 0, fully shown. The right panel uses the left panel's offset.
		if (swipeState == 0) {
			this.leftParams.leftMargin = this.leftOffset + (xAxis / 2);
			if (leftParams.leftMargin >= 0) {
				leftParams.leftMargin = 0;
			} else if (leftParams.leftMargin <= this.leftOffset) {
				leftParams.leftMargin = this.leftOffset;
			}
			leftView.setLayoutParams(leftParams);
		} else if (swipeState == 1)
		{
			rightParams.rightMargin = this.leftOffset + (-(xAxis / 2));
			if (rightParams.rightMargin >= 0) {
				rightParams.rightMargin = 0;
			} else if (rightParams.rightMargin <= this.leftOffset) {
				rightParams.rightMargin = this.leftOffset;
			}
			rightView.setLayoutParams(rightParams);
		}
		return false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (nicknameEdit != null) {
			nicknameEdit.removeTextChangedListener(nicknameWatcher);
		}
		if (heightEdit != null) {
			heightEdit.removeTextChangedListener(heightWatcher);
		}
		if (weightEdit != null) {
			weightEdit.removeTextChangedListener(weightWatcher);
		}
		if (nameEdit != null) {
			nameEdit.removeTextChangedListener(nameWatcher);
		}
		if (phoneEdit != null) {
			phoneEdit.removeTextChangedListener(phoneWatcher);
		}
	}

	/**
	 * Creates the file at path and writes the bitmap as JPEG at quality 100; IO errors are printed
	 * and the method returns normally.
	 */
	private void saveBitmap(Bitmap bitmap, String path) {
		File dest = new File(path);
		FileOutputStream out = null;
		try {
			dest.createNewFile();
			out = new FileOutputStream(dest);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * One relation row; index holds the item type passed to addRelationItem, not the row position.
	 */
	private class AccountItemHolder {
		public int index;
		public TextView fieldText;
		public EditText editView;
		public TextView valueText;
		public ImageButton actionButton;
	}

	/**
	 * Values collected for the add-member request in save.
	 */
	private class FormData {
		public String name;
		public int relationType;
		public String phone;
	}

	/**
	 * position is fixed at creation and kept current by refreshItemListeners after removals. The
	 * button means add only on the last row when every row has a relation and the position is not
	 * the last child index; otherwise it removes. With 3 children and 2 filled rows, the button at
	 * position 1 adds a row. Tapping the text always opens the relation dialog.
	 */
	private class ItemClickListener implements OnClickListener {
		private final int position;

		public ItemClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View source) {
			if (position == itemViews.size() - 1
					&& relations.size() == itemViews.size()
					&& position != childIds.size() - 1) {
				switch (source.getId()) {
				case R.id.account_item_add:
					addRelationRow(position);
					break;
				case R.id.account_item_text:
					showRelationDialog(position);
					break;
				}
			} else {
				switch (source.getId()) {
				case R.id.account_item_add:
					removeRelationRow(position);
					break;
				case R.id.account_item_text:
					showRelationDialog(position);
					break;
				}
			}
		}
	}
		/**
		 * Keeps an EditText within maxLength characters. beforeTextChanged remembers the last text
		 * that fit, and onTextChanged restores it, or clears the field when none fits, then shows
		 * the message and moves the cursor to the end; typing a ninth character against a limit of
		 * 8 brings back the 8-character text. The restored text fits, so the setText it triggers
		 * does not trip the limit again.
		 */
		class LengthLimitWatcher implements TextWatcher {
			private EditText editText;
			private int maxLength;
			private String message;
			private String lastText;
			public LengthLimitWatcher(EditText editText, int maxLength,
					String message) {
				this.maxLength = maxLength;
				this.message = message;
				this.editText = editText;
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.toString().length() > maxLength) {
					if (lastText != null && lastText.length() <= maxLength) {
						editText.setText(lastText);
					} else {
						editText.setText("");
					}
					Toast.makeText(PersonalAccoutActivity.this, message,
							Toast.LENGTH_SHORT).show();
					editText.setSelection(editText.getText().length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				if (s == null) {
					return;
				}
				if (s.toString().length() > maxLength) {
				} else {
					lastText = s.toString();
				}
			}

			@Override
			public synchronized void afterTextChanged(Editable s) {
			}
		}

}
