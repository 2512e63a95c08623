/*
 * Lists the parents of one student for chatting or calling, reading them from the database with
 * the target and class ids found in the launching intent. loadContacts fetches the parents and the
 * student's name, refreshContacts turns each parent into an ItemInfo row, and refreshAdapter binds
 * those rows to the inherited contact list. onResume reloads everything once when the application
 * is in teacher mode and then clears that flag. Tapping a row or its chat button opens a chat only
 * for activated accounts, and the call button dials the stored telephone number.
 */
package com.mirotec.client.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.adapter.ContactListAdapter;
import com.mirotec.client.framework.im.chat.ChatHelper;
import com.mirotec.client.framework.object.teacher.ParentInfo;
import com.mirotec.client.framework.object.teacher.StudentInfo;
import com.mirotec.client.ui.util.CommonUtils;
import com.mirotec.client.ui.widget.ContactTag;
import com.mirotec.client.ui.widget.ItemInfo;

import java.util.ArrayList;

public class ParentListFragment extends
		ContactListFragment<ContactListAdapter, ItemInfo> {

	private String targetName = null;
	private String className = null;
	/**
	 * Student id from the intent, or -1 when absent; used for the parents query, the name lookup
	 * and the chat call.
	 */
	private int targetId = -1;
	private ArrayList<ParentInfo> parents = null;
	private int classId = -1;
	private View listHeaderView = null;
	private TextView headerText = null;

	private View parentRootView = null;

	/**
	 * Drawable id, where 0 keeps the default styling; it only takes effect if set before
	 * onRefreshView runs.
	 */
	private int headerBackground = 0;
	
	/**
	 * Filled into the header through the student_parent format string; stays empty when no student
	 * is found.
	 */
	private String studentName = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loading in onCreate, before views exist, means the rows are ready when onResume binds
		// the adapter.
		onHandleIntent(getActivity().getIntent());
		onLoadData();
	}

	@Override
	public void onHandleIntent(Intent intent) {
		super.onHandleIntent(intent);
		targetId = intent.getIntExtra("target_id", -1);
		targetName = intent
				.getStringExtra("target_name");
		className = intent.getStringExtra("class_name");
		classId = intent.getIntExtra("class_id", -1);
	}

	/**
	 * Re-reads whatever extras the activity intent holds now. The header text comes last because
	 * it depends on studentName, which is set during loading.
	 */
	public void reloadData() {
		onHandleIntent(getActivity().getIntent());
		onLoadData();
		refreshAdapter();
		headerText.setText(getResources().getString(R.string.student_parent, studentName));
	}

	@Override
	public void onLoadData() {
		super.onLoadData();
		loadContacts();
		refreshContacts();
	}

	@Override
	public void onRefreshView() {
		super.onRefreshView();
		setSideBarVisible(false);
		// Uses rootView and contactList from the parent class, so it has to run after they are
		// created.
		contactList.setBackgroundResource(R.drawable.window_background_drawable);
		contactList.setDivider(getResources().getDrawable(R.drawable.parent_list_divider));
		contactList.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.list_divider_height));
		headerText = (TextView) rootView.findViewById(R.id.header);
		headerText.setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
		headerText.setText(getResources().getString(R.string.student_parent, studentName));

		parentRootView = rootView.findViewById(R.id.parent_root_view);
		// A custom background moves to the outer container with a 20 px left inset, and the list's
		// own background is cleared so it does not cover it.
		if (headerBackground != 0) {
			parentRootView.setPadding(20, 0, 0, 0);
			parentRootView.setBackgroundResource(headerBackground);
			contactList.setBackgroundResource(0);
		}
	}

	public void setHeaderBackground(int drawable) {
		headerBackground = drawable;
	}

	private void refreshAdapter() {
		if (null == adapter) {
			adapter = new ContactListAdapter(getActivity(), items);
			contactList.setAdapter(adapter);
		} else {
			adapter.setData(items);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Teacher mode is a one-shot flag: it triggers a full reload here and is reset to false,
		// so later resumes only rebind the existing rows.
		if (EdugateApplication.isTeacherMode()) {
			if (null != parents) {
				parents.clear();
			}
			if (null != items) {
				items.clear();
			} else {
				items = new ArrayList<ItemInfo>();
			}
			loadContacts();
			refreshContacts();
			EdugateApplication.setTeacherMode(false);
		}
		refreshAdapter();
	}

	@Override
	public void loadContacts() {
		super.loadContacts();
		parents = getDatabase().loadParentsOfClassAndChild(targetId, classId,
				EdugateApplication.getActionTargetValue());

        StudentInfo studentInfo = getDatabase().findStudentBySchoolId(targetId);
        // The header needs a name even when the student lookup fails, hence the empty fallback.
        if(studentInfo != null)
        {
            studentName = studentInfo.getStudentName();
        }
        else
        {
            studentName = "";
        }
	}

	@Override
	public void refreshContacts() {
		super.refreshContacts();
		// Reuses the existing list when there is one, so an adapter already holding this list sees
		// the new rows.
		if (items == null) {
			items = new ArrayList<ItemInfo>();
		} else {
			items.clear();
		}
		// parents must be non-null here, so loadContacts has to run first. The view type holds the
		// parent id. Label, url and summary all hold the parent type. visible means the account is
		// active (actived == 1).
		for (ParentInfo parent : parents) {
			ItemInfo item = new ItemInfo();
			item.setViewType(parent.getParentId());
			item.setCount(48);
			item.setLabel(parent.getParentType());
			item.setTitle(parent.getParentLogo());
			item.setSubtitle(parent.getParentName());
			item.setHint(parent.getParentTelephone());
			item.setUrl(parent.getParentType());
			item.setSummary(parent.getParentType());
			item.setVisible(parent.getActived()==1);
			items.add(item);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		super.onItemClick(arg0, arg1, arg2, arg3);
		ItemInfo item = adapter.getItemAt(arg2);
		showItemMenu(item);
	}
	
	private void showItemMenu(ItemInfo item) {
		// Inactive accounts only get a toast and no chat is opened.
		if (!item.isVisible()) {
			showToastRes(R.string.account_no_actived);
			return;
		}
		// The chat title joins the target name, a fixed character and the parent type.
		ChatHelper.openChatWithChild(item.getViewType(), targetId, className, targetName + "的" + item.getUrl(), getActivity());
	}

	@Override
	public int getBlackListRequestType() {
		return 22;
	}
	
	@Override
	public void onChatClick(View v) {
		// The button's ContactTag carries the row position, which the adapter resolves to the same
		// ItemInfo that a row tap would give.
		ContactTag tag = (ContactTag) v.getTag();
		ItemInfo item = adapter
				.getItemAt(tag.getPosition());
		showItemMenu(item);
	}
	
	@Override
	public void onCallClick(View v) {
		ContactTag tag = (ContactTag) v.getTag();
		ItemInfo item = adapter
				.getItemAt(tag.getPosition());
		// The row's hint holds the parent's telephone number, set in refreshContacts.
		CommonUtils.dialPhone(getActivity(), item.getHint());
	}
}
