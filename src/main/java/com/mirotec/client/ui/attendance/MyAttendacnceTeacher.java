/*
 * Shows a teacher's own attendance: the photo, today's date, today's start and end times, and a
 * per-month history list. The displayed month is kept as a string in currentMonth.
 * requestLeaveRecord converts that string to the request format and asks the server for the month.
 * onLeaveRecordLoaded fills the list from the reply, or from the database when the reply carries
 * no data, and moves today's entry into the two time views. The month buttons shift currentMonth
 * one step and request again, and the next button is hidden while the current month is shown.
 */
package com.mirotec.client.ui.attendance;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.adapter.AttendanceHistoryAdapter;
import com.mirotec.client.framework.api.CommunicationFacade;
import com.mirotec.client.framework.object.LeaveRecordData;
import com.mirotec.client.framework.object.LeaveRecordDay;
import com.mirotec.client.framework.object.teacher.TeacherLeaveInfo;
import com.mirotec.client.framework.object.teacher.UserInfo;
import com.mirotec.client.network.request.LeaveRecordRequest;
import com.mirotec.client.ui.NetworkCallbackActivity;
import com.mirotec.client.ui.util.Logger;
import com.mirotec.client.ui.widget.NetworkImageView;
import com.quanenix.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 教师 我的考勤
 *
 */
public class MyAttendacnceTeacher extends NetworkCallbackActivity {

