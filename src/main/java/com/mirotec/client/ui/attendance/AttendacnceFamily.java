/*
 * Shows a month calendar of one child's leave records and lets the user move between months or
 * open the leave request screen. onCreate must keep its order: the intent supplies class_id,
 * onRefreshView loads the child from the database, and onInitData needs that child for the photo
 * and summary and sends the first leave request. A ViewFlipper holds grids for the previous,
 * current and next month. The buttons and horizontal flings flip it, step month and year, and
 * request that month's records, and when a flip animation ends refreshFlipperPages rebuilds the
 * three grids around currentCalendar. Replies land in onChildLeaveLoaded, which refills the shared
 * leaveList and passes it to the current month's adapter.
 */
package com.mirotec.client.ui.attendance;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.api.CommunicationFacade;
import com.mirotec.client.framework.object.family.ChildInfo;
import com.mirotec.client.framework.object.family.LeaveGetChildLeaveData;
import com.mirotec.client.framework.object.family.LeaveGetChildLeaveInfo;
import com.mirotec.client.network.model.ChildLeaveRequest;
import com.mirotec.client.ui.NetworkCallbackActivity;
import com.mirotec.client.ui.widget.NetworkImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AttendacnceFamily extends NetworkCallbackActivity implements View.OnTouchListener {

    private GridView prevMonthGrid ;
    private GridView currentMonthGrid ;
    private GridView nextMonthGrid;

    /**
     * Stays -1 when the intent has no class_id; it is passed unchanged in leave requests, database
     * reads and the request-leave intent.
     */
    private int classId = -1;

    private CalendarAdapter currentAdapter, prevAdapter, nextAdapter ;

    private ChildInfo child = null;
    private NetworkImageView photo = null;
    private TextView photoText = null;
    /**
     * Leave records for the month last loaded; cleared and refilled on each successful reply, and
     * given to each newly built current adapter.
     */
    private List<LeaveGetChildLeaveInfo> leaveList = null;

    /**
     * Monday is the week start for resolveCurrentCalendar; alignToWeekStart also counts from
     * Monday.
     */
    private int firstDayOfWeek = Calendar.MONDAY;

    private RelativeLayout calendarLayout;
    private ImageButton previousButton = null;
    private TextView summaryText = null;
    private ImageButton nextButton = null;
    private ViewFlipper flipper ;
    private TextView monthDateText ;
    /**
     * Displayed month (0 to 11, as Calendar numbers months) and year; nextMonth and previousMonth
     * step these and rebuild currentCalendar from them.
     */
    private int month,year ;

    /**
     * Moved by several methods: loadAttendanceData leaves it on the last day of its month, and the
     * month-step methods put it back on day 1 of the target month.
     */
    private Calendar currentCalendar = Calendar.getInstance();
    private Calendar todayCalendar= Calendar.getInstance();
    /**
     * Starts at the activity's creation time, so its millis are not 0 and resolveCurrentCalendar
     * uses it; single taps overwrite it.
     */
    private Calendar selectedCalendar= Calendar.getInstance();;

    private GestureDetector gestureDetector = null;

    private TextView requestLeaveButton = null;

    /* Animation */
    private Animation slideInFromLeft;
    private Animation slideOutToLeft;

    private Animation slideInFromRight;
    private Animation slideOutToRight;

    /**
     * Attached to all four slide animations; when one ends, the pages are rebuilt so the flipper
     * again shows the new current month with a neighbour on each side.
     */
    Animation.AnimationListener animationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationEnd(Animation animation) {
            refreshFlipperPages();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The child must be loaded by onRefreshView before onInitData, which reads its logo, name
        // and id; setupFlipper runs after onInitData because it needs monthDateText and
        // calendarLayout.
        onHandleIntent(getIntent());
        onLoadData();
        onRefreshView();
        onInitData();

        alignToWeekStart();
        setupFlipper(calendarLayout);


        // Animations are loaded after the views exist; the button listeners only use them when
        // clicked.
        slideInFromLeft = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_left);
        slideOutToLeft = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_left);

        slideInFromRight = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_right);
        slideOutToRight = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_right);

        slideInFromLeft.setAnimationListener(animationListener);
        slideOutToLeft.setAnimationListener(animationListener);

        slideInFromRight.setAnimationListener(animationListener);
        slideOutToRight.setAnimationListener(animationListener);

        gestureDetector = new GestureDetector(this, new CalendarGestureListener());

    }

    @Override
    public void onHandleIntent(Intent intent) {
        if (intent!=null) {
            classId = intent.getIntExtra("class_id", -1);
        }
    }

    @Override
    public void onLoadData() {
        setMode(4);
        setTitleRes(R.string.activity_attendacnce_title);
    }

    @Override
    public void onRefreshView() {
        child = getDatabase().loadChild(EdugateApplication.getActionTargetValue());
    }

    @Override
    public void onInitData() {
        setContentView(R.layout.activity_attendacnce_family);
        setRightEnabled(false);
        photo = (NetworkImageView)findViewById(R.id.photo);
        photo.setImagePath(child.getChild_logo());
        photoText = (TextView)findViewById(R.id.photo_text);
        // Summary starts with zero counts; a reply with data replaces it with the record text from
        // the server.
        photoText.setText(buildSummaryText(0, 0));

        requestLeaveButton = (TextView)findViewById(R.id.request_leave);
        requestLeaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AttendacnceFamily.this, AttendacnceRequestFamily.class);
                intent.putExtra("child_id", child.getChild_id());
                intent.putExtra("class_id", classId);
                startActivity(intent);
            }
        });

        monthDateText = (TextView)findViewById(R.id.month_date_text);

        calendarLayout = (RelativeLayout) findViewById(R.id.calendar_main);
        previousButton = (ImageButton)findViewById(R.id.previous_date);
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Previous: slide in from the right, step back one month, then request that
                // month's leave records.
                flipper.setInAnimation(slideInFromRight);
                flipper.setOutAnimation(slideOutToRight);
                flipper.showPrevious();
                previousMonth();
                loadAttendanceData();
            }
        });
        nextButton = (ImageButton)findViewById(R.id.next_date);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                flipper.setInAnimation(slideInFromLeft);
                flipper.setOutAnimation(slideOutToLeft);
                flipper.showNext();
                nextMonth();
                loadAttendanceData();
            }
        });


        leaveList = new ArrayList<LeaveGetChildLeaveInfo>();
        loadAttendanceData();

    }


    /**
     * Starts with the child's name plus a fixed suffix. With both counts 0 it adds one fixed
     * phrase; otherwise it adds a leave-days phrase when leaveDays is not 0 and a missed-days
     * phrase when miss is not 0, so leaveDays 2 and miss 0 gives only the leave phrase with 2.
     */
    private String buildSummaryText(int leaveDays, int miss) {
        String text = child.getChild_name() + "同学";
        if (leaveDays==0 && miss==0) {
            text += "本月尚无请假记录，再接再厉";
        } else {
            if (leaveDays!=0) {
                text += "本月请假"+leaveDays+"天";
            }
            if (miss!=0) {
                text += "本月缺勤"+miss+"天";
            }
        }
        return text;
    }

    private void nextMonth() {
        // Wraps December (11) to January (0) of the next year. Day 1 is set so that a day such as
        // 31 cannot roll the calendar into the month after the target.
        month++;
        if(month==12) {
            month=0;
            year++;
        }

        currentCalendar.set(Calendar.DATE,1);
        currentCalendar.set(Calendar.MONTH, month);
        currentCalendar.set(Calendar.YEAR, year);

    }

    private void previousMonth() {
        // Wraps January (0) to December (11) of the previous year, again pinning day 1.
        month--;
        if(month==-1) {
            month=11;
            year--;
        }

        currentCalendar.set(Calendar.DATE,1);
        currentCalendar.set(Calendar.MONTH, month);
        currentCalendar.set(Calendar.YEAR, year);
    }

    /**
     * Records the month and year, writes the yyyy-MM header, then moves back to the Monday on or
     * before day 1. DAY_OF_WEEK minus MONDAY gives the offset: a Wednesday (4) gives 2, so two
     * days back; a Sunday (1) gives -1, which becomes 6.
     */
    private void alignToWeekStart() {
        currentCalendar.set(Calendar.DATE,1);
        month = currentCalendar.get(Calendar.MONTH);
        year = currentCalendar.get(Calendar.YEAR);

        String text = currentCalendar.get(Calendar.YEAR)+"-"+ TwoDigitFormat.formatTwoDigits(currentCalendar.get(Calendar.MONTH) + 1);
        monthDateText.setText(text);

        int day = currentCalendar.get(Calendar.DAY_OF_WEEK);
        int diffDay = day - Calendar.MONDAY;

        if (diffDay < 0) diffDay = 6;

        currentCalendar.add(Calendar.DAY_OF_WEEK, -diffDay);
    }



    private void setupFlipper(RelativeLayout calendarLayout) {
        // Creates the flipper, resets currentCalendar through resolveCurrentCalendar, builds the
        // three pages and adds the flipper to the calendar layout at full width.
        flipper = new ViewFlipper( this );
        currentCalendar = resolveCurrentCalendar();

        refreshFlipperPages();

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        calendarLayout.addView(flipper, params);
    }

    /**
     * Builds three fresh grids from copies of currentCalendar, one month back, unchanged, and one
     * month on, so the field itself is not moved here.
     */
    private void refreshFlipperPages() {
        Calendar prevCalendar = Calendar.getInstance();
        Calendar currentCalendar = Calendar.getInstance();
        Calendar nextCalendar = Calendar.getInstance();

        prevCalendar.setTime(this.currentCalendar.getTime());
        currentCalendar.setTime(this.currentCalendar.getTime());
        nextCalendar.setTime(this.currentCalendar.getTime());


        prevMonthGrid = new CalendarGridView( this );
        prevCalendar.add(Calendar.MONTH,-1);
        prevAdapter = new CalendarAdapter(this, prevCalendar, false, false);
        prevMonthGrid.setAdapter(prevAdapter);

        currentMonthGrid = new CalendarGridView( this );
        currentAdapter = new CalendarAdapter(this, currentCalendar, false, false);
        currentMonthGrid.setAdapter(currentAdapter);


        nextMonthGrid = new CalendarGridView( this );
        nextCalendar.add(Calendar.MONTH, 1);
        nextAdapter = new CalendarAdapter(this, nextCalendar, false, false);
        nextMonthGrid.setAdapter(nextAdapter);


        currentMonthGrid.setOnTouchListener(this);
        prevMonthGrid.setOnTouchListener(this);
        nextMonthGrid.setOnTouchListener(this);

        // The child order current, next, previous lets showNext reach the next month and
        // showPrevious wrap around to the previous month. Removing all views returns the flipper
        // to its first child, the current month.
        if(flipper.getChildCount()!=0){
            flipper.removeAllViews();
        }
        flipper.addView( currentMonthGrid );
        flipper.addView( nextMonthGrid );
        flipper.addView( prevMonthGrid );

        String text = this.currentCalendar.get(Calendar.YEAR)+"-"+ TwoDigitFormat.formatTwoDigits(this.currentCalendar.get(Calendar.MONTH) + 1);
        monthDateText.setText(text);

        // Without this, the newly built current adapter would show no leave records until the next
        // reply.
        if (currentAdapter!=null) {
            currentAdapter.setLeaveInfos(leaveList);
        }

    }


    /**
     * Sets today to now, then moves currentCalendar to selectedCalendar's time, or to now if
     * selectedCalendar's millis are 0, with Monday as the first weekday.
     */
    private Calendar resolveCurrentCalendar() {
        todayCalendar.setTimeInMillis(System.currentTimeMillis());
        todayCalendar.setFirstDayOfWeek(firstDayOfWeek);

        if(selectedCalendar.getTimeInMillis()==0){
            currentCalendar.setTimeInMillis(System.currentTimeMillis());
            currentCalendar.setFirstDayOfWeek(firstDayOfWeek);
        }else{
            currentCalendar.setTimeInMillis(selectedCalendar.getTimeInMillis());
            currentCalendar.setFirstDayOfWeek(firstDayOfWeek);
        }
        return currentCalendar;
    }

    /**
     * Registers for the reply, then derives the month's first and last day as yyyy-MM-dd: day 1,
     * plus one month, minus one day, so a 30-day month ends on day 30. currentCalendar is left on
     * that last day.
     */
    private void loadAttendanceData() {
        CommunicationFacade.putCallback(1080, this);

        currentCalendar.set(Calendar.DAY_OF_MONTH, 1);
        Date startTime = currentCalendar.getTime();

        SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd");

        String start = format.format(startTime);

        currentCalendar.add(Calendar.MONTH, 1);
        currentCalendar.add(Calendar.DAY_OF_MONTH, -1);
        Date endTime = currentCalendar.getTime();
        String end = format.format(endTime);

        CommunicationFacade.getChildLeave(new ChildLeaveRequest(userId, start, end, child.getChild_id(), classId, EdugateApplication.getCurrentActionTarget()));
    }

    // 获取孩子请假信息返回
    @Override
    public void onChildLeaveLoaded(int resultCode, LeaveGetChildLeaveData data) {
        // Only resultCode 0 changes the list; any other result keeps the records already shown.
        if (resultCode==0) {
            leaveList.clear();
            // No data: the same month range is computed again and leave records are read from the
            // database for this action target, class and child.
            if (data==null) {
                Log.i("AttendacnceFamily", "getChildLeaveResponse data==null");

                currentCalendar.set(Calendar.DAY_OF_MONTH, 1);
                Date startTime = currentCalendar.getTime();

                SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd");

                String start = format.format(startTime);

                currentCalendar.add(Calendar.MONTH, 1);
                currentCalendar.add(Calendar.DAY_OF_MONTH, -1);
                Date endTime = currentCalendar.getTime();
                String end = format.format(endTime);

                List<LeaveGetChildLeaveInfo> list = getDatabase().getChildLeaveInfos(EdugateApplication.getCurrentActionTarget(),classId,child.getChild_id(), start,end);
                leaveList.addAll(list);
            } else {
                leaveList.addAll(data.getLeave_info());
            }
            // The summary text is replaced only when server data arrived; the database path keeps
            // the old text.
            if (data!=null) {
                photoText.setText(data.getChild().getRecord());
            }

            if (currentAdapter!=null) {
                currentAdapter.setLeaveInfos(leaveList);
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Every grid sends its touches here, so flings and taps on any page reach
        // CalendarGestureListener.
        return gestureDetector.onTouchEvent(motionEvent);
    }


    class CalendarGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {

            boolean isSuccess = false;

            try {

                // A fling counts only if it moved at most 250 px vertically, more than 120 px
                // horizontally and faster than 200 px/s along x. A leftward fling goes to the next
                // month and a rightward one to the previous; any exception leaves isSuccess false.
                if (Math.abs(e1.getY() - e2.getY()) > 250) { // Too far
                    return false;
                }

                // Left
                if (e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 200) {
                    flipper.setInAnimation(slideInFromLeft);
                    flipper.setOutAnimation(slideOutToLeft);
                    flipper.showNext();

                    nextMonth();
                    loadAttendanceData();

                    isSuccess = true;
                }
                // Right
                else if (e2.getX() - e1.getX() > 120 && Math.abs(velocityX) > 200) {
                    flipper.setInAnimation(slideInFromRight);
                    flipper.setOutAnimation(slideOutToRight);
                    flipper.showPrevious();

                    previousMonth();
                    loadAttendanceData();

                    isSuccess = true;
                }

            } catch (Exception e) {
            }

            return isSuccess;
        }

        /**
         *单击
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Maps the tap to a grid position and finds the cell by the id position + 5000; only a
            // LinearLayout carrying a Date tag is selected. The date goes to all three adapters so
            // the selection shows on whichever page is flipped in, and false is returned so the
            // tap is not reported as consumed.
            int pos = currentMonthGrid.pointToPosition((int)e.getX(),(int)e.getY());
            LinearLayout ll = (LinearLayout) currentMonthGrid.findViewById(pos+5000);
            if (ll!=null && ll.getTag()!=null) {
                Date date = (Date) ll.getTag();
                selectedCalendar.setTime(date);
                currentAdapter.setSelectedDate(selectedCalendar);
                currentAdapter.notifyDataSetChanged();

                prevAdapter.setSelectedDate(selectedCalendar);
                prevAdapter.notifyDataSetChanged();

                nextAdapter.setSelectedDate(selectedCalendar);
                nextAdapter.notifyDataSetChanged();

            }
            Log.i("TEST", "onSingleTapUp -  pos="+pos);
            return false;
        }
    }
}
