/*
 * Lists the saved homework drafts for the current action target in a swipe list, and lets the user
 * open, delete or clear them. Drafts are read from the database in onCreate and turned into list
 * items. The adapter is only created in onResume, so refreshList does nothing until then,
 * including when the refresh broadcast arrives early. After that, deletes, clears, broadcasts and
 * successful sends all reload the database into the same listItems object, notify the adapter and
 * redraw the draft count in the tab title. The broadcast receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.mirotec.client.ui.homework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.adapter.HomeworkDraftAdapter;
import com.mirotec.client.framework.object.ExercisesInfo;
import com.mirotec.client.ui.NetworkCallbackFragment;
import com.mirotec.client.ui.object.ExercisesListItem;
import com.mirotec.client.ui.operation.PublishMessageActivity;
import com.quanenix.fortysevendeg.swipelistview.listview.BaseSwipeListViewListener;
import com.quanenix.fortysevendeg.swipelistview.listview.SwipeListView;

import java.util.ArrayList;
import java.util.List;

public class DraftListFragment extends NetworkCallbackFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = DraftListFragment.class.getSimpleName();
    private SwipeListView draftList = null;
    private HomeworkDraftAdapter draftAdapter = null;
    /**
     * Shared with the adapter. buildListItems clears and refills this instance rather than
     * replacing it, so the list handed to the adapter is the one that changes.
     */
    private ArrayList<ExercisesListItem> listItems = null;
    private List<ExercisesInfo> exercises = null;
    private View emptyView = null;

    /**
     * Any broadcast matching the draft-refresh action reloads the list. It has no effect until
     * onResume has created the adapter.
     */
    private BroadcastReceiver draftRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshList();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loads data before any view exists, so listItems is ready by the time onResume builds the
        // adapter.
        onLoadData();
        registerDraftReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is reused across view recreation. It must be detached from its old
        // parent first, because a view can have only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_homework_draft, container, false);
            // Views are looked up and configured only on first inflation. A reused rootView keeps
            // the setup it already has.
            onRefreshView();
        } else {
            ViewGroup p = (ViewGroup) rootView.getParent();
            if (p != null) {
                p.removeView(rootView);
            }
        }

        return rootView;
    }

    @Override
    public void onLoadData() {
        super.onLoadData();
        loadExercises();
        buildListItems();
    }

    @Override
    public void onRefreshView() {
        super.onRefreshView();

        if (rootView != null) {

            draftList = (SwipeListView) rootView.findViewById(R.id.notify_draft_list);
            draftList.setDivider(getResources().getDrawable(R.drawable.list_divider_drawable));
            draftList.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.list_divider_height));
            draftList.setOnItemClickListener(this);
            // The offset is the screen width minus 80 dp in pixels, scaled by the display density.
            draftList.setOffsetLeft(computeOffsetLeft());
            emptyView = rootView.findViewById(android.R.id.empty);
            draftList.setEmptyView(emptyView);

            setSwipeListener();
        }
    }

    private int computeOffsetLeft() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // For example, a 1080 px wide screen at density 3 gives 1080 - 240 = 840.
        return (int) (metrics.widthPixels - 80 * metrics.density);
    }

    private void removeDraft(int position) {
        // The position indexes listItems. The database row is deleted by the draft id stored in
        // that item, and the whole list is then reloaded rather than patched.
        int itemId = listItems.get(position).getItemId();
        getDatabase().deleteExercisesDraft(itemId);
        refreshList();
    }

    public void refreshList() {
        // A null adapter means onResume has not run yet. The load in onCreate will already pick up
        // current data, so skipping here loses nothing.
        if (draftAdapter != null) {
            loadExercises();
            buildListItems();
            draftAdapter.notifyDataSetChanged();
            updateTabTitle();
        }
    }

    private void setupAdapter() {
        // The first resume creates the adapter and passes it this fragment. Later resumes re-point
        // it at listItems and redraw.
        if (draftAdapter == null) {
            draftAdapter = new HomeworkDraftAdapter(getActivity(), this, listItems);
            draftList.setAdapter(draftAdapter);
        } else {
            draftAdapter.setItems(listItems);
            draftAdapter.notifyDataSetChanged();
        }
    }

    private void registerDraftReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.edugate.client.action.noti.refresh.draft");
        getActivity().registerReceiver(draftRefreshReceiver, filter);
    }

    private void unregisterDraftReceiver() {
        getActivity().unregisterReceiver(draftRefreshReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        setupAdapter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterDraftReceiver();
    }

    private void loadExercises() {
        // Only drafts for the current action target are loaded, so the list follows whichever
        // target is active when this runs.
        exercises = getDatabase().getExercisesDrafts(EdugateApplication.getCurrentActionTarget());
    }

    private void buildListItems() {
        // If the query returns null, listItems keeps its previous contents, and stays null if
        // nothing was ever built.
        if (exercises != null) {
            if (listItems == null) listItems = new ArrayList<>();
            else listItems.clear();

            for (ExercisesInfo exercise : exercises) {
                ExercisesListItem item = new ExercisesListItem();
                item.setWords(exercise.getWords());
                item.setTime(exercise.getCreateTime());
                item.setItemId(exercise.getId());
                item.setHasVoice(exercise.hasVoice());
                item.setHasPicture(exercise.hasPicture());
                listItems.add(item);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The click position is reduced by one before it indexes listItems, so the row at position
        // 1 opens listItems[0].
        position--;
        openDraftEditor(position);
    }

    private void openDraftEditor(int position) {
        int itemId = listItems.get(position).getItemId();

        Intent intent = new Intent(getActivity(), PublishMessageActivity.class);
        // The editor receives the draft's database id. The last two extras tell it the launch came
        // from the draft list.
        intent.putExtra("exercises_id", itemId);
        intent.putExtra("notify_pratice", true);
        intent.putExtra("show_notify_from", 11);
        getActivity().startActivity(intent);
    }

    private void setSwipeListener() {
        draftList.setSwipeListViewListener(new BaseSwipeListViewListener() {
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
                // Front-view clicks pass the swipe list's position unchanged, unlike onItemClick,
                // which subtracts one.
                openDraftEditor(position);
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
        removeDraft(position);
    }

    public void closeSwipeItem(int position) {
        draftList.closeAnimate(position);
    }

    public void clearDrafts() {
        // The database is cleared, and the in-memory lists are emptied directly instead of being
        // reloaded.
        getDatabase().clearExercisesDrafts();
        exercises.clear();
        listItems.clear();
        draftAdapter.notifyDataSetChanged();
        updateTabTitle();
    }

    public void updateTabTitle() {
        // Tab index 1 holds the draft count. With 3 drafts it reads the draft label followed by
        // "(3)", and with 0 it shows the plain label. The count is queried from the database on
        // each call.
        if (getDraftCount() > 0) {
            setTabText(1, getResources().getString(R.string.tab_draft) + "(" + getDraftCount() + ")");
        } else {
            setTabText(1, getResources().getString(R.string.tab_draft));
        }
    }

    private int getDraftCount() {
        return getDatabase().getExercisesDraftCount();
    }

    public void showSendingProgress(int position) {
        showProgress("正在发送");
    }

    @Override
    public void onSendNoticeResponse(int statusType) {
        Log.w(TAG, "sendNoticeResponse statusType = " + statusType);

        // Status 0 hides the progress indicator and reloads the list, since a sent draft may have
        // changed. Statuses -1 and 1008 show a failure toast and hide progress. Any other status
        // leaves the progress indicator showing.
        switch (statusType) {
            case 0:
                hideProgress();
                refreshList();
                break;
            case -1:
            case 1008:
                showToastRes(R.string.notice_send_failed);
                hideProgress();
                break;
            default:
                break;
        }
    }
}
