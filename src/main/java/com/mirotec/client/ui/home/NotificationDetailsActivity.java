/*
 * Shows the notifications from one sender as a list. Rows are read from the local FamilyDatabase
 * and topped up from the server through CommunicationFacade, whose replies come back through
 * NetworkCallbackActivity callbacks. Three lists are kept index-aligned: notifyInfos, voiceInfos
 * and the display items that appendItems builds from the first two, and each removal drops the
 * same index from all three. A pull gesture sends a server request, and on success
 * fetchNotifications re-reads the database around the first or last id. Deletions are queued by id
 * and sent one at a time, voice clips play through an AudioCache, and an item can be opened,
 * deleted or forwarded to PublishContentActivity.
 */
package com.mirotec.client.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.database.FamilyDatabase;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.adapter.NotificationDetailAdapter;
import com.mirotec.client.framework.api.CommunicationFacade;
import com.mirotec.client.framework.im.immanager.ContactRegistry;
import com.mirotec.client.framework.object.AttendNotiContentData;
import com.mirotec.client.framework.object.family.ChildInfo;
import com.mirotec.client.framework.object.family.FamilyNotifyInfo;
import com.mirotec.client.framework.object.teacher.PictureInfo;
import com.mirotec.client.framework.object.teacher.PictureSeqsInfo;
import com.mirotec.client.framework.object.teacher.StudentInfo;
import com.mirotec.client.framework.object.teacher.VoiceInfo;
import com.mirotec.client.network.media.AudioCache;
import com.mirotec.client.network.media.PlaybackListener;
import com.mirotec.client.ui.NetworkCallbackActivity;
import com.mirotec.client.ui.attendance.AttendacnceTeacher;
import com.mirotec.client.ui.attendance.AttendanceListActivity;
import com.mirotec.client.ui.operation.PublishContentActivity;
import com.mirotec.client.ui.util.CommonUtils;
import com.mirotec.client.ui.util.Logger;
import com.mirotec.client.ui.widget.HubInfo;
import com.mirotec.client.ui.widget.MenuDialog;
import com.alibaba.fastjson.JSON;
import com.quanenix.handmark.pulltorefresh.library.PullToRefreshBase;
import com.quanenix.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the adapter's row-action listener, the audio player's playback listener and the
 * pull-to-refresh listener, so all three report back into the shared list state below.
 */
