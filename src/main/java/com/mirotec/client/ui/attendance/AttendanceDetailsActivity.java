/*
 * Shows one child's attendance for a single day and lets the parent move between days, file a
 * leave, or cancel that day's leave. onRefreshView triggers requestAttendanceData, which clears
 * the list, asks the server for the selected date under callback code 1118 and arms a 15-second
 * timeout. onAttendanceStudentLoaded cancels the timeout and fills the adapter and the calendar
 * markers. Picking another date in the week calendar, a successful cancellation and a return from
 * the leave form each call requestAttendanceData again. Every request uses selectedDate, classId,
 * childId and classSchoolId, and responseData holds the last loaded day for the cancel check.
 */
package com.mirotec.client.ui.attendance;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.adapter.AttendanceDetailAdapter;
import com.mirotec.client.framework.api.CommunicationFacade;
import com.mirotec.client.framework.object.family.ChildInfo;
import com.mirotec.client.framework.object.response.AttendanceRecode;
import com.mirotec.client.framework.object.response.AttendanceStudentResponseData;
import com.mirotec.client.framework.object.teacher.ClassInfo;
import com.mirotec.client.ui.NetworkCallbackActivity;
import com.mirotec.client.ui.DelayedTask;
import com.mirotec.client.ui.util.CommonUtils;
import com.mirotec.client.ui.util.Logger;
import com.mirotec.client.ui.widget.EdugateDialog;
import com.quanenix.edugate.calendar.CollapseCalendarView;
import com.quanenix.edugate.calendar.manager.CalendarManager;
import com.quanenix.handmark.pulltorefresh.library.PullToRefreshBase;
import com.quanenix.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;

