/*
 * Shows the details of a notification or of homework ("practice") on two switchable pages. The
 * left page is a NotifyDetailsFragment. The right page is an ExercisesNoticeDetailFragment, or in
 * practice mode a second NotifyDetailsFragment marked finished. Intent extras set fromType, which
 * chooses the title bar in onLoadData and updateTitleBar, and the practice fields, which choose
 * the starting page. onResume and onTabSelected call showPage, which attaches the page for mode,
 * copies the practice status between the two fragments and redraws the title bar.
 */
package com.mirotec.client.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.ExercisesInfo;
import com.mirotec.client.ui.BaseActivity;

/**
 * 提醒详情 界面
 */
public class NotifyDeatilsActivity extends BaseActivity implements BaseActivity.TabListener {
    /**
     * Read from "show_notify_from", default 0; onLoadData handles 0, 1, 3, 5, 10 and 11, and other
     * values set nothing.
     */
    private int fromType = 0;


    /**
     * Also passed to setTabs as the highlighted tab.
     */
    private int mode = 0; //0: left  1: right

    private NotifyDetailsFragment leftFragment = null;
    private ExercisesNoticeDetailFragment defaultRightFragment = null;
    private NotifyDetailsFragment practiceRightFragment = null;
    private View leftView = null;
    private View rightView = null;

    private boolean practiceMode = false;
    private int practiceType;
    private int exercisesId;
    /**
     * Copied between the two practice fragments by showPage whenever either of them reports a
     * different value.
     */
    private int practiceStatus;
    private ExercisesInfo exercises = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before onLoadData, which switches on fromType; in the other order fromType
        // would still be the default 0.
        onHandleIntent(getIntent());
        onLoadData();

