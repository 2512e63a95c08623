/*
 * Shows a contact's profile as either a teacher or a parent, chosen by the intent, and lets the
 * user message, call or view pictures. onCreate reads the intent, binds the views and fills the
 * name and avatar from ContactRegistry. onRefreshView then builds the school and class rows or the
 * child rows from locally stored JSON. On its first run it also asks the server for fresh data.
 * When the response callback fires, the flag is cleared and the view is rebuilt once more from the
 * database, so only one request is sent per screen.
 */
package com.mirotec.client.ui.im;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.api.CommunicationFacade;
import com.mirotec.client.framework.im.adapter.UserInfoItemAdapter;
import com.mirotec.client.framework.im.chat.ChatHelper;
import com.mirotec.client.framework.im.immanager.ContactRegistry;
import com.mirotec.client.framework.object.ChildItemInfo;
import com.mirotec.client.framework.object.ChildSchoolData;
import com.mirotec.client.framework.object.ChildrenData;
import com.mirotec.client.framework.object.ParentChildInfo;
import com.mirotec.client.framework.object.TeacherClass;
import com.mirotec.client.framework.object.TeacherClassItemInfo;
import com.mirotec.client.framework.object.TeacherSchoolData;
import com.mirotec.client.framework.object.TeacherSchoolInfo;
import com.mirotec.client.framework.object.TeacherSchoolItemInfo;
import com.mirotec.client.framework.object.response.ParentInfoResponseData;
import com.mirotec.client.framework.object.response.TeacherInfoResponseData;
import com.mirotec.client.framework.object.teacher.ClassInfo;
import com.mirotec.client.ui.NetworkCallbackActivity;
import com.mirotec.client.ui.util.CommonUtils;
import com.mirotec.client.ui.widget.NetworkImageView;
import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener for the buttons, the header and adapter rows, and as the target
 * for the network callbacks registered below.
 */
