/*
 * Lists the school's classes as groups of an expandable pull-to-refresh list, each group holding
 * that class's students, all read from the local database. onCreate reads select_mode, loads
 * classes and students and builds the group and child items in onRefreshView, then inflates the
 * layout in onInitData. The adapter is only created in onResume through refreshAdapter, and later
 * resumes reuse it. Outside select mode a week calendar and a batch-manage area are shown, and the
 * area opens HandbookEditActivity in batch mode. In select mode both are hidden and the adapter is
 * put into select mode.
 */
package com.mirotec.client.ui.handbook;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.adapter.GroupedContactGridAdapter;
import com.mirotec.client.framework.object.teacher.ClassInfo;
import com.mirotec.client.framework.object.teacher.StudentInfo;
import com.mirotec.client.ui.NetworkCallbackActivity;
import com.mirotec.client.ui.widget.ItemInfo;
import com.quanenix.edugate.calendar.CollapseCalendarView;
import com.quanenix.edugate.calendar.manager.CalendarManager;
import com.quanenix.handmark.pulltorefresh.library.PullToRefreshBase;
import com.quanenix.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

public class HandbookClassListActivity extends NetworkCallbackActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<ExpandableListView> {
    private static final String TAG4 = HandbookClassListActivity.class.getSimpleName();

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
     * classListView wraps the pull-to-refresh behaviour. expandableListView is the inner list
     * taken from it; it is null until onInitData, which refreshAdapter checks.
     */
    public PullToRefreshExpandableListView classListView = null;

    public ExpandableListView expandableListView = null;

    private ArrayList<ClassInfo> classes = null;

    /***
     * 班级下所有的同学
     */
    private Map<Integer, ArrayList<StudentInfo>> studentsByClass = new HashMap<Integer, ArrayList<StudentInfo>>();

    /***
     * 分组数据
     */
    private ArrayList<ItemInfo> groupItems = null;
    /***
     * 各分组的子项数据
     */
    private Map<Integer, List<ItemInfo>> childItemsByGroup = null;

    /***
     * 适配器
     */
    private GroupedContactGridAdapter adapter = null;

