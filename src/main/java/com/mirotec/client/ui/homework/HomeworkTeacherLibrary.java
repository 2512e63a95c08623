/*
 * Shows a teacher's practice items in a pull-to-refresh list with two tabs, history and
 * collection, which share one items list and one pagination cursor. Each request first registers
 * this activity with CommunicationFacade under a callback id, then sends an event. History results
 * arrive in onPracticeListLoaded and collection results in onPracticeListUpdated, and each is
 * ignored unless its tab is showing. Both callbacks append to items, fall back to the local
 * database cache when no data comes back, and create their own adapter on first use. Favorite
 * toggles go through requestFavorite and onFavoriteResult, with pendingPosition recording the row
 * in between.
 */
package com.mirotec.client.ui.homework;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.adapter.PracticeHistoryAdapter;
import com.mirotec.client.framework.api.CommunicationFacade;
import com.mirotec.client.framework.object.PracticeGetListData;
import com.mirotec.client.framework.object.PracticeGetListDataItem;
import com.mirotec.client.network.model.ExerciseEvent;
import com.mirotec.client.network.model.NoticeEvent;
import com.mirotec.client.network.model.PracticeCollectionRequest;
import com.mirotec.client.ui.NetworkCallbackActivity;
import com.quanenix.handmark.pulltorefresh.library.PullToRefreshBase;
import com.quanenix.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class HomeworkTeacherLibrary extends NetworkCallbackActivity {
    private TextView historyTab = null;
    private TextView collectionTab = null;
    /**
     * True while the history tab is selected. It decides which result callback fills the list and
     * which adapter a favorite change refreshes.
     */
    private boolean showingHistory = true;
    /**
     * While true, requests start at 0. It becomes false once a response brings no data, and later
     * requests then pass paginationCursor.
     */
    private boolean hasMore = true;
    /**
     * Smallest item id among the loaded items, recomputed after each response.
     */
    private int paginationCursor = 0;
    /**
     * Set by a pull-to-refresh so further pulls start no second request. Either list callback
     * clears it and ends the refresh animation.
     */
    private boolean loading = false;

    /**
     * Row index of the favorite request in flight, or -1 if there is none; it is needed because
     * onFavoriteResult receives only a status.
     */
    private int pendingPosition = -1;
    /**
     * The single list both adapters are built on. Tab switches clear it in place rather than
     * replacing it.
     */
    private List<PracticeGetListDataItem> items = null;

    private PullToRefreshListView listView = null;
    private PracticeHistoryAdapter historyAdapter = null;
    private PracticeHistoryAdapter collectionAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onLoadData();
        onInitData();
    }

    @Override
    public void onLoadData() {
        setMode(4);
        setTitleRes(R.string.activity_homework_teacher_library_title);
    }

    @Override
    public void onInitData() {
        setContentView(R.layout.activity_homework_teacher_library);

        setRightEnabled(false);

        historyTab = (TextView) findViewById(R.id.conversation_family);
        historyTab.setText(R.string.activity_homework_teacher_library_history);
        historyTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(true);

                // Switching tabs resets paging and empties items, shows that tab's adapter (still
                // null before its first result), and requests fresh data.
                hasMore = true;
                if (items != null) {
                    items.clear();
                }

                listView.setAdapter(historyAdapter);
                requestHistory();
            }
        });

        collectionTab = (TextView) findViewById(R.id.conversation_colleague);
        collectionTab.setText(R.string.activity_homework_teacher_library_collection);
        collectionTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(false);

                hasMore = true;
                if (items != null) {
                    items.clear();
                }

                listView.setAdapter(collectionAdapter);
                requestCollection();
            }
        });
        // Runs before listView is looked up, which works because switchTab only changes the tab
        // backgrounds.
        switchTab(true);

        listView = (PullToRefreshListView) findViewById(R.id.homework_library);
        listView.getLoadingLayoutProxy().setPullLabel(getString(R.string.handbook_choose_pull_label));
        listView.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.handbook_choose_release_label));
        listView.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.handbook_choose_refreshing_label));
        listView.setEmptyView(findViewById(android.R.id.empty));

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pulls made while a request is in flight are ignored; showingHistory picks which
                // tab is reloaded.
                if (!loading) {
                    loading = true;
                    if (showingHistory) {
                        requestHistory();
                    } else {
                        requestCollection();
                    }
                }
            }
        });

        // items must exist before the first request, because the result callback appends to it.
        items = new ArrayList<PracticeGetListDataItem>();
        requestHistory();
    }

    private void switchTab(boolean isHistory) {
        showingHistory = isHistory;
        if (isHistory) {
            historyTab.setBackgroundResource(R.drawable.shape_widget_background_contact_family_pre);
            collectionTab.setBackgroundResource(R.drawable.shape_widget_background_contact_colleague);
        } else {
            historyTab.setBackgroundResource(R.drawable.shape_widget_background_contact_family);
            collectionTab.setBackgroundResource(R.drawable.shape_widget_background_contact_colleague_pre);
        }
    }

    /**
     * Requests the practice history list, from the start or from the smallest loaded id.
     */
    private void requestHistory() {
        // The callback is registered before the request is sent so that the result reaches this
        // activity.
        CommunicationFacade.putCallback(1073, this);
        NoticeEvent event = new NoticeEvent(userId, hasMore ? 0 : paginationCursor, EdugateApplication.getCurrentActionTarget());
        CommunicationFacade.getPracticeList(event);
    }

    /**
     * Fills the history list with the received data, or with the cached items when none arrived.
     */
    @Override
    public void onPracticeListLoaded(int type, PracticeGetListData data) {
        if (loading) {
            loading = false;
            listView.onRefreshComplete();
        }
        // Results are dropped unless type is 0 and the history tab is still shown, so a history
        // answer that arrives after a switch to collections stays out of the list.
        if (type == 0 && showingHistory) {
            if (data == null) {
                hasMore = false;

                // The boolean argument is false here and true in the collection callback, which
                // selects the cached set that is read.
                List<PracticeGetListDataItem> list = getDatabase().loadCachedPractice(EdugateApplication.getCurrentActionTarget(), false);
                items.addAll(list);
            } else {
                items.addAll(data.getItems());
            }

            // Keeps the smallest id, e.g. ids 40, 35 and 38 set the cursor to 35. With no items
            // the cursor keeps its old value.
            if (items.size() > 0) {
                int id = items.get(0).getId();
                for (PracticeGetListDataItem item : items) {
                    id = (id > item.getId()) ? item.getId() : id;
                }
                paginationCursor = id;
            }

            // The adapter and its listeners are created on the first result and reused after that.
            // The listeners read items at click time and check the tagged position against its
            // current size, because the list may have changed since the row was drawn.
            if (historyAdapter == null) {
                historyAdapter = new PracticeHistoryAdapter(this, items);
                historyAdapter.setFavClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = (Integer) v.getTag();
                        if (items != null && position < items.size()) {
                            requestFavorite(items.get(position).getId(), position);
                        }
                    }
                });
                historyAdapter.setDetailsClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = (Integer) v.getTag();
                        if (items != null && position < items.size()) {
                            Intent intent = new Intent();
                            // The detail screen gets the item whole, as a Parcelable, and also its
                            // id.
                            intent.putExtra("homework_details", (Parcelable) items.get(position));
                            intent.putExtra("homework_details_id", items.get(position).getId());
                            intent.setClass(HomeworkTeacherLibrary.this, HomeworkDetails.class);
                            startActivity(intent);
                        }
                    }
                });
                listView.setAdapter(historyAdapter);
            } else {
                historyAdapter.setItems(items);
            }
        }
    }

    private void requestFavorite(int exerciseId, int position) {
        pendingPosition = position;

        CommunicationFacade.putCallback(1074, this);
        ExerciseEvent event = new ExerciseEvent(userId, exerciseId, EdugateApplication.getCurrentActionTarget());
        CommunicationFacade.setPracticeFavorite(event);
    }

    @Override
    public void onFavoriteResult(int status) {
        // Only status 0 counts as success. The flag is then flipped locally instead of being
        // fetched again: 0 becomes 1, and any other value becomes 0.
        if (status == 0 && pendingPosition != -1 && items != null && pendingPosition < items.size()) {
            int fav = (items.get(pendingPosition).getFav() == 0) ? 1 : 0;
            items.get(pendingPosition).setFav(fav);

            if (fav == 1) {
                showToastRes(R.string.already_set_fav);
            } else {
                showToastRes(R.string.already_set_fav_cancel);
            }

            if (showingHistory) {
                historyAdapter.setItems(items);
            } else {
                // On the collection tab an item that is no longer a favorite leaves the list at
                // once and pendingPosition is cleared. On the history tab the item stays and only
                // its flag changes.
                if (fav == 0) {
                    items.remove(pendingPosition);
                    pendingPosition = -1;
                }
                collectionAdapter.setItems(items);
            }
        }
    }

    private void requestCollection() {
        CommunicationFacade.putCallback(1075, this);
        // Uses the same start rule as requestHistory, but a different callback id and event type.
        PracticeCollectionRequest event = new PracticeCollectionRequest(userId, hasMore ? 0 : paginationCursor, EdugateApplication.getCurrentActionTarget());
        CommunicationFacade.getPracticeFavorites(event);
    }

    /**
     * Fills the collection list with the received data, or with the cached items when none arrived.
     */
    @Override
    public void onPracticeListUpdated(int type, PracticeGetListData data) {
        if (loading) {
            loading = false;
            listView.onRefreshComplete();
        }
        // Works like onPracticeListLoaded, but for the collection tab: it runs only while that tab
        // is shown, and the cache is read with true.
        if (type == 0 && !showingHistory) {
            if (data == null) {
                hasMore = false;

                List<PracticeGetListDataItem> list = getDatabase().loadCachedPractice(EdugateApplication.getCurrentActionTarget(), true);
                items.addAll(list);
            } else {
                items.addAll(data.getItems());
            }

            if (items.size() > 0) {
                int id = items.get(0).getId();
                for (PracticeGetListDataItem item : items) {
                    id = (id > item.getId()) ? item.getId() : id;
                }
                paginationCursor = id;
            }

            // The collection tab has its own adapter and listener set, built on the same items
            // list as the history adapter.
            if (collectionAdapter == null) {
                collectionAdapter = new PracticeHistoryAdapter(this, items);
                collectionAdapter.setFavClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = (Integer) v.getTag();
                        if (items != null && position < items.size()) {
                            requestFavorite(items.get(position).getId(), position);
                        }
                    }
                });
                collectionAdapter.setDetailsClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = (Integer) v.getTag();
                        if (items != null && position < items.size()) {
                            Intent intent = new Intent();
                            intent.putExtra("homework_details", (Parcelable) items.get(position));
                            intent.putExtra("homework_details_id", items.get(position).getId());
                            intent.setClass(HomeworkTeacherLibrary.this, HomeworkDetails.class);
                            startActivity(intent);
                        }
                    }
                });
                listView.setAdapter(collectionAdapter);
            } else {
                collectionAdapter.setItems(items);
            }
        }
    }
}
