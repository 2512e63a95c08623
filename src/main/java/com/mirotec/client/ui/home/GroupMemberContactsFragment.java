/*
 * Shows a flat, sorted list of one group's members and can act as a recipient picker. onCreate
 * reads the intent, then loadContacts queries the database and refreshContacts turns the rows into
 * ItemInfo entries; onResume sets the action bar, creates or updates the adapter and refreshes the
 * select-all label. Each item's count value chooses what a tap does: 1 opens a chat in type 1
 * lists, 8 opens the member's profile, and other values do nothing. In select mode each item's
 * enabled flag marks it as chosen, and the send button returns the chosen ids to the calling
 * activity.
 */
package com.mirotec.client.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.adapter.ContactListAdapter;
import com.mirotec.client.framework.im.chat.ChatHelper;
import com.mirotec.client.framework.im.immanager.ContactRegistry;
import com.mirotec.client.framework.object.NoticeGroupsMembersInfo;
import com.mirotec.client.framework.object.teacher.ChatGroupInfo;
import com.mirotec.client.framework.object.teacher.GroupMemberInfo;
import com.mirotec.client.ui.im.UserInfoActivity;
import com.mirotec.client.ui.widget.ItemInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GroupMemberContactsFragment extends ContactListFragment<ContactListAdapter, ItemInfo> {

    private static final String TAG = GroupMemberContactsFragment.class.getSimpleName();

    //1: all group members, 2: members of a notice group
    private int targetType = 1;
    private int targetId = -1;
    private List<GroupMemberInfo> groupMembers = null;
    private ChatGroupInfo chatGroup = null;
    private String targetName = null;
    private boolean selectMode = false;
    private View selectorView = null;
    private TextView chooseAllText = null;
    private TextView chooseSendText = null;
    private int actionType = 16;
    private List<NoticeGroupsMembersInfo> noticeMembers = null;
    private ArrayList<Integer> defaultSelectIds = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onHandleIntent(getActivity().getIntent());
        onLoadData();
    }

    @Override
    public void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);
        targetId = intent.getIntExtra("target_id", -1);
        targetType = intent.getIntExtra("target_type", 1);
        targetName = intent.getStringExtra("target_name");
        selectMode = intent.getBooleanExtra("select_mode", false);
        // Passed as is to the notice member query in loadContacts.
        defaultSelectIds = intent.getIntegerArrayListExtra("default_select_ids");
        // A missing action type defaults to 16; 112 makes items outside select mode open the
        // member profile.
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

        if (targetType == 1) {

        }

        // In select mode the select-all bar is inflated from its stub with the send text hidden,
        // and its clicks go to onClick.
        if (selectMode) {
            ViewStub selectorStub = (ViewStub) rootView.findViewById(R.id.contact_selector_stub);
            selectorView = selectorStub.inflate();
            chooseAllText = (TextView) selectorView.findViewById(R.id.choose_all);
            chooseSendText = (TextView) selectorView.findViewById(R.id.choose_send);
            chooseSendText.setVisibility(View.INVISIBLE);
            chooseAllText.setOnClickListener(this);
            adjustListPadding();
        }
    }

    private void updateAdapter() {
        // registerAdapterListener is called only in select mode, and only when the adapter is
        // first created.
        if (adapter == null) {
            adapter = new ContactListAdapter(getActivity(), items);
            contactList.setAdapter(adapter);
            if (selectMode)
                registerAdapterListener();
        } else {
            adapter.setContacts(items);
            adapter.notifyDataSetChanged();
        }
    }

    private void updateActionBar() {
        // Type 1 gets a titled bar; type 2 in select mode adds a right-hand send button whose
        // clicks reach onClick and then sendSelection.
        if (targetType == 1) {
            setActivityMode(4);
            setActivityTitleRes(R.string.all_group_members);
        } else if (targetType == 2) {
            if (selectMode) {
                setActivityMode(8);
                setActivityRightTextRes(R.string.button_send);
                setActivityRightClickListener(this);
            } else {
                setActivityMode(4);
            }
            setActivityTitle(targetName);
        }
    }

    private void updateSelectAllText() {
        if (selectMode) {
            if (areAllSelected())
                chooseAllText.setText(R.string.handbook_choose_all_cancel_text);
            else
                chooseAllText.setText(R.string.handbook_choose_all_text);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The action bar is set on every resume before the adapter is built or refreshed from
        // items.
        updateActionBar();
        updateAdapter();
        updateSelectAllText();
    }

    @Override
    public void loadContacts() {
        super.loadContacts();

        if (targetType == 1) {

            // Type 1 loads the members and the chat group, then stores the current mute state from
            // ContactRegistry on that chat group.
            groupMembers = getDatabase().getGroupMembers(targetId);
            chatGroup = getDatabase().loadChatGroup(targetId);

            //set mute status
            chatGroup.setMute(ContactRegistry.isMuted(targetId, 24, getActivity()));
        } else if (targetType == 2) {
            noticeMembers = getDatabase().getNoticeGroupMembers(
                    EdugateApplication.getCurrentActionTarget(), targetId, defaultSelectIds);
        }
    }

    @Override
    public void refreshContacts() {
        super.refreshContacts();
        // Items are created once and appended to; this method does not clear them.
        if (items == null) {
            items = new ArrayList<ItemInfo>();
        }

        if (targetType == 1) {
            if (groupMembers == null)
                return;

            for (GroupMemberInfo member : groupMembers) {
                ItemInfo item = new ItemInfo();
                item.setViewType(member.getId());
                // actionType 112 gives count 8 so a tap opens the profile; otherwise count 1 opens
                // a chat.
                if (actionType == 112)
                    item.setCount(8);
                else
                    item.setCount(1);
                item.setLabel(member.getLetter());
                item.setSelected(true);
                item.setTitle(member.getHead());
                item.setSubtitle(member.getName());
                item.setHint(member.getMobile());
                item.setUrl(member.getTitle());
                // Members whose actived value is not 1 stay listed but marked not visible, which
                // onItemClick checks before opening a chat.
                item.setVisible(member.getActived() == 1);

                items.add(item);
            }
        } else if (targetType == 2) {
            if (noticeMembers == null)
                return;
            for (NoticeGroupsMembersInfo member : noticeMembers) {
                ItemInfo item = new ItemInfo();
                item.setViewType(member.getMemberId());
                // Select mode gives count 2, which onItemClick ignores, so taps in a picker do
                // nothing; otherwise the 8 or 1 rule applies, though count 1 opens no chat for
                // type 2.
                if (selectMode)
                    item.setCount(2);
                else if (actionType == 112)
                    item.setCount(8);
                else
                    item.setCount(1);
                item.setLabel(getSortLetter(member.getName()));
                item.setSelected(true);
                item.setTitle(member.getHead());
                item.setHint(member.getMobile());
                item.setSubtitle(member.getName());
                // Every notice member is treated as visible.
                item.setVisible(true);

                items.add(item);
            }
        }

        // Sorted only when contactHelper is set.
        if (contactHelper != null)
            Collections.sort(items, contactHelper);
    }

    @Override
    public void onCheckClick(View v) {
        // The base class handles the toggle; the label is then refreshed from the new state.
        super.onCheckClick(v);
        if (selectMode)
            updateSelectAllText();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
        super.onItemClick(adapterView, v, position, id);
        ItemInfo item = adapter.getContact(position);
        // Worked case: a type 1 list with actionType 16 gives count 1, so a tap on an active
        // member opens a chat and on an inactive one shows a toast; with actionType 112 the count
        // is 8 and the profile opens for either list type.
        switch (item.getCount()) {
            case 1:
                if (targetType == 1) {
                    if (!item.isVisible()) {
                        showToastRes(R.string.account_no_actived);
                        return;
                    }
                    ChatHelper.openChatWithUser(item.getViewType(), item.getSubtitle(), item.getUrl(), getActivity());
                }
                break;
            case 8:
                openUserInfo(item.getViewType(), true);
                break;
        }
    }

    @Override
    public int getBlackListRequestType() {
        return 21;
    }

    /**
     * isTeacher is sent under the "is_teacher" extra. onItemClick always passes true.
     */
    private void openUserInfo(int memberId, boolean isTeacher){
        Activity activity = getActivity();
        Intent intent = new Intent(activity, UserInfoActivity.class);
        intent.putExtra("User_ID",memberId);
        intent.putExtra("is_teacher",isTeacher);
        activity.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.choose_all:
                // The action is chosen from areAllSelected(), not from the button label.
                selectAllMembers(!areAllSelected());
                break;
            case R.id.action_bar_button_right_container:
                if (selectMode)
                    sendSelection(true);
                break;
            case R.id.mute_switch:
                // Flips the local flag and asks ContactRegistry to toggle the stored mute state
                // for this group.
                boolean toggle = chatGroup.isMute() ? false : true;
                chatGroup.setMute(toggle);
                // mute or unmute group message
                ContactRegistry.toggleMute(targetId, 24, getActivity());
                break;
        }
    }

    /**
     * Marks every item chosen or not, then redraws and updates the label; a null items list leaves
     * everything as it was.
     */
    private void selectAllMembers(boolean selected) {
        if (items != null) {
            for (ItemInfo member : items) {
                member.setEnabled(selected);
            }
            updateAdapter();
            updateSelectAllText();
        }
    }

    private void sendSelection(boolean send) {
        ArrayList<Integer> selectedIds = new ArrayList<Integer>();
        // Collects the ids of enabled items in list order.
        for (ItemInfo member : items) {
            if (member.isEnabled())
                selectedIds.add(member.getViewType());
        }
        // With nothing chosen a toast is shown and the screen stays open.
        if (selectedIds.isEmpty()) {
            showToastRes(R.string.plz_select_receivers);
        } else {
            // The result carries the target id, the send flag and the chosen ids, and the activity
            // then finishes.
            Intent intent = new Intent();
            intent.putExtra("target_id", targetId);
            intent.putExtra("is_sent", send);
            intent.putIntegerArrayListExtra("select_ids", selectedIds);
            Log.w(TAG, "studentIdList = " + selectedIds);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }
}
