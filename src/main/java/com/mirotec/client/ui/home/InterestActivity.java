/*
 * Opens a web discovery page built from the stored user's find URL. When the action target value
 * is non-zero, a child_id parameter is appended, and the page is reloaded only when needed.
 */
package com.mirotec.client.ui.home;

import android.content.Intent;
import android.os.Bundle;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.family.R;
import com.mirotec.client.ui.DiscoveryActivity;
import com.mirotec.client.framework.object.teacher.UserInfo;

public class InterestActivity extends DiscoveryActivity {
    private UserInfo userInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onHandleIntent(getIntent());
        onRefreshView();
        onInitData();
    }

    @Override
    public void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);
        naviEnable = true;
    }

    @Override
    public void onRefreshView() {
        // Runs during onCreate, before the first onResume reads the find URL.
        userInfo = getDatabase().loadUserInfo();
    }

    @Override
    public void onInitData() {
    }

    private void setupTitleBar() {
        setTitleRes(R.string.discovery_interest);
        applyMode(4);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setupTitleBar();

        String urlstr = userInfo.getFind_url();
        int childId = EdugateApplication.getActionTargetValue();

        // A value of 0 adds no parameter; a child id of 3 gives the find URL followed by
        // ?child_id=3.
        if (childId != 0) {
            urlstr = urlstr + "?child_id=" + childId;
        }

        // The address is loaded unless pageChanged is set and the computed address still equals
        // initialUrl.
        if (!pageChanged || !urlstr.equals(initialUrl)) {
            setInitialUrl(urlstr);

            loadAddress(urlstr);
        }
    }
}
