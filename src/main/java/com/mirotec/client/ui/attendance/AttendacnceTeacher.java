/*
 * Shows a teacher the attendance of every student in one class on one selected date, with a week
 * calendar to change the date, a class picker in the title and three tabs that reorder the list.
 * onCreate must call onHandleIntent, onLoadData, onRefreshView and onInitData in that order,
 * because today and selectedDate must be set before initCalendar uses them. Data flows from
 * loadAttendance's request to onAttendanceClassLoaded, which stores classListResponse.
 * buildStudentList turns it into students and recordsByStudent, buildItemList into
 * attendanceItems, and updateSummary fills the tab counts and empty view. The chosen tab ordering
 * is then applied to attendanceItems in place, and refreshList hands that same list to the
 * adapter.
 */
package com.mirotec.client.ui.attendance;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.adapter.AttendanceAdapter;
import com.mirotec.client.framework.api.CommunicationFacade;
import com.mirotec.client.framework.object.AttendanceState;
import com.mirotec.client.framework.object.StudentAttendanceItem;
import com.mirotec.client.framework.object.response.AttendanceClassDetails;
import com.mirotec.client.framework.object.response.AttendanceClassListResponseData;
import com.mirotec.client.framework.object.response.AttendanceRecode;
import com.mirotec.client.framework.object.response.AttendanceStartResponseData;
import com.mirotec.client.framework.object.teacher.ClassInfo;
import com.mirotec.client.framework.object.teacher.ParentInfo;
import com.mirotec.client.framework.object.teacher.StudentInfo;
import com.mirotec.client.framework.util.PinyinHelper;
import com.mirotec.client.ui.NetworkCallbackActivity;
import com.mirotec.client.ui.util.AnalyticsReporter;
import com.mirotec.client.ui.util.CommonUtils;
import com.mirotec.client.ui.util.Logger;
import com.mirotec.client.ui.widget.EdugateDialog;
import com.mirotec.client.ui.widget.IconTextItem;
import com.mirotec.client.ui.widget.SideBar;
import com.mirotec.client.ui.widget.TitlePopup;
import com.alibaba.fastjson.JSON;
import com.quanenix.edugate.calendar.CollapseCalendarView;
import com.quanenix.edugate.calendar.manager.CalendarManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.joda.time.LocalDate;

public class AttendacnceTeacher extends NetworkCallbackActivity{

    private int attendanceStatus = -1;
    /**
     * -1 means no class chosen; onRefreshView replaces it with the first class after sorting, or
     * closes the screen when there are no classes.
     */
    private int classId = -1;
    /**
     * Id of the child whose row should be scrolled to once the list is shown; values of 0 or below
     * mean no scroll.
     */
    private int selectedChildId = -1;
    /**
     * Loaded once from the database and sorted, so popup positions in the title picker line up
     * with indexes in this list.
     */
    private ArrayList<ClassInfo> classList = null;
    private LocalDate selectedDate = null;
    /**
     * 根据名字排序
     */
    public PinyinHelper pinyinHelper = null;
    /**
     * Taken from a throwaway StudentAttendanceItem and used as the within-group order for every
     * sort in this screen.
     */
    public StudentAttendanceItem.PinyinComparator pinyinComparator = null;
    /**
     * Captured in onRefreshView and compared with selectedDate to choose the empty view, the start
     * button and whether editing is offered.
     */
    private LocalDate today = null;
    private List<StudentInfo> students = null;
    /**
     * The one list instance given to the adapter; every sort clears and refills it in place
     * instead of replacing it, so the adapter keeps seeing current data.
     */
    private List<StudentAttendanceItem> attendanceItems = null;
    /**
     * Keyed by child id and filled from the same response as students, so buildItemList can attach
     * each student's records by id.
     */
    private Map<Integer, List<AttendanceRecode>> recordsByStudent = null;
    private AttendanceAdapter adapter = null;
    /**
     * True while a class list request is pending; loadAttendance ignores calls until
     * onAttendanceClassLoaded clears it.
     */
    private boolean loading = false;
    private AttendanceClassListResponseData classListResponse = null;
    /**
     * Blocks a second start request until onAttendanceStarted clears the flag.
     */
    private boolean startingAttendance = false;

