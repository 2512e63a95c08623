/*
 * Searches the messages of one conversation and lists the matches. onHandleIntent loads the
 * MessageLoader for the CONVERSATION_ID extra. Pressing the keyboard's search key starts a fresh
 * search with a new adapter. Pulling the list re-runs search on the same query after half a second
 * and replaces the data only when more results come back. Tapping a result opens the conversation
 * at that message.
 */
package com.mirotec.client.ui.im;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirotec.client.database.im.Messages;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.im.adapter.SearchResultAdapter;
import com.mirotec.client.framework.im.chat.ChatHelper;
import com.mirotec.client.framework.im.immanager.ConversationManager;
import com.mirotec.client.framework.im.immanager.MessageLoader;
import com.mirotec.client.ui.BaseActivity;
import com.mirotec.client.ui.widget.ClearEditText;
import com.quanenix.handmark.pulltorefresh.library.PullToRefreshBase;
import com.quanenix.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class HistorySearchActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private PullToRefreshListView resultListView = null;
    private SearchResultAdapter resultAdapter = null;

    private ClearEditText searchInput = null;
    private long conversationId;

    private InputMethodManager inputMethodManager = null;
    private Drawable searchIcon = null;
    /**
     * Size of the last list shown by a pull refresh; reset to 0 on every new search, so the first
     * refresh after a search accepts any non-empty result.
     */
    private int resultCount;

    private Handler handler = new Handler();
    private MessageLoader messageSearcher;

    /**
     * Shows the search icon only while the field is empty and removes it once text is typed.
     */
    private TextWatcher searchTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if (!TextUtils.isEmpty(s)) {
                searchInput.setCompoundDrawables(null, null, null, null);
            } else {
                searchInput.setCompoundDrawablesWithIntrinsicBounds(searchIcon,
                        null, null, null);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                inputMethodManager.hideSoftInputFromWindow(
                        searchInput.getWindowToken(), 0);

                // Resetting resultCount along with the new adapter restarts the refresh comparison
                // for this query.
                resultCount = 0;
                // startSearch takes the trimmed query; typing "  hello " searches for "hello".
                resultAdapter = new SearchResultAdapter(HistorySearchActivity.this,
                        messageSearcher.startSearch(searchInput.getText().toString().trim()));
                resultListView.setAdapter(resultAdapter);

                return true;
            }
            return false;
        }
    };

    /**
     * 初始化ui相关东西
     */
    // 处理传入参数
    // 初始化页面
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        onLoadData();
        super.onCreate(savedInstanceState);
        onHandleIntent(getIntent());
        setContentView(R.layout.activity_history_search);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        onInitData();
        // searchIcon is loaded after onInitData; the watcher reads it only on later text changes.
        searchIcon = getResources()
                .getDrawable(R.drawable.search_bar_icon_normal);
    }

    @Override
    public void onLoadData() {
        super.onLoadData();
        setTitleRes(R.string.history_search);
        setMode(16);
    }

    /**
     * 获取会话id，获取选中的会话
     *
     * @param intent 意图
     */
    @Override
    public void onHandleIntent(Intent intent) {
        // A missing extra gives id 0, which is passed to getConversationById unchanged.
        conversationId = intent.getLongExtra("CONVERSATION_ID", 0);
        messageSearcher = ConversationManager.getInstance(this).getConversationById(conversationId);
    }

    /**
     * 初始化搜索输入框和结果列表
     */
    @Override
    public void onInitData() {
        super.onInitData();
        searchInput = (ClearEditText) findViewById(R.id.txt_search);
        searchInput.setOnEditorActionListener(editorActionListener);
        searchInput.addTextChangedListener(searchTextWatcher);
        resultListView = (PullToRefreshListView) findViewById(R.id.search_result_list);
        resultListView.setEmptyView(findViewById(android.R.id.empty));
        resultListView.setOnItemClickListener(this);

        resultListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // The refresh work runs 500 ms later on the thread that owns handler.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resultListView.onRefreshComplete();
                        // No adapter means no search has run yet, so a pull only ends the refresh
                        // animation.
                        if (resultAdapter == null) {
                            return;
                        }
                        List<Messages> last = messageSearcher.search(searchInput.getText().toString().trim());
                        // Data is replaced only when the list grew. With resultCount at 20, a
                        // search returning 35 shows 35 and stores 35, while a second result of 20
                        // shows the end-of-list toast instead.
                        if (resultCount < last.size()) {
                            resultCount = last.size();
                            resultAdapter.setData(last);
                        } else {
                            showToastRes(R.string.map_search_result_list_end);
                        }
                    }
                }, 500);
            }
        });
    }

    /**
     * 点击搜索结果后跳转到会话中对应的消息
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Messages bean = (Messages) resultAdapter.getItem(position - 1); // -1为了去除页眉的坑

        // Opens the conversation scrolled to the chosen message id.
        ChatHelper.openConversationAtMsg(this, messageSearcher, bean.getId());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            default:
                break;
        }
    }
}
