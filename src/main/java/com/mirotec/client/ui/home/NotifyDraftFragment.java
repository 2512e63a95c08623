/*
 * Shows the locally stored draft notices for the current action target in a swipe list and lets
 * the user open, send, delete or clear them. onCreate loads drafts from the database into
 * sentNotices and converts them into NotifyListItem rows in items, onCreateView builds the list
 * once, and onResume attaches or refreshes the adapter. refreshList repeats the load-and-convert
 * steps after a delete, a successful send or a refresh broadcast, and also updates the draft count
 * in the host activity's tab. Because items is built from sentNotices in the same order, one row
 * per notice, a list position indexes both lists.
 */
package com.mirotec.client.ui.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.adapter.NotificationDraftAdapter;
import com.mirotec.client.framework.api.CommunicationFacade;
import com.mirotec.client.framework.object.SentNoticeInfo;
import com.mirotec.client.ui.NetworkCallbackFragment;
import com.mirotec.client.ui.object.NotifyListItem;
import com.mirotec.client.ui.operation.PublishMessageActivity;
import com.quanenix.fortysevendeg.swipelistview.listview.BaseSwipeListViewListener;
import com.quanenix.fortysevendeg.swipelistview.listview.SwipeListView;

import java.util.ArrayList;
import java.util.List;