    private CalendarManager calendarManager = null;
    private CollapseCalendarView calendarView = null;

    private TextView todayRateText = null;
    private TextView nameTab = null;
    private TextView attendanceTab = null;
    private TextView absenceTab = null;

    private ListView historyList = null;
    private ImageView emptyImage = null;
    private TextView emptyDateText = null;
    private TextView emptyStatusText = null;

    private ImageView emptyButton = null;
    private SideBar sideBar = null;
    /**
     * Created with the thread that builds the activity, so the posted scroll runs on that thread's
     * looper.
     */
    private Handler handler = new Handler();

    // 选择班级相关
    private TitlePopup classPopup = null;

    /**
     * Holds one of the three tab labels and selects which ordering onAttendanceClassLoaded
     * reapplies after a reload.
     */
    private String sortMode = "姓名";

    /**
     * Finds the row of selectedChildId by linear search; with ids [7, 12, 30] and selectedChildId
     * 12 it selects row 1.
     */
    Runnable scrollToChildRunnable = new Runnable() {
        @Override
        public void run() {
            if (selectedChildId > 0 && attendanceItems.size() > 0) {
                for (int i = 0; i < attendanceItems.size(); ++i) {
                    if (attendanceItems.get(i).getId() == selectedChildId) {
                        historyList.setSelection(i);
                        break;
                    }
                }
                // Reset even when no row matched, so the scroll is tried only on the first refresh
                // that has rows and later refreshes do not jump.
                selectedChildId = 0;
            }
        }
    };

