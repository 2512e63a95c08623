/*
 * Screen for picking who receives a notification: NotifyReceiverFragment fills the left container,
 * and two header buttons offer family and colleague. A tap on either button is passed on as 1
 * (family) or 2 (colleague) to the single OnSelectListener that other code registers through
 * setOnSelectListener. That code can call updateTabState to choose which buttons show and which is
 * highlighted. Pressing back finishes with result code 0 and the starting intent.
 */
package com.mirotec.client.ui.home;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.mirotec.client.family.R;
import com.mirotec.client.ui.BaseActivity;

/**
 * 提醒接收界面
 */
public class NotifyReceiverActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = NotifyReceiverActivity.class.getSimpleName();

    /**
     * Receives 1 for the family button and 2 for the colleague button.
     */
    public interface OnSelectListener {

        public void onSelected(int position);

    }

    private View leftContainer = null;
    private View rightContainer = null;

    private TextView familyButton = null;
    private TextView colleagueButton = null;

    /**
     * Holds one listener; setting a new one replaces the old, and taps are ignored while it is
     * null.
     */
    private OnSelectListener selectListener = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onRefreshView();
        // onInitData sets the content view holding the left container, so it must run before
        // showReceiverFragment.
        onInitData();

        showReceiverFragment(false);

    }


    @Override
    public void onRefreshView() {
        super.onRefreshView();
    }


    @Override
    public void onInitData() {
        super.onInitData();
        setContentView(R.layout.activity_notify_receiver);
        leftContainer = findViewById(R.id.notify_receiver_fragment_left);
        rightContainer = findViewById(R.id.notify_receiver_fragment_right);

        initTabButtons();
    }

    private void initTabButtons() {
        familyButton = (TextView) findViewById(R.id.conversation_family);
        colleagueButton = (TextView) findViewById(R.id.conversation_colleague);
        familyButton.setText(R.string.notify_send_to_family);
        colleagueButton.setText(R.string.notify_send_to_colleague);
        familyButton.setOnClickListener(this);
        colleagueButton.setOnClickListener(this);
        // Starts with both buttons visible and family highlighted.
        updateTabState(1, true, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 显示接收者列表
     */
    private void showReceiverFragment(boolean addToBackStack) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.notify_receiver_fragment_left, new NotifyReceiverFragment());
        if(addToBackStack)
            fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.conversation_family:
                notifySelected(1);
                break;
            case R.id.conversation_colleague:
                notifySelected(2);
                break;
        }
    }

    private void notifySelected(int position) {
        if (selectListener != null) {
            selectListener.onSelected(position);
        }
    }

    public void setOnSelectListener(NotifyReceiverActivity.OnSelectListener listener) {
        selectListener = listener;
    }

    /**
     * With both buttons enabled, activeTab 1 highlights family and 2 highlights colleague, and any
     * other value only changes visibility. With both disabled nothing changes.
     */
    public void updateTabState(int activeTab, boolean enableFamily, boolean enableColleague) {
        Log.w(TAG, "enableFamily = " + enableFamily);
        Log.w(TAG, "enableColleague = " + enableColleague);
        if (enableFamily && enableColleague) {
            colleagueButton.setVisibility(View.VISIBLE);
            familyButton.setVisibility(View.VISIBLE);
            if (activeTab == 2) {
                colleagueButton.setBackgroundResource(R.drawable.shape_widget_background_contact_colleague_pre);
                familyButton.setBackgroundResource(R.drawable.shape_widget_background_contact_family);
            } else if (activeTab == 1) {
                colleagueButton.setBackgroundResource(R.drawable.shape_widget_background_contact_colleague);
                familyButton.setBackgroundResource(R.drawable.shape_widget_background_contact_family_pre);
            }
        } else if (enableFamily && !enableColleague) {
            familyButton.setVisibility(View.VISIBLE);
            colleagueButton.setVisibility(View.GONE);
            familyButton.setBackgroundResource(R.drawable.shape_widget_background_contact_only_colleague_pre);
        } else if (!enableFamily && enableColleague) {
            colleagueButton.setVisibility(View.VISIBLE);
            familyButton.setVisibility(View.GONE);
            colleagueButton.setBackgroundResource(R.drawable.shape_widget_background_contact_only_colleague_pre);
        }
    }


    @Override
    public void onBackPressed() {
        // 0 is the value of RESULT_CANCELED; finish is called directly instead of
        // super.onBackPressed.
        setResult(0, getIntent());
        finish();
    }
}
