/*
 * Shows a month of attendance statistics for one class, reached with a class id and a date in the
 * intent, and lists each child's attendance and absence day counts. onCreate reads the intent,
 * asks the server for the month, inflates the views, and wires the title bar so the user can
 * switch class when there is more than one. Each server reply lands in onAttendanceMonthLoaded,
 * which re-applies the current sort held in mSortType before handing the list to the adapter. The
 * month arrows, the class picker and the three sort headers all work on the shared selectDate,
 * selectClassId and mMonthData, and the name sort also rebuilds the letter sidebar used to jump
 * through the list.
 */
package com.mirotec.client.ui.attendance;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.util.Log;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.adapter.AttendanceChooseAdapter;
import com.mirotec.client.framework.api.CommunicationFacade;
import com.mirotec.client.framework.object.response.AttendanceMonthData;
import com.mirotec.client.framework.object.response.AttendanceMonthListResponseData;
import com.mirotec.client.framework.object.teacher.ClassInfo;
import com.mirotec.client.framework.util.PinyinHelper;
import com.mirotec.client.ui.NetworkCallbackActivity;
import com.mirotec.client.ui.util.CommonUtils;
import com.mirotec.client.ui.util.Logger;
import com.mirotec.client.ui.widget.IconTextItem;
import com.mirotec.client.ui.widget.SideBar;
import com.mirotec.client.ui.widget.TitlePopup;
import com.quanenix.edugate.calendar.CollapseCalendarView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.joda.time.LocalDate;

/**
 * 月考勤统计
 *
 */
public class AttendanceMonth extends NetworkCallbackActivity {

    /**
     * Stays -1 when the intent has no class id; findClassName then falls back to the first class
     * in classList.
     */
    private int selectClassId = -1;
    private ArrayList<ClassInfo> classList = null;
    private LocalDate selectDate = null;
    public PinyinHelper sortHelper = null;
    public NameComparator nameComparator = null;
    /**
     * Guards loadMonthList so that only one request is in flight; it is cleared only when the
     * month reply arrives.
     */
    private boolean isLoading = false;
    /**
     * Reset to null before each request, so after a failed reply the list is given null data.
     */
    private AttendanceMonthListResponseData mMonthData = null;    // 月考勤数据
    private AttendanceChooseAdapter adapter = null;                // 考勤统计列表适配器

    private CollapseCalendarView calendarView = null;            // 日历视图
    private TextView todayAttendance = null;                    // 当天考勤
    private LinearLayout calendar_month_layout = null;
    private ImageView prevMonth = null;                            //上一月
    private ImageView nextMonth = null;                            //下一月
    private TextView dateMonth = null;                            // 当前月时间
    private TextView attendanceMonth = null;                    // 月考勤

    private TitlePopup classPopup = null;                        // 班级选择弹出栏

    private TextView sortName = null;                            // 姓名排序
    private TextView sortAttendance = null;                        // 出勤排序
    private TextView sortAbsenteeism = null;                    // 缺勤排序
    private ListView dataList = null;                            // 考勤统计列表
    private SideBar sideBar = null;								//联系人列表边栏

    private ImageView empty_bg;
    private TextView empty_text_1;
    private TextView empty_text_2;
    private ImageView empty_button;

    /**
     * Holds one of "姓名", "出勤" or "缺勤", so a fresh reply is sorted the same way as the header the
     * user last tapped.
     */
    private String mSortType = "姓名";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent must be read first, because loadMonthList, reached through onRefreshView,
        // formats selectDate and sends selectClassId.
        onHandleIntent(getIntent());
        onLoadData();
        onRefreshView();
        // onInitData inflates the layout and binds the views that the reply handler and every
        // click listener below use.
        onInitData();