    /**
     * Once set by onActivityResult, every later reload falls back to name order whatever tab is
     * selected.
     */
    private boolean resultReturned = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the intent gives classId and selectedDate, onRefreshView sets today and
        // classList, and onInitData then builds the views and calendar from them.
        onHandleIntent(getIntent());
        onLoadData();
        onRefreshView();
        onInitData();
        setTitle("学生考勤");
        // getClassNameById falls back to the first class name if classId is not in the list.
        setSubTitle(getClassNameById(classId));
        setSubTitleIconVisibility(View.GONE);        // 无图标，不可点击
        // The class picker and its arrow icon are enabled only when there are at least two
        // classes.
        if ((classList != null) && (classList.size() > 1)) {
            setSubTitleIconVisibility(View.VISIBLE);
            setTitleClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A new popup is built on each click, with its width taken from a dimension
                    // resource and one item per class in list order.
                    classPopup = new TitlePopup(AttendacnceTeacher.this, getResources().getDimensionPixelSize(R.dimen.send_recorder_voice_image_height), ViewGroup.LayoutParams.WRAP_CONTENT);
                    for (int i = 0; i < classList.size(); i++) {
                        classPopup.addItem(new IconTextItem(AttendacnceTeacher.this, classList.get(i).getClassName()));
                    }
                    classPopup.setTitleSelectListener(new TitlePopup.TitleSelectListener() {
                        @Override
                        public void onItemSelected(IconTextItem item, int position) {
                            // The popup position is used directly as an index into classList,
                            // which holds because items were added in that order.
                            classId = classList.get(position).getClassId();
                            setSubTitle(getClassNameById(classId));
                            loadAttendance();
                        }
                    });

                    // The arrow points up while the popup is open and goes back down when it is
                    // dismissed.
                    classPopup.showCentered(getActionBarView());
                    classPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            setSubTitleIconResource(R.drawable.icon_jiantouxia);
                        }
                    });
                    setSubTitleIconResource(R.drawable.icon_jiantoushang);
                }
            });
        }
        setRightIconResource(R.drawable.icon_gengduo);
        setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Log.i("AttendacnceTeacher", "setActionBarRightBtn click=");
                ArrayList<String> listItems = new ArrayList<String>();
                listItems.add("月考勤");
                // Editing is offered only for today, so position 1 can be chosen only when
                // selectedDate equals today.
                if (selectedDate.equals(today)) {
                    listItems.add("编辑考勤");
                }
                EdugateDialog dialog = new EdugateDialog(AttendacnceTeacher.this, 7);
                dialog.setListItems(listItems);
                dialog.setItemSelectListener(new EdugateDialog.OnItemSelectListener() {
                    @Override
                    public void onItemSelected(int position) {
                        Intent intent = new Intent();
                        switch (position) {
                            case 0:
                                intent.setClass(AttendacnceTeacher.this, AttendanceMonth.class);
                                intent.putExtra("class_id", classId);
                                // The date travels as epoch milliseconds of midnight in the
                                // default time zone, as Joda's LocalDate.toDate gives it.
                                intent.putExtra(CommonUtils.DateKeys.dateKey, selectedDate.toDate().getTime());
                                startActivity(intent);
                                break;
                            case 1:
                                startAttendance();
                                break;
                            default:
                                break;
                        }
                    }
                });
                dialog.showIn(AttendacnceTeacher.this);
            }
        });
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // A null intent keeps the field defaults: no class, no child and a null selectedDate.
        if (intent == null) {
            return;
        }
        attendanceStatus = intent.getIntExtra("status", -1);
        classId = intent.getIntExtra("class_id", -1);
        // The missing-child default here is 0, while other extras default to -1; neither is above
        // 0, so neither triggers a scroll.
        selectedChildId = intent.getIntExtra("child_id", 0);
        // A date of 0 means none was passed, and the screen opens on today.
        long date = intent.getLongExtra(CommonUtils.DateKeys.dateKey, 0);
        if (date == 0) {
            selectedDate = LocalDate.now();
        } else {
            selectedDate = new LocalDate(date);
        }
    }

    @Override
    public void onLoadData() {
        setMode(32);
    }

    @Override
    public void onRefreshView() {
        today = LocalDate.now();
        // Classes are loaded only once, so running this again keeps the same sorted list and
        // indexes.
        if (classList == null) {
            classList = getDatabase().loadClassesOfSchool(EdugateApplication.getCurrentActionTarget());
            if ((classList != null) && (classList.size() > 1)) {
                Collections.sort(classList, new ClassInfo.ClassComparator());
            }
        }

        // A classId taken from the intent is kept as given even if no class in the list has that
        // id.
        if ((classId == -1) && (classList != null) && (classList.size() > 0)) {
            classId = classList.get(0).getClassId();
        } else if (classId == -1) {
            // Cannot be empty, should have class info to begin with.
            showToast("没有班级信息");
            finish();
            return;
        }
        pinyinHelper = PinyinHelper.getInstance();
        pinyinComparator = (new StudentAttendanceItem()).getPinyinComparator();
        // On the first run classListResponse is null, so buildStudentList returns early and
        // buildItemList produces an empty attendanceItems that the adapter can be built on.
        buildStudentList();
        buildItemList();
        loadAttendance();
    }


    private void buildStudentList() {
        // Returning early leaves students as loadAttendance cleared it, so a failed load ends with
        // an empty list, while recordsByStudent keeps its old entries.
        if ((classListResponse == null) ||
                (classListResponse.getData() == null)
                || (classListResponse.getData().getItems() == null)) {
            return;
        }

        if (students == null) {
            students = new ArrayList<StudentInfo>();
        } else {
            students.clear();
        }

        if (recordsByStudent == null) {
            recordsByStudent = new HashMap<Integer, List<AttendanceRecode>>();
        } else {
            recordsByStudent.clear();
        }

        // One StudentInfo per item; if a child id repeats, both rows are added but the map keeps
        // only the last item's records for that id.
        for (AttendanceClassDetails detail : classListResponse.getData().getItems()) {
            StudentInfo studentInfo = new StudentInfo();
            studentInfo.setStudentId(detail.getChild_id());
            studentInfo.setStudentName(detail.getChild_info().getName());
            studentInfo.setStudentLogo(detail.getChild_info().getHead());
            studentInfo.setStudentAttentioned(detail.getStatus());
            recordsByStudent.put(detail.getChild_id(), detail.getRecode());
            students.add(studentInfo);

        }

    }

    private void buildItemList() {
        if (attendanceItems == null) {
            attendanceItems = new ArrayList<StudentAttendanceItem>();
        } else {
            attendanceItems.clear();
        }
        // Items are collected in a local list and then added, so attendanceItems is the same
        // instance before and after.
        List<StudentAttendanceItem> itemList = new ArrayList<StudentAttendanceItem>();
        if (students != null) {
            for (StudentInfo studentInfo : students) {
                StudentAttendanceItem item = new StudentAttendanceItem();
                item.setId(studentInfo.getStudentId());
                item.setRecode(recordsByStudent.get(item.getId()));

                item.setHeader(studentInfo.getStudentLogo());
                item.setName(studentInfo.getStudentName());

                item.setState(studentInfo.getStudentAttentioned());
                // The first record with non-empty text supplies the time and message; with record
                // texts "" and then "x", the second record is used.
                for (AttendanceRecode recode : item.getRecode()) {
                    if (!TextUtils.isEmpty(recode.getRecode())) {
                        item.setTime(recode.getCtime());
                        item.setMessage(recode.getRecode());
                        break;
                    }
                }

                // The uppercased first letter becomes the side-bar category; any result other than
                // a single A to Z letter files the student under "#".
                String first = PinyinHelper.getFirstLetter(studentInfo.getStudentName())
                        .toUpperCase(Locale.ENGLISH);
                if (first.matches("[A-Z]")) {
                    item.setCategory(first);
                    // Pinyin is stored only for lettered categories and is taken from the first
                    // character of the name.
                    item.setPinyin(PinyinHelper.formatPinyin(
                            PinyinHelper.getPinyin(studentInfo.getStudentName().substring(0, 1))));
                } else {
                    item.setCategory("#");
                }
                itemList.add(item);
            }

            // onRefreshView sets the comparator before calling this method, so the list comes out
            // in name order.
            if (pinyinComparator != null) {
                Collections.sort(itemList, pinyinComparator);
            }
        }

        attendanceItems.addAll(itemList);
    }

    private void loadAttendance() {
        // Calls made while a request is pending do nothing, including those from date and class
        // changes.
        if (!loading) {
            // Clearing the previous response means a failed request leads to placeholder counts
            // and an empty list, not stale data.
            classListResponse = null;

            if (students == null) {
                students = new ArrayList<StudentInfo>();
            } else {
                students.clear();
            }

            loading = true;
            CommunicationFacade.putCallback(1115, this);
            // The date is sent as yyyy-MM-dd along with the user, the current action target and
            // the class.
            CommunicationFacade.requestAttendanceClassList(userId, EdugateApplication.getCurrentActionTarget(), classId, selectedDate.toString("yyyy-MM-dd"));
            showProgressMessage("加载数据...", false);
        }
    }

    private void startAttendance() {
        if (!startingAttendance) {
            startingAttendance = true;
            CommunicationFacade.putCallback(1116, this);
            CommunicationFacade.requestAttendanceStart(userId, EdugateApplication.getCurrentActionTarget(), classId, selectedDate.toString("yyyy-MM-dd"));
        }
    }

    @Override
    public void onAttendanceClassLoaded(int result, AttendanceClassListResponseData object) {
        Logger.getInstance().debug("AttendacnceTeacher getAttendanceClassListResponse = " + result + " object=" + object);
        dismissProgress();
        loading = false;
        // A non-zero result leaves classListResponse null, which was cleared in loadAttendance, so
        // the lists rebuild empty.
        if (result == 0) {
            classListResponse = object;
        }
        buildStudentList();
        buildItemList();
        updateSummary();

        // buildItemList always yields name order, so the selected tab's grouping has to be applied
        // again after each reload.
        if (resultReturned || "姓名".equals(sortMode)) {
            Collections.sort(attendanceItems, pinyinComparator);
            updateSideBar();
            sideBar.setVisibility(View.VISIBLE);
            adapter.setHideCategory(false);
        } else if ("出勤".equals(sortMode)) {
            sideBar.setVisibility(View.GONE);
            adapter.setHideCategory(true);
            // With fewer than two rows there is nothing to regroup; the list is only refreshed.
            if ((attendanceItems != null) && (attendanceItems.size() > 1)) {
                List<StudentAttendanceItem> items = new ArrayList<StudentAttendanceItem>();
                List<StudentAttendanceItem> rest = new ArrayList<StudentAttendanceItem>();
                for (StudentAttendanceItem item : attendanceItems) {
                    // Rows in NORMAL or LATE state come first and all others after, each group in
                    // pinyin order; LEAVE A, NORMAL B, LATE C gives B and C, then A.
                    if ((item.getState() == AttendanceState.NORMAL) || (item.getState() == AttendanceState.LATE)) {
                        items.add(item);
                    } else {
                        rest.add(item);
                    }
                }
                Collections.sort(items, pinyinComparator);
                Collections.sort(rest, pinyinComparator);
                attendanceItems.clear();
                attendanceItems.addAll(items);
                attendanceItems.addAll(rest);
            } else {
                // With one item or none, there is nothing to reorder.
                refreshList();
                return;
            }
        } else if ("缺勤".equals(sortMode)) {
            sideBar.setVisibility(View.GONE);
            adapter.setHideCategory(true);
            if ((attendanceItems != null) && (attendanceItems.size() > 1)) {
                List<StudentAttendanceItem> sick = new ArrayList<StudentAttendanceItem>();
                List<StudentAttendanceItem> leave = new ArrayList<StudentAttendanceItem>();
                List<StudentAttendanceItem> rest = new ArrayList<StudentAttendanceItem>();
                for (StudentAttendanceItem item : attendanceItems) {
                    // UNEXCUSED_ABSENCE rows come first, then LEAVE rows, then everything else,
                    // each group in pinyin order.
                    if (item.getState() == AttendanceState.UNEXCUSED_ABSENCE) {
                        sick.add(item);
                    } else if (item.getState() == AttendanceState.LEAVE) {
                        leave.add(item);
                    } else {
                        rest.add(item);
                    }
                }
                Collections.sort(sick, pinyinComparator);
                Collections.sort(leave, pinyinComparator);
                Collections.sort(rest, pinyinComparator);
                attendanceItems.clear();
                attendanceItems.addAll(sick);
                attendanceItems.addAll(leave);
                attendanceItems.addAll(rest);
            } else {
                refreshList();
                return;
            }
        }
        refreshList();
    }

    @Override
    public void onAttendanceStarted(int result, AttendanceStartResponseData object) {
        Logger.getInstance().debug("AttendacnceTeacher attendanceStartResponse = " + result);
        startingAttendance = false;
        // A failed or empty response clears the flag and shows nothing.
        if ((result != 0) || (object == null)) {
            return;
        }
        // A lock flag of 0 opens the class attendance screen with the returned items as fastjson
        // text; any other value shows the lock message in a dialog.
        if (object.getData().getLock().getFlg() == 0) {
            Intent intent = new Intent();
            intent.setClass(this, ClassAttendacnce.class);
            intent.putExtra("class_id", classId);
            intent.putExtra("students_list", JSON.toJSONString(object.getData().getItems()));
            // Uses the same request code as the details screen, so returning from either one
            // reloads the list.
            startActivityForResult(intent, 4660);
        } else {
            EdugateDialog dialog = new EdugateDialog(this, 9);
            dialog.setTitle("学生考勤: ");
            dialog.setContent(object.getData().getLock().getMsg());
            dialog.showIn(this);
        }
    }

    @Override
    public void onInitData() {
        // Views exist only from here on, after onRefreshView has already run, which is why several
        // helpers check views for null.
        setContentView(R.layout.activity_attendacnce_teacher);
        initCalendar();
        todayRateText = (TextView) findViewById(R.id.today_attendance);
        // Stays hidden until a response arrives with a non-zero rate.
        todayRateText.setVisibility(View.GONE);
        nameTab = (TextView) findViewById(R.id.name);
        nameTab.setText("姓名(--)");
        nameTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The name tab always re-sorts and shows the side bar, even for an empty list.
                sortMode = "姓名";
                Collections.sort(attendanceItems, pinyinComparator);
                updateSideBar();
                sideBar.setVisibility(View.VISIBLE);
                adapter.setHideCategory(false);
                refreshList();
            }
        });
        attendanceTab = (TextView) findViewById(R.id.attendance);
        attendanceTab.setText("出勤(--)");
        attendanceTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortMode = "出勤";
                sideBar.setVisibility(View.GONE);
                adapter.setHideCategory(true);

                // With fewer than two rows the tab still switches the mode and hides the side bar,
                // but the list is not refreshed.
                if ((attendanceItems != null) && (attendanceItems.size() > 1)) {
                    List<StudentAttendanceItem> items = new ArrayList<StudentAttendanceItem>();
                    List<StudentAttendanceItem> rest = new ArrayList<StudentAttendanceItem>();
                    for (StudentAttendanceItem item : attendanceItems) {
                        if ((item.getState() == AttendanceState.NORMAL) || (item.getState() == AttendanceState.LATE)) {
                            items.add(item);
                        } else {
                            rest.add(item);
                        }
                    }
                    Collections.sort(items, pinyinComparator);
                    Collections.sort(rest, pinyinComparator);
                    attendanceItems.clear();
                    attendanceItems.addAll(items);
                    attendanceItems.addAll(rest);
                    refreshList();
                } else {
                    return;
                }
            }
        });
        absenceTab = (TextView) findViewById(R.id.absenteeism);
        absenceTab.setText("缺勤(--)");
        absenceTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortMode = "缺勤";
                sideBar.setVisibility(View.GONE);
                adapter.setHideCategory(true);
                // As on the attendance tab, fewer than two rows skips the regrouping and the
                // refresh.
                if ((attendanceItems != null) && (attendanceItems.size() > 1)) {
                    List<StudentAttendanceItem> sick = new ArrayList<StudentAttendanceItem>();
                    List<StudentAttendanceItem> leave = new ArrayList<StudentAttendanceItem>();
                    List<StudentAttendanceItem> rest = new ArrayList<StudentAttendanceItem>();
                    for (StudentAttendanceItem item : attendanceItems) {
                        if (item.getState() == AttendanceState.UNEXCUSED_ABSENCE) {
                            sick.add(item);
                        } else if (item.getState() == AttendanceState.LEAVE) {
                            leave.add(item);
                        } else {
                            rest.add(item);
                        }
                    }
                    Collections.sort(sick, pinyinComparator);
                    Collections.sort(leave, pinyinComparator);
                    Collections.sort(rest, pinyinComparator);
                    attendanceItems.clear();
                    attendanceItems.addAll(sick);
                    attendanceItems.addAll(leave);
                    attendanceItems.addAll(rest);
                    refreshList();
                } else {
                    return;
                }
            }
        });

        historyList = (ListView) findViewById(R.id.history_list);
        // The ListView shows this view whenever the adapter has no rows, which is where the date,
        // status text and start button live.
        historyList.setEmptyView(findViewById(android.R.id.empty));
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(AttendacnceTeacher.this, AttendanceDetailsActivity.class);
                intent.putExtra("class_id", classId);
                int childId = -1;
                String childName = "";
                // A position outside attendanceItems sends child id -1 and an empty name.
                if ((attendanceItems != null) && (position < attendanceItems.size())) {
                    childId = attendanceItems.get(position).getId();
                    childName = attendanceItems.get(position).getName();
                }
                intent.putExtra("child_name", childName);
                intent.putExtra("child_id", childId);
                intent.putExtra(CommonUtils.DateKeys.dateKey, selectedDate.toDate().getTime());
                startActivityForResult(intent, 4660);
            }
        });

        emptyImage = (ImageView) findViewById(R.id.empty_bg);
        emptyDateText = (TextView) findViewById(R.id.empty_text_1);
        emptyStatusText = (TextView) findViewById(R.id.empty_text_2);
        emptyButton = (ImageView) findViewById(R.id.empty_button);
        emptyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the start tap as an analytics event before sending the start request.
                AnalyticsReporter.reportEvent(AttendacnceTeacher.this, "send_classattendance_id", -1);
                startAttendance();
            }
        });
        emptyDateText.setText(selectedDate.toString("MM月dd日"));
        emptyStatusText.setText("今日未考勤");

        // This runs before sideBar is assigned, which is why updateSideBar checks sideBar for
        // null.
        refreshList();

        // Assigned only after the earlier refreshList, so that call left the side bar letters
        // unset.
        sideBar = (SideBar) findViewById(R.id.side_bar);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Only the first character of the touched letter is used; a negative position
                // means no row has that category.
                if ((s != null) && (!(s.isEmpty()))) {
                    int position = adapter.findCategoryPosition(s.charAt(0));
                    if (position >= 0) {
                        historyList.setSelection(position);
                    }
                }
            }
        });
    }

    private void initCalendar() {
        // The calendar starts in week mode on selectedDate, with bounds from January of the year
        // 2000, on the current day of the month, up to today, which must already be set.
        calendarManager = new CalendarManager(selectedDate, CalendarManager.DisplayMode.WEEK, LocalDate.now().withYear(2000).withMonthOfYear(1), today);
        calendarView = (CollapseCalendarView) findViewById(R.id.calendar);
        calendarView.init(calendarManager);
        calendarView.setListener(new CollapseCalendarView.OnDateSelect() {
            @Override
            public void onPrevClick(String startDateOfPrevWeek, String startDateOfCurrWeek) {
                Log.d("AttendacnceTeacher", "mCollapseCalendarView onPrevClick from=" + startDateOfPrevWeek + " to=" + startDateOfCurrWeek);
            }

            @Override
            public void onNextClick(String startDateOfNextWeek, String startDateOfCurrWeek) {
                Log.d("AttendacnceTeacher", "mCollapseCalendarView onNextClick from=" + startDateOfNextWeek + " to=" + startDateOfCurrWeek);
            }

            @Override
            public void onDateSelected(LocalDate date) {
                Log.d("AttendacnceTeacher", "mCollapseCalendarView onDateSelected date=" + date);
                // Dates are compared as yyyy-MM-dd strings, so picking the same day again does not
                // reload.
                if (!selectedDate.toString("yyyy-MM-dd").equals(date.toString("yyyy-MM-dd"))) {
                    selectedDate = date;
                    loadAttendance();
                }
            }
        });
    }

    private void updateSummary() {
        // Any missing part of the response resets the tabs to placeholders and picks the empty
        // view by date.
        if ((classListResponse == null) ||
                (classListResponse.getData() == null)
                || (classListResponse.getData().getInfo() == null)
                || (classListResponse.getData().getItems() == null)) {
            if (todayRateText != null) {
                todayRateText.setVisibility(View.GONE);
            }

            if (nameTab != null) {
                nameTab.setText("姓名(--)");
            }

            if (attendanceTab != null) {
                attendanceTab.setText("出勤（--）");
            }

            if (absenceTab != null) {
                absenceTab.setText("缺勤（--）");
            }
            // A past date shows the not-taken text with no button, today shows the start button,
            // and a future date shows the not-yet-reached text.
            emptyDateText.setText(selectedDate.toString("MM月dd日"));
            if (selectedDate.isBefore(today)) {
                emptyImage.setImageResource(R.drawable.icon_kpbg3);
                emptyStatusText.setText("当日未考勤");
                emptyButton.setVisibility(View.GONE);
            } else if (selectedDate.equals(today)) {
                emptyImage.setImageResource(R.drawable.icon_kqbg);
                emptyStatusText.setText("今日未考勤");
                emptyButton.setVisibility(View.VISIBLE);
            } else if (selectedDate.isAfter(today)) {
                emptyImage.setImageResource(R.drawable.icon_kqbg2);
                emptyStatusText.setText("日期未到达");
                emptyButton.setVisibility(View.GONE);
            }
            return;
        }
        // A rate of 0 hides the rate text; any other value is shown with a percent sign.
        if (classListResponse.getData().getInfo().getRate() != 0) {
            if (todayRateText != null) {
                todayRateText.setVisibility(View.VISIBLE);
                todayRateText.setText("当日出勤率: " + classListResponse.getData().getInfo().getRate() + "%");
            }
        } else {
            if (todayRateText != null) {
                todayRateText.setVisibility(View.GONE);
            }
        }

        if (nameTab != null) {
            nameTab.setText("姓名(" + classListResponse.getData().getInfo().getTotal() + ")");
        }

        if (attendanceTab != null) {
            attendanceTab.setText("出勤（" + classListResponse.getData().getInfo().getAttendance() + "）");
        }

        if (absenceTab != null) {
            absenceTab.setText("缺勤（" + classListResponse.getData().getInfo().getAbsence() + "）");
        }

        // The empty view texts are updated only when the response has no items; otherwise the
        // ListView hides the empty view anyway.
        if (classListResponse.getData().getItems().size() == 0) {
            emptyDateText.setText(selectedDate.toString("MM月dd日"));
            if (selectedDate.isBefore(today)) {
                emptyImage.setImageResource(R.drawable.icon_kpbg3);
                emptyStatusText.setText("当日未考勤");
                emptyButton.setVisibility(View.GONE);
            } else if (selectedDate.equals(today)) {
                emptyImage.setImageResource(R.drawable.icon_kqbg);
                emptyStatusText.setText("今日未考勤");
                emptyButton.setVisibility(View.VISIBLE);
            } else if (selectedDate.isAfter(today)) {
                emptyImage.setImageResource(R.drawable.icon_kqbg2);
                emptyStatusText.setText("日期未到达");
                emptyButton.setVisibility(View.GONE);
            }
        }
    }

    private void refreshList() {
        // The first call builds the adapter on attendanceItems; later calls pass the same list
        // again and notify, so refreshes need no new adapter.
        if (adapter == null) {
            adapter = new AttendanceAdapter(this, false, attendanceItems);
            historyList.setAdapter(adapter);
            adapter.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each clickable row view carries its position as an Integer tag; only the
                    // call button is handled.
                    int position = ((Integer) v.getTag()).intValue();
                    switch (v.getId()) {
                        case R.id.call:
                            showParentPhones(position);
                            break;
                        default:
                            break;
                    }
                }
            });
        } else {
            adapter.setAttendanceList(attendanceItems);
            adapter.notifyDataSetChanged();
        }
        updateSideBar();
        // Each refresh posts another scroll attempt 500 ms later; after the first one with rows,
        // the runnable does nothing.
        handler.postDelayed(scrollToChildRunnable, 500);
    }

    public void showParentPhones(int position) {
        final StudentAttendanceItem item = attendanceItems.get(position);
        // Parents are read from the database by child id, class id and the action target value,
        // then ordered by relation.
        final ArrayList<ParentInfo> parents = getDatabase().loadParentsOfClassChild(item.getId(), classId, EdugateApplication.getActionTargetValue());
        // 关系排序
        Collections.sort(parents, new ParentInfo().getRelationComparator());
        ArrayList<String> parentPhones = new ArrayList<String>();
        for (ParentInfo info : parents) {
            // Each entry reads as parent type, a colon, then the phone number.
            parentPhones.add(info.getParentType() + ":" + info.getParentTelephone());
        }
        EdugateDialog dialog = new EdugateDialog(AttendacnceTeacher.this, 8);
        dialog.setTitle(item.getName());
        dialog.setListItems(parentPhones);
        dialog.setItemSelectListener(new EdugateDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(int position) {
                // Dialog positions match parents' indexes because the entries were built in the
                // same sorted order.
                ParentInfo parentInfo = parents.get(position);
                CommonUtils.dialPhone(AttendacnceTeacher.this, parentInfo.getParentTelephone());
            }
        });
        dialog.showIn(this);
    }

    private String getClassNameById(int clsId) {
        // Linear search by id; with classes 3 "A" and 5 "B", id 9 returns "A", and an empty list
        // returns "".
        int pos = -1;
        for (int i = 0; i < classList.size(); ++i) {
            if (clsId == classList.get(i).getClassId()) {
                pos = i;
                break;
            }
        }
        if (pos < 0) {
            if (classList.size() > 0) {
                return classList.get(0).getClassName();
            } else {
                return "";
            }
        }
        return classList.get(pos).getClassName();
    }

    public void updateSideBar() {
        // Skipped until both the items and the side bar exist, as on the first refreshList inside
        // onInitData.
        if ((attendanceItems == null) || (sideBar == null)) {
            return;
        }
        ArrayList<String> cats = new ArrayList<String>();
        // Letters are kept in order of first appearance in the current list, so a grouped ordering
        // also changes their order.
        for (StudentAttendanceItem item : attendanceItems) {
            if (!cats.contains(item.getCategory())) {
                cats.add(item.getCategory());
            }
        }
        sideBar.setLetters(cats);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Returning from the details or class attendance screen reloads the list for the same
            // class and date.
            case 4660:
                loadAttendance();
                //按姓名排序
                resultReturned = true;
                break;
            default:
                break;
        }
    }

}
