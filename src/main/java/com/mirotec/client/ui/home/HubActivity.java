/*
 * Hosts one of two hub screens, picked by the int extra user_hub_type: 0 shows the class zone
 * fragment titled with the user_hub_name extra, 1 shows the tree house fragment with a fixed title
 * and an add icon. onCreate reads the intent, sets the title, inflates the layout and then places
 * the fragment; onResume sets the add icon again each time the screen returns.
 */
package com.mirotec.client.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.mirotec.client.family.R;
import com.mirotec.client.ui.BaseActivity;

public class HubActivity extends BaseActivity {
    /**
     * A missing extra gives 0, the class zone; any value other than 0 or 1 sets no title and
     * places no fragment.
     */
    private int tabType = 0;
    private String hubName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent must be read first, because onLoadData and showTab both switch on
        // tabType.
        onHandleIntent(getIntent());
        onLoadData();
        // The layout has to be set before showTab, because the fragment is placed in its
        // user_hub_container view.
        onInitData();

        showTab(tabType);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);
        tabType = intent.getIntExtra("user_hub_type", 0);
        // getStringExtra returns null when the extra is absent, so the title is then null.
        hubName = intent.getStringExtra("user_hub_name");
    }

    @Override
    public void onLoadData() {
        super.onLoadData();

        // 0: class zone, 1: tree house
        switch (tabType) {
            case 0:
                setTitle(hubName);
                setMode(16);
                break;
            case 1:
                setTitle("树屋");
                setMode(16);
                break;
        }
    }

    @Override
    public void onInitData() {
        super.onInitData();
        setContentView(R.layout.activity_user_hub);
    }

    private void showAddIcon() {
        // Only the tree house tab turns on the right button with the add icon.
        if (tabType == 1) {
            setRightEnabled(true);
            setRightIconVisibility(View.VISIBLE);
            setRightIconResource(R.drawable.action_bar_icon_add);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        showAddIcon();
    }

    private void showTab(int position) {
        switch (position) {
            case 0:
                FragmentManager classZoneFragmentManager = getSupportFragmentManager();
                FragmentTransaction classZoneFragmentTransaction = classZoneFragmentManager.beginTransaction();
                // commitAllowingStateLoss lets the replace go through even after the activity
                // state has been saved.
                classZoneFragmentTransaction.replace(R.id.user_hub_container, new ClassZoneFragment2()).commitAllowingStateLoss();
                break;
            case 1:
                FragmentManager treeHouseFragmentManager = getSupportFragmentManager();
                FragmentTransaction treeHouseFragmentTransaction = treeHouseFragmentManager.beginTransaction();
                treeHouseFragmentTransaction.replace(R.id.user_hub_container, new TreeHouseFragment()).commitAllowingStateLoss();
                break;
        }
    }
}
