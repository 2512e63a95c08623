/*
 * Shows the attendance state of every class for one chosen date, fetched from the server, and lets
 * the user filter the list by submission status, unexcused absence, lateness or grade. onCreate
 * first checks the session, then reads the intent, starts the request and builds the views; all of
 * this is gated by fromAppBox, which is true only when the from_name extra equals the
 * student-attendance label. Each server response reaches onAttendanceAllLoaded, which hands it to
 * updateList. updateList keeps the full response in responseData, rebuilds filterList, reapplies
 * the filter saved in preferences, and pushes the filtered, sorted classes to the adapter. Adapter
 * callbacks open the per-class teacher screen, a chat with a teacher, or the phone dialer, and
 * returning from the teacher screen refetches.
 */
package com.mirotec.client.ui.attendance;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.adapter.AttendanceDetailAdapter;
import com.mirotec.client.framework.api.CommunicationFacade;
import com.mirotec.client.framework.im.chat.ChatHelper;
import com.mirotec.client.framework.object.AttendanceTeacherData;
import com.mirotec.client.framework.object.response.AttendanceAllList;
import com.mirotec.client.framework.object.response.AttendanceAllListResponseData;
import com.mirotec.client.framework.object.response.AttendanceClassState;
import com.mirotec.client.framework.util.CollatorComparator;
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
import java.util.Collections;
import java.util.List;

import org.joda.time.LocalDate;