public class NotifyDraftFragment extends NetworkCallbackFragment    implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = NotifyDraftFragment.class.getSimpleName();

    private SwipeListView listView = null;

    private NotificationDraftAdapter adapter = null;

    /**
     * List items data
     */
    private ArrayList<NotifyListItem> items = null;

    /**
     * Draft notices read from the database; items holds one display row per entry at the same
     * index, so both lists are indexed by the same position.
     */
    private List<SentNoticeInfo> sentNotices = null;

    private View emptyView = null;

    /**
     * Reloads the list when the draft refresh action is broadcast; it is registered in onCreate
     * and unregistered in onDestroy, so it follows the fragment's lifetime rather than its view's.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            refreshList();
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Data is loaded before any view exists so that onResume can hand a ready items list to
        // the adapter.
        onLoadData();

        registerRefreshReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The inflated view is kept across view recreations; on reuse it is first detached from
        // its old parent, because Android refuses to add a view that already has a parent.
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.fragment_notify_draft, container, false);

            onRefreshView();

        } else {

            ViewGroup parent = (ViewGroup)rootView.getParent();
            if (parent != null) {

                parent.removeView(rootView);
            }
        }
        return rootView;
    }



    @Override
    public void onLoadData() {

        super.onLoadData();

        loadSentNotices();

        buildListItems();
    }

    @Override
    public void onRefreshView() {

        super.onRefreshView();

        if (rootView != null) {

            listView = (SwipeListView)rootView.findViewById(R.id.notify_draft_list);

            Drawable divider = getResources().getDrawable(R.drawable.list_divider_drawable);
            listView.setDivider(divider);
            listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.list_divider_height));

            listView.setOnItemClickListener(this);

            listView.setOffsetLeft(calcOffsetLeft());

            emptyView = rootView.findViewById(android.R.id.empty);
            listView.setEmptyView(emptyView);

            setupSwipeListener();
        }
    }

    /** Calculate the swipe offset so that 80dp of the item stays visible */
    private int calcOffsetLeft() {

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // For a 1080-pixel-wide screen at density 3.0 this gives 1080 - 80 * 3 = 840 pixels of
        // swipe offset.
        return (int)(displayMetrics.widthPixels - 80 * displayMetrics.density);
    }

    private void deleteItem(int position) {

        // The database id comes from the display row at this position; refreshList then reloads
        // both lists, so positions after the removed row shift up by one.
        int sentNoticeId = items.get(position).getItemId();

        getDatabase().deleteDraftNotice(sentNoticeId);

        refreshList();
    }

    private void refreshList() {

        // Needs the adapter created by updateAdapter in onResume, since notifyDataSetChanged is
        // called on it directly.
        loadSentNotices();
        buildListItems();
        adapter.notifyDataSetChanged();
        updateTabTitle();
    }

    /** Update Adapter after loading data */
    private void updateAdapter() {
        // The first call creates the adapter around items and attaches it to the list; later calls
        // only hand over the rebuilt items and notify.
        if (null == adapter) {

            adapter = new NotificationDraftAdapter(getActivity(), this, items);
            listView.setAdapter(adapter);

        } else {

            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    private void registerRefreshReceiver() {

        IntentFilter filter = new IntentFilter();
        // Only broadcasts with this exact action reach refreshReceiver.
        filter.addAction("com.edugate.client.action.noti.refresh.draft");
        getActivity().registerReceiver(refreshReceiver, filter);
    }

    private void unregisterRefreshReceiver() {

        getActivity().unregisterReceiver(refreshReceiver);
    }

    @Override
    public void onResume() {

        super.onResume();

        // The adapter is built on the first resume, after onCreate has loaded items and
        // onCreateView has found listView.
        updateAdapter();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        unregisterRefreshReceiver();
    }

    private void loadSentNotices() {

        // Drafts are filtered by the application's current action target value.
        sentNotices = getDatabase().getDraftNotices(EdugateApplication.getActionTargetValue());

    }


    private void buildListItems() {

        // With no loaded drafts the method returns early, leaving items as it was, which may still
        // be null.
        if (null == sentNotices) {

            return;
        }

        // The existing list is cleared and refilled rather than replaced, so any holder of this
        // same list object sees the new rows.
        if (null == items) {

            items = new ArrayList<NotifyListItem>();

        } else {

            items.clear();
        }

        for (SentNoticeInfo sentNotice : sentNotices) {

            NotifyListItem item = new NotifyListItem();

            int type = getItemType(sentNotice);
            item.setType(type);

            item.setWords(sentNotice.getWords());

            item.setTime(sentNotice.getCreatedTime());

            int sentNoticeId = sentNotice.getNoticeId();
            item.setItemId(sentNoticeId);

            // A notice counts as having voice when it carries a voice object or a positive voice
            // id; pictures count when either the local path or the id string is non-empty, and
            // video follows the voice rule.
            boolean hasVoice = (sentNotice.getVoice() != null || sentNotice.getVoiceId() > 0);
            item.setHasVoice(hasVoice);

            boolean hasPicture = (!TextUtils.isEmpty(sentNotice.getPicturePath()))
                                || (!TextUtils.isEmpty(sentNotice.getPictureIds()));
            item.setHasPicture(hasPicture);

            boolean hasVideo = (sentNotice.getVideo() != null || sentNotice.getVideoId() > 0);
            item.setHasVideo(hasVideo);

            int sendCount = sentNotice.getSentNum();
            item.setSendCount(sendCount);

            item.setState(sentNotice.getSendState());

            items.add(item);
        }
    }

    /** 2: voice, 4: picture, 1: text only */
    private int getItemType(SentNoticeInfo sentNotice) {

        int type;

        // Voice wins over pictures, so a notice with both gets type 2; pictures are detected by a
        // non-empty id string or picture list.
        if (sentNotice.getVoiceId() > 0 || sentNotice.getVoice() != null) {

            type = 2;

        } else if ((sentNotice.getPictureIds() != null && !sentNotice.getPictureIds().isEmpty()) || (sentNotice.getPictureList() != null && !sentNotice.getPictureList().isEmpty())){

            type = 4;

        } else {

            type = 1;
        }

        return type;
    }


    @Override
    public void onClick(View view) {

        int id = view.getId();
        switch (id) {
            default:
                break;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // Click positions count any header views ahead of the items, so those are skipped.
        position -= listView.getHeaderViewsCount();
        openNoticeDetail(position);
    }

    private void openNoticeDetail(int position) {

        // Relies on items and sentNotices sharing positions to pass the whole draft;
        // show_notify_from is 2 here, while the history list uses 4 when forwarding.
        int sentNotificationId = items.get(position).getItemId();

        Intent i = new Intent(getActivity(), PublishMessageActivity.class);

        i.putExtra("notify_id", sentNotificationId);
        i.putExtra("notify_item_info", sentNotices.get(position));
        i.putExtra("show_notify_from", 2);
        getActivity().startActivity(i);
    }


    /**
     * Do action for swipe list item open/dismisss
     */
    private void setupSwipeListener() {

        // Only front-view clicks add behaviour, opening the draft the same way as an item click;
        // every other callback defers to the base listener.
        listView.setSwipeListViewListener(new BaseSwipeListViewListener() {

            @Override
            public void onOpened(int position, boolean toRight) {
                super.onOpened(position, toRight);
            }

            @Override
            public void onClosed(int position, boolean fromRight) {
                super.onClosed(position, fromRight);
            }

            @Override
            public void onListChanged() {
                super.onListChanged();
            }

            @Override
            public void onMove(int position, float x) {
                super.onMove(position, x);
            }

            @Override
            public void onStartOpen(int position, int action, boolean right) {
                super.onStartOpen(position, action, right);
            }

            @Override
            public void onStartClose(int position, boolean right) {
                super.onStartClose(position, right);
            }

            @Override
            public void onClickFrontView(int position) {

                super.onClickFrontView(position);

                openNoticeDetail(position);
            }

            @Override
            public void onClickBackView(int position) {
                super.onClickBackView(position);
            }

            @Override
            public void onDismiss(int[] reverseSortedPositions) {
                super.onDismiss(reverseSortedPositions);
            }

            @Override
            public int onChangeSwipeMode(int position) {

                return super.onChangeSwipeMode(position);
            }

            @Override
            public void onChoiceChanged(int position, boolean selected) {
                super.onChoiceChanged(position, selected);
            }

            @Override
            public void onChoiceStarted() {
                super.onChoiceStarted();
            }

            @Override
            public void onChoiceEnded() {
                super.onChoiceEnded();
            }

            @Override
            public void onFirstListItem() {
                super.onFirstListItem();
            }

            @Override
            public void onLastListItem() {
                super.onLastListItem();
            }
        });
    }

    public void deleteDraft(int position) {

        deleteItem(position);
    }

    public void closeSwipeItem(int position) {

        listView.closeAnimate(position);
    }

    /** Delete all drafe of "草稿箱" */
    public void clearDrafts() {

        // Clears the database and both cached lists in place instead of reloading, then refreshes
        // the adapter and tab title; sentNotices, items and the adapter must already exist.
        getDatabase().clearDraftNotices();

        sentNotices.clear();
        items.clear();

        adapter.notifyDataSetChanged();

        updateTabTitle();
    }

    /** Update the draft tab title with the current draft count */
    public void updateTabTitle() {

        // With 3 drafts the tab at index 1 reads the tab_draft string followed by (3); with none
        // it shows the plain string.
        int draftCount = getDraftCount();
        if (draftCount > 0) {

            setActivityTabText(1, getResources().getString(R.string.tab_draft)
                    + "(" + getDraftCount() + ")");

        } else {

            setActivityTabText(1, getResources().getString(R.string.tab_draft));
        }
    }

    /** Get draft count from database */
    private int getDraftCount() {

        return getDatabase().getDraftNoticeCount();
    }

    @Override
    public void onSendNoticeResponse(int statusType) {
        Log.w(TAG, "sendNoticeResponse statusType = " + statusType);
        // Codes 1008 and -1 count as failure and 0 as success, which reloads the drafts; any other
        // code leaves the progress indicator shown.
        if (statusType == 1008 || statusType == -1) {

            showToastRes(R.string.notice_send_failed);
            hideProgress();

        }else if(statusType == 0){
            hideProgress();
            refreshList();
        }
    }

    public void sendDraft(int position) {

        // The fragment registers itself as callback 1060 before sending; position indexes
        // sentNotices directly, matching the row the user chose.
        CommunicationFacade.putCallback(1060, this);
        CommunicationFacade.sendNotice(userId, sentNotices.get(position), false);
        showProgress("正在发送");

    }

}
