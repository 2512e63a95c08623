/*
 * Shows the signed-in user's photo, name and birthday above a list of the user's schools, each
 * followed by its classes, all read from the local database. onCreate calls onLoadData,
 * onRefreshView and onInitData in that order, because building the views needs the user, the
 * schools and the flattened rows already loaded. Tapping the header opens the account screen with
 * request code 100, and a RESULT_OK reply reloads the name and birthday. Tapping a row's report
 * control opens customer service with text naming that school, or that school and class.
 */
package com.mirotec.client.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.adapter.SchoolAssociateAdapter;
import com.mirotec.client.framework.object.teacher.ClassInfo;
import com.mirotec.client.framework.object.teacher.SchoolInfo;
import com.mirotec.client.framework.object.teacher.UserInfo;
import com.mirotec.client.ui.NetworkCallbackActivity;
import com.mirotec.client.ui.widget.NetworkImageView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Class Name: MySchoolActivity.java
 * Description: provides user association info, including school/class.
 *
 */
public class MySchoolActivity extends NetworkCallbackActivity implements
		View.OnClickListener {

	/**
	 * Set in onRefreshView and reloaded by refreshUserInfo; onInitData reads it to fill the
	 * header.
	 */
	private UserInfo userInfo;
	private ArrayList<SchoolInfo> 	schoolList 		= null;
	/**
	 * Classes keyed by school id; created once, then filled in place by loadClassesGrouped and
	 * read per school in buildListItems.
	 */
	private HashMap<Integer, ArrayList<ClassInfo>> classesBySchool = null;
	/**
	 * The same list object goes to the adapter, so rows built before onInitData are what the list
	 * shows, and buildReportText indexes it by adapter position.
	 */
	private ArrayList<SchoolListItem> listItems = new ArrayList<SchoolListItem>();
	private TextView  emptyView = null;
	private ListView  listView  = null;
	private SchoolAssociateAdapter adapter = null;
	private LinearLayout headerContainer   = null;
	private NetworkImageView userImage = null;
	private TextView nameText 	  = null;
	private TextView birthdayText = null;
	private TextView dividerText  = null;
	
	/** One row of the list: a school (itemType 0) or one of its classes (itemType 1). */
	public class SchoolListItem {
		public String   logoUrl;
		public String   name;
		public String   classType;
		public int	    schoolId;
		public int      index;
		public int      itemType;

	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// onRefreshView must run before onInitData, which dereferences userInfo and schoolList and
		// hands listItems to the adapter.
		onLoadData();
		onRefreshView();
		onInitData();
	}
	
	@Override
	public void onRefreshView() {
		userInfo   = getDatabase().loadUserInfo();
		schoolList   = getDatabase().getSchools();
		// Kept across calls so the existing map is refilled rather than replaced.
		if (classesBySchool == null) {
			classesBySchool = new HashMap<Integer, ArrayList<ClassInfo>>();
		}
		getDatabase().loadClassesGrouped(classesBySchool, true);

		buildListItems();
	}

	@Override
	public void onLoadData() {
		setTitleBarButtons(4);
		setTitleText(R.string.my_school);
	}



	@Override
	public void onInitData() {
		setContentView(R.layout.activity_my_school);

		emptyView  = (TextView)findViewById(R.id.user_associate_empty_view);
		listView = (ListView)findViewById(R.id.user_associate_info_list);
		adapter   = new SchoolAssociateAdapter(MySchoolActivity.this, listItems);
		listView.setAdapter(adapter);
		listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.list_divider_height));
		
		userImage  = (NetworkImageView)findViewById(R.id.user_associate_image);
		nameText   = (TextView)findViewById(R.id.user_associate_name);
		birthdayText = (TextView)findViewById(R.id.user_associate_birthday);
		headerContainer = (LinearLayout)findViewById(R.id.user_associate_header_container);
		headerContainer.setOnClickListener(this);
		
		dividerText  = (TextView)findViewById(R.id.user_associate_divider_text_teacher);
		
		userImage.setImagePath(userInfo.getUserPhoto());
		nameText.setText(userInfo.getUserName());
		birthdayText.setText(userInfo.getUserBirthday());
		
		// With no schools the divider is hidden and the empty view shown; the list itself has no
		// rows.
		if (schoolList.isEmpty()) {
			dividerText.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}		
	}

	private void refreshUserInfo() {
		userInfo   = getDatabase().loadUserInfo();
		nameText.setText(userInfo.getUserName());
		birthdayText.setText(userInfo.getUserBirthday());
	}

	/**
	 * Flattens into listItems each school row (itemType 0) followed directly by its class rows
	 * (itemType 1). Example: a school with classes X and Y adds rows [school, X, Y]; a school with
	 * no map entry adds only its own row. Rows are appended to whatever listItems already holds.
	 */
	private void buildListItems() {
		int index = 0;
		for (SchoolInfo schoolItem : schoolList ) {
			SchoolListItem item = new SchoolListItem();
			item.logoUrl = schoolItem.getSchoolLogo();
			item.schoolId = schoolItem.getSchoolId();
			item.index = index;
			if (schoolItem.getSchoolName() != null && !schoolItem.getSchoolName().isEmpty()) {
				item.name = schoolItem.getSchoolName();
			} else {
				// A null or empty school name is shown as "Unknown".
				item.name = "Unknown";
			}
			item.itemType = 0;			
			listItems.add(item);
			
			ArrayList<ClassInfo> classList = classesBySchool.get(schoolItem.getSchoolId());
			if (classList != null ) {
				int classIndex = 0;
				for (ClassInfo classItem : classList) {					
					SchoolListItem classListItem = new SchoolListItem();
					classListItem.schoolId = schoolItem.getSchoolId();
					classListItem.logoUrl = classItem.getClassLogo();
					classListItem.name    = classItem.getClassName();
					// The class type is stored with two leading spaces for display.
					classListItem.classType = "  " + classItem.getClassType();
					classListItem.itemType = 1;
					// Class indexes restart at 0 under each school.
					classListItem.index = classIndex;
					
					listItems.add(classListItem);
					classIndex++;
				}
				index++;
			}
		}
	}

	private void openUserAccount() {
		Intent intent = new Intent(MySchoolActivity.this, UserAccountActvitity.class);
		// Request code 100 is the one onActivityResult matches.
		startActivityForResult(intent, 100);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
			case 100: {
				// Only RESULT_OK reloads the name and birthday; the photo set in onInitData is
				// left as it is.
				if ( resultCode == RESULT_OK ) {
					refreshUserInfo();
				}
				break;
			}
			default: {
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void openCustomerService(int position) {
		SchoolListItem schoolListItem = adapter.getSchool(position);
		// position is the adapter row; its text becomes the prefilled default_content.
		String content = buildReportText(schoolListItem, position);
		Intent intent = new Intent(this, CustomerServiceActivity.class);
		intent.putExtra("action_type", 32);
		intent.putExtra("report_type", 2);
		intent.putExtra("report_title", getString(R.string.setting_customer_service_association_info));
		intent.putExtra("default_content", content);
		
		startActivity(intent);
	}

	
	/**
	 * A school row yields its own name; a class row walks back to the nearest school row. Example:
	 * rows [A, 1, 2] and position 2 give "A-2". Returns "" if no school row lies above.
	 */
	private String buildReportText(SchoolListItem schoolListItem, int position) {
		
		if ( schoolListItem.itemType != 0 ) {
			// a class row: prefix it with the name of the school row above it
			for (int i = position - 1; i >= 0; i--) {
				SchoolListItem preItem = listItems.get(i);
				if ( preItem.itemType == 0) {
					return preItem.name + "-" + schoolListItem.name;
				}
			}
		} else {
			return schoolListItem.name;

		}
		
		return "";
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.user_associate_header_container: {
				openUserAccount();
				break;
			}	
			case R.id.user_associate_report: {
				// The report view's tag is cast to Integer and used as the row position.
				int index = (Integer)view.getTag();
				openCustomerService(index);
				break;
			}	
			default: {
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
