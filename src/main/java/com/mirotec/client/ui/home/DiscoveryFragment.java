/*
 * Shows a discovery list built from entries stored in the local database for the current action
 * target. onLoadData reads the stored entries, rebuilds the shared item list from them and asks
 * the server for a fresh list. onDiscoveryResult reads the database again and refreshes alerts and
 * the adapter. discoveryItems and discoveries are parallel by index, and updateAlerts and
 * onItemClick both look up discoveries at the item's position. A click branches on the discovery
 * type to open a web page, the bundled guide or the personal settings screen.
 */
package com.mirotec.client.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.adapter.ListTypeOneAdapter;
import com.mirotec.client.framework.api.CommunicationFacade;
import com.mirotec.client.framework.object.DiscoveryInfo;
import com.mirotec.client.framework.object.teacher.UserInfo;
import com.mirotec.client.ui.NetworkCallbackFragment;
import com.mirotec.client.ui.object.ListTypeOneItem;
import com.mirotec.client.ui.object.NotificationAlertData;
import com.mirotec.client.ui.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryFragment extends NetworkCallbackFragment
        implements AdapterView.OnItemClickListener {

    private static final String TAG = DiscoveryFragment.class.getSimpleName();
    
    /**
     * Static, so all instances share it. The static block fills it with three fixed entries, and
     * buildItems replaces them once discoveries have loaded.
     */
    private static List<ListTypeOneItem> discoveryItems = null;
    private static final int[] iconIds = {
        R.drawable.icon_interest,
        R.drawable.icon_issues,
        R.drawable.icon_personal_settings,
    };
    private static final int[] titleIds = {
        R.string.discovery_interest,
        R.string.discovery_common_problems,
        R.string.personal_settings,
    };

    private ListView listView = null;
    private ListTypeOneAdapter adapter = null;

    static {
        discoveryItems = new ArrayList<ListTypeOneItem>();
        // iconIds and titleIds are read at the same index, so they must keep the same length and
        // order.
        for (int i = 0; i < iconIds.length; ++i) {
            ListTypeOneItem item = new ListTypeOneItem();
            item.setIcon(iconIds[i]);
            item.setText(titleIds[i]);
            item.setAlert(false);
            item.setMore(false);
            // The entry at index 1 gets a divider and the others get none.
            if (i == 1) {
                item.setHasDivider(true);
            } else {
                item.setHasDivider(false);
            }
            if (i == 3) {
                item.setHasDivider(true);
            }
            discoveryItems.add(item);
        }
    }

    /**
     * After buildItems, this list is in the same order as discoveryItems.
     */
    private List<DiscoveryInfo> discoveries = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Data loads before any view exists; the adapter is created later, in refreshAdapter.
        this.onLoadData();
    }

    @Override
    public void onLoadData() {
        super.onLoadData();
        loadDiscoveries();
        buildItems();
        // This fragment is registered under 1071 before the request goes out.
        requestDiscoveries();
    }

    private void loadDiscoveries() {
        int targetId = EdugateApplication.getActionTargetValue();
        discoveries = getDatabase().getDiscoveries(targetId);
    }

    private void requestDiscoveries() {
        CommunicationFacade.putCallback(1071, this);
        CommunicationFacade.getDiscovery(userId, EdugateApplication.getActionTargetValue());
    }

    private void buildItems() {
        // With no stored discoveries, the previous items are kept, which on a first run are the
        // static defaults.
        if (discoveries == null) return;
        // The list is emptied in place, so an adapter already holding it sees the rebuilt contents
        // after notifyDataSetChanged.
        if (discoveryItems == null) discoveryItems = new ArrayList<ListTypeOneItem>();
        else discoveryItems.clear();
        for (DiscoveryInfo i : discoveries) {
            ListTypeOneItem item = new ListTypeOneItem();
            item.setName(i.getName());
            item.setIconUrl(i.getIcon());
            item.setAlert(false);
            item.setHasDivider(false);
            item.setSectionType(i.getSection());
            item.setMore(false);
            discoveryItems.add(item);
        }
    }

    @Override
    public void onDiscoveryResult(int errorCode, int key) {
        super.onDiscoveryResult(errorCode, key);
        Log.w(TAG, "statusType = " + errorCode);
        // The database is read again whatever the error code is.
        loadDiscoveries();
        buildItems();
        updateAlerts();
        refreshAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(
                    R.layout.fragment_discovery, container, false);
            onRefreshView();
        } else {
            ViewGroup vg = (ViewGroup) rootView.getParent();
            if (vg != null) vg.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onRefreshView() {
        super.onRefreshView();
        listView = (ListView) rootView.findViewById(R.id.discovery_list);
        listView.setOnItemClickListener(this);
        listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.list_divider_height));
    }

    private void updateAlerts() {
        // Each alert is reset first, then set only for types 4 and 3 from the notification data.
        // The lookup uses the same index in discoveries, so both lists must line up.
        if (discoveryItems == null) return;
        NotificationAlertData alertData = getDatabase().loadNotificationAlert();
        for (int i = 0; i < discoveryItems.size(); ++i) {
            ListTypeOneItem item = discoveryItems.get(i);
            DiscoveryInfo info = discoveries.get(i);
            item.setAlert(false);
            // type 4 is the FAQ entry, type 3 the lost-and-found entry
            if (info.getType() == 4) {
                item.setAlert(alertData.isHasNewFaq());
            } else if (info.getType() == 3) {
                item.setAlert(alertData.isHasFound());
            }
        }
    }

    private void refreshAdapter() {
        // The adapter is created once with the shared list; later calls hand it the list again and
        // notify it.
        if (adapter == null) {
            adapter = new ListTypeOneAdapter(getActivity(), discoveryItems);
            listView.setAdapter(adapter);
        } else {
            adapter.setItems(discoveryItems);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A pending refresh reloads everything; otherwise only the alerts are recomputed from the
        // database.
        if (consumeDataRefreshRequest()) {
            showRefreshDialog();
        } else {
            updateAlerts();
            refreshAdapter();
        }
    }

    @Override
    public void showRefreshDialog() {
        super.showRefreshDialog();
        onLoadData();
        updateAlerts();
        refreshAdapter();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The click position indexes discoveries directly, following the parallel-list rule.
        DiscoveryInfo discoveryInfo = discoveries.get(position);
        if (discoveryInfo == null) return;
        // The user info supplies the FAQ url used by type 4.
        UserInfo userInfo = getDatabase().loadUserInfo();
        // Types 0 and 3 open the discovery's own url titled with its name; 1 opens the bundled
        // guide; 2 opens MeActivity; 4 opens the FAQ url. Any other type is ignored.
        switch (discoveryInfo.getType()) {
            case 0:
                CommonUtils.openWebPage(getActivity(),
                        discoveryInfo.getName(), discoveryInfo.getUrl());
                break;
            case 1:
                CommonUtils.openWebPage(getActivity(),
                        getString(R.string.discovery_user_guide), "file:///android_asset/introduce/index.html");
                break;
            case 2:
                startActivity(new Intent(getActivity(), MeActivity.class));
                break;
            case 3:
                CommonUtils.openWebPage(getActivity(),
                        discoveryInfo.getName(), discoveryInfo.getUrl());
                // Types 3 and 4 also send setReadInfo after opening the page, with 1 and 2
                // respectively.
                CommunicationFacade.setReadInfo(userId, 1);
                break;
            case 4:
                CommonUtils.openWebPage(getActivity(),
                        getString(R.string.discovery_common_problems), userInfo.getFaq_url());
                CommunicationFacade.setReadInfo(userId, 2);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onLoadResult(int errorCode) {
        super.onLoadResult(errorCode);
        // This only refreshes the adapter with the current items; no data is reloaded.
        refreshAdapter();
    }

}