    /**
     * 选择模式
     */
    private boolean selectMode = false;
    /**
     * 批量管理 区域
     */
    private View batchManageView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onHandleIntent(getIntent());
        // onRefreshView must run before onInitData: it sets maxDate and selectedDate, which
        // setupCalendar reads, and it builds the items the adapter will show.
        onRefreshView();
        onLoadData();
        onInitData();
    }

    @Override
    public void onHandleIntent(Intent aIntent) {
        // select_mode defaults to false, which shows the calendar and the batch-manage area.
        selectMode = aIntent.getBooleanExtra("select_mode", false);
    }

    @Override
    public void onLoadData() {
        setMode(16);
        setTitleRes(R.string.handbook_teacher_activity_title);
    }


    @Override
    public void onInitData() {
        super.onInitData();
        setContentView(R.layout.activity_handbook_class_list);
        classListView = (PullToRefreshExpandableListView) findViewById(R.id.class_list);
        classListView.setOnRefreshListener(this);
        expandableListView = classListView.getRefreshableView();
        expandableListView.setGroupIndicator(null);
        expandableListView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.list_divider_height));
        classListView.setEmptyView(findViewById(R.id.contact_empty));


        calendarView = (CollapseCalendarView) findViewById(R.id.calendar);
        batchManageView = findViewById(R.id.batch_manage);

        if (selectMode) {
            calendarView.setVisibility(View.GONE);
            findViewById(R.id.calendar_divider).setVisibility(View.GONE);
            batchManageView.setVisibility(View.GONE);
        } else {
            setupCalendar();

            batchManageView.setOnClickListener(this);
        }
    }


    /**
     * 初始化日历数据
     */
    private void setupCalendar() {
        // Week view opening on today. The earliest date is today's day of the month in January
        // 2000, and the latest is today.
        calendarManager = new CalendarManager(selectedDate, CalendarManager.DisplayMode.WEEK,
                LocalDate.now().withYear(2000).withMonthOfYear(1),
                maxDate);
        calendarView.init(calendarManager);
        calendarView.setListener(new CollapseCalendarView.OnDateSelect() {
            @Override
            public void onPrevClick(String from, String to) {
                Log.d(TAG4, "mCollapseCalendarView onPrevClick from=" + from + " to=" + to);
            }

            @Override
            public void onNextClick(String from, String to) {
                Log.d(TAG4, "mCollapseCalendarView onNextClick from=" + from + " to=" + to);
            }

            @Override
            public void onDateSelected(LocalDate date) {
                Log.d(TAG4, "mCollapseCalendarView onDateSelected date=" + date);

                //选中新的日期才更新
                if (!selectedDate.toString("yyyy-MM-dd").equals(date.toString("yyyy-MM-dd"))) {
                    selectedDate = date;
                }
            }
        });
    }

    @Override
    public void onRefreshView() {
        super.onRefreshView();
        maxDate = LocalDate.now();
        selectedDate = LocalDate.now();

        loadClassStudents();

        buildListItems();
    }

    public void loadClassStudents() {
        // Classes come from the school of the current action target. Each class's students are
        // loaded right away so that addStudentItems can find them.
        classes = getDatabase().loadClassesOfSchool(EdugateApplication.getCurrentActionTarget());
        for (ClassInfo classInfo : classes) {
            ArrayList<StudentInfo> studentInfos = getDatabase().loadClassmatesByClass(classInfo.getClassId(), (String) null);
            studentsByClass.put(classInfo.getClassId(), studentInfos);
        }
    }

    public void buildListItems() {
        // The existing list and map are cleared and reused rather than replaced.
        if (groupItems == null) {
            groupItems = new ArrayList<ItemInfo>();
        } else {
            groupItems.clear();
        }

        if (childItemsByGroup == null) {
            childItemsByGroup = new HashMap<Integer, List<ItemInfo>>();
        } else {
            childItemsByGroup.clear();
        }
        for (ClassInfo classInfo : classes) {
            ItemInfo item = new ItemInfo();
            // Each group item carries the class id as its view type, the grade as label, the class
            // logo as title and the class name as subtitle. Both the icon value and the count are
            // fixed.
            item.setIconRes(2);
            item.setViewType(classInfo.getClassId());
            item.setLabel(classInfo.getGrade());
            item.setSelected(false);
            item.setTitle(classInfo.getClassLogo());
            item.setSubtitle(classInfo.getClassName());
            item.setCount(24);
            groupItems.add(item);

            addStudentItems(classInfo);
        }
    }

    /**
     * Requires loadClassStudents to have loaded this class id into studentsByClass. Returns the
     * class's student count.
     */
    private int addStudentItems(ClassInfo classInfo) {
        ArrayList<StudentInfo> students = studentsByClass.get(classInfo.getClassId());
        List<ItemInfo> groupedTeacherItems = new ArrayList<ItemInfo>();
        for (StudentInfo student : students) {
            //设置分组数据
            ItemInfo itemInfo = new ItemInfo();
            itemInfo.setViewType(student.getStudentId());
            itemInfo.setTitle(student.getStudentLogo());
            itemInfo.setSubtitle(student.getStudentName());
            // A student's item is visible only when actived equals 1; any other value hides it.
            if (student.getActived() == 1) {
                itemInfo.setVisible(true);
            } else {
                itemInfo.setVisible(false);
            }

            groupedTeacherItems.add(itemInfo);
        }
        // Because buildListItems clears the map first, each class normally gets a fresh entry. A
        // second class with the same id would add its students to the existing entry.
        List<ItemInfo> children = childItemsByGroup.get(classInfo.getClassId());
        if (children != null && children.size() != 0) {
            children.addAll(groupedTeacherItems);
        } else {
            childItemsByGroup.put(classInfo.getClassId(), groupedTeacherItems);
        }
        return students.size();
    }


    @Override
    protected void onResume() {
        super.onResume();
        //更新数据
        refreshAdapter();
    }

    protected void refreshAdapter() {
        // The first resume after onInitData creates the adapter. Later resumes pass the current
        // items and redraw. In both cases a lone group is expanded.
        if (adapter == null && expandableListView != null) {
            adapter = new GroupedContactGridAdapter(this, groupItems, childItemsByGroup);
            expandableListView.setAdapter(adapter);
            // Expand the only group
            if (groupItems.size() == 1) {
                expandableListView.expandGroup(0);
            }
            // Select mode is applied only when the adapter is created.
            adapter.setSelectMode(selectMode);
        } else if (adapter != null) {
            adapter.setData(groupItems, childItemsByGroup);
            adapter.notifyDataSetChanged();

            // Expand the only group
            if (groupItems.size() == 1) {
                expandableListView.expandGroup(0);
            }
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ExpandableListView> expandableListViewPullToRefreshBase) {

    }

    @Override
    public void onClick(View view) {
        // Only the batch-manage area is handled; clicks from any other view do nothing.
        switch (view.getId()) {
            case R.id.batch_manage:
                openBatchManage();
                break;
            default:
                break;
        }
    }

    private void openBatchManage() {
        Intent intent = new Intent(this, HandbookEditActivity.class);
        // Opens the edit screen in batch mode, which hides its calendar and shows the receiver
        // picker.
        intent.putExtra("batch_manage", true);
        startActivity(intent);
    }

}
