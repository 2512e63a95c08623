/*
 * Shows the user's coin balance and a paged list of coin records, filtered by one of three tabs.
 * onInitData first fills the screen from the database copy for the user, then loadCoinData sets
 * isLoading and sends a request. The reply arrives in onUserCoinLoaded, which clears the flag,
 * replaces or merges userCoinData and hands its items to the adapter. Tab clicks and
 * pull-to-refresh start no new request while isLoading is true. lastItemId and previousTabType
 * carry state from one reply to the next: the start point of the next request, and whether new
 * items are appended or replace the list.
 */
package com.mirotec.client.ui.account;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.adapter.CoinRecordAdapter;
import com.mirotec.client.framework.api.CommunicationFacade;
import com.mirotec.client.framework.object.UserCoinData;
import com.mirotec.client.framework.object.UserCoinDataItem;
import com.mirotec.client.network.model.CoinRequest;
import com.mirotec.client.ui.NetworkCallbackActivity;
import com.mirotec.client.ui.util.CommonUtils;
import com.quanenix.handmark.pulltorefresh.library.PullToRefreshBase;
import com.quanenix.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class AccountActivity extends NetworkCallbackActivity {

    private TextView balanceText = null;
    private TextView howToText = null;
    private ImageView exchangeImage = null;
    private TextView scoreAllTab = null;
    private TextView scoreEarnTab = null;
    private TextView scoreExpenseTab = null;
    /**
     * True from loadCoinData until onUserCoinLoaded runs; the tab and refresh handlers check it so
     * they send nothing while a request is pending.
     */
    private boolean isLoading = false;
    /**
     * Opened by the two click handlers; they stay empty strings until cached or loaded data
     * supplies them.
     */
    private String earnUrl = "";
    private String exchangeUrl = "";
    private UserCoinData userCoinData = null;
    private PullToRefreshListView listView = null;
    private CoinRecordAdapter adapter = null;
    /**
     * After each successful reply this is the smallest record id in the list, sent as the
     * request's start point; 0 starts from the beginning, and every tab click sets it to 0.
     */
    private int lastItemId = 0;
    /**
     * Selected tab, sent as the request type: 0 for score_all, 1 for score_earn, 2 for
     * score_expense.
     */
    private int tabType = 0;
    /**
     * Tab of the last handled reply; onUserCoinLoaded appends items only when it equals tabType,
     * so a reply for a different tab replaces the list.
     */
    private int previousTabType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onLoadData sets mode and title before onInitData inflates the layout and starts the
        // first request.
        onLoadData();
        onInitData();
    }


    @Override
    public void onLoadData() {
        setMode(4);
        setTitleRes(R.string.activity_account_title);
    }

    @Override
    public void onInitData() {
        setContentView(R.layout.activity_account);
        setRightEnabled(false);
        balanceText = (TextView)findViewById(R.id.account_balance);
        // Shows 0 until a cached or loaded balance replaces it.
        balanceText.setText("" + 0);
        howToText = (TextView)findViewById(R.id.account_howto);
        howToText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.openWebPage(AccountActivity.this, getString(R.string.activity_account_balance_howto), earnUrl);
            }
        });

        exchangeImage = (ImageView)findViewById(R.id.account_exchange);
        exchangeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.openWebPage(AccountActivity.this, "兑换活动", exchangeUrl);
            }
        });

        scoreAllTab = (TextView)findViewById(R.id.score_all);
        scoreAllTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resetting lastItemId makes the request for this tab start from the beginning;
                // the colour swap marks this tab with white text on the button colour and inverts
                // the other two.
                if (!isLoading) {
                    tabType = 0;
                    lastItemId = 0;
                    loadCoinData(tabType);

                    scoreAllTab.setTextColor(0xFFFFFFFF);
                    scoreAllTab.setBackgroundColor(getResources().getColor(R.color.button_bg));
                    scoreEarnTab.setTextColor(getResources().getColor(R.color.button_bg));
                    scoreEarnTab.setBackgroundColor(0xFFFFFFFF);
                    scoreExpenseTab.setTextColor(getResources().getColor(R.color.button_bg));
                    scoreExpenseTab.setBackgroundColor(0xFFFFFFFF);
                }
            }
        });
        // Initial look: the all tab is shown selected, matching the starting tabType of 0.
        scoreAllTab.setTextColor(0xFFFFFFFF);
        scoreAllTab.setBackgroundColor(getResources().getColor(R.color.button_bg));

        scoreEarnTab = (TextView)findViewById(R.id.score_earn);
        scoreEarnTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isLoading) {
                    tabType = 1;
                    lastItemId = 0;
                    loadCoinData(tabType);
                    scoreAllTab.setTextColor(getResources().getColor(R.color.button_bg));
                    scoreAllTab.setBackgroundColor(0xFFFFFFFF);
                    scoreEarnTab.setTextColor(0xFFFFFFFF);
                    scoreEarnTab.setBackgroundColor(getResources().getColor(R.color.button_bg));
                    scoreExpenseTab.setTextColor(getResources().getColor(R.color.button_bg));
                    scoreExpenseTab.setBackgroundColor(0xFFFFFFFF);
                }
            }
        });
        scoreEarnTab.setTextColor(getResources().getColor(R.color.button_bg));
        scoreEarnTab.setBackgroundColor(0xFFFFFFFF);

        scoreExpenseTab = (TextView)findViewById(R.id.score_expense);
        scoreExpenseTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isLoading) {
                    tabType = 2;
                    lastItemId = 0;
                    loadCoinData(tabType);
                    scoreAllTab.setTextColor(getResources().getColor(R.color.button_bg));
                    scoreAllTab.setBackgroundColor(0xFFFFFFFF);
                    scoreEarnTab.setTextColor(getResources().getColor(R.color.button_bg));
                    scoreEarnTab.setBackgroundColor(0xFFFFFFFF);
                    scoreExpenseTab.setTextColor(0xFFFFFFFF);
                    scoreExpenseTab.setBackgroundColor(getResources().getColor(R.color.button_bg));
                }
            }
        });
        scoreExpenseTab.setTextColor(getResources().getColor(R.color.button_bg));
        scoreExpenseTab.setBackgroundColor(0xFFFFFFFF);

        listView = (PullToRefreshListView)findViewById(R.id.class_infos);
        listView.getLoadingLayoutProxy().setPullLabel(getString(R.string.handbook_choose_pull_label));
        listView.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.handbook_choose_release_label));
        listView.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.handbook_choose_refreshing_label));
        listView.setEmptyView(findViewById(android.R.id.empty));
        listView.setDisableScrollingWhileRefreshing(true);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Refresh keeps the current tab and lastItemId, so after a reply it requests from
                // the smallest id already shown.
                if (!isLoading) {
                    loadCoinData(tabType);
                }
            }
        });

        // The cached copy from the database fills the balance, URLs and list at once, before any
        // network reply arrives.
        if (userCoinData == null) {
            userCoinData = getDatabase().getUserCoinData(EdugateApplication.getUserId(this));
            if (userCoinData != null) {
                if (userCoinData.getUser_coin()!=null) {
                    balanceText.setText("" + userCoinData.getUser_coin().getCoin_total());
                }
                earnUrl = userCoinData.getEarnUrl();
                exchangeUrl = userCoinData.getExchangeUrl();
                if (adapter==null) {
                    adapter = new CoinRecordAdapter(AccountActivity.this, userCoinData.getItems());
                    listView.setAdapter(adapter);
                } else {
                    adapter.setRecords(userCoinData.getItems());
                }
            }
        }

        loadCoinData(tabType);

    }


    private void loadCoinData(int type) {
        // The flag is set before sending, so a click that comes before the reply is ignored; the
        // activity is registered for the reply first so onUserCoinLoaded receives it.
        isLoading = true;
        CommunicationFacade.putCallback(1082, this);
        CommunicationFacade.getUserCoin(new CoinRequest(userId, lastItemId, type));
    }


    @Override
    public void onUserCoinLoaded(int resultCode, UserCoinData data) {
        // Loading state is cleared and the pull-to-refresh indicator stopped whatever the result;
        // only a resultCode of 0 changes the data.
        if (isLoading) {
            isLoading = false;
            listView.onRefreshComplete();
        }
        Log.i("Account", "getUserCoinResponse");
        if (resultCode == 0) {
            // Three cases: no data falls back to the database copy, the first reply becomes
            // userCoinData, and later replies are merged field by field into the existing object.
            if (data==null) {
                Log.i("TAG", "getUserCoinResponse from db");
                userCoinData = getDatabase().getUserCoinData(EdugateApplication.getUserId(this));
            } else if (userCoinData == null) {
                userCoinData = data;
            } else {
                userCoinData.setUser_coin(data.getUser_coin());
                userCoinData.setEarnUrl(data.getEarnUrl());
                userCoinData.setExchangeUrl(data.getExchangeUrl());
                userCoinData.setMore(data.getMore());

                // Same tab as the previous reply: the new items are appended to the existing list;
                // a different tab: the list is replaced by the reply's items.
                if (userCoinData!=null && previousTabType==tabType) {
                    List<UserCoinDataItem> items = userCoinData.getItems();
                    items.addAll(data.getItems());
                    userCoinData.setItems(items);
                } else {
                    userCoinData.setItems(data.getItems());
                }
            }
            previousTabType = tabType;
            if (userCoinData!=null) {
                if (userCoinData.getUser_coin()!=null) {
                    balanceText.setText("" + userCoinData.getUser_coin().getCoin_total());
                }
                earnUrl = userCoinData.getEarnUrl();
                exchangeUrl = userCoinData.getExchangeUrl();
                // lastItemId becomes the smallest id in the list; for ids 15, 9 and 12 the loop
                // keeps 9. A null or empty list leaves lastItemId unchanged.
                if (userCoinData.getItems()!=null && userCoinData.getItems().size()>0) {
                    int id = userCoinData.getItems().get(0).getId();
                    for(UserCoinDataItem item : userCoinData.getItems()) {
                        id = id > item.getId() ? item.getId() : id;
                    }
                    lastItemId = id;
                }
                // The adapter is created once; later replies only give it the new record list.
                if (adapter==null) {
                    adapter = new CoinRecordAdapter(AccountActivity.this, userCoinData.getItems());
                    listView.setAdapter(adapter);
                } else {
                    adapter.setRecords(userCoinData.getItems());
                }
            }
        }
    }
}
