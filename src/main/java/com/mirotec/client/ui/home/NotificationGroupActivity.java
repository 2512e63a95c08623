/*
 * Shows the current action target's notification threads as a list read from the local
 * FamilyDatabase, and keeps that list in step with the server. onCreate fills NotificationItem
 * rows before the layout exists, then binds the adapter and sends request 1006.
 * onNoticeIndexResponse and a ContentObserver on the notification URI each rebuild the rows from
 * the database. The flags loading, requesting and skipRefresh decide when requestLoad really
 * sends. A long press opens a dialog that deletes the thread (1008) or flips its sound (1010), and
 * a tap opens the details screen under request code 101.
 */
package com.mirotec.client.ui.home;

import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.database.FamilyDatabase;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.adapter.NotificationGroupAdapter;
import com.mirotec.client.framework.api.CommunicationFacade;
import com.mirotec.client.framework.object.family.ChildInfo;
import com.mirotec.client.framework.object.family.FamilyNotificationInfo;
import com.mirotec.client.framework.object.teacher.NotificationInfo;
import com.mirotec.client.framework.object.teacher.SchoolInfo;
import com.mirotec.client.ui.NetworkCallbackActivity;
import com.mirotec.client.ui.operation.SendMessageActivity;
import com.mirotec.client.ui.widget.ButtonDialog;
import com.mirotec.client.ui.widget.NotificationItem;

import java.util.ArrayList;