public class AttendanceListActivity extends NetworkCallbackActivity implements AttendanceDetailAdapter.ClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
    /**
     * Prefix for the debug and log messages written by this activity.
     */
    private static final String TAG2 = AttendanceListActivity.class.getSimpleName();

    /**
     * Created on the first updateList call and reused after that; later calls only pass it new
     * data through setAllListData.
     */
    private AttendanceDetailAdapter adapter;

    /**
     * The five fixed filters, matched by index in updateList: 0 all, 1 not submitted, 2 submitted,
     * 3 unexcused absence, 4 late. Each label already starts with the word for "show", which is
     * why only grade names get that prefix when displayed.
     */
    private final String[] filterOptions = { "显示全部班级", "显示未提交的班级", "显示已提交的班级", "显示无故缺勤的班级", "显示迟到的班级" };
    /**
     * The fixed options followed by the distinct grade names from the current data. A dialog item
     * index is used directly as an index into this list, so it must be built in the same order as
     * the dialog labels.
     */
    private List<String> filterList = new ArrayList<String> ();

    private boolean fromNotification = false;
    /**
     * Taken from the from_name extra; it becomes the title and decides fromAppBox.
     */
    private String fromName = null;

    /**
     * Controls whether the layout, calendar and network requests are set up at all.
     */
    private boolean fromAppBox = false;

    private LocalDate today = null;
    /**
     * The date sent to the server as a yyyy-MM-dd string; the calendar changes it, and onItemClick
     * passes it on as epoch milliseconds.
     */
    private LocalDate selectedDate = null;

    /**
     * True from the moment a request is sent until its response callback runs.
     */
    private boolean isGettingNetwork = false;

    /**
     * Overwritten from preferences on every updateList call; any value not found in filterList
     * falls back to show-all.
     */
    private String selectedFilter = "显示全部班级";
    private int count = 0;

    /**
     * The last full, unfiltered server response; it supplies the grade list and is the source that
     * filters are reapplied to.
     */
    private AttendanceAllListResponseData responseData = null;

    private CalendarManager calendarManager = null;

    private CollapseCalendarView collapseCalendar = null;

    private PullToRefreshListView refreshListView = null;
    private ListView listView = null;
    private ImageView emptyIcon = null;
    private TextView emptyText = null;
    private LinearLayout showAllClassLayout = null;
    private TextView choiceText = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before anything else so that a missing verify value sends the user back through the
        // app's launch intent.
        restartIfNeeded();

        // 需要先设置之
        readNotificationExtras();
        super.onCreate(savedInstanceState);
        // Order matters: onHandleIntent sets fromAppBox before onRefreshView and onInitData read
        // it, and onRefreshView sends the request before onInitData builds the views, so
        // isGettingNetwork is already true there.
        onHandleIntent(getIntent());
        onLoadData();
        onRefreshView();
        onInitData();

        setTitle(fromName);

        setRightIconResource(R.drawable.icon_gengduo);

        setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<String> items = new ArrayList<String>();
                items.add("统计报表");
                EdugateDialog dialog = new EdugateDialog(AttendanceListActivity.this, 7);
                dialog.setListItems(items);
                dialog.setItemSelectListener(new EdugateDialog.OnItemSelectListener() {
                    @Override
                    public void onItemSelected(int itemId) {
                        switch (itemId) {
                            default:
                                break;
                        }
                    }
                });
                dialog.showIn(AttendanceListActivity.this);
            }
        });

        // The menu icon and its listener are set up, but the button is then hidden and disabled.
        setRightIconVisibility(View.GONE);
        setRightEnabled(false);
    }

    /**
     * When EdugateApplication has no verify value (null or empty), resets the application state,
     * starts the package's launch intent and finishes this activity.
     */
    private void restartIfNeeded() {
        String verify2 = EdugateApplication.getVerify(this);
        if (verify2 == null || verify2.isEmpty()) {
            // 重启App
            Intent intent = getApplicationContext().getPackageManager().getLaunchIntentForPackage(getApplicationContext().getPackageName());
            // FLAG_ACTIVITY_CLEAR_TASK only exists from API 11, so older devices start the launch
            // intent without clearing the task.
            if (Build.VERSION.SDK_INT>=11) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            EdugateApplication.reset();
            startActivity(intent);
            finish();
        }
    }

    private void readNotificationExtras() {
        // When opened from a notification, that notification is cancelled by msg_id (default -1)
        // and the preference stored under the id's string form is removed.
        fromNotification = getIntent().getBooleanExtra("from_notification", false);
        if (fromNotification) {
            int msgId = getIntent().getIntExtra("msg_id", -1);
            CommonUtils.cancelNotification(this, msgId);
            CommonUtils.removeEdugatePreference(this, msgId + "");
        }
    }

    @Override
    public void onHandleIntent(Intent intent) {
        fromName = intent.getStringExtra("from_name");
        // A null from_name gives false instead of throwing.
        fromAppBox = null != fromName ? fromName.equals("学生考勤") : false;
    }

    @Override
    public void onLoadData() {
        setMode(16);
    }

    @Override
    public void onRefreshView() {
        // Both dates are reset to the current day each time this runs.
        today = LocalDate.now();
        selectedDate = LocalDate.now();

        if (fromAppBox) {
            requestAttendanceData();
        }
    }

    /**
     * 考勤列表
     */
    private void requestAttendanceData() {
        // 正在获取数据中
        isGettingNetwork = true;

        // Registers this activity as the callback for request type 1114 before the request is
        // sent.
        CommunicationFacade.putCallback(1114, this);
        CommunicationFacade.getAllClassesAttendance(userId, EdugateApplication.getActionTarget(), selectedDate.toString("yyyy-MM-dd"));

        if(fromAppBox) {
            showProgress("加载数据...", false);
            // A 15-second timeout: if no response cancels it first, the user sees a load-failed
            // toast and the activity finishes.
            postDelayedTask(new DelayedTask() {
                @Override
                public void execute() {
                    Logger.getInstance().debug(TAG2 + " getDataFromNetwork timeout");
                    showToastRes(R.string.load_failed);
                    finish();
                }
            }, 15000);
        }
    }

    @Override
    public void onAttendanceAllLoaded(int retCode, AttendanceAllListResponseData response) {
        Logger.getInstance().debug(TAG2 + " getAttendanceAllListResponse = " + retCode + " object=" + response);

        // The timeout is cancelled first, so a response that arrives in time does not close the
        // screen.
        cancelDelayedTask();

        isGettingNetwork = false;

        // The pull-to-refresh view may not exist yet when no layout was set.
        if (null != refreshListView) {
            refreshListView.onRefreshComplete();
        }

        // Only return code 0 updates the list. On any other code the previous list stays, but the
        // progress dialog is still dismissed.
        if (retCode == 0) {
            updateList(response, true);
        }

        if(fromAppBox) {
            dismissProgress();
        }
    }

    /**
     * 更新列表
     */
    private void updateList(AttendanceAllListResponseData jsonObject, boolean isResponse) {
        AttendanceAllListResponseData data = new AttendanceAllListResponseData();
        AttendanceAllList all = new AttendanceAllList();

        List<AttendanceClassState> list = new ArrayList<AttendanceClassState>();

        AttendanceAllListResponseData curJsonObject = null;
        // If the chosen source is null, all stays empty and its items stay null, so the adapter
        // gets an empty list.
        if (isResponse) {
            if (jsonObject != null) {
                curJsonObject = jsonObject;
                all.setAll(jsonObject.getData().getAll());
                all.setApp_h5(jsonObject.getData().getApp_h5());
            }
        } else {
            if (responseData != null) {
                curJsonObject = responseData;
                all.setAll(responseData.getData().getAll());
                all.setApp_h5(responseData.getData().getApp_h5());
            }
        }

        // 生成筛选列表
        filterList.clear();
        for (String filter : filterOptions) {
            filterList.add(filter);
        }

        if (curJsonObject != null && curJsonObject.getData() != null && curJsonObject.getData().getItems() != null) {
            List<String> filterStrings = new ArrayList<String>();
            for (AttendanceClassState classState : curJsonObject.getData().getItems()) {
                if (!filterStrings.contains(classState.getGrade_name())) {
                    filterStrings.add(classState.getGrade_name());
                }
            }
            Collections.sort(filterStrings, new CollatorComparator());
            filterList.addAll(filterStrings);
        }

        // 获取用户的筛选选择
        selectedFilter = CommonUtils.getStringPreference(AttendanceListActivity.this, "attendance_settings",
                "attendance_settings_choice" + EdugateApplication.getActionTarget(), "");
        // A saved grade that no longer appears in the new data also resets to show-all.
        if (null == filterList || !filterList.contains(selectedFilter)) {
            selectedFilter = "显示全部班级";
        }
        if (choiceText != null) {
            boolean isPredefined = false;
            for (int j=0; j<filterOptions.length; ++j) {
                if (selectedFilter.equals(filterOptions[j])) {
                    isPredefined = true;
                    break;
                }
            }
            // A grade name such as 一年级 is shown as 显示一年级, while the fixed labels are shown as they
            // are.
            choiceText.setText((isPredefined ? "" : "显示") + selectedFilter);
        }

        // 根据用户的筛选选择，过滤
        // 显示全部班级，显示未提交的班級，显示已提交的班级，显示无故缺勤的班级，显示迟到班级，以及某个年级
        if (null != selectedFilter && null != filterList && filterList.contains(selectedFilter)) {
            if (selectedFilter.equals(filterOptions[0])) {
                // 显示全部班级
                if (curJsonObject != null && curJsonObject.getData() != null && curJsonObject.getData().getItems() != null) {
                    for (AttendanceClassState classState : curJsonObject.getData().getItems()) {
                        list.add(classState);
                    }
                    all.setItems(list);
                }
            } else if (selectedFilter.equals(filterOptions[1])) {
                // 显示未提交的班級
                if (curJsonObject != null && curJsonObject.getData() != null && curJsonObject.getData().getItems() != null) {
                    for (AttendanceClassState classState : curJsonObject.getData().getItems()) {
                        // Only submit_leave equal to exactly 0 counts as not submitted, and only 1
                        // counts as submitted, so any other value appears under neither filter.
                        if (classState.getSubmit_leave() == 0) {
                            list.add(classState);
                        }
                    }
                    all.setItems(list);
                }
            } else if (selectedFilter.equals(filterOptions[2])) {
                // 显示已提交的班级
                if (curJsonObject != null && curJsonObject.getData() != null && curJsonObject.getData().getItems() != null) {
                    for (AttendanceClassState classState : curJsonObject.getData().getItems()) {
                        if (classState.getSubmit_leave() == 1) {
                            list.add(classState);
                        }
                    }
                    all.setItems(list);
                }
            } else if (selectedFilter.equals(filterOptions[3])) {
                // 显示无故缺勤的班级
                if (curJsonObject != null && curJsonObject.getData() != null && curJsonObject.getData().getItems() != null) {
                    for (AttendanceClassState classState : curJsonObject.getData().getItems()) {
                        // Any nonzero count matches here, not only positive ones.
                        if (classState.getNoleave_num() != 0) {
                            list.add(classState);
                        }
                    }
                    all.setItems(list);
                }
            } else if (selectedFilter.equals(filterOptions[4])) {
                // 显示迟到班级
                if (curJsonObject != null && curJsonObject.getData() != null && curJsonObject.getData().getItems() != null) {
                    for (AttendanceClassState classState : curJsonObject.getData().getItems()) {
                        if (classState.getLate_num() != 0) {
                            list.add(classState);
                        }
                    }
                    all.setItems(list);
                }
            } else {
                // 显示某个年级班级
                if (curJsonObject != null && curJsonObject.getData() != null && curJsonObject.getData().getItems() != null) {
                    // Anything that is not one of the fixed labels is treated as a grade name and
                    // compared for exact equality.
                    for (AttendanceClassState classState : curJsonObject.getData().getItems()) {
                        if (selectedFilter.equals(classState.getGrade_name())) {
                            list.add(classState);
                        }
                    }
                    all.setItems(list);
                }
            }
        }

        if (all.getItems() != null) {
            // list is a new ArrayList, so sorting it with ClassComparator does not reorder the
            // items held in responseData.
            Collections.sort(all.getItems(), new AttendanceClassState.ClassComparator());
        }

        data.setData(all);

        if (adapter == null) {
            adapter = new AttendanceDetailAdapter(AttendanceListActivity.this, data, responseData);
            adapter.setClickListener(AttendanceListActivity.this);
        } else {
            adapter.setAllListData(data, responseData);
        }
        // A new response replaces the stored one. A filter-only refresh keeps it, unless nothing
        // is stored yet, in which case jsonObject (null from onInitData) is stored.
        if (responseData == null || isResponse) {
            responseData = jsonObject;

            // The adapter also receives the full response, separately from the filtered list.
            adapter.setClassListData(responseData);
        }
    }

    @Override
    public void onInitData() {
        // The layout and calendar only exist when fromAppBox is set; otherwise the activity shows
        // no list content.
        if (fromAppBox) {
            setContentView(R.layout.activity_attendance_list);

            initCalendar();

            // While a request is pending, an empty updateList call creates the adapter so that
            // setAdapter below receives it; responseData stays null.
            if (isGettingNetwork) {
                updateList(null, false);
            }
        }

        // These views only exist when fromAppBox set the content view above.
        if (!fromAppBox) {
            return;
        }
        refreshListView = (PullToRefreshListView) findViewById(R.id.details_refresh_view);
        // 设置刷新视图
        refreshListView.setEmptyView(findViewById(android.R.id.empty));
        refreshListView.setOnRefreshListener(this);

        listView = refreshListView.getRefreshableView();
        listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.notification_list_divider_height));

        listView.setAdapter(adapter);

        emptyIcon = (ImageView) findViewById(R.id.empty_icon);
        emptyIcon.setImageResource(R.drawable.icon_zwzylx);

        emptyText = (TextView) findViewById(R.id.empty_text);
        if (fromAppBox) {
            emptyText.setText("暂时没有学生考勤");
        }

        showAllClassLayout = (LinearLayout) findViewById(R.id.show_all_class);
        // Rebuilds filterList from responseData in the same way updateList does, then builds the
        // dialog labels in the same order so a chosen index maps straight back into filterList.
        showAllClassLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 生成筛选列表
                filterList.clear();
                for (String filter : filterOptions) {
                    filterList.add(filter);
                }

                if (responseData != null && responseData.getData() != null
                        && responseData.getData().getItems() != null) {
                    List<String> filterStrings = new ArrayList<String>();
                    for (AttendanceClassState classState : responseData.getData().getItems()) {
                        if (!filterStrings.contains(classState.getGrade_name())) {
                            filterStrings.add(classState.getGrade_name());
                        }
                    }
                    Collections.sort(filterStrings, new CollatorComparator());
                    filterList.addAll(filterStrings);
                }

                ArrayList<String> listItems = new ArrayList<String>();
                for (String filter : filterList) {
                    boolean isPredefined = false;
                    for (int j=0; j<filterOptions.length; ++j) {
                        if (filter.equals(filterOptions[j])) {
                            isPredefined = true;
                            break;
                        }
                    }
                    listItems.add((isPredefined ? "" : "显示") + filter);
                }

                EdugateDialog dialog = new EdugateDialog(AttendanceListActivity.this, 12);
                dialog.setSelectedItem(selectedFilter);
                dialog.setListItems(listItems);
                dialog.setItemSelectListener(new EdugateDialog.OnItemSelectListener() {
                    @Override
                    public void onItemSelected(int itemId) {
                        String filter = null;
                        // An out-of-range index falls back to entry 0, the show-all option.
                        if (itemId >= 0 && itemId < filterList.size()) {
                            filter = filterList.get(itemId);
                        } else {
                            // 默认选择，显示全部班级
                            filter = filterList.get(0);
                        }
                        // Choosing the current filter again does nothing.
                        if (!filter.equals(selectedFilter)) {
                            selectedFilter = filter;

                            boolean isPredefined = false;
                            for (int j=0; j<filterOptions.length; ++j) {
                                if (selectedFilter.equals(filterOptions[j])) {
                                    isPredefined = true;
                                    break;
                                }
                            }

                            choiceText.setText((isPredefined ? "" : "显示") + selectedFilter);

                            // 保存筛选
                            CommonUtils.putStringPreference(AttendanceListActivity.this, "attendance_settings",
                                    "attendance_settings_choice" + EdugateApplication.getActionTarget(), selectedFilter);

                            // 重新刷新列表视图
                            updateList(responseData, false);
                        }
                    }
                });
                dialog.showIn(AttendanceListActivity.this);
            }
        });

        // Assigned only after the earlier updateList call, so that call skipped its label update;
        // the text here is the raw selectedFilter without the grade prefix.
        choiceText = (TextView) findViewById(R.id.choice_text);
        choiceText.setText(selectedFilter);
    }

    private void initCalendar() {
        // Week display starting today, with bounds from January of year 2000 (keeping today's day
        // of the month) to today.
        calendarManager = new CalendarManager(LocalDate.now(), CalendarManager.DisplayMode.WEEK,
                LocalDate.now().withYear(2000).withMonthOfYear(1), LocalDate.now());

        collapseCalendar = (CollapseCalendarView) findViewById(R.id.calendar);
        collapseCalendar.init(calendarManager);
        collapseCalendar.setListener(new CollapseCalendarView.OnDateSelect() {
            @Override
            public void onPrevClick(String s, String s2) {
                Log.d(TAG2, "mCollapseCalendarView onPrevClick from=" + s + " to=" + s2);
            }

            @Override
            public void onNextClick(String s, String s2) {
                Log.d(TAG2, "mCollapseCalendarView onNextClick from=" + s + " to=" + s2);
            }

            @Override
            public void onDateSelected(LocalDate date) {
                Log.d(TAG2, "mCollapseCalendarView onDateSelected date=" + date);

                // The dates are compared as yyyy-MM-dd strings, so tapping the date already
                // selected sends no new request.
                if(!selectedDate.toString("yyyy-MM-dd").equals(date.toString("yyyy-MM-dd"))) {
                    selectedDate = date;

                    requestAttendanceData();
                }
            }

        });
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> ptrListView) {
        reloadData(false);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> ptrListView) {
        reloadData(true);
    }

    private void reloadData(boolean isRefresh) {
        if(fromAppBox) {
            // 重新获取数据并刷新视图
            requestAttendanceData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Logger.getInstance().debug("mhq onResume mIsFromAppBox=" + fromAppBox + " mIsGetNetwork=" + isGettingNetwork);

        if (fromAppBox) {
        }
    }

    @Override
    public void onItemClick(int itemId) {
        // Opens the teacher screen for the tapped class with request code 4097, which
        // onActivityResult uses to refetch.
        Intent intent = new Intent();
        intent.setClass(AttendanceListActivity.this, AttendacnceTeacher.class);

        int classId = -1;
        int classStatus = -1;
        // itemId indexes the filtered list held by the adapter, not responseData. A missing list
        // or an out-of-range index sends -1 for both the class id and the status.
        if (null != adapter && null != adapter.getAllListData() && null != adapter.getAllListData().getData()
                && null != adapter.getAllListData().getData().getItems() && itemId >= 0 && itemId < adapter.getAllListData().getData().getItems().size()) {
            classId = adapter.getAllListData().getData().getItems().get(itemId).getClass_info().getId();
            classStatus = adapter.getAllListData().getData().getItems().get(itemId).getSubmit_leave();
        }
        // Joda's LocalDate.toDate gives the start of the selected day in the default time zone,
        // passed on as milliseconds.
        intent.putExtra(CommonUtils.DateKeys.dateKey, selectedDate.toDate().getTime());
        intent.putExtra("class_id", classId);
        intent.putExtra("status", classStatus);

        startActivityForResult(intent, 4097);
    }

    @Override
    public void onMessageClick(int position) {
        // position indexes the adapter's filtered list; each of the class's teachers becomes one
        // chat entry in the same order, so the chosen index maps straight back into teachers.
        List<AttendanceTeacherData> teachers = adapter.getAllListData().getData().getItems()
                .get(position).getClass_info().getTeacherInfo();

        ArrayList<String> listItems = new ArrayList<String>();
        for (AttendanceTeacherData teacher : teachers) {
            listItems.add(getString(R.string.talk_with_teacher, teacher.getName()));
        }

        EdugateDialog dialog = new EdugateDialog(this, 8);
        // 设置对话框标题
        dialog.setTitle(adapter.getAllListData().getData().getItems().get(position).getClass_info().getName());
        // 设置显示列表
        dialog.setListItems(listItems);
        // 设置对话框选择结果监听器
        dialog.setItemSelectListener(new EdugateDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(int itemId) {
                AttendanceTeacherData teacher = teachers.get(itemId);
                // Opens a chat using the teacher's id, name and course.
                ChatHelper.openChatWithUser(teacher.getId(), teacher.getName(), teacher.getCourse(), AttendanceListActivity.this);
            }
        });
        dialog.showIn(this);
    }

    @Override
    public void onTelephoneClick(int position) {
        // Builds one name:mobile entry per teacher; the chosen index selects the teacher whose
        // number is dialled.
        final List<AttendanceTeacherData> teachers = adapter.getAllListData().getData().getItems()
                .get(position).getClass_info().getTeacherInfo();
        ArrayList<String> listItems = new ArrayList<String>();
        for (AttendanceTeacherData teacher : teachers) {
            listItems.add(teacher.getName() + ":" + teacher.getMobile());
        }
        EdugateDialog dialog = new EdugateDialog(this, 8);
        // 设置对话框标题
        dialog.setTitle(adapter.getAllListData().getData().getItems().get(position).getClass_info().getName());
        // 设置显示列表
        dialog.setListItems(listItems);
        // 设置对话框选择结果监听器
        dialog.setItemSelectListener(new EdugateDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(int itemId) {
                AttendanceTeacherData teacher = teachers.get(itemId);
                CommonUtils.dialPhone(AttendanceListActivity.this, teacher.getMobile());
            }
        });
        dialog.showIn(AttendanceListActivity.this);
    }

    @Override
    public void onBackPressed() {
        // Reports RESULT_OK to whatever started this activity before the normal back handling
        // closes it.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Returning from the teacher screen refetches the list for the current selected date,
            // whatever its result code.
            case 4097:
                requestAttendanceData();
                break;

            default:
                break;
        }
    }
}
