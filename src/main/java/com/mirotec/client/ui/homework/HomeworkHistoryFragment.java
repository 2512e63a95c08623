/*
 * Shows the list of exercises this user has sent. Rows come from the local database and are
 * refreshed from the server, with pull-to-refresh, load-more paging and a swipe menu on each row.
 * onCreate loads stored rows into rawExercises, converts them into exerciseItems and registers a
 * broadcast receiver. onResume then asks the server for page 0, and each successful response
 * updates the paging fields and rebuilds the list from the database. The adapter, the swipe menu,
 * row clicks and deletions all share exerciseItems and index it by list position. An options
 * dialog leads to settings, the analysis screen, or clearing every record.
 */
package com.mirotec.client.ui.homework;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.adapter.HomeworkHistoryAdapter;
import com.mirotec.client.framework.api.CommunicationFacade;
import com.mirotec.client.framework.object.ExercisesInfo;
import com.mirotec.client.framework.object.response.SentExercisesListResponseData;
import com.mirotec.client.ui.NetworkCallbackFragment;
import com.mirotec.client.ui.home.NotifyDeatilsActivity;
import com.mirotec.client.ui.object.ExercisesListItem;
import com.mirotec.client.ui.operation.PublishMessageActivity;
import com.mirotec.client.ui.util.AnalyticsReporter;
import com.mirotec.client.ui.util.DisplayUtil;
import com.mirotec.client.ui.util.Logger;
import com.mirotec.client.ui.widget.EdugateDialog;
import com.quanenix.edu.swu.pulltorefreshswipemenulistview.library.PullToRefreshSwipeMenuListView;
import com.quanenix.edu.swu.pulltorefreshswipemenulistview.library.pulltorefresh.interfaces.IXListViewListener;
import com.quanenix.edu.swu.pulltorefreshswipemenulistview.library.swipemenu.bean.SwipeMenu;
import com.quanenix.edu.swu.pulltorefreshswipemenulistview.library.swipemenu.bean.SwipeMenuItem;
import com.quanenix.edu.swu.pulltorefreshswipemenulistview.library.swipemenu.interfaces.OnMenuItemClickListener;
import com.quanenix.edu.swu.pulltorefreshswipemenulistview.library.swipemenu.interfaces.SwipeMenuCreator;
import com.quanenix.edu.swu.pulltorefreshswipemenulistview.library.util.RefreshTime;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HomeworkHistoryFragment extends NetworkCallbackFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener,
        IXListViewListener {

    private static final String TAG = HomeworkHistoryFragment.class
            .getSimpleName();

    private PullToRefreshSwipeMenuListView listView = null;
    private HomeworkHistoryAdapter adapter = null;
    /**
     * Shared with the adapter and read by position from the swipe menu and row clicks. It keeps
     * the same instance across rebuilds.
     */
    private ArrayList<ExercisesListItem> exerciseItems = null;
    /**
     * Stays null until the first database load. While it is null, buildExerciseItems and
     * refreshAdapter do nothing.
     */
    private List<ExercisesInfo> rawExercises = null;
    private View createButton = null;
    private View emptyView = null;
    /**
     * Maps option codes 0 to 2 to their display titles. It is filled by initMenuTitles.
     */
    private Map<Integer, String> menuTitles = new HashMap<Integer, String>();
    /**
     * Sets the order of rows in the options dialog. A selected row index is looked up here to get
     * its option code.
     */
    private int[] menuOptions = {0, 1, 2};

    /**
     * The page id from the last successful response. It is used only for load-more requests; a
     * refresh always asks for page 0.
     */
    private int nextPageId = 0;
    /**
     * Whether the server reported more pages. refreshAdapter turns pull-to-load on or off from
     * this value.
     */
    private boolean hasMorePages = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Data is loaded before any view exists. The receiver is registered through getActivity(),
        // so the fragment must already be attached to its activity at this point.
        super.onCreate(savedInstanceState);
        onLoadData();
        registerRefreshReceiver();
    }

    private void initMenuTitles() {
        menuTitles.put(0, getResources().getString(R.string.preference_setting));//选项菜单设置选项
        menuTitles.put(1, getResources().getString(R.string.student_analysis));//选项菜单查看亲子英语分析
        menuTitles.put(2, getResources().getString(R.string.clear_record));//选项菜单清除所有记录
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The view is inflated and wired only once. On later calls the cached view is detached
        // from its old parent, because Android throws IllegalStateException when adding a view
        // that already has a parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_homework_history,
                    container, false);
            onRefreshView();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        return rootView;
    }

    @Override
    public void onLoadData() {
        super.onLoadData();
        // Order matters: titles first, then the database rows, then the list items built from
        // those rows.
        initMenuTitles();
        loadRawExercises();
        buildExerciseItems();
    }

    @Override
    public void onRefreshView() {
        super.onRefreshView();
        // Without an inflated view there is nothing to bind, so the list stays unwired until
        // onCreateView runs.
        if (null == rootView) {
            return;
        }

        listView = (PullToRefreshSwipeMenuListView) rootView
                .findViewById(R.id.notify_list);
        listView.setDivider(getResources().getDrawable(
                R.drawable.list_divider_drawable));
        listView.setDividerHeight(getResources().getDimensionPixelSize(
                R.dimen.list_divider_height));
        listView.setOnItemClickListener(this);
        listView.setPullRefreshEnable(true);
        // Turned on here, but refreshAdapter later sets it from hasMorePages.
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);

        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @SuppressLint("NewApi")
			@Override
            public void create(SwipeMenu menu) {
                // create "forward" item
                SwipeMenuItem forwardItem = new SwipeMenuItem(getActivity());
                // set item id
                forwardItem.setId(0);
                // set item background
                if (getActivity() != null) {
                    forwardItem.setBackground(getActivity().getResources()
                            .getDrawable(R.drawable.list_swipe_btn_bg_green));
                }

                // set item width
                forwardItem.setWidth(DisplayUtil.dip2px(getActivity(),
                        80.0F));
                // set item title
                forwardItem.setTitle(R.string.forward);
                // set item title fontsize
                forwardItem.setTitleSize(18);
                // set item title font color
                forwardItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(forwardItem);

                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
                // set item id
                deleteItem.setId(1);
                // set item background
                if (getActivity() != null) {
                    deleteItem.setBackground(getActivity().getResources()
                            .getDrawable(R.drawable.list_swipe_btn_bg_red));
                }
                // set item width
                deleteItem.setWidth(DisplayUtil.dip2px(getActivity(),
                        80.0F));
                deleteItem.setTitle(R.string.delete);
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };

        // set creator
        listView.setMenuCreator(creator);

        // step 2. listener item click event
        listView.setOnMenuItemClickListener(new OnMenuItemClickListener() {

            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {

                // Branches on the item id set by the creator, not on the button index, so it does
                // not depend on the order in which buttons were added. position is used as an
                // index into exerciseItems without any offset.
                switch (menu.getMenuItem(index).getId()) {
                case 0:
                    // forward
                    forwardExercise(position);
                    break;
                case 1:
                    // Delete only asks for confirmation here; the request is sent from the dialog.
                    showDeleteDialog(position);
                    break;
                }
            }
        });

        createButton = rootView.findViewById(R.id.create_homework);
        createButton.setOnClickListener(this);

        // The list shows this view whenever the adapter has no rows.
        emptyView = rootView.findViewById(android.R.id.empty);
        listView.setEmptyView(emptyView);
    }

    private void showDeleteDialog(final int position) {
        String title = getResources().getString(R.string.delete_exercises);
        String[] items = getResources().getStringArray(
                R.array.delete_cancel_dialog);
        ArrayList<String> list = new ArrayList<String>();
        for (String item : items) {
            list.add(item);
        }
        EdugateDialog d = new EdugateDialog(getActivity(), 0);
        d.setTitle(title);
        d.setListItems(list);
        d.setItemSelectListener(new EdugateDialog.OnItemSelectListener() {

            @Override
            public void onItemSelected(int which) {
                // Only the first entry of delete_cancel_dialog starts the deletion; any other
                // choice closes the dialog without action.
                if (which == 0) {
                    deleteExercise(position);
                }
            }
        });
        d.showIn(getActivity());
    }

    private void deleteExercise(int position) {
        int id = exerciseItems.get(position).getItemId();
        showLoading();
        // This fragment is registered under code 1104 before the request is sent, so it is in
        // place before any reply can arrive.
        CommunicationFacade.putCallback(1104, this);
        CommunicationFacade.requestDeleteSentExercise(userId, id,
                EdugateApplication.getActionTarget());
    }

    @Override
    public void onDeleteSentExercisesResponse(int statusType) {
        super.onDeleteSentExercisesResponse(statusType);
        Logger.getInstance().info("deleteSentExercisesResponse " + statusType);
        hideLoading();
        // 1008: operation failed, -1: unknown error, 0: success
        if (statusType == 1008 || statusType == -1) {
            showToastRes(R.string.notice_delete_failed);
        } else if (statusType == 0) {
            reloadList();
        }
    }

    /**
     * Opens the publish screen with the row's exercise id, marked as a practice item and sent with
     * its own source code.
     */
    private void forwardExercise(int position) {
        int id = exerciseItems.get(position).getItemId();
        Intent intent = new Intent(getActivity(),
                PublishMessageActivity.class);
        intent.putExtra("exercises_id", id);
        intent.putExtra("show_notify_from", 12);
        intent.putExtra("notify_pratice", true);
        getActivity().startActivity(intent);
    }

    private void refreshAdapter() {
        // Does nothing until the database has been read. On the first call it creates the adapter
        // and binds it to listView, which must already be set by onRefreshView. Later calls hand
        // over the rebuilt list and notify the adapter of the change.
        if (rawExercises != null) {
            if (adapter == null) {
                adapter = new HomeworkHistoryAdapter(getActivity(),
                        exerciseItems);
                listView.setAdapter(adapter);
                adapter.setClickListener(this);
            } else {
                adapter.setItems(exerciseItems);
                adapter.notifyDataSetChanged();
            }
            if (hasMorePages) {
                listView.setPullLoadEnable(true);
            } else {
                listView.setPullLoadEnable(false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The loading indicator appears only when there is nothing to show yet. Page 0 is
        // requested on every resume, and refreshAdapter shows the stored rows right away, before
        // the response arrives.
        if (isListEmpty()) {
            showLoading();
        }
        requestExercises(true);
        refreshAdapter();
    }

    /**
     * Rebuilds the screen from the database, step by step: read rows, convert them into items,
     * push them to the adapter.
     */
    private void reloadList() {
        loadRawExercises();
        buildExerciseItems();
        refreshAdapter();
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent i) {
            // With noti_deleted set to true, only the local data is reloaded; otherwise a fresh
            // page 0 is requested from the server.
            boolean deleted = i.getBooleanExtra("noti_deleted", false);
            if (deleted) {
                reloadList();
            } else {
                requestExercises(true);
            }
        }
    };

    /**
     * Registered in onCreate and removed in onDestroy. Unregistering a receiver that is not
     * registered throws IllegalArgumentException, so the two calls must stay paired.
     */
    private void registerRefreshReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.edugate.client.action.noti.refresh.history");
        getActivity().registerReceiver(refreshReceiver, filter);
    }

    private void unregisterRefreshReceiver() {
        getActivity().unregisterReceiver(refreshReceiver);
    }

    private boolean isListEmpty() {
        return exerciseItems == null || exerciseItems.isEmpty();
    }

    private void loadRawExercises() {
        rawExercises = getDbHelper().loadSentExercises(
                EdugateApplication.getCurrentActionTarget());
    }

    private void buildExerciseItems() {

        // If rawExercises is null, the previous items stay as they are. Otherwise the list is
        // cleared and rebuilt one item per row. For example, a row with voiceId 0, etype 1 and
        // unread 3 becomes an item with no voice, replies enabled and the alert flag set.
        if (rawExercises != null) {
            if (exerciseItems == null) {
                exerciseItems = new ArrayList<ExercisesListItem>();
            } else {
                exerciseItems.clear();
            }
            Log.w(TAG, "mHistoryRawDataList = " + rawExercises.size());
            for (ExercisesInfo temp : rawExercises) {
                ExercisesListItem item = new ExercisesListItem();
                item.setWords(temp.getWords());
                item.setTime(temp.getCtime());
                item.setItemId(temp.getExercisesId());
                item.setHasVoice(temp.getVoiceId() != 0);
                // A row counts as having a picture when its picture id string is neither null nor
                // empty.
                item.setHasPicture(!TextUtils.isEmpty(temp.getPictureIds()));
                item.setSendCount(temp.getPublishNum());
                item.setReadCount(temp.getReadNum());
                item.setMarkCount(temp.getMarkingNum());
                item.setReplyCount(temp.getReplyNum());
                item.setEnableReply(temp.getEtype() == 1);
                item.setAlert(temp.getUnread() > 0);
                exerciseItems.add(item);
            }
            Log.w(TAG, "mAdapterDataList = " + exerciseItems.size());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Reports the analytics event, then opens the publish screen in practice mode.
        case R.id.create_homework:
            AnalyticsReporter.reportEvent(getActivity(),
                    "send_practice_id", -1);
            openPublishActivity();
            break;
        case R.id.undo:
            int itemId = (Integer) v.getTag();
            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 is handled, and only RESULT_OK leads to a page 0 request. Results
        // for request code 2, which onItemClick uses, fall through without action.
        switch (requestCode) {
        case 1:
            if (resultCode == Activity.RESULT_OK) {
                requestExercises(true);
            }
            break;
        }
    }

    private void openPublishActivity() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), PublishMessageActivity.class);
        intent.putExtra("notify_pratice", true);
        startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Position is shifted down by one before indexing, so position 1 reads exerciseItems[0].
        // An item id of -1 shows the sending notice instead of opening the details screen.
        int exerciseId = exerciseItems.get(position - 1).getItemId();
        if (exerciseId == -1) {
            showToastRes(R.string.notice_sending);
        } else {
            Intent intent = new Intent(getActivity(),
                    NotifyDeatilsActivity.class);
            intent.putExtra("exercises_id", exerciseId);
            intent.putExtra("show_notify_from", 10);
            intent.putExtra("notify_pratice", true);
            startActivityForResult(intent, 2);
        }
    }

    private void requestExercises(boolean refresh) {
        // A refresh always asks for page 0; loading more continues from the page id returned by
        // the last successful response.
        int pageId = refresh ? 0 : nextPageId;
        CommunicationFacade.putCallback(1098, this);
        CommunicationFacade.requestSentExercisesList(userId, pageId,
                EdugateApplication.getCurrentActionTarget(), 0);
    }

    @Override
    public void onSentExercisesListLoaded(int statusType,
            SentExercisesListResponseData responseData) {
        Log.w(TAG, "statusType = " + statusType);
        hideLoading();
        // The paging fields change only on status 0 with response data. The list is then reloaded
        // from the database, and endRefresh runs whatever the status, so the pull indicators
        // always stop.
        if (statusType == 0) {
            if (responseData != null) {
                nextPageId = responseData.getMore().getId();
                hasMorePages = responseData.getMore().getHas() == 1;
            }
            reloadList();
        }
        endRefresh();
    }

    private void refreshOrLoadMore(boolean refresh) {
        // This simplifies to refresh or an empty list. A load-more on an empty list becomes a page
        // 0 request: with no items, onLoadMore asks for page 0, not nextPageId.
        refresh = refresh
                || (!refresh && (exerciseItems == null || exerciseItems
                        .isEmpty()));
        requestExercises(refresh);
    }

    private void endRefresh() {
        Log.w(TAG, "endRefresh()");
        // The null check covers responses or broadcasts that arrive before onRefreshView has set
        // listView. The receiver is registered in onCreate, before any view exists.
        if (listView != null) {
            listView.setRefreshTime(RefreshTime.getRefreshTime(getActivity()));
            listView.stopRefresh();
            listView.stopLoadMore();
        }
    }

    @Override
    public void onRefresh() {
        Log.w(TAG, "get new");
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm",
                Locale.getDefault());
        // Stores the current time as month-day hour:minute. endRefresh reads it back to show on
        // the list header.
        RefreshTime.setRefreshTime(getActivity(), format.format(new Date()));
        refreshOrLoadMore(true);
    }

    @Override
    public void onLoadMore() {
        Log.w(TAG, "get old");
        refreshOrLoadMore(false);
    }

    /**
     * Sends the delete-all request, then clears the local table and reloads at once, without
     * waiting for the server's reply. The list therefore empties immediately whatever the outcome
     * of the request.
     */
    public void deleteAllExercises() {
        CommunicationFacade.putCallback(1108, this);
        CommunicationFacade.requestDeleteAllSentExercises(userId,
                EdugateApplication.getCurrentActionTarget());
        getDbHelper().clearAllSentExercises();
        reloadList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in onCreate.
        unregisterRefreshReceiver();
    }

    /**
     * Public entry point for the host to open the options dialog.
     */
    public void showOptionsMenu() {
        showAddOptionsDialog();
    }
    
    private void showAddOptionsDialog() {
        ArrayList<String> list = new ArrayList<String>();
        HashMap<Integer, Integer> itemsColorMap = new HashMap<Integer, Integer>();
        // Rows follow the order of menuOptions. The row whose option code is 2 is coloured red,
        // keyed by its row index i rather than by the code.
        for (int i=0; i<menuOptions.length; i++) {
            list.add(menuTitles.get(menuOptions[i]));
            if (menuOptions[i]==2) {
                itemsColorMap.put(i, getResources().getColor(R.color.red));
            }
        }
        EdugateDialog d = new EdugateDialog(getActivity(), 7);
        d.setListItemsWithColors(list, itemsColorMap);
        d.setItemSelectListener(new EdugateDialog.OnItemSelectListener() {
            
            @Override
            public void onItemSelected(int which) {
                onOptionSelected(which);
            }
        });
        d.showIn(getActivity());
    }
    
  /**
   * The same confirmation flow as the single delete, but its first choice clears every sent
   * exercise.
   */
  private void showDeleteAllDialog() {
        String title = getResources().getString(R.string.delete_all_exercises);
        String[] items = getResources().getStringArray(
                R.array.delete_cancel_dialog);
        ArrayList<String> list = new ArrayList<String>();
        for (String item : items) {
            list.add(item);
        }
        EdugateDialog d = new EdugateDialog(getActivity(), 0);
        d.setTitle(title);
        d.setListItems(list);
        d.setItemSelectListener(new EdugateDialog.OnItemSelectListener() {

            @Override
            public void onItemSelected(int which) {
                if (which == 0) {
                    deleteAllExercises();
                }
            }
        });
        d.showIn(getActivity());
    }
    
    private void onOptionSelected(int which) {
        // The row index is looked up in menuOptions to get the option code. For example, which 2
        // reads menuOptions[2] = 2 and opens the delete-all confirmation.
        switch (menuOptions[which]) {
        case 0://选项菜单设置选项
            openPreferenceSettings();
            break;
        case 1://选项菜单查看亲子英语分析
            startActivity(new Intent(getActivity(),
                    HomeworkAnalysisActivity.class));
            break;
        case 2://选项菜单清除所有记录
            showDeleteAllDialog();
            break;
        }
    }
    
    private void openPreferenceSettings() {
        startActivity(new Intent(getActivity(), PreferenceSettingActivity.class));
    }

}
