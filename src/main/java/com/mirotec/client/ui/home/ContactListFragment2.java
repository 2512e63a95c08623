/*
 * Shows one class's contact list and routes taps on it. Teacher rows come from local contacts,
 * followed by either students or parents sorted by pinyin. onCreate reads the launching intent and
 * loads data. If no students are stored locally, loadClassData starts a network request whose
 * callback reloads the database and rebuilds the list. onResume then refreshes the header, the
 * adapter and the select-all text. Every ItemInfo keeps the contact's id in viewType and an action
 * code in count, which handleItemClick switches on. In select mode, the enabled flag marks chosen
 * rows, and the selection is returned as the activity result.
 */
package com.mirotec.client.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.adapter.WidgetListAdapter;
import com.mirotec.client.framework.api.CommunicationFacade;
import com.mirotec.client.framework.im.chat.ChatHelper;
import com.mirotec.client.framework.im.immanager.ContactRegistry;
import com.mirotec.client.framework.object.family.ContactInfo;
import com.mirotec.client.framework.object.response.ClassContactResponseData;
import com.mirotec.client.framework.object.teacher.ClassInfo;
import com.mirotec.client.framework.object.teacher.ParentInfo;
import com.mirotec.client.framework.object.teacher.StudentInfo;
import com.mirotec.client.framework.util.PinyinHelper;
import com.mirotec.client.ui.im.UserInfoActivity;
import com.mirotec.client.ui.util.CommonUtils;
import com.mirotec.client.ui.widget.ItemInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 功能: 班级联系人列表.
 */