public class NotificationGroupActivity extends NetworkCallbackActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Cast from getParent in onRefreshView, so this activity has to run embedded inside a
     * HomeContainerActivity.
     */
    private HomeContainerActivity homeContainer = null;

    private ListView notificationList;
    private NotificationGroupAdapter adapter;

    private SchoolInfo school = null;
    private ChildInfo child = null;

    /**
     * True until 2 seconds after the most recent requestLoad call; resetLoadingTask clears it.
     */
    private boolean loading = false;
    private boolean skipRefresh = false;  // 是否忽略下一次刷新

    private TextView emptyView = null;
    private ImageButton sendButton = null;

    /**
     * notifications and items are kept parallel: buildItems makes one item per notification in the
     * same order, so a list position indexes both lists.
     */
    private ArrayList<FamilyNotificationInfo> notifications;
    private ArrayList<NotificationInfo> teacherNotifications = null;
    private ArrayList<NotificationItem> items = null;

    /**
     * Set on long press and read again when the dialog result comes back through onActivityResult.
     */
    private int selectedPosition = 0;

    /**
     * True from sending request 1006 until onNoticeIndexResponse. It blocks a second request and stops the
     * content observer from rebuilding the list meanwhile.
     */
    private boolean requesting = false;

    private ContentObserver observer = null;

    /**
     * Posted on emptyView with a 2000 ms delay by requestLoad.
     */
    private Runnable resetLoadingTask = new Runnable() {

        @Override
        public void run() {
            loading = false;
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        onLoadData();
        super.onCreate(savedInstanceState);
        // Runs before onInitData so that items is already filled when onInitData tests it for
        // emptiness and hands it to the adapter.
        onRefreshView();
        onInitData();
        requestLoad();
    }

    @Override
    public void onRefreshView() {
        if (homeContainer == null) {
            homeContainer = (HomeContainerActivity) getParent();
        }

        if (items == null) {
            items = new ArrayList<NotificationItem>();
        }

        reloadNotifications();
        buildItems(false);

        child = getDatabase().loadChild(EdugateApplication.getActionTargetValue());
    }

    @Override
    public void onLoadData() {
        setMode(2);
    }

    @Override
    public void onInitData() {
        setContentView(R.layout.activity_notificaton);

        sendButton = (ImageButton) findViewById(R.id.notification_header_send);
        sendButton.setVisibility(View.INVISIBLE);

        notificationList = (ListView) findViewById(R.id.notification_list);
        notificationList.setOnItemClickListener(this);
        notificationList.setOnItemLongClickListener(this);

        emptyView = (TextView) findViewById(R.id.notification_empty_view);

        // Only switches to the empty state here; refreshViews handles both directions once data
        // arrives.
        if (items.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            notificationList.setVisibility(View.GONE);
        }
        if (adapter == null) {
            adapter = new NotificationGroupAdapter(this, items);
        }
        notificationList.setAdapter(adapter);
    }

    private void refreshViews() {
        child = getDatabase().loadChild(EdugateApplication.getActionTargetValue());

        sendButton.setVisibility(View.INVISIBLE);

        if (items.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            notificationList.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            notificationList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        // Registration happens only once because observer stays non-null until onDestroy, so the
        // observer keeps firing while the activity is paused.
        registerObserver();
        // On first start this follows the requestLoad from onCreate almost at once, so loading is
        // still true and the call only restarts the 2 s timer.
        requestLoad();
        if (homeContainer != null) {
            homeContainer.refreshAlerts();
        }
        refreshAlertsIfUnread();
        updateAlertVisibility();
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void reloadNotifications() {
        notifications = null;
        notifications = ((FamilyDatabase)getDatabase()).loadNotifications(EdugateApplication.getActionTargetValue());
    }

    /**
     * With force true the new rows would be appended to the old ones; every call here passes
     * false, so the list is always rebuilt from scratch.
     */
    private void buildItems(boolean force) {
        if (!force) {
            items.clear();
        }

        NotificationItem item;
        for (FamilyNotificationInfo info : notifications) {
            item = new NotificationItem();
            item.setLogo(info.getNotification_logo());
            item.setName(info.getNotification_name());
            item.setContent(info.getNotification_words());
            item.setSound(info.getNotification_sound());
            item.setTime(info.getNotification_time_str());
            item.setTypeName(info.getNotification_type_name());
            item.setLabel(info.getNotification_label());
            // Each item's unread value is copied from its database row.
            item.setUnread(info.getUnread());

            items.add(item);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.notification_header_send:
            openSendMessage();
            break;
        }
    }

    private void openSendMessage() {
        Intent intent = new Intent(this, SendMessageActivity.class);
        intent.putExtra("view_type", 100);
        startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, NotificationDetailsActivity.class);
        // Relies on the parallel order of notifications and items described at the field.
        FamilyNotificationInfo info = notifications.get(position);
        intent.putExtra("from_id", info.getNotification_from_id());
        intent.putExtra("from_type", info.getNotification_type());
        intent.putExtra("from_name", info.getNotification_name());
        intent.putExtra("new_item_number", info.getUnread());
        intent.putExtra("label", info.getNotification_label());
        // Request code 101 makes onActivityResult rebuild the list from the database when the
        // details screen returns.
        startActivityForResult(intent, 101);
    }

    private void requestLoad() {
        // Set by deleteThread. It swallows exactly one call, normally the one from onResume after the
        // dialog closes.
        if (skipRefresh) {
            skipRefresh = false;
            return;
        }

        // 2 秒内的重复调用不再发起请求
        boolean needRefresh = true;
        if (loading) {
            needRefresh = false;
        }

        if (!loading) {
            loading = true;
            emptyView.postDelayed(resetLoadingTask, 2000);
        } else {
            // Restarting the timer stretches the window: calls at 0 s and 1.5 s keep loading true
            // until 3.5 s.
            emptyView.removeCallbacks(resetLoadingTask);
            emptyView.postDelayed(resetLoadingTask, 2000);
        }

        // requesting still blocks after the 2 s window if the 1006 response has not arrived.
        if (needRefresh && !requesting) {
            requesting = true;
            CommunicationFacade.putCallback(1006, this);
            CommunicationFacade.getNoticeIndex(userId, EdugateApplication.getActionTargetValue());
        }
    }

    @Override
    public void onNoticeIndexResponse(int keepBackground) {
        super.onNoticeIndexResponse(keepBackground);
        // For a non-zero keepBackground the list is left as it is and only requesting is cleared
        // below.
        if (keepBackground == 0) {
            refreshAlertsIfUnread();
            if (items == null) {
                items = new ArrayList<NotificationItem>();
            }
            reloadNotifications();
            buildItems(false);
            refreshViews();
            // Covers a response that arrives before any adapter exists; notificationList may still
            // be null then.
            if (adapter == null) {
                adapter = new NotificationGroupAdapter(this, items);
                if (notificationList != null) {
                    notificationList.setAdapter(adapter);
                }
            }
            adapter.notifyDataSetChanged();
        }
        // Cleared in every case, so the next requestLoad can send again.
        requesting = false;
    }

    private void showEditDialog() {
        String[] dialogItems;
        // Index 0 of either dialog array is delete and index 1 toggles sound, matching
        // handleDialogResult. The array shown depends on whether the group is currently "open".
        String sound = items.get(selectedPosition).getSound();
        // The dialog wording follows the current sound state: "open" shows the mute variant, and
        // any other value shows the open variant.
        if (sound.equals("open")) {
            dialogItems = getResources().getStringArray(R.array.notification_mute_edit_dialog);
        } else {
            dialogItems = getResources().getStringArray(R.array.notification_open_edit_dialog);
        }
        ArrayList<String> buttonArrayList = new ArrayList<String>();
        for (String s : dialogItems) {
            buttonArrayList.add(s);
        }
        // Request code 100 routes the chosen index back to handleDialogResult.
        ButtonDialog.startDialog(this, 100, "", buttonArrayList);
    }

    private void handleDialogResult(Intent data, int resultCode) {
        // Only 0 (delete) and 1 (toggle sound) act; every other code does nothing.
        if (resultCode >= 0) {
            if (resultCode == 0) {
                deleteThread(selectedPosition);
            } else if (resultCode == 1) {
                toggleSound(selectedPosition);
            }
        }
    }

    private void deleteThread(int index) {
        CommunicationFacade.putCallback(1008, this);
        // The thread is named to the server by its from_id and type. The local list is not changed
        // here; it is reloaded once the 1008 response arrives.
        CommunicationFacade.deleteNoticeThread(userId, EdugateApplication.getActionTargetValue(),notifications.get(index).getNotification_from_id(),notifications.get(index).getNotification_type());
        // Prevents the onResume reload triggered by the closing dialog. onDeleteNoticeThreadResponse clears the
        // flag and reloads instead.
        skipRefresh = true;
    }

    private void toggleSound(int index) {
        String sound;
        CommunicationFacade.putCallback(1010, this);

        // Any value other than "open" turns into "open", so "close" and "open" alternate.
        if (notifications.get(index).getNotification_sound().equals("open")) {
            sound = "close";
        } else {
            sound = "open";
        }

        // The local row, the displayed item and the adapter change at once, without waiting for a
        // 1010 response.
        notifications.get(index).setNotification_sound(sound);
        CommunicationFacade.setNoticeThread(userId, EdugateApplication.getActionTargetValue(),notifications.get(index).getNotification_from_id(),notifications.get(index).getNotification_type(),sound);

        items.get(index).setSound(sound);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDeleteNoticeThreadResponse(int keepBackground){
        // Cleared here in case no onResume consumed it, so the requestLoad below is not swallowed.
        skipRefresh = false;
        if(keepBackground == 0) {
            requestLoad();
        }
        super.onDeleteNoticeThreadResponse(keepBackground);
    }


    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        selectedPosition = position;
        showEditDialog();
        // Returning true consumes the long press, so onItemClick does not also open the details
        // screen.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                handleDialogResult(data, resultCode);
                break;
            case 101:
                // The rebuild runs whatever resultCode the details screen returned.
                reloadNotifications();
                buildItems(false);
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        unregisterObserver();
        super.onDestroy();
    }

    private void registerObserver() {
        if (observer == null) {
            // new Handler() binds to the looper of the thread calling onResume, the main thread,
            // so onChange runs on the UI thread.
            observer = new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    // While a request is pending, onNoticeIndexResponse does the rebuild instead.
                    if (!requesting) {
                        reloadNotifications();
                        buildItems(false);
                        adapter.notifyDataSetChanged();
                        refreshViews();
                    }
                    // Alerts are refreshed on every change, even while a request is pending.
                    homeContainer.refreshAlerts();
                }
            };
            // With notifyForDescendants false, only changes reported on this exact URI trigger
            // onChange.
            getContentResolver().registerContentObserver(Uri.parse("content://edugate.family/notification"), false, observer);
        }
    }

    private void unregisterObserver() {
        if (observer != null) {
            getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
    }

    @Override
    public void onBackPressed() {
        if (homeContainer != null) {
            homeContainer.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    private boolean refreshAlertsIfUnread() {
        EdugateApplication.getCurrentActionTarget();
        int badgeValue = HomeContainerActivity.badges.messageCount;

        // A badge count of zero or below returns false without touching the container.
        if (badgeValue <= 0) {
            return false;
        } else {
            homeContainer.refreshAlerts();
        }
        return true;
    }

    private void updateAlertVisibility() {
        EdugateApplication.getCurrentActionTarget();
        int leftAlertVisibility;
        int rightAlertVisibility;

        int actionTargetValue = EdugateApplication.getActionTargetValue();
        // Left alert stays hidden when no target has unread messages, or when the only one is the
        // current target. For example, a map holding just key 5 while target 5 is shown gives
        // INVISIBLE, while keys 5 and 7 give VISIBLE.
        if (HomeContainerActivity.badges.messageMap.isEmpty() ||
                ((HomeContainerActivity.badges.messageMap.size() == 1) && HomeContainerActivity.badges.messageMap.containsKey(actionTargetValue))) {
            leftAlertVisibility = View.INVISIBLE;
        } else {
            leftAlertVisibility = View.VISIBLE;
        }

        // The right alert follows the shared unreadFlag directly.
        if (!HomeContainerActivity.badges.unreadFlag) {
            rightAlertVisibility = View.INVISIBLE;
        } else {
            rightAlertVisibility = View.VISIBLE;
        }

        setLeftAlertVisibility(leftAlertVisibility);
        setRightAlertVisibility(rightAlertVisibility);
    }
}
