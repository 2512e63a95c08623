/*
 * Teacher contacts screen that switches between a family tab and a colleague tab.
 * HomeClassFragment goes in the left container and ColleagueListFragment in the right one. Tabs
 * appear only when the school has at least one class; otherwise only the right container is shown.
 * Selecting a tab sets tabIndex, and updateLayout shows the matching container, creating its child
 * fragment on first use. A pending refresh request, or an association-changed broadcast received
 * while resumed, reloads the classes, drops the fragment references and lays the screen out again.
 */
package com.mirotec.client.ui.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.teacher.ClassInfo;
import com.mirotec.client.ui.NetworkCallbackFragment;
import com.mirotec.client.ui.TabListener;
import com.mirotec.client.ui.util.Logger;

import java.util.ArrayList;

public class ContactsHomeTeacherFragment extends NetworkCallbackFragment
        implements View.OnClickListener, TabListener {

    /**
     * 0 selects the family side and 1 the colleague side; updateLayout changes nothing for any
     * other value when tabs exist.
     */
    private int tabIndex = 0;
    private boolean hasTabs = false;
    private ArrayList<ClassInfo> classes = null;

    private HomeClassFragment familyFragment = null;
    private ContactListFragment2 colleagueFragment = null;
    private ColleagueListFragment chatFragment = null;

    private View leftView = null;
    private View rightView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Classes must be loaded before the tab decision below, which depends on their count.
        onLoadData();
        if (getClassCount() > 0) {
            setActivityTabs(R.string.contact_family, R.string.contact_colleague, this, 0);
            tabIndex = 0;
            hasTabs = true;
        } else {
            hasTabs = false;
        }
    }

    @Override
    public void onLoadData() {
        super.onLoadData();
        classes = getDatabase().loadClassesOfSchool(
                EdugateApplication.getCurrentActionTarget());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(
                    R.layout.activity_chat_zone, container, false);
            onRefreshView();
        } else {
            // A kept root view is detached from its old parent so it can be returned and attached
            // again.
            ViewGroup vg = (ViewGroup) rootView.getParent();
            if (vg != null) vg.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onRefreshView() {
        super.onRefreshView();

        if (rootView != null) {
            leftView = rootView
                    .findViewById(R.id.chat_zone_fragment_left);
            rightView = rootView
                    .findViewById(R.id.chat_zone_fragment_right);
    
            // updateLayout toggles leftView and rightView, so it runs only after both have been
            // found.
            updateLayout();
        }

    }

    private int getClassCount() {
        return classes == null ? 0 : classes.size();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A pending refresh request is consumed here, so it triggers at most one reload.
        if (consumeDataRefreshRequest()) {
            showRefreshDialog();
        }
        // Tabs are set up again on every resume using the saved tabIndex, so coming back keeps the
        // tab that was selected.
        if (getClassCount() > 0) {
            setActivityTabs(R.string.contact_family, R.string.contact_colleague,
                    this, tabIndex);
            hasTabs = true;
        } else {
            hasTabs = false;
        }
        if (EdugateApplication.isNetworkAvailable()) {
            showActivityLoading();
        } else {
            hideActivityLoading();
        }
        // Registered in onResume and unregistered in onPause, so broadcasts are handled only while
        // resumed. Both calls are skipped when there is no activity.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.edugate.client.action.association.changed");
        if (getActivity() != null) {
            getActivity().registerReceiver(reloadReceiver, filter);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() != null) {
            getActivity().unregisterReceiver(reloadReceiver);
        }
    }

    @Override
    public void showRefreshDialog() {
        super.showRefreshDialog();
        Logger.getInstance().info("ContactsHomeFragmentTeacher onReloadData");
        // With the references cleared, the show methods create new fragments that replace whatever
        // is in the containers.
        clearFragments();
        classes = getDatabase().loadClassesOfSchool(
                EdugateApplication.getCurrentActionTarget());
        if (getClassCount() > 0) {
            // A reload always goes back to the family tab.
            setActivityTabs(R.string.contact_family, R.string.contact_colleague, this, 0);
            tabIndex = 0;
            hasTabs = true;
        } else {
            hasTabs = false;
        }
        updateLayout();
    }

    private void clearFragments() {
        familyFragment = null;
        colleagueFragment = null;
        chatFragment = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    private void showFamilyFragment(boolean addToBackStack) {
        // Creates and commits only once. Later calls do nothing, so switching tabs just toggles
        // container visibility.
        if (familyFragment == null) {
            familyFragment = new HomeClassFragment();
            FragmentTransaction ft = getChildFragmentManager()
                    .beginTransaction();
            ft.replace(R.id.chat_zone_fragment_left, familyFragment);
            if (addToBackStack) {
                ft.addToBackStack(null);
            }
            // commitAllowingStateLoss lets the commit go through even after the state has been
            // saved, for example during a broadcast-driven reload, but such a change can be lost
            // on restore.
            ft.commitAllowingStateLoss();
        }
    }

    private void showChatFragment(boolean addToBackStack) {
        if (chatFragment == null) {
            chatFragment = new ColleagueListFragment();
            FragmentTransaction ft = getChildFragmentManager()
                    .beginTransaction();
            ft.replace(R.id.chat_zone_fragment_right, chatFragment);
            if (addToBackStack) {
                ft.addToBackStack(null);
            }
            ft.commitAllowingStateLoss();
        }
    }

    private void updateLayout() {
        // With no classes, only the colleague list is shown.
        if (hasTabs == false) {
            showChatFragment(false);
            rightView.setVisibility(View.VISIBLE);
            leftView.setVisibility(View.GONE);
        } else {
            if (tabIndex == 0) {
                showFamilyFragment(false);
                rightView.setVisibility(View.GONE);
                leftView.setVisibility(View.VISIBLE);
            } else if (tabIndex == 1) {
                showChatFragment(false);
                rightView.setVisibility(View.VISIBLE);
                leftView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onTabSelected(int tabIndex) {
        this.tabIndex = tabIndex;
        updateLayout();
    }
    
    /**
     * On an association change, the network is marked unavailable, the loading indicator is
     * hidden, and the full reload runs.
     */
    private BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.edugate.client.action.association.changed".equals(action)) {
                Logger.getInstance().info("ContactsHomeFragmentTeacher update");
                EdugateApplication.setNetworkAvailable(false);
                hideActivityLoading();
                showRefreshDialog();
            }
        }
    };
    
}