public class NotificationDetailsActivity extends NetworkCallbackActivity
        implements NotificationDetailAdapter.DetailActionListener, PlaybackListener, PullToRefreshBase.OnRefreshListener2<ListView> {
    private static final String TAG = NotificationDetailsActivity.class.getSimpleName();

    private PullToRefreshListView refreshListView;
    private NotificationDetailAdapter adapter;
    private AudioCache voicePlayer;
    private ListView listView;
    /**
     * Null until onRefreshView reads the database. Row i pairs with voiceInfos entry i and items
     * entry i, and code that adds or removes rows must keep that pairing.
     */
    private ArrayList<FamilyNotifyInfo> notifyInfos;

    /**
     * Filled as an out-parameter by getNotifyItems in the same order as the rows it returns.
     */
    private ArrayList<VoiceInfo> voiceInfos;
    /**
     * 正在删除的记录
     */
    private ArrayList<Integer> deletingIds;
    /**
     * True from sendDeleteRequest until onDeleteNotificationResult, so only one delete request is
     * in flight. Ids queued in deletingIds meanwhile are sent later from the result handler, and
     * the head of the queue is always the id being answered.
     */
    private boolean deleteInProgress;
    /**
     * Display rows handed to the adapter, built from notifyInfos by appendItems.
     */
    private ArrayList<HubInfo> items = new ArrayList<HubInfo>();
    private int fromId, fromType;
    private String fromLabel;
    private int targetId = -1;
    private String fromName = null;
    /**
     * Number of leading unread rows, passed to the adapter as the unread boundary. removeItem
     * lowers it when a row above the boundary goes away.
     */
    private int newItemCount = 0;
    /**
     * Guards against overlapping server requests. requestNotifications sets it and finishRefresh
     * clears it on every result, success or not.
     */
    private boolean loading = false;
    /**
     * Shared by both dialogs and onItemClick. The dialog listeners and onActivityResult read it
     * later, after the user has answered.
     */
    private int markPosition = 0; //正在处理标记某一个条目的跳转或回调

    /**
     * Direction of the latest requestNotifications call. onLoadNotificationsResult passes it to
     * fetchNotifications to choose which end of the list to read.
     */
    private boolean loadNew = true;
    /**
     * Read from the launching intent before super.onCreate, and used by onRefreshView to force a
     * server request.
     */
    private boolean fromNotification = false;

    private View attendView = null;

    public NotificationDetailsActivity() {
        super();
        this.refreshListView = null;
        this.voicePlayer = null;
        this.listView = null;
        this.voiceInfos = new ArrayList<VoiceInfo>();
        this.deletingIds = new ArrayList<Integer>();
        this.deleteInProgress = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate. Without a stored verify value it relaunches the app's start
        // screen and finishes this one. The remaining steps of onCreate still run afterwards.
        checkSession();
        handleNotificationIntent();
        super.onCreate(savedInstanceState);
        // The order matters: onHandleIntent fills the sender fields that onLoadData and
        // onRefreshView use, and onRefreshView loads notifyInfos before onInitData builds the
        // items from it. Swapping the last two would hand appendItems a null list.
        onHandleIntent(getIntent());
        onLoadData();
        onRefreshView();
        onInitData();
    }

    private void checkSession() {
        String verify = EdugateApplication.getVerify(this);
        if (verify == null || verify.isEmpty()) {
            // The package's launch intent plus FLAG_ACTIVITY_CLEAR_TASK removes this task's
            // activities, after EdugateApplication.reset clears the app state.
            Intent intent = getApplicationContext().getPackageManager().getLaunchIntentForPackage(getApplicationContext().getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            EdugateApplication.reset();
            startActivity(intent);
            finish();
        }
    }

    private void handleNotificationIntent() {
        fromNotification = getIntent().getBooleanExtra("from_notification", false);
        if (fromNotification) {
            // The system notification and its stored preference are both keyed by msg_id. The
            // preference key is that id as a string, and -1 is used when the extra is missing.
            int msgId = getIntent().getIntExtra("msg_id", -1);
            CommonUtils.cancelNotification(this, msgId);
            CommonUtils.removePreference(this, "" + msgId);
        }
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // Missing extras fall back to -1, null, or 0 for new_items.
        targetId = intent.getIntExtra("target_id", -1);
        fromId = intent.getIntExtra("from_id", -1);
        fromType = intent.getIntExtra("from_type", -1);
        fromName = intent.getStringExtra("from_name");
        fromLabel = intent.getStringExtra("from_label");
        newItemCount = intent.getIntExtra("new_items", 0);
    }

    @Override
    public void onLoadData() {
        String title = fromName;
        setMode(8);
        setTitle(title);
        setRightTextRes(R.string.clear_all);
        setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position argument is ignored when clearAll is true.
                showDeleteDialog(0, true);
            }
        });
    }

    @Override
    public void onRefreshView() {
        deletingIds.clear();
        // Passing -1 reads from the newest stored row. The same call appends this batch's voice
        // entries to voiceInfos.
        notifyInfos = ((FamilyDatabase) getDatabase()).getNotifyItems(fromId, -1, true, voiceInfos, targetId);
        // Asks the server for newer items when nothing is stored, when the caller reported new
        // items, or when the screen was opened from a system notification. The answer arrives
        // later through onLoadNotificationsResult.
        if (isNotificationListEmpty()|| newItemCount > 0 || fromNotification) {
            requestNotifications(true);
        }
    }

    @Override
    public void onInitData() {
        setContentView(R.layout.activity_notification_details);
        refreshListView = (PullToRefreshListView) findViewById(R.id.details_refresh_view);
        refreshListView.setOnRefreshListener(this);

        listView = refreshListView.getRefreshableView();
        listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.notification_list_divider_height));

        // The pull-to-refresh view shows the android.R.id.empty view while the adapter has no
        // rows.
        refreshListView.setEmptyView(findViewById(android.R.id.empty));

        // Rebuilds items from scratch out of the rows loaded in onRefreshView.
        appendItems(false);
        adapter = new NotificationDetailAdapter(this, items);
        adapter.setListener(this);
        listView.setAdapter(adapter);
        // The first newItemCount rows are shown as unread; for example, 3 marks rows 0 to 2.
        adapter.setUnreadBoundary(newItemCount);
        // Only when fromType is 30 does the extra go_to_attend view appear and lead to
        // openAttendance.
        if(fromType == 30) {
            attendView = findViewById(R.id.go_to_attend);
            attendView.setVisibility(View.VISIBLE);
            attendView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAttendance();
                }
            });
        }
    }

    private void openAttendance() {
        Intent intent = new Intent();
        // Opens the class list when the current school has more than one class, and otherwise goes
        // straight to the teacher attendance screen.
        if (getDatabase().countClassesOfSchool(EdugateApplication.getCurrentActionTarget()) > 1) {
            intent.putExtra("from_name", "\u5b66\u751f\u8003\u52e4");
            intent.setClass(this, AttendanceListActivity.class);
        } else {
            intent.setClass(this, AttendacnceTeacher.class);
        }
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private boolean isNotificationListEmpty() {
        // A list that was never loaded counts as empty.
        return null == notifyInfos ? true : notifyInfos.isEmpty();
    }

    private void updateEmptyState() {
        if (isNotificationListEmpty()) {

        }
    }

    /**
     * 把通知记录转换为列表显示项
     *
     * @param more 是否保持原有数据
     */
    private void appendItems(boolean more) {
        // Converts only rows from index items.size() onward. With more true, rows appended at the
        // tail get new items; for example, 10 items and 15 rows build rows 10 to 14. Rows inserted
        // at the head shift every index, so callers pass false to clear and rebuild everything.
        if (!more) {
            items.clear();
        }
        ArrayList<HubInfo> temp = new ArrayList<HubInfo>();
        int foo = notifyInfos.size() - items.size();
        for (int i = items.size(); i < notifyInfos.size(); ++i) {
            FamilyNotifyInfo notifyInfo = notifyInfos.get(i);
            HubInfo item = new HubInfo();
            item.setType(notifyInfo.getNotify_id());
            item.setDate(notifyInfo.getNotify_words());
            item.setStartTime(notifyInfo.getNotify_time_str());
            item.setVoiceId(notifyInfo.getNotify_voice_id());
            // Finds the voice entry through the row's index, which relies on voiceInfos staying
            // aligned with notifyInfos.
            item.setFavoriteCount(voiceInfos.get(notifyInfos.indexOf(notifyInfo)).getVoice_second());
            item.setAvatar(voiceInfos.get(notifyInfos.indexOf(notifyInfo)).getVoice_url());

            // Falls back to the sender logo when the row has no user head image, and below to the
            // sender name when there is no user name.
            if(TextUtils.isEmpty(notifyInfo.getUserHead())) {
                item.setTitle(notifyInfo.getNotify_from_logo());
            } else {
                item.setTitle(notifyInfo.getUserHead());
            }

            if(TextUtils.isEmpty(notifyInfo.getUserName())) {
                item.setContent(notifyInfo.getNotify_from_name());
            } else {
                item.setContent(notifyInfo.getUserName());
            }

            item.setPictures(notifyInfo.getPictures());
            item.setAddress(ContactRegistry.getSubject(notifyInfo.getUserId(), true));
            item.setVideoId(notifyInfo.getVideoId());
            item.setShareCount(notifyInfo.getNotify_from_type());
            temp.add(item);
        }
        // New items are collected apart and added at the end, so items.size() stays fixed while
        // the loop runs.
        items.addAll(temp);
    }

    private void fetchNotifications(boolean more) {
        // Receives the voice entries for the rows read here, in the same order, so both can be
        // merged at matching indexes.
        ArrayList<VoiceInfo> subList = new ArrayList<VoiceInfo>();
        if (more) {
            if (null != notifyInfos && !notifyInfos.isEmpty()) {
                // 向上加载更多
                ArrayList<FamilyNotifyInfo> list = ((FamilyDatabase) getDatabase()).getNotifyItems(fromId, notifyInfos.get(0).getNotify_id(), true, subList, targetId);
                if (null != list && !list.isEmpty()) {
                    // Prepending shifts every existing index, which is why items are then rebuilt
                    // with appendItems(false) rather than appended.
                    notifyInfos.addAll(0, list);
                    voiceInfos.addAll(0, subList);
                    appendItems(false);
                }
            } else {
                // 列表为空时重新加载
                notifyInfos = ((FamilyDatabase) getDatabase()).getNotifyItems(fromId, -1, true, voiceInfos, targetId);
                appendItems(false);
            }
        } else {
            // 向下加载更多
            ArrayList<FamilyNotifyInfo> list = ((FamilyDatabase) getDatabase()).getNotifyItems(fromId, notifyInfos.get(notifyInfos.size() - 1).getNotify_id(), false, subList, targetId);
            if (null != list && !list.isEmpty()) {
                notifyInfos.addAll(list);
                voiceInfos.addAll(subList);
                // Old rows stay in place, so only the new tail needs items.
                appendItems(true);
            }
        }
        // Creates the adapter if none exists yet; otherwise the existing adapter is told that
        // items changed.
        if (null == adapter) {
            adapter = new NotificationDetailAdapter(this, items);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        updateEmptyState();
    }


    private void requestNotifications(boolean forward) {
        // Set before the loading check, so a call made while a request is pending still changes
        // the direction used when that request returns.
        loadNew = forward;
        if (!loading) {
            loading = true;
            String type = forward ? "new" : "old";
            // The callback is registered under key 1007 before the request is sent, so the reply
            // reaches onLoadNotificationsResult.
            CommunicationFacade.putCallback(1007, this);
            int since = -1, max = -1;
            if (forward) {
                // A forward request sends the newest id (row 0) as since, and an older request
                // sends the oldest id as max. With no items both stay -1. At most 10 rows are
                // asked for.
                since = items.isEmpty() ? -1 : notifyInfos.get(0).getNotify_id();
            } else {
                max = notifyInfos.get(notifyInfos.size() - 1).getNotify_id();
            }
            CommunicationFacade.getNoticeThread(userId, targetId, fromId, fromType, type, since, max, 10);
        }
    }

    @Override
    public void onLoadNotificationsResult(int status) {
        super.onLoadNotificationsResult(status);
        // Only status 0 re-reads the database. Other statuses just end the refresh.
        if (0 == status) {
            fetchNotifications(loadNew);
        }
        // Always runs, so the loading flag and the pull spinner reset even after a failure.
        finishRefresh();
    }

    private void showDeleteDialog(int position, final boolean clearAll) {
        // Stored in a field because the dialog listener's own position parameter hides this one.
        markPosition = position;
        String title = getResources().getString(R.string.delete_notification_prompt);
        if (clearAll) {
            title = getResources().getString(R.string.clear_all_notification);
        }
        String[] menu = getResources().getStringArray(R.array.delete_cancel_dialog);
        ArrayList<String> items = new ArrayList<String>();
        for (String item : menu) {
            items.add(item);
        }
        MenuDialog dialog = new MenuDialog(this, 0);
        dialog.setTitle(title);
        dialog.setListItems(items);
        dialog.setListItemSelectListener(new MenuDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(int position) {
                // Only the first entry of the delete_cancel_dialog array acts. Any other choice
                // closes the dialog with no change.
                if (0 == position) {
                    if (clearAll) {
                        clearAllNotifications();
                    } else {
                        deleteItem(markPosition);
                    }
                }
            }
        });
        dialog.showIn(this);
    }

    private void clearAllNotifications() {
        showLoadingBar();
        // Deletes the rows locally and empties the lists before the server call. The screen
        // closes only when the server answers with status 0.
        getDatabase().deleteNotifyItems(fromId);
        // The local rows and all three lists are emptied before the server answers, so the screen
        // stays empty even if the server then reports failure.
        notifyInfos.clear();
        voiceInfos.clear();
        items.clear();
        adapter.notifyDataSetChanged();
        CommunicationFacade.putCallback(1008, this);
        CommunicationFacade.deleteNoticeThread(userId, EdugateApplication.getActionTargetValue(), fromId, fromType);
    }

    @Override
    public void onDeleteNoticeThreadResponse(int status) {
        Logger.getInstance().info("noticeDeleteThread " + status);
        hideLoadingBar();
        // Status 1008 or -1 shows the failure toast, 0 closes the screen, and any other value only
        // hides the loading bar.
        if (status == 1008 || status == -1) {
            showToastRes(R.string.notice_delete_failed);
        } else if (status == 0) {
            finish();
        }
    }

    private void deleteItem(int position) {
        // Ignores a position outside the current list, for example one taken before the list
        // shrank.
        if (position < 0 || position >= this.notifyInfos.size()) {
            return;
        }
        int notifyId = this.notifyInfos.get(position).getNotify_id();
        // An id already queued is not queued again, so tapping delete twice sends one request.
        if (!this.deletingIds.contains(notifyId)) {
            this.deletingIds.add(Integer.valueOf(notifyId));
            // Playback is stopped and the selection cleared before a row can be removed, because
            // removal shifts positions and the selected index would then point at another row.
            if (this.adapter.getSelectedPosition() != -1 && this.voicePlayer != null) {
                this.voicePlayer.stopPlayback();
                this.adapter.setSelectedPosition(-1);
            }
            // While a request is pending the id just waits in the queue, and
            // onDeleteNotificationResult sends it later.
            if (!this.deleteInProgress) {
                sendDeleteRequest(notifyId);
            }
        }
    }

    private void sendDeleteRequest(int notifyId) {
        this.deleteInProgress = true;
        CommunicationFacade.putCallback(1009, this);
        CommunicationFacade.requestDeleteNotification(this.userId, notifyId);
    }

    private void removeItem(int index) {
        // Removes the same index from all three lists to keep them aligned. If the row was unread
        // the boundary moves up by one; for example, boundary 3 and index 1 give 2, while index 5
        // leaves it at 3.
        this.notifyInfos.remove(index);
        if (index < newItemCount) {
            newItemCount -= 1;
            if (0 <= newItemCount) {
                adapter.setUnreadBoundary(newItemCount);
            }
        }
        this.voiceInfos.remove(index);
        this.items.remove(index);
        this.adapter.notifyDataSetChanged();
    }

    private int indexOfNotifyId(int notifyId) {
        int i = 0;
        // A linear search by id, because positions may have shifted since the id was queued.
        // Returns -1 when the id is no longer listed.
        for (FamilyNotifyInfo child : this.notifyInfos) {
            if (child.getNotify_id() == notifyId) {
                return i;
            }
            i++;
        }
        return -1;
    }

    @Override
    public void onDeleteNotificationResult(int status) {
        super.onDeleteNotificationResult(status);
        // Cleared first, so the next queued id can be sent.
        this.deleteInProgress = false;
        if (status == 0) {
            if (!this.deletingIds.isEmpty()) {
                // The head of the queue is the id this result answers.
                int index = indexOfNotifyId(this.deletingIds.get(0).intValue());
                if (index != -1) {
                    removeItem(index);
                    this.deletingIds.remove(0);
                    updateEmptyState();
                    if (!this.deletingIds.isEmpty()) {
                        // The next queued id is sent after 100 ms through the list view's message
                        // queue, rather than from inside this callback.
                        this.listView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                sendDeleteRequest(deletingIds.get(0));
                            }
                        }, 100);
                        return;
                    }
                    return;
                }
                return;
            }
            return;
        }
        // On failure the head id is dropped and the row stays on screen, and the queue moves on to
        // the next id.
        if (!this.deletingIds.isEmpty()) {
            this.deletingIds.remove(0);
            if (!this.deletingIds.isEmpty()) {
                this.listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendDeleteRequest(deletingIds.get(0));
                    }
                }, 100);
            }
        }
    }


    public void playVoice(int position) {
        voicePlayer = null;
        VoiceInfo voiceInfo = voiceInfos.get(position);
        // The player is obtained and then configured with the clip's length in seconds. Playback
        // starts only when the clip has a non-empty URL, but the row is marked as selected either
        // way.
        voicePlayer = AudioCache.getInstance(this, this, 0L, voiceInfo.getVoice_second());
        voicePlayer.setup(this, this, 0L, voiceInfo.getVoice_second());
        String url = voiceInfo.getVoice_url();
        if (null != url && !url.isEmpty()) {
            voicePlayer.playUrl(voiceInfo.getVoice_url());
        }
        adapter.setSelectedPosition(position);
        adapter.notifyDataSetChanged();
    }

    public void stopVoice() {
        // Does nothing when no player was ever created.
        if (null != voicePlayer) {
            voicePlayer.stopPlayback();
            adapter.setSelectedPosition(-1);
            adapter.notifyDataSetChanged();
        }
    }

    public void switchVoice(int newPosition) {
        // Stops the current clip before playVoice takes a new player, so two clips do not play at
        // once.
        if (voicePlayer != null) {
            voicePlayer.stopPlayback();
        }
        playVoice(newPosition);
    }

    @Override
    public void onBufferReady() {
    }

    @Override
    public void onPlaybackComplete() {
        // Moved onto the UI thread because Android only allows adapter and view updates from the
        // main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.setSelectedPosition(-1);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops playback only while a row is marked as playing, then drops the player reference.
        if (null != adapter && -1 != adapter.getSelectedPosition() && null != voicePlayer) {
            voicePlayer.stopPlayback();
        }
        voicePlayer = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Reports RESULT_OK to whichever screen started this one.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    private void finishRefresh() {
        loading = false;
        if (null != refreshListView) {
            refreshListView.onRefreshComplete();
        }
    }

    private void refresh(boolean forward) {
        // An empty or unloaded list is always refreshed forward, so pull-up never needs a last row
        // to anchor on.
        requestNotifications(null == notifyInfos || notifyInfos.isEmpty() ? true : forward);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        refresh(true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        refresh(false);
    }

    @Override
    public void onDeleteClick(View v) {
        // The clicked view's Integer tag is used as the list position.
        int position = (Integer) v.getTag();
        showDeleteDialog(position, false);
    }

    @Override
    public void onPlayVoice(View v) {
        int position = (Integer) v.getTag();
        // A tap on the playing row stops it, a tap with nothing playing starts the clip, and a tap
        // on another row switches to it.
        int selected = adapter.getSelectedPosition();
        if (selected == position) {
            stopVoice();
        } else if(selected == -1){
            playVoice(position);
        } else {
            switchVoice(position);
        }
    }

    @Override
    public void onFw2TreehouseClick(View v) {
        int position = (Integer) v.getTag();
        Log.w(TAG, "position = " + position);
        showForwardDialog(position);
    }

    private void showForwardDialog(int position) {
        markPosition = position;
        String title = getResources().getString(R.string.forward_to_tree_house_prompt);
        String[] menu = getResources().getStringArray(R.array.forward_to_tree_house);
        ArrayList<String> items = new ArrayList<String>();
        for (String item : menu) {
            items.add(item);
        }
        MenuDialog dialog = new MenuDialog(this, 0);
        dialog.setTitle(title);
        dialog.setListItems(items);
        dialog.setListItemSelectListener(new MenuDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(int position) {
                Log.w(TAG, "onItemSelected position = " + position);
                // Only entry 1 of the forward_to_tree_house array acts. Any other choice closes
                // the dialog.
                switch (position) {
                    case 1:
                        forwardToTreeHouse();
                        break;
                }
            }
        });
        dialog.showIn(this);
    }

    private void forwardToTreeHouse() {
        // The position saved by showForwardDialog picks the adapter item to forward.
        HubInfo notification = (HubInfo) adapter.getItem(markPosition);
        if (null != notification) {
            String text = notification.getDate();
            List<PictureInfo> pictureInfoList = notification.getPictures();
            int childId = EdugateApplication.getActionTargetValue();
            ChildInfo childInfo = getDatabase().loadChild(childId);
            Intent forwardIntent = new Intent();
            forwardIntent.putExtra("child_id", childId);
            // An empty name is sent when the child record is not found.
            forwardIntent.putExtra("child_name", childInfo == null ? "" : childInfo.getChild_name());
            if (null != text && !text.isEmpty()) {
                forwardIntent.putExtra("publish_text", text);
            }
            // The publish screen opens only when the item has pictures. Text alone is put into the
            // intent but not sent anywhere.
            if (null != pictureInfoList && !pictureInfoList.isEmpty()) {
                forwardIntent.putParcelableArrayListExtra("picture_info_list", (ArrayList) pictureInfoList);
                startPublish(forwardIntent);
            }
        }
    }

    private void startPublish(Intent intent) {
        intent.setClass(this, PublishContentActivity.class);
        intent.putExtra("from_type", 3);
        intent.putExtra("content_type", 2);
        // Request code 264 is matched in onActivityResult, which sends the result on to
        // handlePublishResult.
        startActivityForResult(intent, 264);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
            // Result of the detail screen opened by onItemClick. When it reports noti_deleted, the
            // row at the saved markPosition is removed from all lists.
            case 101: {
                if(null != data) {
                    boolean delete = data.getBooleanExtra("noti_deleted", false);
                    Log.d("STMC", "delete:" + delete + " mMarkPosition:" + markPosition);
                    if(delete && markPosition >= 0){
                        removeItem(markPosition);
                    }
                }
                break;
            }
            case 264: {
                handlePublishResult(data, resultCode);
                break;
            }
        }
    }

    private void handlePublishResult(Intent data, int result) {
        // Only a RESULT_OK result publishes; a cancelled publish changes nothing.
        if(RESULT_OK == result) {
            String content = data.getStringExtra("publish_text");
            ArrayList<String> pathList = data.getStringArrayListExtra("picture_send_list");
            List<PictureInfo> pictureInfoList = data.getParcelableArrayListExtra("picture_info_list");
            String position = data.getStringExtra("publish_position");
            double longitude = data.getDoubleExtra("publish_longitude", 0);
            double latitude = data.getDoubleExtra("publish_latitude", 0);

            ArrayList<PictureSeqsInfo> pictures = new ArrayList<PictureSeqsInfo>();
            // A path that exists on disk is sent as a file. Any other path is matched against the
            // small URLs of the forwarded pictures and sent with no file, named as the picture id,
            // then ';', then the path. A path with no match is skipped.
            for (String path : pathList) {
                PictureSeqsInfo pci = new PictureSeqsInfo();
                File local = new File(path);
                if (local.exists()) {
                    pci.setPictureName(local.getName());
                    pci.setPicture(local);
                    pictures.add(pci);
                } else {
                    if(null != pictureInfoList && !pictureInfoList.isEmpty()) {
                        for (PictureInfo pictureInfo: pictureInfoList) {
                            if(pictureInfo.getPicture_small_url().equals(path)) {
                                pci.setPicture(null);
                                Log.w(TAG, "picInfo.getPicture_id() = " + pictureInfo.getPicture_id()); // 图片ID;地址
                                pci.setPictureName(pictureInfo.getPicture_id() + ";" + path);
                                pictures.add(pci);
                                break;
                            }
                        }
                    }
                }
            }
            // Missing child_id falls back to 0. The publish reply is routed through callback key
            // 1031.
            int child_id = data.getIntExtra("child_id", 0);
            CommunicationFacade.putCallback(1031, this);
            CommunicationFacade.publishTree(userId, child_id, content, null, 0, -1, pictures,
                    position, longitude, latitude, 1);
        }
    }

    @Override
    public void onItemClick(int position) {
        markPosition = position;
        HubInfo info = this.items.get(position);
        Intent intent = new Intent();
        // When fromType is 30, the row's words are parsed as JSON to find the student, and the
        // teacher attendance screen opens for that student's class. Other types open the detail
        // screen for a result under request code 101.
        if(fromType == 30){
            intent.setClass(this, AttendacnceTeacher.class);
            AttendNotiContentData content = JSON.parseObject(notifyInfos.get(position).getNotify_words(), AttendNotiContentData.class);
            StudentInfo studentInfo = getDatabase().findStudentBySchoolId(content.getChild_info().getUid());
            intent.putExtra("class_id", studentInfo.getStudentClassId());
            intent.putExtra("child_id", studentInfo.getStudentId());
            startActivity(intent);
        } else {
            intent.setClass(this, NotifyDeatilsActivity.class);
            intent.putExtra("notify_item_info", info);
            intent.putExtra("show_notify_from", 1);
            startActivityForResult(intent, 101);
        }
    }
}