public class ContactListFragment2 extends ContactListFragment<WidgetListAdapter, ItemInfo> implements
        View.OnClickListener, ContactsActivity.BackInterceptor {
    private static final String TAG15 = ContactListFragment2.class.getSimpleName();

    /**
     * These fields start at 1, but onHandleIntent overwrites them. The intent defaults there
     * differ: group_type falls back to 0 and target_id to -1.
     */
    private int classType = 1;
    private int groupType = 1;
    private int fromType = 1;
    private int targetId = 0;
    /**
     * Decides the action code given to teacher and parent rows: 96 gives 36 (group-at result), 112
     * gives 8 (user info), and any other value gives 1 (chat).
     */
    private int actionType = 16;

    private ClassInfo classInfo = null;
    private ArrayList<StudentInfo> students = null;
    private boolean selectMode = false;
    private View selectorView = null;
    private TextView chooseAllView = null;
    private TextView chooseSendView = null;
    /**
     * Student ids to pre-check. This is only read from the intent in select mode.
     */
    private List<Integer> defaultSelectIds = null;
    /**
     * Ids passed in by the caller. When non-empty, they restrict which classmates are loaded.
     */
    private ArrayList<Integer> selectIds = null;
    private List<ContactInfo> contacts = null;

    private ArrayList<ParentInfo> parents = null;
    private boolean showParentDirectly = false;
    /**
     * Maps student id to name so parent rows can be titled by their child. It is filled only when
     * showParentDirectly is set.
     */
    private Map<Integer, String> studentNames = new HashMap<Integer, String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent must be read before loading, because loadContacts and buildContactList depend
        // on targetId, groupType, classType and the mode flags.
        onHandleIntent(getActivity().getIntent());
        onLoadData();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ContactsActivity)
            ((ContactsActivity) activity).setBackInterceptor(this);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);
        classType = intent.getIntExtra("class_type", 1);
        groupType = intent.getIntExtra("group_type", 0);
        fromType = intent.getIntExtra("from_type", 1);
        targetId = intent.getIntExtra("target_id", -1);
        selectMode = intent.getBooleanExtra("select_mode", false);
        selectIds = intent.getIntegerArrayListExtra("select_ids");
        // defaultSelectIds stays null outside select mode, which buildContactList tolerates.
        if (selectMode)
            defaultSelectIds = intent.getIntegerArrayListExtra("default_select_ids");
        // The parent-only view is honoured only for group type 1 with class type 1; otherwise
        // showParentDirectly keeps false.
        if (groupType == 1 && classType == 1)
            showParentDirectly = intent.getBooleanExtra("show_parent_directly", false);
        actionType = intent.getIntExtra("action_type", 16);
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

        // Group type 1 shows the section layout numbered 2.
        if (groupType == 1)
            setSection(2);

        // The selector bar exists only in select mode. chooseAllView is therefore null otherwise,
        // which is why updateSelectAllText checks selectMode first.
        if (selectMode) {
            selectorView = ((ViewStub) rootView.findViewById(R.id.contact_selector_stub)).inflate();
            chooseAllView = (TextView) selectorView.findViewById(R.id.choose_all);
            chooseSendView = (TextView) selectorView.findViewById(R.id.choose_send);
            // The send text in the bar is hidden, because sending is offered through the action
            // bar's right button instead (see updateHeader).
            chooseSendView.setVisibility(View.INVISIBLE);
            chooseAllView.setOnClickListener(this);
            adjustListPadding();
        }
    }

    /**
     * Creates the adapter once, when the list view exists, and registers the check listener only
     * at that point in select mode. Later calls hand the current items to the adapter and notify
     * it. The letter index is refreshed in both cases.
     */
    private void refreshAdapter() {
        if (adapter == null && contactList != null) {
            adapter = new WidgetListAdapter(getActivity(), items);
            contactList.setAdapter(adapter);
            if (selectMode)
                registerAdapterListener();
        } else if (adapter != null) {
            adapter.setContacts(items);
            adapter.notifyDataSetChanged();
        }
        refreshLetters();
    }

    private void updateHeader() {
        if (isHomeActivity())
            setActivityTitle(classInfo == null ? "" : classInfo.getClassName());
        else {
            // Outside the home screen, mode 4 applies. Class type 1 in select mode switches to
            // mode 8 and routes the right button to onClick, where it sends the selection.
            setActivityMode(4);
            setActivityTitle(classInfo == null ? "" : classInfo.getClassName());
            switch (classType) {
                case 1:
                    if (selectMode) {
                        setActivityMode(8);
                        setActivityRightTextRes(R.string.hub_publish_sent);
                        setActivityRightClickListener(this);
                    }
                    break;
            }
        }
    }

    private void updateSelectAllText() {
        if (selectMode) {
            // The label reads "cancel all" when every row is selected and "choose all" otherwise,
            // so one button toggles both ways.
            if (areAllSelected())
                chooseAllView.setText(R.string.handbook_choose_all_cancel_text);
            else
                chooseAllView.setText(R.string.handbook_choose_all_text);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateHeader();
        refreshAdapter();
        updateSelectAllText();
    }

    @Override
    public void loadContacts() {
        super.loadContacts();
        // For group type 1, teacher contacts for the class are read from the database before class
        // data is loaded.
        if (groupType == 1)
            contacts = getDatabase().loadContacts(targetId);
        switch (classType) {
            case 1:
                loadClassData();
                break;
        }
    }

    @Override
    public void onClassContactLoaded(int statusType, ClassContactResponseData data) {
        Log.w(TAG15, "statusType = " + statusType);
        // Only status 0 reloads the contacts and rebuilds the list. The loading indicator is
        // hidden whatever the status.
        if (statusType == 0) {
            contacts = getDatabase().loadContacts(targetId);
            buildContactList();
            refreshAdapter();
        }
        hideActivityLoading();
    }

    private void loadClassData() {
        classInfo = getDatabase().loadClassById(targetId);
        // A non-empty selectIds limits loading to those classmates. Otherwise, all classmates of
        // the class for the current child are loaded.
        if (selectIds != null && !selectIds.isEmpty())
            students = getDatabase().loadFilteredClassmates(targetId, selectIds, EdugateApplication.getActionTargetValue());
        else
            students = getDatabase().loadClassmatesByClassAndChild(targetId, (String) null, EdugateApplication.getActionTargetValue());

        if (showParentDirectly) {
            parents = getDatabase().loadParentsOfClass(targetId, EdugateApplication.getActionTargetValue());
            if (students != null)
                for (StudentInfo si : students)
                    studentNames.put(si.getStudentId(), si.getStudentName());
        }

        // No local students starts the network requests. onChildClassesResponse reloads from the database
        // when status is 0.
        if (students == null || students.isEmpty()) {
            showActivityLoading();
            // The callback for request 1061 is registered before the request is sent, so the
            // response can reach onChildClassesResponse.
            CommunicationFacade.putCallback(1061, this);
            CommunicationFacade.getChildClasses(
                    userId,
                    EdugateApplication.getActionTargetValue());
        }
    }

    @Override
    public void onChildClassesResponse(int statusType) {
        Log.w(TAG15, "statusType = " + statusType);
        if (statusType == 0) {
            // This reload queries by class only and ignores selectIds. After a network fetch,
            // every classmate is therefore listed.
            students = getDatabase().loadClassmatesByClass(targetId, (String) null);
            if (showParentDirectly) {
                parents = getDatabase().loadParentsOfClass(targetId, EdugateApplication.getActionTargetValue());
                if (students != null)
                    for (StudentInfo si : students)
                        studentNames.put(si.getStudentId(), si.getStudentName());
            }
            refreshContacts();
            refreshAdapter();
        }
        hideActivityLoading();
    }

    @Override
    public void refreshContacts() {
        super.refreshContacts();
        switch (classType) {
            case 1:
                buildContactList();
                break;
        }
    }

    private void buildContactList() {
        // The build needs the class record for the parent counts, and an attached activity for
        // string resources. Without either, it returns and leaves items untouched.
        if (classInfo == null || getActivity() == null)
            return;
        // The same list object is reused and cleared. refreshAdapter then passes this reference to
        // the adapter.
        if (items == null)
            items = new ArrayList<ItemInfo>();
        else
            items.clear();

        ItemInfo item = null;
        String summary = null;
        // Teacher rows are added first and are never sorted. fromType 2 suppresses them.
        if (groupType == 1 && fromType != 2
                && contacts != null && !contacts.isEmpty())
            for (ContactInfo ci : contacts) {

                item = new ItemInfo();

                item.setViewType(ci.getContact_id());
                if (actionType == 96)
                    item.setCount(36);
                else if (actionType == 112)
                    item.setCount(8);
                else
                    item.setCount(1);
                item.setTitle(ci.getContact_logo());
                item.setSubtitle(ci.getContact_name());
                item.setLabel(getString(R.string.conact_type_teacher));
                item.setSummary(ci.getContact_type());
                // Teacher rows are highlighted. openUserInfo receives that flag as isTeacher. Rows
                // whose contact is not activated are made invisible, and a tap on them shows the
                // not-activated dialog.
                item.setSelected(true);
                item.setVisible(ci.getActived() == 1);
                item.setHighlighted(true);

                items.add(item);
            }
        List<ItemInfo> list = new ArrayList<ItemInfo>();
        if (showParentDirectly) {
            // Parent rows take the same action code as teacher rows. Their hint holds the
            // telephone number, which the not-activated dialog shows.
            for (ParentInfo pi : parents) {

                item = new ItemInfo();

                item.setViewType(pi.getParentId());
                if (actionType == 96)
                    item.setCount(36);
                else if (actionType == 112)
                    item.setCount(8);
                else
                    item.setCount(1);
                item.setLabel(pi.getParentType());
                item.setSelected(true);
                item.setTitle(pi.getParentLogo());
                // The subtitle is the student's name, then 的, then the parent type, looked up
                // through studentNames. That map is filled in loadClassData and onChildClassesResponse when
                // showParentDirectly is set.
                summary = studentNames.get(pi.getParentStudentId()) + "的" + pi.getParentType();
                item.setSubtitle(summary);
                item.setHint(pi.getParentTelephone());
                item.setUrl(pi.getParentType());
                item.setVisible(pi.getActived() == 1);
                item.setHighlighted(false);

                // The label becomes the upper-cased pinyin only when that whole result matches
                // exactly one letter A to Z. The summary then becomes the normalised pinyin
                // initial of the first character. Any other pinyin puts the row under "#".
                String key = PinyinHelper.toPinyin(summary).toUpperCase(Locale.ENGLISH);
                if (key.matches("[A-Z]")) {
                    item.setLabel(key);
                    key = PinyinHelper.getPinyinInitial(summary.substring(0, 1));
                    item.setSummary(PinyinHelper.normalizeLetter(key));
                } else {
                    item.setLabel("#");
                }

                list.add(item);
            }
        } else {
            String unitInfo = getString(R.string.n_families);

            for (StudentInfo si : students) {

                item = new ItemInfo();

                item.setViewType(si.getStudentId());
                // Outside select mode, student rows use code 4, which opens that student's
                // contacts. In select mode they use code 2, which handleItemClick does not act on,
                // so only the check state changes.
                if (!selectMode)
                    item.setCount(4);
                else {
                    item.setCount(2);
                    // Pre-selected students start with enabled set. Enabled is the flag that
                    // areAllSelected, selectAll and finishWithSelection all read.
                    if (defaultSelectIds != null && defaultSelectIds.contains(si.getStudentId()))
                        item.setEnabled(true);
                }
                item.setTitle(si.getStudentLogo());
                item.setSubtitle(si.getStudentName());
                // The summary is the parent count followed by the families unit, for example "3"
                // plus the unit text. A matching pinyin letter below replaces it with the initial.
                item.setSummary(countParents(si.getStudentId()) + unitInfo);
                item.setVisible(si.getActived() == 1);
                item.setSelected(true);

                String key = PinyinHelper.toPinyin(si.getStudentName()).toUpperCase(Locale.ENGLISH);
                if (key.matches("[A-Z]")) {
                    item.setLabel(key);
                    key = PinyinHelper.getPinyinInitial(si.getStudentName().substring(0, 1));
                    item.setSummary(PinyinHelper.normalizeLetter(key));
                } else {
                    item.setLabel("#");
                }

                list.add(item);
            }
        }

        // Only the student or parent rows are sorted with the base class's comparator. Appending
        // them after sorting keeps the teacher rows on top.
        if (contactHelper != null)
            Collections.sort(list, contactHelper);
        items.addAll(list);
    }

    /**
     * Runs one database query per student row. It relies on classInfo, which buildContactList has
     * already checked is non-null. A null result counts as 0.
     */
    private int countParents(int studentId) {
        ArrayList<ParentInfo> pis = getDatabase().loadParentsOfClassAndChild(studentId,
                classInfo.getClassId(),
                EdugateApplication.getActionTargetValue());
        return pis == null ? 0 : pis.size();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (classType) {
            case 1:
                handleItemClick(parent, view, position, id);
                break;
        }
    }

    private void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes items directly, so the adapter must show items in the same order.
        ItemInfo info = items.get(position);
        switch (info.getCount()) {

            case 1:
                if (groupType == 1) {
                    // Inactive contacts only get the not-activated dialog. Active ones open a
                    // chat, either with a teacher directly or with a parent through the child's
                    // id, which the registry looks up.
                    if (!info.isVisible())
                        CommonUtils.showNotActivatedDialog(getActivity(), info.getHint());
                    else {
                        boolean isTeacher = ContactRegistry.hasTeacher(info.getViewType());
                        if (isTeacher)
                            ChatHelper.openChatWithUser(info.getViewType(), info.getSubtitle(), info.getSummary(), getActivity());
                        else {
                            int childId = ContactRegistry.getChildId(info.getViewType(), isTeacher);
                            ChatHelper.openChatWithChild(info.getViewType(), childId, classInfo.getClassName(), info.getSubtitle(), getActivity());
                        }
                    }
                }
                break;

            case 4:
                openContacts(position);
                break;

            // For code 8, the highlighted flag tells the profile screen whether the user is a
            // teacher. Teacher rows set it; parent rows do not.
            case 8:
                openUserInfo(items.get(position).getViewType(), items.get(position).isHighlighted());
                break;

            case 16:
                ChatHelper.openGroupChat(items.get(position).getViewType(), getActivity(), 23);
                break;

            // Code 36 picks someone to mention in a group chat: the id is returned to the caller
            // and the activity closes.
            case 36:
                returnGroupAtResult(items.get(position).getViewType());
                break;
        }
    }

    private void openUserInfo(int targetId, boolean isTeacher) {
        Activity activity = getActivity();
        Intent intent = new Intent(activity, UserInfoActivity.class);
        intent.putExtra("User_ID", targetId);
        intent.putExtra("is_teacher", isTeacher);
        activity.startActivity(intent);
    }

    private void openContacts(int position) {
        FragmentActivity activity = getActivity();
        int targetId = items.get(position).getViewType();
        String targetName = items.get(position).getSubtitle();
        // Inside ContactsActivity, the activity's own intent gets the student and class extras,
        // and the friends fragment is shown in place. Elsewhere, a new ContactsActivity starts
        // with contacts_type 3.
        if (activity instanceof ContactsActivity) {
            Intent intent = getActivity().getIntent();
            intent.putExtra("target_id", targetId);
            intent.putExtra("target_name", targetName);
            intent.putExtra("class_name", classInfo.getClassName());
            intent.putExtra("class_id", classInfo.getClassId());
            if (activity != null)
                ((ContactsActivity) activity).showFriendsFragment(true);
        } else {

            Intent intent = new Intent(activity, ContactsActivity.class);
            intent.putExtra("target_id", targetId);
            intent.putExtra("target_name", targetName);
            intent.putExtra("contacts_type", 3);
            intent.putExtra("class_name", classInfo.getClassName());
            intent.putExtra("class_id", classInfo.getClassId());
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // This is the right action-bar button that updateHeader installs in select mode. It
            // returns the selection marked as sent.
            case R.id.action_bar_button_right_container:
                if (selectMode)
                    finishWithSelection(true);
                break;

            case R.id.choose_all:
                // The target state is the opposite of the current one: when all rows are selected,
                // this clears them all.
                selectAll(!areAllSelected());
                break;
        }
    }

    /**
     * Sets enabled on every row in items, teacher rows included when present. It then redraws the
     * list and the label. finishWithSelection collects whatever ids are enabled.
     */
    private void selectAll(boolean isSelect) {
        if (items != null) {
            for (ItemInfo item : items)
                item.setEnabled(isSelect);
            refreshAdapter();
            updateSelectAllText();
        }
    }

    @Override
    public void onCheckClick(View view) {
        // After the base class handles the check tap, only the select-all label needs updating
        // here.
        super.onCheckClick(view);
        if (selectMode)
            updateSelectAllText();
    }

    @Override
    public int getBlackListRequestType() {
        return 22;
    }

    @Override
    public boolean interceptBack() {
        // In select mode, back returns the current selection with is_sent false and consumes the
        // event. Otherwise it returns false, and the activity handles back normally.
        boolean result = false;
        if (selectMode) {
            finishWithSelection(false);
            result = true;
        }
        return result;
    }

    private void returnGroupAtResult(int at_id) {
        Log.w(TAG15, "onGroupAtSelectedComplete userId = " + at_id);
        Intent intent = new Intent();
        intent.putExtra("group_at_id", at_id);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    private void finishWithSelection(boolean isSent) {
        ArrayList<Integer> studentIdList = new ArrayList<Integer>();
        // Collects the viewType of each enabled row, for example students 12 and 15 give [12, 15].
        // The list is empty when nothing is checked.
        for (ItemInfo item : items)
            if (item.isEnabled())
                studentIdList.add(item.getViewType());

        Intent intent = new Intent();
        // The caller receives the class id, whether the user pressed send (true) or back (false),
        // and the chosen ids under select_ids, the same key used to pass ids in.
        intent.putExtra("target_id", targetId);
        intent.putExtra("is_sent", isSent);
        intent.putIntegerArrayListExtra("select_ids", studentIdList);

        Log.w(TAG15, "studentIdList = " + studentIdList);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

}
