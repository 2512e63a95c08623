/*
 * Shows the settings screen for one chat, private or group, as a list whose rows map to the action
 * codes in GROUP_MENU_ITEMS or PRIVATE_MENU_ITEMS. onCreate reads the intent to pick the chat type
 * and load the MessageLoader, builds the list, then registers IM listeners 19 and 20, which post
 * status replies back to the main thread; onDestroy removes them. Row taps go through onItemClick
 * to mute toggling, history search, history clearing, contact picking, user info or a group-chat
 * disable toggle. The disable toggle shows a loading bar until a listener answers. Group logo
 * edits run a camera or gallery pick, then a crop, then an upload whose reply arrives in
 * onClassInfoUpdated.
 */
package com.mirotec.client.ui.im;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.api.CommunicationFacade;
import com.mirotec.client.framework.im.adapter.ChatInfoAdapter;
import com.mirotec.client.framework.im.immanager.ContactRegistry;
import com.mirotec.client.framework.im.immanager.ConversationManager;
import com.mirotec.client.framework.im.immanager.IMManager;
import com.mirotec.client.framework.im.immanager.MessageLoader;
import com.mirotec.client.framework.im.immanager.TimedTask;
import com.mirotec.client.framework.object.UpdateClassInfoData;
import com.mirotec.client.framework.object.response.ClassContactResponseData;
import com.mirotec.client.framework.object.teacher.ClassInfo;
import com.mirotec.client.ui.NetworkCallbackActivity;
import com.mirotec.client.ui.home.ContactsActivity;
import com.mirotec.client.ui.util.CommonUtils;
import com.mirotec.client.ui.util.Logger;
import com.mirotec.client.ui.widget.EdugateDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ChatInfoActivity extends NetworkCallbackActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Request codes for startActivityForResult; onActivityResult branches on them, so they must
     * stay distinct from each other.
     */
    private static final int PICK_CAMERA_PHOTO = 279;
    private static final int CROP_PICTURE_BY_URI = 258;
    private static final int PICK_GALLERY_PHOTO = 259;

    /**
     * Row action codes, not positions; onItemClick looks them up in menuItems and switches on
     * them.
     */
    private static final int REQ_ADD_FRIEND = 1;
    private static final int REQ_TOGGLE_NOTIFY = 2;
    private static final int REQ_OPEN_SEARCH = 3;
    private static final int REQ_CLEAR_HISTORY = 4;
    private static final int REQ_EDIT_GROUP_LOGO = 5;
    private static final int REQ_EDIT_SEARCHING_STATUS = 6;
    private static final int REQ_OPEN_USER_INFO = 7;

    /**
     * Order matters: onItemClick uses the clicked list position directly as an index, so in a
     * group chat row 0 is REQ_EDIT_GROUP_LOGO and row 5 is REQ_EDIT_SEARCHING_STATUS.
     */
    public static final int[] GROUP_MENU_ITEMS = {REQ_EDIT_GROUP_LOGO, REQ_ADD_FRIEND, REQ_TOGGLE_NOTIFY, REQ_OPEN_SEARCH, REQ_CLEAR_HISTORY, REQ_EDIT_SEARCHING_STATUS};
    /**
     * In a private chat, position 0 opens user info and position 3 asks to clear history.
     */
    public static final int[] PRIVATE_MENU_ITEMS = {REQ_OPEN_USER_INFO, REQ_TOGGLE_NOTIFY, REQ_OPEN_SEARCH, REQ_CLEAR_HISTORY};

    /**
     * Set in onHandleIntent to 1 for private chats and 2 for groups.
     */
    private int chatType;
    /**
     * Overwritten in onHandleIntent; a missing group_type extra yields 0, which selects the
     * private-chat menu.
     */
    private int groupType = 1;
    private int targetId = 0;
    private long conversationId = 0;


    /**
     * Either GROUP_MENU_ITEMS or PRIVATE_MENU_ITEMS, chosen in onHandleIntent; it must be set
     * before any row click.
     */
    private int[] menuItems;

    private ListView listView = null;
    private ChatInfoAdapter infoAdapter = null;
    /**
     * Loaded once in onHandleIntent and shared by the adapter, the listeners and every action;
     * most methods dereference it without a null check.
     */
    private MessageLoader conversation = null;

    /**
     * Created on the thread that builds the activity, so the IM listener callbacks post their UI
     * updates through it onto that thread.
     */
    private Handler handler = new Handler();

    /**
     * True for conversation type 21; passed to UserInfoActivity as is_teacher.
     */
    private boolean isOfficialChat = false;

    /**
     * Shared by takePhoto or handlePickedImage, startImageCrop and the crop result: the URI is the
     * crop input, and the path is where the cropped image is written and later uploaded.
     */
    private Uri mPhotoUri = null;
    private String mPhotoPath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: onLoadData sets the title and mode before the base onCreate, onInitData
        // needs conversation from onHandleIntent, and the listeners registered next dereference
        // infoAdapter, which onInitData creates.
        onLoadData();
        super.onCreate(savedInstanceState);

        // 处理传入参数
        onHandleIntent(getIntent());

        // 初始化页面
        onInitData();

        // 注册返回回调
        registerStatusCallbacks();
        reloadClassInfoIfNeeded();
    }

    @Override
    public void onLoadData() {
        super.onLoadData();
        setTitleRes(R.string.chat_info);
        setMode(4);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // Defaults when extras are missing are 0 for group_type and CONVERSATION_ID and -1 for
        // target_id.
        groupType = intent.getIntExtra("group_type", 0);
        targetId = intent.getIntExtra("target_id", -1);
        conversationId = intent.getLongExtra("CONVERSATION_ID", 0);
        // group_type 0 means a private chat; every other value, including 1, is treated as a
        // group.
        if (groupType == 0) {
            chatType = 1;
            menuItems = PRIVATE_MENU_ITEMS;
        } else {
            chatType = 2;
            menuItems = GROUP_MENU_ITEMS;
        }
        // 获取当前会话
        conversation = ConversationManager.getInstance(getApplicationContext()).getConversationById(conversationId);
        // Dereferenced right away, so getConversationById must return a loader for the given id.
        if (conversation.getConversation().getConversation_type() == 21)
            isOfficialChat = true;
    }

    /**
     * 注册返回回调
     */
    private void registerStatusCallbacks() {
        // Listener 19 answers requestImStatus: params[0] is a Boolean saying whether group chat is
        // disabled. The UI work is posted through handler so it runs on the activity's thread,
        // whatever thread calls execute.
        IMManager.registerListener(new TimedTask(19, conversation.getConversationId()) {
            @Override
            public void execute(Object... params) {
                final boolean disabled = (Boolean) params[0];
                Logger.getInstance().debug("GET_GROUP_CHAT_STATUS disable : " + disabled);

                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // Clears the loading bar shown by requestImStatus, then stores the flag so
                        // the adapter renders the new state.
                        hideLoadingBar();
                        conversation.setGroupChatDisabled(disabled);
                        infoAdapter.notifyDataSetChanged();
                    }
                });
            }
        });

        // Listener 20 answers setConversationMuted with the resulting disabled flag and updates
        // the screen the same way as listener 19.
        IMManager.registerListener(new TimedTask(20, conversation.getConversationId()) {
            @Override
            public void execute(Object... params) {
                final boolean disabled = (Boolean) params[0];
                Logger.getInstance().debug("SET_GROUP_CHAT_STATUS disable : " + disabled);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadingBar();
                        conversation.setGroupChatDisabled(disabled);
                        infoAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * 销毁时清空回调
     */
    private void unregisterStatusCallbacks() {
        // Removal is by listener id only, matching the 19 and 20 used in registerStatusCallbacks.
        IMManager.removeListener(19);
        IMManager.removeListener(20);
    }

    @Override
    public void onInitData() {
        super.onInitData();
        setContentView(R.layout.activity_chat_info);
        listView = (ListView) findViewById(R.id.chat_info_list);

        listView.setDividerHeight(getResources().getDimensionPixelSize(
                R.dimen.setting_divder_height));
        listView.setOnItemClickListener(this);
        // The adapter reads the same MessageLoader, so flag changes made through conversation
        // appear on notifyDataSetChanged.
        infoAdapter = new ChatInfoAdapter(this, conversation, targetId);
        infoAdapter.setClickListener(this);
        listView.setAdapter(infoAdapter);

        // Only conversation type 23 requests the IM status here. The loading bar stays up until a
        // listener or onClassContactLoaded hides it.
        if (conversation.getConversation().getConversation_type() == 23) {
            requestImStatus();
        }
    }

    /**
     * Gate for REQ_EDIT_GROUP_LOGO; it returns false here, so that row opens no dialog unless a
     * subclass overrides this.
     */
    public boolean canEditGroupLogo() {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // A position past the end of menuItems would throw ArrayIndexOutOfBoundsException.
        int action = menuItems[position];
        switch (action) {
            case REQ_ADD_FRIEND:
                openContacts();
                break;

            case REQ_TOGGLE_NOTIFY:
                toggleMessageNotify(conversation);
                break;

            case REQ_OPEN_SEARCH:
                openHistorySearch();
                break;

            case REQ_CLEAR_HISTORY:
                showClearHistoryDialog();
                break;

            case REQ_EDIT_SEARCHING_STATUS:
                // Sends the inverse of the current flag: if group chat is enabled (disabled is
                // false), this asks for true. The local flag changes only when listener 20
                // replies.
                boolean status = !conversation.isGroupChatDisabled();
                setConversationMuted(status);
                break;

            case REQ_EDIT_GROUP_LOGO:
                // Logo editing needs conversation type 23 and canEditGroupLogo; otherwise the tap
                // does nothing.
                if (conversation.getConversation().getConversation_type() == 23) {
                    if (canEditGroupLogo())
                        showEditPhotoDialog();
                }
                break;

            case REQ_OPEN_USER_INFO:
                openUserInfo(targetId, isOfficialChat);
                break;
        }
    }

    private void toggleMessageNotify(MessageLoader conversation) {
        // toggleMute returns the new state as close; true sends close and false sends open to
        // setNoticeThread for this opposite id and conversation type.
        boolean close = ContactRegistry.toggleMute(conversation.getConversation().getOpposite_id(), conversation.getConversation().getConversation_type(), this);
        CommunicationFacade.setNoticeThread(userId, EdugateApplication.getActionTargetValue(),
                conversation.getOppositeId(), conversation.getConversation().getConversation_type(),
                close == true ? "close" : "open");
        infoAdapter.notifyDataSetChanged();
    }

    private void deleteConversation(MessageLoader conversation) {
        // Clears the stored messages of this conversation through ConversationManager, then
        // confirms with a toast.
        ConversationManager.getInstance(this).clearHistory(conversation);
        Toast.makeText(this, R.string.delete_success_toast, Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the profile screen; is_official becomes the is_teacher extra.
     */
    private void openUserInfo(int contact_id, boolean is_official) {
        Intent intent = new Intent(this, UserInfoActivity.class);
        intent.putExtra("User_ID", targetId);
        intent.putExtra("is_teacher", is_official);
        startActivity(intent);
    }

    private void openHistorySearch() {
        Intent intent = new Intent(this, HistorySearchActivity.class);
        intent.putExtra("CONVERSATION_ID", conversation.getConversationId());
        startActivity(intent);
    }

    private void openContacts() {
        // Reuses this activity's own intent, so its extras (group_type, target_id,
        // CONVERSATION_ID) travel to ContactsActivity along with the new ones.
        Intent intent = getIntent();
        intent.setClassName(getPackageName(), ContactsActivity.class.getName());
        if (conversation.getConversation().getConversation_type() == 23) {
            intent.putExtra("show_parent_directly", true);
        }
        intent.putExtra("action_type", 112);
        startActivity(intent);
    }

    public int getMemberCount() {
        List result = getDatabase().loadContacts(conversation.getOppositeId());
        List result2 = getDatabase().loadParentsOfClass(conversation.getOppositeId(), EdugateApplication.getActionTargetValue());
        // For conversation type 23 the count is class contacts plus class parents for the opposite
        // id; for example, 3 contacts and 25 parents give 28. Other types count the group members
        // of targetId instead.
        return (conversation.getConversation().getConversation_type() == 23) ? (result.size() + result2.size()) : getDatabase().getGroupMembers(targetId).size();
    }

    private void requestImStatus() {
        // The bar is hidden by listener 19 or by onClassContactLoaded.
        showLoadingBar();
        IMManager.requestImStatus(conversation);
    }

    /**
     * 设置群聊状态，加载进度框出现
     *
     * @param value 是否禁用
     */
    private void setConversationMuted(boolean value) {
        // The loading bar stays until listener 20 reports the new state.
        showLoadingBar();
        IMManager.setImStatus(conversation, value);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Listeners are removed after the base onDestroy has run.
        unregisterStatusCallbacks();
    }

    /**
     * 清除对话框
     */
    private void showClearHistoryDialog() {
        // Type 21 names the contact with getName, and other types use getTeacherOrParentName; the
        // name fills the clear_history_alert text.
        boolean isCommunityChatting = conversation.getConversation().getConversation_type() == 21;
        String contact = isCommunityChatting ? ContactRegistry.getName(conversation.getOppositeId(), isCommunityChatting)
                : ContactRegistry.getTeacherOrParentName(conversation.getOppositeId(), isCommunityChatting);
        String message = getResources().getString(R.string.clear_history_alert, contact);

        String[] adapterItemsString = getResources().getStringArray(R.array.delete_cancel_dialog);
        ArrayList<String> adapterItems = new ArrayList<String>();
        for (String item : adapterItemsString) {
            adapterItems.add(item);
        }
        EdugateDialog dialog = new EdugateDialog(this, 0);
        dialog.setTitle(message);
        dialog.setListItems(adapterItems);
        dialog.setItemSelectListener(new EdugateDialog.OnItemSelectListener() {

            @Override
            public void onItemSelected(int index) {
                switch (index) {
                    // Index 0 is the delete entry from delete_cancel_dialog; any other index does
                    // nothing here.
                    case 0:
                        deleteConversation(conversation);
                        break;
                }
            }
        });

        dialog.showIn(this);
    }

    private void openUserHeader() {
        // The tapped header shows the class or group logo, looked up by targetId and conversation
        // type.
        String url = ContactRegistry.getClassOrGroupLogo(targetId, conversation.getConversation().getConversation_type());

        openPictureBrowse(url);
    }

    private void showEditPhotoDialog() {
        String[] editPhoto = getResources().getStringArray(R.array.edit_group_photo_dialog);
        ArrayList<String> adapterItems = new ArrayList<String>();
        for (String item : editPhoto) {
            adapterItems.add(item);
        }
        EdugateDialog dialog = new EdugateDialog(this, 0);
        dialog.setListItems(adapterItems);
        dialog.setItemSelectListener(new EdugateDialog.OnItemSelectListener() {

            @Override
            public void onItemSelected(int index) {
                // Index 0 takes a new photo and index 1 picks one from the gallery; both paths end
                // in startImageCrop.
                switch (index) {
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The camera and gallery results both go through startImageCrop into the crop, and the
        // upload happens only on the crop result.
        if (requestCode == PICK_CAMERA_PHOTO) {
            if (resultCode == RESULT_OK)
                startImageCrop();
        } else if (requestCode == CROP_PICTURE_BY_URI) {
            if (resultCode == RESULT_OK) {
                // The URI now points at the cropped file written to mPhotoPath, which is the file
                // that gets uploaded.
                mPhotoUri = Uri.fromFile(new File(mPhotoPath));
                Logger.getInstance().info("mPhotoUri:" + mPhotoUri);

                // 上传裁剪后的班级头像
                sendGroupPhotoRequest(targetId, mPhotoPath);
            }
        } else if (requestCode == PICK_GALLERY_PHOTO) {
            if (resultCode == RESULT_OK)
                handlePickedImage(intent);
        }
    }

    private void takePhoto() {
        // The file name is the current time in milliseconds plus .jpg in the pictures directory,
        // so shots taken at different moments get different names.
        String strTimeStamp = String.valueOf(Calendar.getInstance()
                .getTimeInMillis());
        mPhotoPath = CommonUtils.getPicturesDir() + File.separator
                + strTimeStamp + ".jpg";
        mPhotoUri = Uri.fromFile(new File(mPhotoPath));
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        // EXTRA_OUTPUT makes the camera write the full image to mPhotoUri, which startImageCrop
        // then reads.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
        startActivityForResult(intent, PICK_CAMERA_PHOTO);
    }

    private void pickPhoto() {
        Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickIntent.setType("image/*");
        startActivityForResult(pickIntent, PICK_GALLERY_PHOTO);
    }

    private void handlePickedImage(Intent intent) {
        String strTimeStamp = String.valueOf(Calendar.getInstance()
                .getTimeInMillis());
        // Only the crop output path is created here; the source image stays where the picker's URI
        // points.
        mPhotoPath = Environment.getExternalStorageDirectory().toString()
                + File.separator + "edugateF"
                + File.separator + strTimeStamp + ".jpg";
        // If the picker returns no data URI, startImageCrop skips the crop.
        mPhotoUri = intent.getData();
        startImageCrop();
    }

    private void startImageCrop() {
        // Needs both a source URI and a non-empty output path; otherwise no crop starts and
        // nothing is uploaded.
        if (mPhotoUri != null && mPhotoPath != null && !mPhotoPath.isEmpty()) {
            Intent intent = new Intent();
            intent.putExtra("picture_uri", mPhotoUri.toString());
            intent.putExtra("picture_path", mPhotoPath);
            CommonUtils.startImageCrop(this, intent,
                    CROP_PICTURE_BY_URI);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.info_user_header:
                openUserHeader();
                break;

            default:
                break;
        }
    }

    private void sendGroupPhotoRequest(int gid, String path) {
        // The callback for id 1095 is registered before the request goes out, so it is in place
        // when the reply arrives.
        CommunicationFacade.putCallback(
                1095,
                this);
        CommunicationFacade.updateClassLogo(userId,
                gid, path);
    }

    /**
     * 更改班级信息回调
     */
    @Override
    public void onClassInfoUpdated(int action, UpdateClassInfoData updateClassInfoResponse) {
        Log.d("ChatInfo", "updateClassInfoResponse:" + action);
        // Only action 0 with a non-empty logo updates the cached ClassInfo; other results, or no
        // class entry for targetId, leave the screen as it is.
        if (action == 0) {
            String logo = updateClassInfoResponse.getInfo().getLogo();
            if (!TextUtils.isEmpty(logo)) {
                ClassInfo group = ContactRegistry.getClassInfo(targetId);
                if (group != null) {
                    group.setClassLogo(logo);
                    infoAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    private void reloadClassInfoIfNeeded() {
        Log.d("ChatInfo", "getReloadClassInfoIfNeed");
        // Runs only for groupType 1; private chats (0) and other group types skip the load.
        if (groupType == 1) {
            getDatabase().loadContacts(targetId);
        }
    }

    @Override
    public void onClassContactLoaded(int action, ClassContactResponseData data) {
        Log.d("ChatInfo", "getClassContactResponse " + action);
        if (action == 0) {
            infoAdapter.notifyDataSetChanged();
        }
        // The loading bar is hidden whatever the action, so a failed load still clears it.
        hideLoadingBar();
    }
}