    /**
     * Loaded in initData; initView reads its photo path, so initData must run first.
     */
    private UserInfo userInfo = null;
    private SimpleDateFormat dayFormatCn = null;
    private SimpleDateFormat dayFormat = null;
    private SimpleDateFormat monthFormatCn = null;
    private SimpleDateFormat monthFormat = null;
    private NetworkImageView photoView = null;
    private TextView todayDateView = null;
    private TextView morningTimeView = null;
    private TextView afternoonTimeView = null;
    private ImageButton previousMonthButton = null;
    private TextView monthText = null;
    private ImageButton nextMonthButton = null;
    private PullToRefreshListView historyList = null;
    private List<TeacherLeaveInfo> leaveList = null;
    private AttendanceHistoryAdapter adapter = null;
    /**
     * The month on screen, written in the monthFormatCn pattern; it is parsed back for every
     * request and every month shift.
     */
    private String currentMonth = "";
    /**
     * The month at start-up; showNextMonth hides the next button once currentMonth equals it
     * again.
     */
    private String thisMonth = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar();
        initData();
        initView();
    }

    public void initTitleBar() {
        setTitleBarMode(4);
        setTitleText(R.string.activity_myattendacnce_teacher);
    }

    public void initData() {
        userInfo = getDatabase().loadUserInfo();
        // Every pattern comes from string resources and is parsed with Locale.CHINA. The Cn
        // formats are for display, the others for requests and day comparison.
        dayFormatCn = new SimpleDateFormat(getString(R.string.common_china_date_format_year_month_day), Locale.CHINA);
        dayFormat = new SimpleDateFormat(getString(R.string.common_date_format_year_month_day), Locale.CHINA);
        monthFormatCn = new SimpleDateFormat(getString(R.string.common_china_date_format_year_month), Locale.CHINA);
        monthFormat = new SimpleDateFormat(getString(R.string.common_date_format_year_month), Locale.CHINA);
        currentMonth = monthFormatCn.format(new Date());
        thisMonth = currentMonth;
    }

    public void initView() {
        setContentView(R.layout.activity_myattendacnce_teacher);
        hideLoadingBar();
        photoView = (NetworkImageView) findViewById(R.id.myattendance_photo);
        photoView.setImagePath(userInfo.getUserPhoto());
        todayDateView = (TextView) findViewById(R.id.myattendance_today_date);
        todayDateView.setText(dayFormatCn.format(new Date()));
        morningTimeView = (TextView) findViewById(R.id.myattendance_today_morning_time);
        afternoonTimeView = (TextView) findViewById(R.id.myattendance_today_afternoon_time);
        previousMonthButton = (ImageButton) findViewById(R.id.myattendance_previous_month);
        previousMonthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPreviousMonth();
                requestLeaveRecord();
            }
        });
        monthText = (TextView) findViewById(R.id.myattendance_month_text);
        monthText.setText(currentMonth);
        nextMonthButton = (ImageButton) findViewById(R.id.myattendance_next_month);
        nextMonthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNextMonth();
                requestLeaveRecord();
            }
        });
        //当前时间下一个月按钮设置为不可见
        nextMonthButton.setVisibility(View.INVISIBLE);
        historyList = (PullToRefreshListView) findViewById(R.id.myattendance_history_list);
        historyList.getLoadingLayoutProxy().setPullLabel(this.getString(R.string.handbook_choose_pull_label));
        historyList.getLoadingLayoutProxy().setReleaseLabel(this.getString(R.string.handbook_choose_release_label));
        historyList.getLoadingLayoutProxy().setRefreshingLabel(this.getString(R.string.handbook_choose_refreshing_label));
        historyList.getLoadingLayoutProxy().setLastUpdatedLabel(this.getString(R.string.handbook_choose_last_label));
        historyList.setEmptyView(findViewById(android.R.id.empty));
        // Must exist before the first reply arrives, because onLeaveRecordLoaded adds into it.
        leaveList = new ArrayList<>();
        requestLeaveRecord();
    }

    /**
     * Registers this activity for the reply, then converts the displayed month to the request
     * format. If parsing fails, the request is still sent with an empty month.
     */
    private void requestLeaveRecord() {
        CommunicationFacade.putCallback(1077, this);
        String month = "";
        try {
            month = monthFormat.format(monthFormatCn.parse(currentMonth));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        CommunicationFacade.getLeaveRecord(new LeaveRecordRequest(userId, EdugateApplication.getActionTargetValue(), month));
    }

    @Override
    public void onLeaveRecordLoaded(int errorCode, LeaveRecordData recordData) {
        if (errorCode == 0) {
            if (leaveList != null) {
                leaveList.clear();
            }
            String month = "";
            try {
                month = monthFormat.format(monthFormatCn.parse(currentMonth));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (recordData == null) {
                List<TeacherLeaveInfo> temp = getDatabase().loadTeacherLeaves(EdugateApplication.getActionTargetValue(), month);
                leaveList.addAll(temp);
                Logger.getInstance().info("MyAttendacnceTeacher getLeaveRecord from DB size=" + temp.size());
            } else {
                List<TeacherLeaveInfo> temp = new ArrayList<>();
                LeaveRecordDay leaveRecordDay = recordData.getDay();
                if (leaveRecordDay != null) {
                    TeacherLeaveInfo todayLeaveInfo = new TeacherLeaveInfo(EdugateApplication.getActionTargetValue(), leaveRecordDay.getDk_date(),
                            leaveRecordDay.getStart().getTime_hi(), leaveRecordDay.getStart().getTime_region(),
                            leaveRecordDay.getEnd().getTime_hi(), leaveRecordDay.getEnd().getTime_region(), month);
                    temp.add(todayLeaveInfo);
                }

                for (LeaveRecordDay leaveRecordDay1 : recordData.getHistory()) {
                    TeacherLeaveInfo leaveInfo = new TeacherLeaveInfo(EdugateApplication.getActionTargetValue(), leaveRecordDay1.getDk_date(),
                            leaveRecordDay1.getStart().getTime_hi(), leaveRecordDay1.getStart().getTime_region(),
                            leaveRecordDay1.getEnd().getTime_hi(), leaveRecordDay1.getEnd().getTime_region(), month);
                    temp.add(leaveInfo);
                }
                leaveList.addAll(temp);
                Logger.getInstance().info("MyAttendacnceTeacher getLeaveRecord from Server size=" + temp.size());
            }

            // Today's entry is found by formatting both now and its date with dayFormat and
            // comparing the strings. It is shown in the time views, separated by a full-width
            // colon, and removed from the list. The break right after remove ends the loop before
            // the iterator is used again. With no entry for today, the time views keep their
            // previous text.
            String nowTime = dayFormat.format(new Date());
            for (TeacherLeaveInfo info : leaveList) {
                if (nowTime.equals(dayFormat.format(new Date(info.getDkDate())))) {
                    morningTimeView.setText(info.getStartTimeRegion() + "\uff1a " + info.getStartTimeHi());
                    afternoonTimeView.setText(info.getEndTimeRegion() + "\uff1a " + info.getEndTimeHi());
                    leaveList.remove(info);
                    break;
                }
            }

            // The adapter is created once and later given the refilled list; setAdapter is called
            // again on each reply.
            if (adapter == null) {
                adapter = new AttendanceHistoryAdapter(this, leaveList);
            } else {
                adapter.setItems(leaveList);
            }
            historyList.setAdapter(adapter);
        }

    }

    /**
     * Stepping back always leaves a later month, so the next button is shown. The parsed Calendar
     * month is 0-based, hence the +1.
     */
    private void showPreviousMonth() {
        nextMonthButton.setVisibility(View.VISIBLE);
        int[] date = new int[2];
        try {
            Date d = monthFormatCn.parse(currentMonth);
            Calendar temp = Calendar.getInstance();
            temp.setTime(d);
            date[0] = temp.get(Calendar.YEAR);
            date[1] = temp.get(Calendar.MONTH) + 1;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        shiftMonth(date, false);
        // Months below 10 get a leading zero. The rebuilt string must parse again with
        // monthFormatCn and must compare equal to thisMonth in showNextMonth.
        if (date[1] >= 10) {
            currentMonth = date[0] + this.getResources().getString(R.string.date_year) +
                    date[1] + this.getResources().getString(R.string.date_month);
        } else {
            currentMonth = date[0] + this.getResources().getString(R.string.date_year) +
                    "0" + date[1] + this.getResources().getString(R.string.date_month);
        }
        monthText.setText(currentMonth);
    }

    /**
     * 计算年份和月份
     */
    private void shiftMonth(int date[], boolean isNextMonth) {
        if (isNextMonth) {
            if (date[1] < 12) {
                date[1] = date[1] + 1;
            } else {
                date[1] = 1;
                date[0] = date[0] + 1;
            }
        } else {
            if (date[1] == 1) {
                date[1] = 12;
                date[0] = date[0] - 1;
            } else {
                date[1] = date[1] - 1;
            }
        }
    }

    /**
     * Same parse, shift and zero-padded rebuild as showPreviousMonth, one month forward.
     */
    private void showNextMonth() {
        int[] date = new int[2];
        try {
            Date d = monthFormatCn.parse(currentMonth);
            Calendar temp = Calendar.getInstance();
            temp.setTime(d);
            date[0] = temp.get(Calendar.YEAR);
            date[1] = temp.get(Calendar.MONTH) + 1;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        shiftMonth(date, true);
        if (date[1] >= 10) {
            currentMonth = date[0] + this.getResources().getString(R.string.date_year) +
                    date[1] + this.getResources().getString(R.string.date_month);
        } else {
            currentMonth = date[0] + this.getResources().getString(R.string.date_year) +
                    "0" + date[1] + this.getResources().getString(R.string.date_month);
        }
        monthText.setText(currentMonth);

        // Plain string equality works because both strings come from the same year/month pattern;
        // reaching the start-up month hides the next button again.
        if (currentMonth.equals(thisMonth)) {
            nextMonthButton.setVisibility(View.INVISIBLE);
        }
    }
}