        setTitleText("月考勤统计");
        setSubTitle(findClassName(selectClassId));
        setSubTitleIconVisibility(View.GONE);
        // The class picker is offered only when there are at least two classes to choose from.
        if (classList != null && classList.size() > 1) {
            setSubTitleIconVisibility(View.VISIBLE);
            setTitleClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new popup is built on each title tap, with items added in classList order,
                    // so the selected position indexes classList directly.
                    classPopup = new TitlePopup(AttendanceMonth.this, getResources().getDimensionPixelSize(R.dimen.send_recorder_voice_image_height), -2);
                    for (int i = 0; i < classList.size(); i++) {
                        classPopup.addAction(new IconTextItem(AttendanceMonth.this, classList.get(i).getClassName()));
                    }

                    // 班级选择事件监听
                    classPopup.setTitleSelectListener(new TitlePopup.TitleSelectListener() {
                        @Override
                        public void onItemSelected(IconTextItem iconTextItem, int position) {
                            selectClassId = classList.get(position).getClassId();
                            setSubTitle(findClassName(selectClassId));
                            loadMonthList();
                        }
                    });

                    classPopup.show(getTitleView());
                    classPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            setSubTitleIconResource(R.drawable.icon_jiantouxia);
                        }
                    });
                    // The arrow points up while the popup is open; the dismiss listener above
                    // turns it back down.
                    setSubTitleIconResource(R.drawable.icon_jiantoushang);
                }
            });
        }
        setRightButtonVisibility(View.GONE);
        setRightEnabled(false);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        if (intent != null) {
            selectClassId = intent.getIntExtra("class_id", -1);
            long mDateTime = intent.getLongExtra(CommonUtils.DateKeys.dateKey, 0);
            // A missing date extra also reads as 0, so both cases show the current month.
            if (mDateTime == 0) {
                selectDate = LocalDate.now();
            } else {
                // The extra is read as epoch milliseconds, the same form that the item click
                // handler passes on to the details screen.
                selectDate = new LocalDate(mDateTime);
            }
            Logger.getInstance().debug("AttendanceMonthgetDataFromIntent date=" + selectDate + " mDateTime=" + mDateTime);
        }
    }

    @Override
    public void onLoadData() {
        // setMode must run before setContentView in onInitData.
        setMode(32);
    }

    @Override
    public void onRefreshView() {
        if (classList == null) {
            // Loaded only once and then reused, since findClassName and the class picker both
            // index this list.
            classList = getDatabase().loadClassesOfSchool(EdugateApplication.getActionTargetValue());
        }
        sortHelper = PinyinHelper.getInstance();
        nameComparator = new NameComparator();
        loadMonthList();
    }

    /**
     * 从服务器端获取考勤月统计数据
     */
    private void loadMonthList() {
        // A call made while a request is still pending does nothing, so that month or class change
        // sends no request of its own.
        if (!isLoading) {
            isLoading = true;
            mMonthData = null;
            CommunicationFacade.putCallback(1119, this);
            // Only the year and month are sent, since the pattern "yyyy-MM" drops the day of
            // selectDate.
            CommunicationFacade.getAttendanceMonthList(userId, EdugateApplication.getActionTargetValue(), selectClassId, selectDate.toString("yyyy-MM"));
            showProgress("加载数据...", false);
        }
    }

    /**
     * 从服务器返回考勤月统计数据
     */
    @Override
    public void onAttendanceMonthLoaded(int code, AttendanceMonthListResponseData data) {
        // Cleared before the result code is checked, so a failed reply still lets the next request
        // go out.
        isLoading = false;
        if (code == 0) {
            mMonthData = data;
            updateList(mMonthData);
        }

        // 刷新显示列表
        if ("姓名".equals(mSortType)) {
            if (mMonthData != null) {
                Collections.sort(mMonthData.getData().getItems(), nameComparator);
            }
            // Sidebar letters are rebuilt after sorting because updateSideBar keeps letters in
            // order of first appearance.
            updateSideBar();
            sideBar.setVisibility(View.VISIBLE);
            updateList(mMonthData);
        } else if ("出勤".equals(mSortType)) {
            if (mMonthData != null) {
                Collections.sort(mMonthData.getData().getItems(), new AttendanceComparator(0));
            }
            sideBar.setVisibility(View.GONE);
            updateList(mMonthData);
        } else if ("缺勤".equals(mSortType)) {
            if (mMonthData != null) {
                Collections.sort(mMonthData.getData().getItems(), new AttendanceComparator(1));
            }
            sideBar.setVisibility(View.GONE);
            updateList(mMonthData);
        }
        dismissProgress();
    }

    /**
     * 更新列表
     */
    private void updateList(AttendanceMonthListResponseData data) {
        // The adapter is created once, on the first call; later calls only swap its data, so the
        // ListView keeps the same adapter.
        if (adapter == null) {
            // 绑定数据源
            adapter = new AttendanceChooseAdapter(AttendanceMonth.this, data);
            dataList.setAdapter(adapter);
        } else {
            adapter.setData(data);
        }
        if (data != null && attendanceMonth != null) {
            // With a class_attendance of 22 this reads "应出勤天数:22天"; before any data arrives the
            // "--" placeholder set in onInitData stays.
            attendanceMonth.setText("应出勤天数:" + data.getData().getClass_attendance() + "天");
        }
    }

    /**
     * removeRule on the empty-view layout params needs API 17, which is why this method is marked
     * for JELLY_BEAN_MR1.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void onInitData() {
        setContentView(R.layout.activity_attendacnce_teacher);

        // 日历不显示在年月统计考勤中
        calendarView = (CollapseCalendarView) findViewById(R.id.calendar);
        calendarView.setVisibility(View.GONE);

        // 当前时间考勤不显示
        todayAttendance = (TextView) findViewById(R.id.today_attendance);
        todayAttendance.setVisibility(View.GONE);

        calendar_month_layout = (LinearLayout) findViewById(R.id.calendar_month_layout);
        calendar_month_layout.setVisibility(View.VISIBLE);

        // 上一月
        prevMonth = (ImageView) findViewById(R.id.prev_month);
        prevMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // minusMonths keeps the day where it can and moves across the year boundary, so a
                // January date becomes December of the year before.
                selectDate = selectDate.minusMonths(1);
                dateMonth.setText(selectDate.toString("yyyy年MM月"));
                loadMonthList();
            }
        });

        // 下一月
        nextMonth = (ImageView) findViewById(R.id.next_month);
        nextMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDate = selectDate.plusMonths(1);
                dateMonth.setText(selectDate.toString("yyyy年MM月"));
                loadMonthList();
            }
        });

        // 考勤月份
        dateMonth = (TextView) findViewById(R.id.date_month);
        dateMonth.setText(selectDate.toString("yyyy年MM月"));

        attendanceMonth = (TextView) findViewById(R.id.attendance_month);
        attendanceMonth.setText("应出勤天数:" + "--" + "天");

        // 排序设置
        sortName = (TextView) findViewById(R.id.name);
        sortName.setText("姓名");
        // Each sort header sorts mMonthData's item list in place and then refreshes the adapter,
        // so the adapter and the item click handler see the same order.
        sortName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSortType = "姓名";
                if (mMonthData != null) {
                    Collections.sort(mMonthData.getData().getItems(), nameComparator);
                }
                updateSideBar();
                sideBar.setVisibility(View.VISIBLE);
                updateList(mMonthData);
            }
        });
        sortAttendance = (TextView) findViewById(R.id.attendance);
        sortAttendance.setText("出勤(天)");
        sortAttendance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSortType = "出勤";
                if (mMonthData != null) {
                    // Sort type 0 ranks by attendance days, highest first; the sidebar is hidden
                    // because letters are no longer in order.
                    Collections.sort(mMonthData.getData().getItems(), new AttendanceComparator(0));
                }
                sideBar.setVisibility(View.GONE);
                updateList(mMonthData);
            }
        });
        sortAbsenteeism = (TextView) findViewById(R.id.absenteeism);
        sortAbsenteeism.setText("缺勤(天)");
        sortAbsenteeism.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSortType = "缺勤";
                if (mMonthData != null) {
                    // Sort type 1 ranks by absence days, highest first.
                    Collections.sort(mMonthData.getData().getItems(), new AttendanceComparator(1));
                }
                sideBar.setVisibility(View.GONE);
                updateList(mMonthData);
            }
        });

        // 考勤统计列表显示
        dataList = (ListView) findViewById(R.id.history_list);
        dataList.setEmptyView(findViewById(android.R.id.empty));
        dataList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 获取位置孩子的姓名
                Intent intent = new Intent();
                intent.setClass(AttendanceMonth.this, AttendanceDetailsActivity.class);
                intent.putExtra("class_id", selectClassId);

                String childName = "";
                int childID = -1;
                // Positions follow the sorted item list; if the position is out of range the
                // details screen gets an empty name and a child id of -1.
                if (mMonthData != null && mMonthData.getData() != null && mMonthData.getData().getItems() != null && position < mMonthData.getData().getItems().size()) {
                    childID = mMonthData.getData().getItems().get(position).getChild_info().getId();
                    childName = mMonthData.getData().getItems().get(position).getChild_info().getName();
                }
                intent.putExtra("child_name", childName);
                intent.putExtra("child_id", childID);
                // toDate on a LocalDate gives the start of that day in the default time zone,
                // which onHandleIntent turns back into the same LocalDate.
                intent.putExtra(CommonUtils.DateKeys.dateKey, selectDate.toDate().getTime());
                startActivity(intent);
            }
        });

        // 控件相对位置设置
        empty_bg = (ImageView) findViewById(R.id.empty_bg);
        empty_bg.setImageResource(R.drawable.icon_zwykq);
        // The empty-state image is centred vertically and the second text line is moved below it
        // with a top margin, while the first line and the button are hidden.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) empty_bg.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        empty_bg.setLayoutParams(params);

        empty_text_1 = (TextView) findViewById(R.id.empty_text_1);
        empty_text_1.setVisibility(View.GONE);
        empty_text_2 = (TextView) findViewById(R.id.empty_text_2);
        params = (RelativeLayout.LayoutParams) empty_text_2.getLayoutParams();
        params.removeRule(RelativeLayout.ALIGN_BOTTOM);
        params.addRule(RelativeLayout.BELOW, R.id.empty_bg);
        params.setMargins(0, getResources().getDimensionPixelSize(R.dimen.list_item_type_one_padding_left), 0, 0);
        empty_text_2.setLayoutParams(params);
        empty_text_2.setText("暂无月考勤统计");
        empty_text_2.setTextColor(Color.BLACK);
        empty_button = (ImageView) findViewById(R.id.empty_button);
        empty_button.setVisibility(View.GONE);

        // 侧边栏
        sideBar = (SideBar) findViewById(R.id.side_bar);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // The sidebar may report an empty or null letter while being touched; those are
                // ignored.
                if (s == null || s.isEmpty()) {
                    return;
                }
                Log.w("AttendanceMonth", "s = " + s);
                if (mMonthData != null && mMonthData.getData() != null && mMonthData.getData().getItems() != null) {
                    // Scans the list in its current order for the first child whose initial
                    // matches the touched letter; with initials A, B, B, D touching B selects
                    // position 1, and touching C, which matches nothing, gives 4, the item count.
                    int dataLoc = 0;
                    for (AttendanceMonthData data : mMonthData.getData().getItems()) {
                        String letter = toLetter(data.getChild_info().getName());
                        if (letter == null || letter.isEmpty()) {
                            ++dataLoc;
                            continue;
                        }
                        if (letter.toUpperCase(Locale.ENGLISH).charAt(0) == s.charAt(0)) {
                            break;
                        }
                        ++dataLoc;
                    }
                    dataList.setSelection(dataLoc);
                }
            }
        });
        // When onInitData runs from onCreate the request has just reset mMonthData, so this branch
        // matters only if data is already present; otherwise the sidebar stays hidden until a
        // reply arrives.
        if (mMonthData != null && mMonthData.getData() != null && mMonthData.getData().getItems() != null) {
            Collections.sort(mMonthData.getData().getItems(), nameComparator);
            updateSideBar();
            sideBar.setVisibility(View.VISIBLE);
        } else {
            sideBar.setVisibility(View.GONE);
        }

        updateList(mMonthData);
    }

    /**
     * 通过班级id获取班级名字
     *
     * @param classId 班级id
     *
     * @return 班级名字
     */
    private String findClassName(int classId) {
        // Linear search by class id; an id that is not found, such as the default -1, yields the
        // first class's name, or an empty string when there are no classes.
        int index = -1;
        for (int i = 0; i < classList.size(); i++) {
            if (classId == classList.get(i).getClassId()) {
                index = i;
                break;
            }
        }
        if (index < 0) {
            return classList.size() > 0 ? classList.get(0).getClassName() : "";
        } else {
            return classList.get(index).getClassName();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the helper and comparator references when the activity ends.
        sortHelper = null;
        nameComparator = null;
    }

    public void updateSideBar() {
        // Does nothing until a reply with items exists and the sidebar view has been bound.
        if (mMonthData == null || sideBar == null || mMonthData.getData() == null || mMonthData.getData().getItems() == null) {
            return;
        }
        ArrayList<String> letters = new ArrayList<String>();
        // Letters are kept in order of first appearance without duplicates; after a name sort this
        // is A to Z, with "#" last.
        for (AttendanceMonthData data : mMonthData.getData().getItems()) {
            String letter = toLetter(data.getChild_info().getName());
            if (!letters.contains(letter)) {
                letters.add(letter);
            }
        }
        sideBar.setLetters(letters);
    }

    /**
     * 通过姓名转换成字母
     *
     * @param name 姓名
     *
     * @return 字母表示
     */
    public String toLetter(String name) {
        // Only a single letter A to Z survives after uppercasing; anything else, such as a digit
        // or a result longer than one character like "ZH", becomes "#".
        String letter = PinyinHelper.getFirstLetter(name).toUpperCase(Locale.ENGLISH);
        if (!letter.matches("[A-Z]")) {
            letter = "#";
        }

        return letter;
    }

    /**
     * 姓名比较
     *
     */
    public class NameComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareByName((AttendanceMonthData) o1, (AttendanceMonthData) o2);
        }

        public int compareByName(AttendanceMonthData o1, AttendanceMonthData o2) {
            int result = -1;

            String key1 = toLetter(o1.getChild_info().getName());
            String key2 = toLetter(o2.getChild_info().getName());

            // substring(0, 1) takes the first character of the name, so every child name must be
            // non-empty.
            int index1 = PinyinHelper.getSortIndex(PinyinHelper.toPinyin(o1.getChild_info().getName().substring(0, 1)));
            int index2 = PinyinHelper.getSortIndex(PinyinHelper.toPinyin(o2.getChild_info().getName().substring(0, 1)));

            // Names whose initial is "#" compare equal to each other and sort after every lettered
            // name.
            if (key1.equals("#") && key2.equals("#")) {
                result = 0;
            } else if (key1.equals("@") || key2.equals("#")) {
                result = -1;
            } else if (key1.equals("#") || key2.equals("@")) {
                result = 1;
            } else {
                // An index of 0 on either side switches to comparing the initial letters;
                // otherwise the two sort indexes decide, so "L" against "W" is ordered by their
                // indexes.
                if (index1 == 0 || index2 == 0) {
                    result = key1.compareTo(key2);
                } else if (index1 < index2) {
                    result = -1;
                } else if (index1 == index2) {
                    result = 0;
                } else {
                    result = 1;
                }
            }
            return result;
        }
    }

    /**
     * 出勤/缺勤 比较
     *
     */
    public class AttendanceComparator implements Comparator {
        /**
         * Any value other than 0 selects absence days.
         */
        int sortType = 0;    // 0:出勤排序 1:缺勤排序

        @Override
        public int compare(Object o1, Object o2) {
            return compareData((AttendanceMonthData) o1, (AttendanceMonthData) o2);
        }

        /**
         * @param sortType 0:出勤排序 1:缺勤排序
         */
        AttendanceComparator(int sortType) {
            this.sortType = sortType;
        }

        public int compareData(AttendanceMonthData o1, AttendanceMonthData o2) {
            int result = 0;

            int day1 = (sortType == 0) ? o1.getAttendance() : o1.getAbsence();
            int day2 = (sortType == 0) ? o2.getAttendance() : o2.getAbsence();

            // Larger counts come first: 20 days against 18 gives -1 through the final else, so the
            // 20-day child is listed first.
            if (day1 < day2) {
                result = 1;
            } else if (day1 == day2) {
                String key1 = toLetter(o1.getChild_info().getName());
                String key2 = toLetter(o2.getChild_info().getName());

                int index1 = PinyinHelper.getSortIndex(PinyinHelper.toPinyin(o1.getChild_info().getName().substring(0, 1)));
                int index2 = PinyinHelper.getSortIndex(PinyinHelper.toPinyin(o2.getChild_info().getName().substring(0, 1)));

                if (key1.equals("#") && key2.equals("#")) {
                    result = 0;
                } else if (key1.equals("@") || key2.equals("#")) {
                    result = -1;
                } else if (key1.equals("#") || key2.equals("@")) {
                    result = 1;
                } else {
                    if (index1 == 0 || index2 == 0) {
                        result = key1.compareTo(key2);
                    } else {
                        if (index1 < index2) {
                            result = -1;
                        } else if (index1 == index2) {
                            result = 0;
                        } else {
                            result = 1;
                        }
                    }
                }
            } else {
                // Reached when day1 is greater than day2, placing o1 ahead of o2.
                result = -1;
            }

            return result;
        }
    }
}
