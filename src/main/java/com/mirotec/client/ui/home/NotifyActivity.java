/*
 * Hosts a NotifyListFragment in the notify_container of the activity_notify layout. onCreate sets
 * the layout through onInitData and then places a fresh fragment there without adding it to the
 * back stack.
 */
package com.mirotec.client.ui.home;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.mirotec.client.family.R;
import com.mirotec.client.ui.BaseActivity;

/**
 * 提醒界面
 */
public class NotifyActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onInitData();

        showReceiverFragment(false);
    }


    @Override
    public void onInitData() {
        super.onInitData();
        setContentView(R.layout.activity_notify);
    }

    private void showReceiverFragment(boolean addToBackStack) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Each call creates a new fragment instance; onCreate is the only caller and passes false.
        fragmentTransaction.replace(R.id.notify_container, new NotifyListFragment());
        if (addToBackStack)
            fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

}
