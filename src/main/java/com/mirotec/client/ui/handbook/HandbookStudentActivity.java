/*
 * Shows a collapsible week calendar and keeps the day the user picks in selectedDate. onCreate
 * passes the launch intent to the base class, sets both dates to today, sets up the toolbar, then
 * inflates the layout, which builds the calendar. initDates must run before initLayout, because
 * the calendar manager is built from selectedDate and endDate. Tapping a day updates selectedDate,
 * while next and previous taps are only logged.
 */
package com.mirotec.client.ui.handbook;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.mirotec.client.family.R;
import com.mirotec.client.ui.BaseActivity;
import com.quanenix.edugate.calendar.CollapseCalendarView;
import com.quanenix.edugate.calendar.manager.CalendarManager;

import org.joda.time.LocalDate;

public class HandbookStudentActivity extends BaseActivity
{
    private static final String TAG = HandbookStudentActivity.class.getSimpleName();
    private CalendarManager calendarManager = null;
    private CollapseCalendarView calendarView = null;
    // dates
    private LocalDate selectedDate = null;
    private LocalDate endDate= null;

    private void initCalendar()
    {
        // The calendar opens in week mode on selectedDate. Its range runs from January of the year
        // 2000, keeping today's day of month, up to endDate, which is today.
        calendarManager = new CalendarManager(selectedDate, CalendarManager.DisplayMode.WEEK, LocalDate.now().withYear(2000).withMonthOfYear(1), endDate);
        calendarView = (CollapseCalendarView) findViewById(com.mirotec.client.family.R.id.calendar);

        calendarView.init(calendarManager);
        calendarView.setListener(new CollapseCalendarView.OnDateSelect() {
            @Override
            public void onDateSelected(LocalDate date)
            {
                Log.d(TAG, "mCollapseCalendarView onDateSelected date="+date);

                // Both dates are formatted as yyyy-MM-dd strings, so only the calendar day counts.
                // selectedDate must already be non-null, which initDates ensures.
                if (!selectedDate.toString("yyyy-MM-dd").equals(date.toString("yyyy-MM-dd"))) {
                    selectedDate = date;
                }
            }

            @Override
            public void onNextClick(String from, String to) {
                Log.d(TAG, "mCollapseCalendarView onNextClick from="+from+" to="+to);
            }

            @Override
            public void onPrevClick(String from, String to) {
                Log.d(TAG, "mCollapseCalendarView onPrevClick from="+from+" to="+to);
            }
        });
    }

    public void initLayout()
    {
        setContentView(R.layout.activity_handbook_student);
        initCalendar();
    }

    @Override
    public void onHandleIntent(Intent intent)
    {
        super.onHandleIntent(intent);
    }

    public void initToolbar()
    {

        setMode(16);
        setTitleRes(R.string.handbook_teacher_activity_title);
    }

    public void initDates()
    {

        endDate = LocalDate.now();
        selectedDate = LocalDate.now();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        onHandleIntent(getIntent());
        initDates();
        initToolbar();
        initLayout();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }
}