        // The containers are found here, but no fragment is shown until onResume calls
        // showPage.
        setContentView(R.layout.activity_notify_details);
        leftView = findViewById(R.id.fragment_left);
        rightView = findViewById(R.id.fragment_right);
    }

    @Override
    public void onHandleIntent(Intent data) {
        super.onHandleIntent(data);
        fromType = data.getIntExtra("show_notify_from", 0);
        practiceMode = data.getBooleanExtra("notify_pratice", false);
        if (practiceMode) {
            exercisesId = data.getIntExtra("exercises_id", -1);
            practiceType = data.getIntExtra("practice_etype", 0);
            practiceStatus = data.getIntExtra("practice_status", 0);
            // A practice status of 1 opens the right page first; all other values start on the
            // left.
            if (practiceStatus == 1) {
                mode = 1;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateTitleBar();
        showPage();
    }


    @Override
    public void onLoadData() {
        switch (fromType) {
            case 0:
                setMode(16);
                setRightIconResource(R.drawable.icon_gengduo);

                break;
            case 1:
                setMode(16);
                setTitleRes(R.string.tab_notification_detail);
                break;
            case 3:
                setMode(8);
                setTitleRes(R.string.notification_preview);
                setRightTextRes(R.string.button_send);
                break;
            case 5:
                setMode(8);
                setTitleRes(R.string.notification_preview);
                setRightTextRes(R.string.button_send);
                break;
            // 10 and 11 share this setup, but updateTitleBar has a case only for 10, so 11 gets no
            // tabs or listener there.
            case 10:
            case 11:
                setMode(16);
                setRightIconResource(R.drawable.icon_gengduo);
                break;
        }
    }


    private void updateTitleBar() {
        switch (fromType) {
            case 0:
                // Tabs are detail and read count; taps arrive at onTabSelected.
                setTabs(R.string.tab_notification_detail, R.string.tab_notification_read_count, this, mode);


                if (mode == 0) {
                    setRightIconResource(R.drawable.icon_gengduo);
                    setRightClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // On the left page, showPage in the same onResume creates leftFragment
                            // before the user can tap.
                            leftFragment.onMoreClick();
                        }

                    });
                } else {
                    // On the right page the more icon and its listener are removed, since the
                    // action only reaches leftFragment.
                    setRightIconResource(0);
                    setRightClickListener((View.OnClickListener) null);
                }
                break;
            case 1:
                setRightIconResource(R.drawable.icon_gengduo);
                setRightClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (leftFragment != null) {
                            leftFragment.onMoreClick();
                        }
                    }

                });
                break;
            case 3:
            case 5:

                setRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (leftFragment != null) {
                            leftFragment.onMoreClick();
                        }
                    }
                });
                if (practiceMode) {
                    // In practice mode the preview title is replaced by this fixed text.
                    setTitleText("作业预览");
                }
                break;
            case 10:  //作业详情
                // practiceType 0 gets a plain title. Other types get two tabs, and statuses 7 and
                // 4 label the second tab as finished instead of "view exercises".
                if (practiceType == 0) {
                    setTitleRes(R.string.tab_practice_detail);

                } else {
                    if (practiceStatus == 7 || practiceStatus == 4) {
                        setTabs(R.string.tab_practice_detail, R.string.tab_practice_finish, this, mode);
                    } else {
                        setTabs(R.string.tab_practice_detail, R.string.view_exercises, this, mode);
                    }

                }
                if (mode == 0) {
                    setRightIconResource(R.drawable.icon_gengduo);
                    setRightClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            leftFragment.onMoreClick();
                        }

                    });
                } else {
                    setRightIconResource(0);
                    setRightClickListener((View.OnClickListener) null);
                }
                break;
        }
    }


    /**
     * 显示左侧页面
     */
    private void showLeftFragment(boolean addToBackStack) {
        // Created once, so setPractice applies only at creation; each later call re-attaches the
        // same instance.
        if (leftFragment == null) {
            leftFragment = new NotifyDetailsFragment();
            leftFragment.setPractice(practiceMode);
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_left, leftFragment);
        if (addToBackStack)
            fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }


    private void showRightFragment(boolean addToBackStack) {
        if (practiceMode) {
            if (practiceRightFragment == null) {
                practiceRightFragment = new NotifyDetailsFragment();
            }
            // Reapplied on every call, so a reused instance keeps the practice and finished flags.
            practiceRightFragment.setPractice(practiceMode);
            practiceRightFragment.setPracticeFinish(true);
        } else {
            if (defaultRightFragment == null) {
                defaultRightFragment = new ExercisesNoticeDetailFragment();
            }
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (practiceMode) {
            fragmentTransaction.replace(R.id.fragment_right, practiceRightFragment);

        } else {
            fragmentTransaction.replace(R.id.fragment_right, defaultRightFragment);
        }
        if (addToBackStack)
            fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }


    private void showPage() {
        // Mode values other than 0 or 1 only redraw the title bar.
        if (mode == 0) {
            Log.d("mhqNotify", "loadNotifyDetailsFragment");
            showLeftFragment(false);
            rightView.setVisibility(View.GONE);
            leftView.setVisibility(View.VISIBLE);
            if (leftFragment != null) {
                leftFragment.onVisibleChanged(true);
            }
            // 同步右侧页面中修改过的作业状态
            if (practiceMode && leftFragment != null && practiceRightFragment != null && practiceRightFragment.getPracticeStatus() != practiceStatus) {
                // For example, if the right page moved the status from 2 to 7, returning to the
                // left sets practiceStatus to 7 and passes it to leftFragment.
                practiceStatus = practiceRightFragment.getPracticeStatus();
                leftFragment.setPracticeStatus(practiceStatus);
            }
        } else if (mode == 1) {
            Log.d("mhqNotify", "loadExpandableReceiverFragment");
            showRightFragment(false);
            rightView.setVisibility(View.VISIBLE);
            leftView.setVisibility(View.GONE);
            if (leftFragment != null) {
                leftFragment.onVisibleChanged(false);
            }
            // 同步左侧页面中修改过的作业状态
            if (practiceMode && leftFragment != null && practiceRightFragment != null && leftFragment.getPracticeStatus() != practiceStatus) {
                practiceStatus = leftFragment.getPracticeStatus();
                practiceRightFragment.setPracticeStatus(practiceStatus);
            }
        }
        // Runs after the status sync, so for fromType 10 a status that just became 4 or 7 relabels
        // the second tab.
        updateTitleBar();
    }

    @Override
    public void onTabSelected(int mode) {
        // The loading bar is hidden before the page switch.
        hideLoadingBar();
        this.mode = mode;
        showPage();
    }


}