public class UserInfoActivity extends NetworkCallbackActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView childInfoList = null;
    private ListView classList = null;
	private View teacherInfoView = null;
	private NetworkImageView userHeader = null;
	private TextView                    schoolNameView      = null;
	private NetworkImageView schoolLogo = null;
    private TextView teacherLabel = null;
	private TextView editgateNumberView = null;
	private TextView                    userNameView        = null;
	private String                      headerImagePath;
	private Button sendMsgButton = null;
	private Button makeCallButton = null;
	private View bottomView = null;

	/**
	 * Stays 0 when the intent carries no "User_ID" extra.
	 */
	private int contactId = 0;
	private boolean isTeacher;
	
	/**
     * 家长 教师 共用Adapter
     */
	private UserInfoItemAdapter adapter = null;
	
	/**
	 * True until a teacher or parent info response arrives; each response calls onRefreshView
	 * again, and this flag stops that call from sending another request.
	 */
	private boolean needFetchInfo = true;

	private View teacherInfoDivider = null;
	
	private ParentChildInfo parentChildInfo = null;
	private TeacherSchoolInfo teacherSchoolInfo = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		onLoadData();
		super.onCreate(savedInstanceState);
		// Must come before onInitData, which reads contactId and isTeacher to choose the profile
		// source and the visible buttons.
		onHandleIntent(getIntent());
		onInitData();
		onRefreshView();
	}
	
	@Override
	public void onLoadData() {
		super.onLoadData();
		setTitleRes(R.string.detail_info);
		setMode(4);
	}
	
	@Override
	public void onHandleIntent(Intent intent) {
		contactId = intent.getIntExtra("User_ID", 0);
		isTeacher = intent.getBooleanExtra("is_teacher", false);
	}
	
	@Override
	public void onInitData() {
		super.onInitData();
		setContentView(R.layout.activity_user_detail_info);
		editgateNumberView   = (TextView) findViewById(R.id.user_edugate_number);
		userHeader = (NetworkImageView) findViewById(R.id.user_header);
		userNameView = (TextView) findViewById(R.id.user_name);
		sendMsgButton = (Button) findViewById(R.id.send_msg);
		makeCallButton = (Button) findViewById(R.id.make_call);
		childInfoList = (ListView) findViewById(R.id.child_info_list);
		teacherInfoView = findViewById(R.id.teacher_info);
		classList = (ListView) findViewById(R.id.class_list);
		schoolLogo = (NetworkImageView) findViewById(R.id.school_logo);
		schoolNameView = (TextView) findViewById(R.id.school_name);
		teacherLabel = (TextView) findViewById(R.id.teacher_label);
		bottomView = findViewById(R.id.bottom_view);
        
		// The number shown under the name is the contact id itself.
		editgateNumberView.setText(contactId + "");
		String name;
		// On your own profile the bottom bar is hidden and no send or call listeners are attached,
		// so those buttons never act.
		if(contactId != ContactRegistry.getMyUserId()) {
			headerImagePath = ContactRegistry.getAvatar(contactId, isTeacher);	
			name = ContactRegistry.getName(contactId, isTeacher);
			sendMsgButton.setOnClickListener(this);
			// Guarded because the inflated layout may have no make_call view.
			if (makeCallButton != null) {
				makeCallButton.setOnClickListener(this);
			}
		} else {
			headerImagePath = ContactRegistry.getMyPhoto();
			name = ContactRegistry.getMyName();
			bottomView.setVisibility(View.GONE);
		}
		userHeader.setImagePath(headerImagePath);
		userNameView.setText(name);
		teacherInfoDivider = findViewById(R.id.teacher_info_divider);
		userHeader.setOnClickListener(this);
	}
	
	@Override
	public void onRefreshView() {
		// A new adapter is built on each refresh, so rows from the previous pass are dropped, not
		// merged.
		adapter = new UserInfoItemAdapter(this, isTeacher);
		adapter.setClickListener(this);
		ArrayList<ClassInfo> myClasses = new ArrayList<ClassInfo>();
		// The first class loaded for the current action target gives the school id used both to
		// pick a school to show and as the request parameter; with no classes it stays 0.
		getDatabase().loadClassesOfChild(EdugateApplication.getActionTargetValue(), myClasses, null);
		int classSchoolId = 0;
		if(myClasses.size() > 0) {
			classSchoolId = myClasses.get(0).getClassSchoolId();
		}
		if (isTeacher) {
			teacherLabel.setVisibility(View.VISIBLE);
			teacherSchoolInfo = getDatabase().getTeacherSchoolInfo(contactId);
			if (teacherSchoolInfo != null) { 
				teacherInfoView.setVisibility(View.VISIBLE);
				// The stored schools string is a JSON array; a null parse result becomes an empty
				// list so the loop simply adds nothing.
				List<TeacherSchoolData> teacherSchoolDatas = JSON.parseArray(teacherSchoolInfo.getSchools(), TeacherSchoolData.class);
				if (teacherSchoolDatas == null) teacherSchoolDatas = new ArrayList<TeacherSchoolData>();
				List<TeacherSchoolItemInfo> teacherSchoolItemInfos = new ArrayList<TeacherSchoolItemInfo>();
				for (TeacherSchoolData teacherSchoolData : teacherSchoolDatas) {
					TeacherSchoolItemInfo teacherSchoolItemInfo = new TeacherSchoolItemInfo();
					teacherSchoolItemInfo.setId(teacherSchoolData.getId());
					teacherSchoolItemInfo.setLogo(teacherSchoolData.getLogo());
					teacherSchoolItemInfo.setName(teacherSchoolData.getName());
					teacherSchoolItemInfo.setClasses(teacherSchoolData.getClasses());
					teacherSchoolItemInfos.add(teacherSchoolItemInfo);
					// Only a school whose id equals classSchoolId fills the header and class list;
					// if several match, the last one's values remain.
					if (teacherSchoolData.getId() == classSchoolId) {
						schoolNameView.setText(teacherSchoolData.getName());
						schoolLogo.setImagePath(teacherSchoolData.getLogo());
						List<TeacherClass> teacherClasses = teacherSchoolData.getClasses();
						List<TeacherClassItemInfo> list = new ArrayList<TeacherClassItemInfo>();
						for (TeacherClass t : teacherClasses) {
							TeacherClassItemInfo teacherClassItemInfo = new TeacherClassItemInfo();
							// Each row joins class name and course with one space, e.g. "Class 2"
							// and "Art" give "Class 2 Art".
							teacherClassItemInfo.setClassName(t.getClass_name() + " " + t.getCourse());
							list.add(teacherClassItemInfo);
						}
						adapter.setClassItems(list);
					}
				}
				classList.setAdapter(adapter);
				// The divider follows whether the adapter ended up with any rows, so it is hidden
				// when no school matched.
				if (adapter.getCount() > 0) {
					teacherInfoDivider.setVisibility(View.VISIBLE);
				} else {
					teacherInfoDivider.setVisibility(View.GONE);
				}
			}
			// Runs even when nothing is cached yet, so a first visit still requests data.
			if(needFetchInfo) {
				requestTeacherInfo(classSchoolId);
			}
		} else {
			childInfoList.setVisibility(View.VISIBLE);
			List<ChildItemInfo> datas = new ArrayList<ChildItemInfo>();
			parentChildInfo = getDatabase().getParentChildInfo(contactId);
			if (parentChildInfo != null) {
				String strChildrenDatas = parentChildInfo.getChildren();
				if (!TextUtils.isEmpty(strChildrenDatas)) {
					List<ChildrenData> childrenDatas = JSON.parseArray(strChildrenDatas, ChildrenData.class);
					for (ChildrenData data : childrenDatas) {
						// A child is listed only when its first school has at least one class;
						// only that first school and first class are shown.
						if (data.getSchools().size() > 0 && data.getSchools().get(0).getClasses().size() > 0) {
							ChildItemInfo itemInfo = new ChildItemInfo();
							itemInfo.setClassName(data.getSchools().get(0).getClasses().get(0));
							itemInfo.setSchoolName(data.getSchools().get(0).getName());
							itemInfo.setHeader(data.getHead());
							// A sex value of 0 maps to the man string; any other value maps to the
							// woman string.
							itemInfo.setGender(getResources().getString(data.getSex() == 0 ? R.string.gender_man : R.string.gender_woman));
							itemInfo.setName(data.getName());
							datas.add(itemInfo);
						}
					}
				}
				adapter.setChildItems(datas);
				childInfoList.setAdapter(adapter);
			}
			if(needFetchInfo) {
				requestParentInfo(classSchoolId);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
	
	/**
	 * Teachers open a chat with the user and their subject; parents open a chat tied to their
	 * child id and relation.
	 */
	private void openChat(int userId) {
		if(isTeacher) {
			ChatHelper.openChatWithUser(userId, ContactRegistry.getName(userId, isTeacher), ContactRegistry.getSubject(userId, isTeacher), this);
		} else {
			ChatHelper.openChatWithChild(userId, ContactRegistry.getChildId(userId, isTeacher), ContactRegistry.getRelation(userId, isTeacher), ContactRegistry.getTeacherOrParentName(userId, isTeacher), this);
		}
	}
	
	/**
	 * The registry contact's nickname is what is passed to the dialer.
	 */
	private void callPhone() {
		CommonUtils.callPhone(this,
				ContactRegistry.getContact(contactId, isTeacher).getNickname());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_msg:
			openChat(contactId);
			break;
		case R.id.info_user_header:
			// Child avatar views carry their row position as an Integer tag; that item is cast to
			// ChildItemInfo, so this case applies to parent rows only.
			int position = (Integer) v.getTag();
			ChildItemInfo itemInfo = (ChildItemInfo) adapter.getItem(position);
			openPictureBrowse(itemInfo.getHeader());
			break;
		case R.id.user_header:
			// Opens the avatar path chosen in onInitData, which is the own photo or the contact's.
			openPictureBrowse(headerImagePath);
			break;
		case R.id.make_call:
			callPhone();
			break;
		default:
			break;
		}
	}
	
	private void requestTeacherInfo(int currentClassSchoolId) {
		// The callback is registered under the request code before fetching, so the response can
		// be routed back to this activity's onTeacherInfoLoaded.
		CommunicationFacade.putCallback(1094,
                this);
		// userId is inherited from the superclass; contactId names the profile being fetched.
		CommunicationFacade.fetchTeacherInfo(userId, contactId, currentClassSchoolId);
	}
	
	private void requestParentInfo(int currentClassSchoolId) {
		// Same pattern as the teacher request, using a separate code so the response reaches
		// onParentInfoLoaded.
		CommunicationFacade.putCallback(1096,
                this);
		CommunicationFacade.fetchParentInfo(userId, contactId, currentClassSchoolId);
	}
	
	@Override
	public void onTeacherInfoLoaded(int status, TeacherInfoResponseData data) {
		super.onTeacherInfoLoaded(status, data);
		// Cleared before refreshing, so the rebuild reads the database without starting another
		// fetch.
		needFetchInfo = false;
		onRefreshView();
		Log.d("STMC", "getTeacherInfoResponse : " + status);
	}

	@Override
	public void onParentInfoLoaded(int status, ParentInfoResponseData data) {
		super.onParentInfoLoaded(status, data);
		// Parent counterpart of the teacher callback: the flag is cleared and the child list is
		// rebuilt once from stored data.
		needFetchInfo = false;
		onRefreshView();
		Log.d("STMC", "getParentInfoResponse : " + status);
	}

}
