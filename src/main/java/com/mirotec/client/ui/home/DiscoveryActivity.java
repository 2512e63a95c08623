/*
 * Shows the discovery web page inside HomeContainerActivity and keeps its alert markers in step
 * with the shared badge state. Each resume refreshes the container's alerts and updates the left
 * and right markers. It also marks discovery read if its badge is set, and reloads the page when
 * the target url changed.
 */
package com.mirotec.client.ui.home;

import android.os.Bundle;
import android.view.View;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.framework.api.CommunicationFacade;
import com.mirotec.client.framework.object.teacher.UserInfo;
import com.mirotec.client.ui.BaseWebActivity;

public class DiscoveryActivity extends BaseWebActivity {

    private UserInfo userInfo = null;
    private HomeContainerActivity homeContainer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        onLoadData();
        super.onCreate(savedInstanceState);
        onRefreshView();
        onInitData();
    }

    @Override
    public void onRefreshView() {
        userInfo = getDatabase().loadUserInfo();
        if (homeContainer == null) {
            // getParent is null when the activity is not hosted in a parent, and later uses check
            // for null.
            homeContainer = (HomeContainerActivity) getParent();
        }
    }

    @Override
    public void onLoadData() {
        setMode(2);
    }

    @Override
    public void onInitData() {

    }

    @Override
    protected void onResume() {
        if (homeContainer != null) {
            homeContainer.refreshAlerts();
        }
        updateAlertVisibility();
        if (HomeContainerActivity.badges.discoveryVisible) {
            markDiscoveryRead();
        }
        String targetUrl = userInfo.getFind_url();
        int targetValue = EdugateApplication.getActionTargetValue();
        // 0 means no child target; e.g. target 12 turns the find url U into U?child_id=12.
        if (targetValue != 0) {
            targetUrl += "?child_id=" + targetValue;
        }
        // Reloads when no page change is recorded or the target differs from the current initial
        // url, e.g. after switching child.
        if (!pageChanged || !targetUrl.equals(initialUrl)) {
            setInitialUrl(targetUrl);
            loadAddress(targetUrl);
        }
        super.onResume();
    }

    private void markDiscoveryRead() {
        CommunicationFacade.sendReadState(EdugateApplication.getVerify(this), 0);
        HomeContainerActivity.badges.discoveryVisible = false;
        if (homeContainer != null) {
            homeContainer.refreshAlerts();
        }
    }

    private void updateAlertVisibility() {
        EdugateApplication.getCurrentActionTarget();
        int childId = EdugateApplication.getActionTargetValue();
        // && binds first, so the marker is hidden when there are no messages or when the only
        // entry is keyed by the current child; e.g. keys {12} with child 12 hide it, while {12, 7}
        // show it.
        if (HomeContainerActivity.badges.messageMap.isEmpty()
                || HomeContainerActivity.badges.messageMap.size() == 1
                && HomeContainerActivity.badges.messageMap.containsKey(childId)) {
            setLeftAlertVisibility(View.INVISIBLE);
        } else {
            setLeftAlertVisibility(View.VISIBLE);
        }
        if (HomeContainerActivity.badges.unreadFlag) {
            setRightAlertVisibility(View.VISIBLE);
        } else {
            setRightAlertVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is passed to the container so the home screen handles it.
        if (homeContainer != null) {
            homeContainer.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

}
