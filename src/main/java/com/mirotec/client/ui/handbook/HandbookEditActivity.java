/*
 * Shows a handbook editing screen whose layout depends on the batch_manage intent extra. In batch
 * mode the calendar and student header are hidden, and a ReceiverSelectView is filled with one
 * item for every student of every class of the current school. Otherwise a week calendar is set
 * up. Students are loaded in onRefreshView before the layout exists, and the items are given to
 * the receiver view on each resume.
 */
package com.mirotec.client.ui.handbook;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.teacher.ClassInfo;
import com.mirotec.client.framework.object.teacher.StudentInfo;
import com.mirotec.client.ui.NetworkCallbackActivity;
import com.mirotec.client.ui.widget.ItemInfo;
import com.mirotec.client.ui.widget.ReceiverSelectView;
import com.quanenix.edugate.calendar.CollapseCalendarView;
import com.quanenix.edugate.calendar.manager.CalendarManager;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;

public class HandbookEditActivity extends NetworkCallbackActivity {
    private static final String TAG5 = HandbookEditActivity.class.getSimpleName();

    /***
     * 日历管理器
     */
    private CalendarManager calendarManager = null;

    /***
     * 收缩的日历
     */
    private CollapseCalendarView calendarView = null;
    /***
     * 当前要显示的日期
     */
    private LocalDate selectedDate = null;
    /***
     * 可选最大日期
     */
    private LocalDate maxDate = null;


    /**
     * 是否是 批量管理模式
     */
    private boolean batchManage = false;
    /**
     * A flat list across all classes that is never cleared, so each call to loadClasses appends
     * every student again.
     */
    private List<ItemInfo> receiverItems = new ArrayList<ItemInfo>();

    /**
     * Only found in batch mode. It stays null otherwise, which onResume checks.
     */
    private ReceiverSelectView receiverView = null;


    private ArrayList<ClassInfo> classes = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        onHandleIntent(getIntent());
        // onRefreshView runs before onInitData so that the dates used by initCalendar are already
        // set.
        onRefreshView();
        onLoadData();
        onInitData();
    }

    @Override
    public void onHandleIntent(Intent aIntent) {
        batchManage = aIntent.getBooleanExtra("batch_manage", false);
    }

    @Override
    public void onRefreshView() {
        super.onRefreshView();
        maxDate = LocalDate.now();
        selectedDate = LocalDate.now();
        loadClasses();
    }

    @Override
    public void onInitData() {
        super.onInitData();
        setContentView(R.layout.activity_handbook_edit);
        calendarView = (CollapseCalendarView) findViewById(R.id.calendar);
        if (batchManage) {
            calendarView.setVisibility(View.GONE);
            findViewById(R.id.student_header).setVisibility(View.GONE);
            findViewById(R.id.student_header_divider).setVisibility(View.GONE);
            findViewById(R.id.receiver_container).setVisibility(View.VISIBLE);
            receiverView = (ReceiverSelectView) findViewById(R.id.receiver_view);
        } else {
            initCalendar();
        }

    }


    private void initCalendar() {
        // Week view opening on today. The range runs from today's day of the month in January 2000
        // up to today.
        calendarManager = new CalendarManager(selectedDate, CalendarManager.DisplayMode.WEEK,
                LocalDate.now().withYear(2000).withMonthOfYear(1),
                maxDate);
        calendarView.init(calendarManager);
        calendarView.setListener(new CollapseCalendarView.OnDateSelect() {
            @Override
            public void onPrevClick(String from, String to) {
                Log.d(TAG5, "mCollapseCalendarView onPrevClick from=" + from + " to=" + to);
            }

            @Override
            public void onNextClick(String from, String to) {
                Log.d(TAG5, "mCollapseCalendarView onNextClick from=" + from + " to=" + to);
            }

            @Override
            public void onDateSelected(LocalDate date) {
                Log.d(TAG5, "mCollapseCalendarView onDateSelected date=" + date);

                //选中新的日期才更新
                if (!selectedDate.toString("yyyy-MM-dd").equals(date.toString("yyyy-MM-dd"))) {
                    selectedDate = date;
                }
            }
        });
    }

    @Override
    public void onLoadData() {
        super.onLoadData();
        setMode(16);
        setTitleRes(R.string.handbook_teacher_activity_title);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (receiverView != null) {
            // Gives the receiver view the full student list again on every resume.
            receiverView.setItems(receiverItems);
        }
    }


    private void loadClasses() {
        // Classes come from the school of the current action target, and their students are added
        // class by class in that order.
        classes = getDatabase().loadClassesOfSchool(EdugateApplication.getCurrentActionTarget());
        for (ClassInfo classInfo : classes) {
            addStudentsOf(classInfo);
        }
    }


    private void addStudentsOf(ClassInfo classInfo) {
        ArrayList<StudentInfo> studentInfos = getDatabase().loadClassmatesByClass(classInfo.getClassId(), (String) null);
        for (StudentInfo student : studentInfos) {
            //设置分组数据
            ItemInfo itemInfo = new ItemInfo();
            itemInfo.setViewType(student.getStudentId());
            itemInfo.setTitle(student.getStudentLogo());
            itemInfo.setSubtitle(student.getStudentName());
            // An item is visible only when the student's actived value is 1.
            if (student.getActived() == 1) {
                itemInfo.setVisible(true);
            } else {
                itemInfo.setVisible(false);
            }
            receiverItems.add(itemInfo);
        }
    }

}