public class AttendanceDetailsActivity extends NetworkCallbackActivity implements
        AttendanceDetailAdapter.ClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

    private final static String logTag = AttendanceDetailsActivity.class
            .getSimpleName();

    private AttendanceDetailAdapter attendanceAdapter;

    private LinearLayout requestLeaveLayout;

    private int classId = -1;
    private int childId = -1;
    private int classSchoolId = -1;

    private String childName = "";

    /**
     * Built once in onRefreshView and holding only the class for classId; getClassNameById
     * searches it.
     */
    private ArrayList<ClassInfo> classList = null;

    /**
     * The day that every request and the adapter use. It is set from the intent, then replaced
     * when a different day is picked in the calendar.
     */
    private LocalDate selectedDate = null;

    /**
     * True from requestAttendanceData until a response arrives; onInitData reads it.
     */
    private boolean isLoading = false;
    private CalendarManager calendarManager = null;
    private CollapseCalendarView calendarView = null;
    private PullToRefreshListView refreshListView = null;
    private ListView listView = null;
    private ImageView emptyIcon = null;
    private TextView emptyText = null;
    private LinearLayout showAllClassLayout = null;

    /**
     * The last successful response for selectedDate, reset to null at each new request; the cancel
     * menu checks its records.
     */
    private AttendanceStudentResponseData responseData = null;

    private final String[] filterOptions = new String[]{"显示全部班级",
            "显示未提交的班级", "显示已提交的班级", "显示无故缺勤的班级", "显示迟到的班级",};

    private List<String> classNames = new ArrayList<String>();

    private boolean isPending = false;

    private String selectedClassName = null;

    private boolean isFromAppBox = false;

    /**
     * Set in onRefreshView and compared with selectedDate so that past days cannot be cancelled.
     */
    private LocalDate today = null;

    private String currentFilter = filterOptions[0];

    private int currentFilterIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: onHandleIntent sets classId and selectedDate, onRefreshView builds
        // classList and creates the adapter through requestAttendanceData, and onInitData then
        // attaches that adapter and creates calendarView. The title and subtitle below need
        // childName and classList.
        onHandleIntent(getIntent());
        onLoadData();
        onRefreshView();
        onInitData();
        setTitle(childName + "考勤详情");
        setSubTitle(getClassNameById(classId));
        setSubTitleIconVisibility(View.GONE);
        setRightIconResource(R.drawable.icon_gongneng);

        setRightClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A past day is refused before any record check; today itself passes because
                // isBefore is strict.
                if (selectedDate.isBefore(today)) {
                    showToast("选中的日期应晚于当前日期");
                    return;
                }

                // The record check runs only once a response is held; while the day is still
                // loading, responseData is null and the menu opens directly.
                if (responseData != null && responseData.getData() != null) {
                    // Only offer cancellation when the day has a leave record (ctype 1)
                    boolean hasLeave = false;
                    if (responseData.getData().getRecode() != null) {
                        for (AttendanceRecode record : responseData.getData().getRecode()) {
                            if (record.getCtype() == 1) {
                                hasLeave = true;
                                break;
                            }
                        }
                    }
                    if (responseData.getData().getRecode() == null || !hasLeave) {
                        showToast("当日无请假记录");
                        return;
                    }
                }

                ArrayList<String> items = new ArrayList<String>();
                items.add("取消当日假条");
                // The icon changes while the menu is open, and the dismiss listener below sets it
                // back.
                setRightIconResource(R.drawable.icon_gongneng2);

                EdugateDialog dialog = new EdugateDialog(
                        AttendanceDetailsActivity.this,
                        7);
                dialog.setListItems(items);
                dialog.setItemSelectListener(new EdugateDialog.OnItemSelectListener() {
                    @Override
                    public void onItemSelected(int index) {

                        View contentView = View.inflate(AttendanceDetailsActivity.this, R.layout.dialog_alter, null);

                        TextView contentTxt = (TextView) contentView.findViewById(R.id.content_txt);

                        // The date shown is the same yyyy-MM-dd string that the cancel request
                        // sends.
                        contentTxt.setText("您确认取消" + selectedDate.toString("yyyy-MM-dd") + "的请假吗?");

                        EdugateDialog dialog = new EdugateDialog(AttendanceDetailsActivity.this, 10);
                        dialog.setTitleRes(R.string.prompt);
                        dialog.setTitleGravity(Gravity.LEFT);
                        dialog.setCustomContent(contentView);
                        dialog.setLeftButtonTextRes(R.string.ok);
                        dialog.setRightButtonTextRes(R.string.button_cancel);
                        dialog.setButtonListener(new EdugateDialog.OnDialogButtonListener() {
                            @Override
                            public void onLeftClick() {
                                // The left button carries the OK text. The cancel request uses the
                                // same date format as the load request, and onCancelLeaveResponse
                                // reloads the day on success.
                                CommunicationFacade.putCallback(1120, AttendanceDetailsActivity.this);
                                CommunicationFacade.cancelLeave(userId, classSchoolId, classId, childId, selectedDate.toString("yyyy-MM-dd"));
                                showProgress("正在取消...", false);
                            }

                            @Override
                            public void onMiddleClick() {

                            }

                            @Override
                            public void onRightClick() {

                            }
                        });
                        dialog.showIn(AttendanceDetailsActivity.this);
                    }
                });
                dialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {

                        setRightIconResource(R.drawable.icon_gongneng);

                    }
                });
                dialog.showIn(AttendanceDetailsActivity.this);
            }
        });


    }

    /**
     * On requestId 0 the day is reloaded, so the list and the calendar show the server's state
     * after the cancellation; any other value only removes the progress dialog.
     */
    @Override
    public void onCancelLeaveResponse(int requestId) {
        dismissProgress();
        if (requestId == 0) {
            requestAttendanceData();
        }
    }


    /**
     * Linear search of classList by id. If nothing matches, it falls back to the first class's
     * name, or to an empty string when the list is empty. Example: a list holding only class 12
     * named A returns A for both 12 and 40.
     */
    private String getClassNameById(int classId) {
        int pos = -1;
        for (int i = 0; i < classList.size(); i++) {
            if (classId == classList.get(i).getClassId()) {
                pos = i;
                break;
            }
        }

        if (pos < 0) {
            return classList.size() > 0 ? classList.get(0).getClassName() : "";
        } else {
            return classList.get(pos).getClassName();
        }
    }


    @Override
    public void onHandleIntent(Intent intent) {
        if (intent != null) {
            classId = intent.getIntExtra("class_id", -1);
            // childId comes from the application's action target rather than from an extra; the
            // class_id extra sets only classId.
            childId = EdugateApplication.getActionTarget();
            ChildInfo info = this.getDatabase().loadChild(childId);
            this.getDatabase().loadChild(childId);
            // classSchoolId is read only when the child is found; otherwise it stays -1 and the
            // requests go out with that value.
            if (info != null) {
                childName = info.getChild_name();
                classSchoolId = this.getDatabase().loadClassById(classId
                ).getClassSchoolId();
            }
            // A missing date extra reads as 0 and means today; any other value is epoch
            // milliseconds, turned into a local date in the default time zone.
            long dateMillis = intent.getLongExtra(
                    CommonUtils.DateKeys.dateKey, 0);
            if (dateMillis == 0) {
                selectedDate = LocalDate.now();
            } else {
                selectedDate = new LocalDate(dateMillis);
            }
        }
    }

    @Override
    public void onLoadData() {
        setMode(32);
    }

    @Override
    public void onRefreshView() {
        // Refreshed on each call so the past-date check compares against the current day.
        today = LocalDate.now();
        // classList is built only on the first call and holds just the class for classId.
        if (classList == null) {
            ClassInfo classInfo = this.getDatabase().loadClassById(classId);
            classList = new ArrayList<ClassInfo>();
            classList.add(classInfo);
        }

        requestAttendanceData();
    }


    /**
     * Clears the held data and the adapter first, so the previous day's rows are not shown while
     * the new day loads. If no response cancels the delayed task within 15 seconds, the task shows
     * load_failed and finishes the activity, so a slow network closes the screen instead of
     * leaving it empty.
     */
    private void requestAttendanceData() {

        isLoading = true;
        responseData = null;
        updateAdapter(responseData, true);

        // The callback is registered before the request is sent, the same order the cancel request
        // uses.
        CommunicationFacade.putCallback(1118, this);
        CommunicationFacade.getAttendanceStudent(userId, classSchoolId, classId, childId, selectedDate.toString("yyyy-MM-dd"));
        showProgress("加载数据...", false);

        postDelayedTask(new DelayedTask() {
            @Override
            public void execute() {
                Logger.getInstance().debug(logTag
                        + " getDataFromNetwork timeout");
                showToastRes(R.string.load_failed);
                finish();
            }
        }, 15 * 1000);
    }

    /**
     * The timeout is cancelled whatever the result, so a failed reply leaves the screen open with
     * the empty list set at request time. On requestId 0 the adapter gets the new day and the
     * calendar gets the month_leave and teacher_submit markers; both calls dereference getData and
     * need calendarView from initCalendar.
     */
    @Override
    public void onAttendanceStudentLoaded(int requestId, AttendanceStudentResponseData object) {
        Logger.getInstance().debug(
                logTag + " getAttendanceStudentResponse = "
                        + requestId + " object=" + object);
        cancelDelayedTask();
        isLoading = false;
        if (requestId == 0) {
            responseData = object;
            updateAdapter(responseData, true);
            calendarView.setMonthLeave(responseData.getData().getMonth_leave());
            calendarView.setMonthUnread(responseData.getData().getTeacher_submit());
        }
        dismissProgress();
    }

    @Override
    public void onInitData() {
        setContentView(R.layout.activity_attendance_list);
        initCalendar();
        // onRefreshView has already started a request, so at creation this is true and the adapter
        // is reset to empty data before the list attaches it.
        if (isLoading) {
            updateAdapter(null, false);
        }
        refreshListView = (PullToRefreshListView) findViewById(R.id.details_refresh_view);
        refreshListView.setEmptyView(findViewById(android.R.id.empty));
        // Pull gestures are turned off; the list is reloaded through date changes instead.
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView = refreshListView.getRefreshableView();
        listView.setDividerHeight(this.getResources()
                .getDimensionPixelSize(R.dimen.notification_list_divider_height));
        // attendanceAdapter already exists at this point, because requestAttendanceData in
        // onRefreshView created it through updateAdapter.
        listView.setAdapter(attendanceAdapter);
        emptyIcon = (ImageView) findViewById(R.id.empty_icon);
        emptyIcon.setImageResource(R.drawable.icon_zwzylx);
        emptyText = (TextView) findViewById(R.id.empty_text);
        if (isFromAppBox) {
            emptyText.setText("暂时没有学生考勤");
        }
        showAllClassLayout = (LinearLayout) findViewById(R.id.show_all_class);
        showAllClassLayout.setVisibility(View.GONE);

        requestLeaveLayout = (LinearLayout) findViewById(R.id.request_leave);
        requestLeaveLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Opens the leave form for this child and class. Request code 65280 is matched in
                // onActivityResult, which reloads the day whatever result the form returns.
                Intent intent = new Intent(AttendanceDetailsActivity.this, AttendacnceRequestFamily.class);
                intent.putExtra("child_id", childId);
                intent.putExtra("class_id", classId);
                startActivityForResult(intent, 65280);
            }
        });
        requestLeaveLayout.setVisibility(View.VISIBLE);
    }

    private void initCalendar() {
        // Starts in week view on selectedDate. The last two arguments are January of 2000 with
        // today's day of month, which always exists because January has 31 days, and today.
        calendarManager = new CalendarManager(selectedDate,
                CalendarManager.DisplayMode.WEEK, LocalDate.now()
                .withYear(2000).withMonthOfYear(1), LocalDate.now());
        calendarView = (CollapseCalendarView) findViewById(R.id.calendar);

        calendarView.init(calendarManager);
        calendarView.setListener(new CollapseCalendarView.OnDateSelect() {

            @Override
            public void onPrevClick(String from, String to) {
                Log.d(logTag,
                        "mCollapseCalendarView onPrevClick from=" + from
                                + " to=" + to);
            }

            @Override
            public void onNextClick(String from, String to) {
                Log.d(logTag,
                        "mCollapseCalendarView onNextClick from=" + from
                                + " to=" + to);
            }

            @Override
            public void onDateSelected(LocalDate selectedDate) {
                Log.d(logTag,
                        "mCollapseCalendarView onDateSelected date="
                                + selectedDate);

                // The parameter hides the field, hence the qualified name. Because yyyy-MM-dd
                // strings are compared, tapping the day that is already selected sends no new
                // request.
                if (!AttendanceDetailsActivity.this.selectedDate.toString("yyyy-MM-dd").equals(selectedDate.toString("yyyy-MM-dd"))) {
                    AttendanceDetailsActivity.this.selectedDate = selectedDate;
                    requestAttendanceData();
                }
            }


        });

    }

    /**
     * Both pull directions reload the whole selected day instead of paging.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        requestAttendanceData();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        requestAttendanceData();
    }

    /**
     * Creates the adapter on the first call and afterwards passes new data to the same instance,
     * so the ListView keeps a single adapter for the activity's life.
     */
    private void updateAdapter(AttendanceStudentResponseData newData, boolean isHttpSuccess) {
        if (attendanceAdapter == null) {
            attendanceAdapter = new AttendanceDetailAdapter(this,
                    newData, selectedDate, childId);
            attendanceAdapter.setClickListener(this);
        } else {
            attendanceAdapter.setStudentData(newData, selectedDate, childId);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.getInstance().debug(
                "mhq onResume mIsFromAppBox=" + isFromAppBox
                        + " mIsGetNetwork=" + isLoading);
        if (isFromAppBox) {
        }
    }


    @Override
    public void onItemClick(int position) {
        int selectedClassId = -1;
        int submitLeave = -1;

        Intent intent = new Intent();
        intent.setClass(this, AttendacnceTeacher.class);
        // Opens AttendacnceTeacher for the class in the tapped row. When the adapter, its data or
        // the position is missing or out of range, the class id and status are sent as -1.
        if (attendanceAdapter != null
                && attendanceAdapter.getAllListData() != null
                && attendanceAdapter.getAllListData().getData() != null
                && attendanceAdapter.getAllListData().getData().getItems() != null
                && position >= 0
                && position < attendanceAdapter.getAllListData().getData()
                .getItems().size()) {

            selectedClassId = attendanceAdapter.getAllListData().getData().getItems()
                    .get(position).getClass_info().getId();
            submitLeave = attendanceAdapter.getAllListData().getData()
                    .getItems().get(position).getSubmit_leave();
        }

        // LocalDate.toDate gives midnight of selectedDate in the default time zone, so the date is
        // sent as that instant's epoch milliseconds.
        intent.putExtra(CommonUtils.DateKeys.dateKey, selectedDate
                .toDate().getTime());
        intent.putExtra("class_id", selectedClassId);
        intent.putExtra("status", submitLeave);

        AttendanceDetailsActivity.this.startActivity(intent);

    }

    @Override
    public void onMessageClick(int position) {

    }

    @Override
    public void onTelephoneClick(int position) {

    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is set before super so the caller receives it when this activity finishes.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the leave-form request code is handled, and it reloads the day for any resultCode.
        switch (requestCode) {

            case 65280:
                requestAttendanceData();
                break;

            default:
                break;
        }
    }
}
