/*
 * Sets the title and mode, then the layout, and places a MeFragment in me_container.
 * commitAllowingStateLoss lets the commit proceed even after the state has been saved.
 */
package com.mirotec.client.ui.home;

import android.os.Bundle;

import com.mirotec.client.family.R;
import com.mirotec.client.ui.BaseActivity;

public class MeActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // onLoadData runs before super.onCreate, and setContentView comes afterwards in
        // onInitData.
        onLoadData();
        super.onCreate(savedInstanceState);
        onInitData();

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.me_container, new MeFragment())
                .commitAllowingStateLoss();
    }

    @Override
    public void onLoadData() {
        super.onLoadData();
        setTitleRes(R.string.family_me);
        setMode(4);
    }

    @Override
    public void onInitData() {
        super.onInitData();
        setContentView(R.layout.activity_me);
    }
}
