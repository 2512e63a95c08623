/*
 * Lets the user pick a place from nearby or keyword search results and returns it to the caller.
 * The starting choice comes from the intent's "map_info" extra. The manager is created without
 * saved state, initialized, and asked for a location. A reported location posts work to the
 * handler that marks the choice as selected, starts a nearby search and shows a progress dialog. A
 * keyword typed in the search bar starts a keyword search in the current location's city.
 * onSearchFinish stores the results and fills the adapter, and onSearchFinished dismisses the
 * dialog. Tapping a result or pressing back sends currentChoose back under "map_info" and
 * finishes.
 */
package com.mirotec.client.ui.map;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.adapter.SearchResultAdapter;
import com.mirotec.client.framework.map.MapCreateException;
import com.mirotec.client.framework.map.MapInfo;
import com.mirotec.client.framework.map.MapInitException;
import com.mirotec.client.framework.map.MapManager;
import com.mirotec.client.framework.map.MapManagerListener;
import com.mirotec.client.framework.map.impl.MapManagerImpl;
import com.mirotec.client.framework.map.impl.MapTextUtils;
import com.mirotec.client.ui.BaseActivity;
import com.mirotec.client.ui.util.Logger;
import com.quanenix.handmark.pulltorefresh.library.PullToRefreshBase;
import com.quanenix.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class MapSearch extends BaseActivity {
    private MapManager mapManager = null;

    /**
     * The place returned to the caller. It starts as the intent's value, which may be null, and is
     * replaced by a tapped result.
     */
    private MapInfo currentChoose = null;
    /**
     * The last location the manager reported. Its city scopes keyword searches, and it stays null
     * until the first report.
     */
    private MapInfo currentLocation = null;
    private Handler handler = new Handler();

    private MapManagerListener listener = new MapManagerListener() {
        @Override
        public void onLocationChange(MapInfo info) {
            Logger.getInstance().debug(
                    "MapSearch onLocationChange curInfo=" + info
                            + " mCurrentChoose=" + currentChoose);
            // The follow-up work is posted to handler, which was created with the activity.
            // Selection, nearby search and the progress dialog therefore run on that thread's
            // looper.
            MapSearch.this.currentLocation = info;
            MapSearch.this.handler.post(new Runnable() {
                @Override
                public void run() {
                    // Each location change starts a new nearby search and shows the dialog again.
                    // The dialog is dismissed only from onSearchFinished.
                    MapSearch.this.mapManager.setSelected(MapSearch.this.currentChoose);
                    MapSearch.this.mapManager
                            .searchNearby(MapSearch.this.currentLocation);
                    MapSearch.this.setProgressMessage(MapSearch.this
                            .getResources().getString(
                                    R.string.progress_dialog_plz_wait));
                    MapSearch.this.showProgress();
                    Logger.getInstance().debug(
                            "MapSearch onLocationChange showProgress curInfo="
                                    + MapSearch.this.currentLocation
                                    + " mCurrentChoose="
                                    + MapSearch.this.currentChoose);
                }
            });
        }

        @Override
        public void onSearchFinished(boolean isFinished) {
            Logger.getInstance().debug(
                    "MapSearch onSearchFinished state=" + isFinished);
            // The dialog is dismissed whatever isFinished says.
            MapSearch.this.dismissProgress();
            if (MapSearch.this.requestNextSearch) {
                MapSearch.this.searchLock.notify();
                Logger.getInstance().debug(
                        "MapSearch onSearchFinished state=" + isFinished
                                + " mSearchLock.notify()");
            }
        }

        @Override
        public void onSearchFinish(List<MapInfo> result) {
            // result must be non-null here, because size() and the loop below read it directly.
            Logger.getInstance().debug(
                    "MapSearch onSearchFinish result=" + result.size()
                            + " mCurrentChoose=" + MapSearch.this.currentChoose
                            + " mRequestNextSearch="
                            + MapSearch.this.requestNextSearch);
            for (MapInfo info : result) {
                Logger.getInstance().debug("MapSearch onSearchFinish result=" + info);
            }

            // The results are always stored, but the adapter is refreshed only when
            // requestNextSearch is false. Item clicks index into searchResults, so the list shown
            // must match this field.
            MapSearch.this.searchResults = result;
            if (!MapSearch.this.requestNextSearch)
                MapSearch.this.adapter.setItemsAndSelection(
                        MapSearch.this.searchResults,
                        MapSearch.this.currentChoose);
        }

        @Override
        public void onLocationTimeout() {
            Logger.getInstance().debug("MapSearch onLocationTimeout");
            // A timeout shows no message. It asks for a location again, so each timeout triggers
            // another request.
            MapSearch.this.mapManager.requestLocation();
        }
    };

    private SearchResultAdapter adapter = null;
    /**
     * Null until the first search reports, so the adapter starts without items and list taps are
     * ignored.
     */
    private List<MapInfo> searchResults = null;
    private PullToRefreshListView resultList = null;
    public ProgressDialog progressDialog = null;
    /**
     * Starts empty, in which case showProgress leaves the dialog's message unchanged.
     */
    private String progressMessage = "";
    private boolean requestNextSearch = false;
    private Object searchLock = new Object();
    /**
     * Starts false, so the edit field and button stay hidden. It is set to true only by tapping
     * the search bar.
     */
    private boolean searchBarVisible = false;
    private LinearLayout searchBar = null;
    private EditText searchEdit = null;
    private TextView searchButton = null;
    private TextWatcher lengthWatcher = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Unlike MapLocation, super.onCreate runs first, and no saved state is passed on to the
        // manager.
        super.onCreate(savedInstanceState);
        onHandleIntent(getIntent());
        onLoadData();
        onRefreshView();
        // A null manager means its constructor threw and finish() was already requested.
        if (this.mapManager == null) {
            return;
        }
        onInitData();
    }

    @Override
    public void onHandleIntent(Intent intent) {
        if (intent != null) {
            this.currentChoose = ((MapInfo) intent
                    .getParcelableExtra("map_info"));
        }
        Logger.getInstance().debug(
                "MapSearch getDataFromIntent intent=" + intent
                        + " map info=" + this.currentChoose);
    }

    @Override
    public void onLoadData() {
        setMode(4);
        setTitleRes(R.string.map_search_activity_title);
    }

    @Override
    public void onBackPressed() {
        Logger.getInstance().debug("MapSearch onBackPressed mCurrentChoose=" + this.currentChoose);
        Intent intent = new Intent();
        intent.putExtra("map_info", this.currentChoose);
        // -1 is Activity.RESULT_OK. Back therefore returns the current choice as a normal result,
        // which may be the unchanged intent value or null.
        setResult(-1, intent);
        finish();
    }

    @Override
    public void onRefreshView() {
        if (this.mapManager == null) {
            try {
                this.mapManager = new MapManagerImpl(this, this.listener);
            } catch (MapCreateException e) {
                Logger.getInstance().fatal(
                        "MapSearch initData map manager = null, finish immediately !!!");
                showToastRes(R.string.map_manager_error_null);
                finish();
            }
        }
    }

    @Override
    public void onInitData() {
        // Unlike MapLocation, a layout resource is inflated here; the manager's own view is not
        // set as the content.
        setContentView(R.layout.activity_map_search);
        try {
            this.mapManager.initialize();
            // The answer to this request arrives in onLocationChange, which starts the first
            // nearby search. If initialize throws, the request is skipped and the method returns
            // before any list or search-bar wiring.
            this.mapManager.requestLocation();
        } catch (MapInitException e) {
            Logger.getInstance()
                    .fatal("MapSearch Map Manager initalize failed, view initalize error !!!");
            showToastRes(R.string.map_manager_error_null);
            finish();
            return;
        }
        this.resultList = (PullToRefreshListView) findViewById(R.id.search_result_list);
        this.resultList.setEmptyView(findViewById(android.R.id.empty));
        this.resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps before the first search results arrive do nothing. Otherwise, tapping the
                // first result row, position 1, reads index 0.
                if (MapSearch.this.searchResults != null) {
                    // list positions are shifted by one by the pull-to-refresh header
                    MapInfo item = MapSearch.this.searchResults.get(position - 1);
                    // The clicked item replaces the choice unless both share the same non-null id, in
                    // which case the existing object is kept. Either way the screen returns the
                    // choice and finishes.
                    if ((MapSearch.this.currentChoose == null
                            || MapSearch.this.currentChoose.getId() == null
                            || !MapSearch.this.currentChoose.getId().equals(item.getId()))) {
                        MapSearch.this.currentChoose = item;
                    }
                    // The adapter is refreshed to highlight the choice just before the screen
                    // finishes.
                    MapSearch.this.adapter.setItemsAndSelection(
                            MapSearch.this.searchResults, MapSearch.this.currentChoose);
                    Logger.getInstance().debug(
                            "MapSearch setOnItemClickListener position=" + (position - 1)
                                    + " mCurrentChoose=" + MapSearch.this.currentChoose);
                    Logger.getInstance().debug(
                            "MapSearch setOnItemClickListener mCurrentChoose=" + MapSearch.this.currentChoose);
                    Intent intent = new Intent();
                    intent.putExtra("map_info", MapSearch.this.currentChoose);
                    MapSearch.this.setResult(-1, intent);
                    MapSearch.this.finish();
                }
            }
        });
        this.resultList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pulling down does not re-run any search. It only stamps the current time as the
                // last-updated label and ends the refresh animation after 1000 ms through the
                // handler.
                String label = DateUtils.formatDateTime(MapSearch.this.getApplicationContext(),
                        System.currentTimeMillis(), 524305);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                MapSearch.this.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MapSearch.this.resultList.onRefreshComplete();
                    }
                }, 1000L);
            }
        });
        this.resultList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // This toast appears each time the last row scrolls into view.
                MapSearch.this.showToastRes(R.string.map_search_result_list_end);
            }
        });
        ListView listView = this.resultList.getRefreshableView();
        // The adapter starts with the current searchResults, normally still null here, and with
        // currentChoose as the highlighted item.
        this.adapter = new SearchResultAdapter(this, this.searchResults, this.currentChoose);
        listView.setAdapter(this.adapter);
        this.searchBar = (LinearLayout) findViewById(R.id.search_bar);
        // This listener uses searchEdit and lengthWatcher, which are assigned below. Both are set
        // before any click can be delivered, because onInitData finishes first.
        this.searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a tap while the edit field is hidden has any effect: it reveals the field
                // and button, attaches the length watcher and opens the keyboard. Nothing in this
                // class hides the field again, so the watcher is attached once.
                if (MapSearch.this.searchEdit.getVisibility() != View.VISIBLE) {
                    MapSearch.this.searchBarVisible = true;
                    MapSearch.this.updateSearchBar();
                    MapSearch.this.searchEdit.addTextChangedListener(MapSearch.this.lengthWatcher);
                    ((InputMethodManager) MapSearch.this.getSystemService("input_method"))
                            .showSoftInput(MapSearch.this.searchEdit, 0);
                }
            }
        });
        this.searchEdit = (EditText) findViewById(R.id.search_bar_edit);
        // Limits the keyword to 20 characters and shows the given message when the limit is
        // exceeded.
        this.lengthWatcher = new TextLengthLimitWatcher(20, getString(R.string.map_search_bar_edit_limit));
        this.searchButton = (TextView) findViewById(R.id.search_bar_button);
        this.searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String keyword = MapTextUtils.getText(MapSearch.this.searchEdit);
                // An empty keyword from MapTextUtils.getText shows a toast and starts no search.
                if ("".equals(keyword)) {
                    MapSearch.this.showToastRes(R.string.map_search_bar_edit_empty);
                } else {
                    MapInfo info = new MapInfo();
                    // Uses the city of the last reported location, or an empty string if no
                    // location has arrived yet.
                    info.setCity(MapSearch.this.currentLocation != null
                            ? MapSearch.this.currentLocation.getCity() : "");
                    info.setKeyword(keyword);
                    // Clears the map's selection before the keyword search, unlike the nearby
                    // search, which selects currentChoose first.
                    MapSearch.this.mapManager.setSelected(null);
                    MapSearch.this.mapManager.searchKeyword(info);
                    MapSearch.this.setProgressMessage(MapSearch.this.getResources()
                            .getString(R.string.progress_dialog_plz_wait));
                    MapSearch.this.showProgress();
                }
            }
        });
        // Applies the starting hidden state: the edit field is INVISIBLE, keeping its space, and
        // the button is GONE.
        updateSearchBar();
        hideLoadingBar();
    }

    @Override
    protected void onPause() {
        super.onPause();

        this.mapManager.onPause();
    }

    public void setProgressMessage(String message) {
        this.progressMessage = message;
    }

    /**
     * The dialog is built once on first use and then reused. It can be cancelled with back but not
     * by touching outside it, and it spins without a fixed end. The message is replaced only when
     * progressMessage is non-empty, so an empty one keeps the previous text.
     */
    public void showProgress() {
        if (this.progressDialog == null) {
            this.progressDialog = new ProgressDialog(this,
                    R.style.AppTheme_ProgressDialog);
            this.progressDialog.setProgressStyle(0);
            this.progressDialog.setCancelable(true);
            this.progressDialog.setCanceledOnTouchOutside(false);
            this.progressDialog.setIndeterminate(true);
        }

        if (!this.progressMessage.isEmpty())
            this.progressDialog.setMessage(this.progressMessage);
        this.progressDialog.show();
    }

    @Override
    public void dismissProgress() {
        // Does nothing when no dialog has been created yet.
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
    }

    private void updateSearchBar() {
        if (this.searchBarVisible == true) {
            this.searchEdit.setVisibility(View.VISIBLE);
            this.searchButton.setVisibility(View.VISIBLE);
        } else {
            this.searchEdit.setVisibility(View.INVISIBLE);
            this.searchButton.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the edit field at or below maxLength characters. Before each change it remembers the
     * current text if that text is within the limit. If a change pushes the text past the limit,
     * it restores that text, or clears the field when nothing was remembered, then shows the
     * message and moves the cursor to the end. Example with 20: a 20-character text plus a
     * 5-character paste gives 25, so the 20 characters are restored. The nested change from
     * setText sees 25 before and 20 after, so it neither updates lastValidText nor acts again.
     */
    class TextLengthLimitWatcher implements TextWatcher {
        private String lastValidText;
        private int maxLength;
        private String limitMessage;

        public TextLengthLimitWatcher(int maxLength, String limitMessage) {
            this.maxLength = maxLength;
            this.limitMessage = limitMessage;
        }

        @Override
        public void onTextChanged(CharSequence text,
                                  int start, int before, int count) {
            if (text.toString().length() > this.maxLength) {
                // When no text within the limit has been remembered yet, the field is cleared
                // rather than restored.
                if ((this.lastValidText == null)
                        || (this.lastValidText.length() > this.maxLength)) {
                    MapSearch.this.searchEdit.setText("");
                } else {
                    MapSearch.this.searchEdit.setText(this.lastValidText);
                }
                Toast.makeText(MapSearch.this, this.limitMessage, Toast.LENGTH_SHORT).show();
                // Places the cursor after the restored text, since setText would otherwise reset
                // its position.
                MapSearch.this.searchEdit.setSelection(MapSearch.this.searchEdit
                        .getText().length());
            }
        }

        @Override
        public void beforeTextChanged(CharSequence text,
                                      int start, int count, int after) {
            // Null or over-limit text is never remembered, so lastValidText always holds at most
            // maxLength characters.
            if ((text == null)
                    || (text.toString().length() > this.maxLength)) {
                return;
            }
            this.lastValidText = text.toString();
        }

        @Override
        public synchronized void afterTextChanged(Editable editable) {
        }
    }
}
