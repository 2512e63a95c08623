/*
 * Lets the user choose notification receivers on two tabs, classes with their students on tab 0
 * and groups with their teachers on tab 1, and returns the choice as JSON. The class fragment is
 * attached in onCreate. The group fragment is attached the first time tab 1 is selected, and
 * onTabSelected then only swaps which container is visible. The OK button on the right collects
 * the selections of whichever fragments exist and finishes with RESULT_OK.
 */
package com.mirotec.client.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;

import com.mirotec.client.family.R;
import com.mirotec.client.ui.BaseActivity;
import com.mirotec.client.ui.object.Classes;
import com.mirotec.client.ui.object.Groups;
import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NotificationReceiverSelectActivity extends BaseActivity implements View.OnClickListener,
        BaseActivity.TabListener {

    private int currentTab = 0;

    private ClassContactsFragment classFragment = null;
    private GroupContactsFragment groupFragment = null;

    private View leftView = null;
    private View rightView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onLoadData();
        setContentView(R.layout.fragment_receiver_select);

        leftView = findViewById(R.id.fragment_left);
        rightView = findViewById(R.id.fragment_right);

        showClassFragment(false);
    }

    @Override
    public void onLoadData() {
        super.onLoadData();
        setMode(8);
        // The right title button is the confirm action, handled by onClick.
        setRightTextRes(R.string.ok);
        setRightClickListener(this);
    }

    private void showClassFragment(boolean addToBackStack) {
        // A fragment is attached only on the first call; later calls leave the existing one, so
        // its selections survive tab switches.
        if (classFragment == null) {
            classFragment = new ClassContactsFragment();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragment_left, classFragment);
            if (addToBackStack)
                fragmentTransaction.addToBackStack(null);
            // commitAllowingStateLoss permits committing after the activity state has been saved,
            // at the risk of losing the transaction if the state is restored.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    private void showGroupFragment(boolean addToBackStack) {
        if (groupFragment == null) {
            groupFragment = new GroupContactsFragment();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragment_right, groupFragment);
            if (addToBackStack)
                fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    private void showCurrentTab() {
        // Tab values other than 0 or 1 change nothing.
        if (currentTab == 0) {
            showClassFragment(false);
            rightView.setVisibility(View.GONE);
            leftView.setVisibility(View.VISIBLE);
        } else if (currentTab == 1) {
            showGroupFragment(false);
            rightView.setVisibility(View.VISIBLE);
            leftView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTabSelected(int mode) {
        currentTab = mode;
        showCurrentTab();
    }

    @Override
    public void onClick(View v) {
        Log.d("STMC", "onClick");
        Intent returnIntent = new Intent();
        if (classFragment != null) {
            Map<Integer, List<Integer> > resulteStudents =  classFragment.getSelectedChildrenMap();
            List<Classes> classes = new ArrayList<Classes>();
            for (int classid : resulteStudents.keySet()) {
                Classes cls = new Classes();
                cls.setClassid(classid);
                cls.setStudents(resulteStudents.get(classid));
                // Classes with a null or empty student list are dropped: a map {3:[11,12], 4:[]}
                // yields JSON for class 3 only.
                if (cls.getStudents() != null && cls.getStudents().size() > 0) {
                    classes.add(cls);
                }
            }
            Log.d("STMC", "Class:"+ JSON.toJSONString(classes));
            returnIntent.putExtra("classes", JSON.toJSONString(classes));
        }

        // If tab 1 was never opened, groupFragment is null and the "groups" extra is left out
        // entirely rather than sent as an empty array.
        if (groupFragment != null) {
            Map<Integer, List<Integer>> resultTeachers = groupFragment.getSelectedChildrenMap();
            List<Groups> groups = new ArrayList<Groups>();
            for (int groupId : resultTeachers.keySet()) {
                Groups group = new Groups();
                group.setId(groupId);
                group.setTeachers(resultTeachers.get(groupId));
                // Groups are filtered the same way, keeping only those with at least one teacher.
                if (group.getTeachers() != null && group.getTeachers().size() > 0) {
                    groups.add(group);
                }
            }
            Log.d("STMC", "Group:" + JSON.toJSONString(groups));
            returnIntent.putExtra("groups", JSON.toJSONString(groups));
        }
        setResult(RESULT_OK, returnIntent);
        finish();
    }

}
