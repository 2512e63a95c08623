/*
 * Lets a teacher edit one class's attendance for one day and submit it. handleIntent reads the
 * day, the class id and a JSON list of per-child details. buildStudentList turns these into rows
 * sorted by pinyin, each with a side-bar letter, and records each child's loaded status in
 * statusMap. refreshList binds the rows to the adapter, the side bar and the three counters. Row
 * taps open dialogs that change a row's state or comment. submitAttendance sends only the rows
 * that need it, and onDestroy calls releaseClassAttendanceEdit unless a submit succeeded.
 */
package com.mirotec.client.ui.attendance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.adapter.AttendanceAdapter;
import com.mirotec.client.framework.api.CommunicationFacade;
import com.mirotec.client.framework.im.immanager.ContactRegistry;
import com.mirotec.client.framework.object.AttendanceState;
import com.mirotec.client.framework.object.StudentAttendanceItem;
import com.mirotec.client.framework.object.StudentLeaveParameter;
import com.mirotec.client.framework.object.response.AttendanceClassDetails;
import com.mirotec.client.framework.object.response.AttendanceClassListResponseData;
import com.mirotec.client.framework.object.response.AttendanceRecode;
import com.mirotec.client.framework.object.teacher.ClassInfo;
import com.mirotec.client.framework.object.teacher.ParentInfo;
import com.mirotec.client.framework.util.PinyinHelper;
import com.mirotec.client.ui.NetworkCallbackActivity;
import com.mirotec.client.ui.util.CommonUtils;
import com.mirotec.client.ui.util.Logger;
import com.mirotec.client.ui.widget.EdugateDialog;
import com.mirotec.client.ui.widget.SideBar;
import com.alibaba.fastjson.JSON;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 班级考勤编辑
 */
public class ClassAttendacnce extends NetworkCallbackActivity implements View.OnClickListener {

    /**
     * Shows the attendance day with its weekday name in the default locale; dateFormat gives the
     * plain day string sent to the server.
     */
    private SimpleDateFormat dateWeekFormat = new SimpleDateFormat("yyyy-MM-dd E");
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private TextView dateView = null;

    /**
     * Set when the intent is read; submitAttendance refuses to send once ten minutes have passed
     * since this time.
     */
    private long loadTime;
    /**
     * Comes from the "time" extra and falls back to the current time; it is both the displayed day
     * and the day submitted.
     */
    private long attendanceTime;
    private ArrayList<ClassInfo> classList = null;
    /**
     * Stays -1 when the extra is missing; getClassName then falls back to the first class of the
     * school.
     */
    private int classId = -1;
    private String studentsJson = null;
    /**
     * Parsed from the "students_list" JSON extra; when that extra is empty this stays null and no
     * rows are ever built.
     */
    private List<AttendanceClassDetails> details = null;
    private AttendanceAdapter adapter = null;
    private boolean isEditable = true;
    private List<StudentAttendanceItem> students = null;
    private ListView listView = null;
    private boolean loading = false;

    private AttendanceClassListResponseData responseData = null;
    /**
     * Rebuilt from scratch on each submit, so a second submit never resends the rows of the first.
     */
    private List<StudentLeaveParameter> leaveParams = new ArrayList<>();
    /**
     * Maps child id to the status it had when loaded; submitAttendance compares it with the
     * current state to find untouched rows.
     */
    private Map<Integer, Integer> statusMap = new HashMap<>();
    private TextView nameCountView = null;
    private TextView attendanceCountView = null;
    private TextView absenceCountView = null;
    public PinyinHelper helper = null;
    public StudentAttendanceItem.PinyinComparator pinyinComparator = null;
    private SideBar sideBar = null;

    /**
     * Set only by a successful submit; it stops onDestroy from calling releaseClassAttendanceEdit.
     */
    private boolean submitted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters: handleIntent fills details, attendanceTime and classId,
        // initData needs details, and initView needs classList for the subtitle.
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
        helper = PinyinHelper.getInstance();
        pinyinComparator = new StudentAttendanceItem().getPinyinComparator();
        initTitleBar();
        initData();
        initView();
    }

    /**
     * Does nothing until both details and the row list exist. The adapter is created once, with
     * this activity as its click listener; later calls hand it the list and notify it. Side-bar
     * letters and counters are then recomputed from the current rows.
     */
    private void refreshList() {
        if (details != null && students != null) {
            if (adapter == null) {
                adapter = new AttendanceAdapter(this, isEditable, students);
                listView.setAdapter(adapter);
                adapter.setClickListener(this);
            } else {
                adapter.setStudents(students);
                adapter.notifyDataSetChanged();
            }
            setupSideBar();
            updateCounts();
        }
    }


    public void initView() {
        setContentView(R.layout.activity_attendacnce_class);
        listView = (ListView) findViewById(R.id.students_list);

        dateView = (TextView) findViewById(R.id.date);
        // DateFormat.format accepts the long here as milliseconds since the epoch.
        dateView.setText(dateWeekFormat.format(attendanceTime));

        //设置标题
        setTitleText(R.string.edit_attend);

        nameCountView = (TextView) findViewById(R.id.name);
        attendanceCountView = (TextView) findViewById(R.id.attendance);
        absenceCountView = (TextView) findViewById(R.id.absenteeism);
        absenceCountView.setOnClickListener(this);

        //设置班级名
        setSubTitle(getClassName(classId));

        setLeftButtonVisibility(View.GONE);


        setRightTextRes(R.string.submit);
        setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitAttendance();
            }
        });

        //设置索引
        sideBar = (SideBar) findViewById(R.id.side_bar);
        // Jumps the list to the first row whose category starts with the touched letter; a
        // negative position means no row has that letter, so the list does not move.
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                if (s != null && !s.isEmpty()) {
                    int pos = adapter.getFirstPositionOfLetter(s.charAt(0));
                    if (pos >= 0)
                        listView.setSelection(pos);
                }
            }
        });
    }

    /**
     * Missing extras fall back to the current time, class -1 and no details.
     */
    public void handleIntent(Intent data) {
        attendanceTime = data.getLongExtra("time", System.currentTimeMillis());
        classId = data.getIntExtra("class_id", -1);
        studentsJson = data.getStringExtra("students_list");
        if (!TextUtils.isEmpty(studentsJson))
            details = JSON.parseArray(studentsJson, AttendanceClassDetails.class);

        loadTime = System.currentTimeMillis();
    }

    public void initTitleBar() {
        setTitleBarMode(32);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshList();
    }

    /**
     * The school's class list is read from the database only on the first call.
     */
    public void initData() {
        if (classList == null)
            classList = getDatabase().loadClassesOfSchool(EdugateApplication.getActionTargetValue());
        buildStudentList();
    }

    /**
     * When details is null, this only hides the side bar, and during onCreate the side bar is not
     * created yet. Otherwise the same students list instance is cleared and refilled, so the
     * adapter keeps holding a list that shows the new rows.
     */
    private void buildStudentList() {
        if (details == null) {
            setSideBarVisible(false);
        } else {
            if (students == null) {
                students = new ArrayList<>();
            } else {
                students.clear();
            }
            List<StudentAttendanceItem> list = new ArrayList<>();

            statusMap.clear();

            // Each row takes its id, avatar and name from child_info; statusMap is keyed by
            // child_id, and submitAttendance looks it up with the row id taken from child_info.
            for (AttendanceClassDetails detail : details) {
                StudentAttendanceItem student = new StudentAttendanceItem();
                student.setId(detail.getChild_info().getId());
                student.setHeader(detail.getChild_info().getHead());
                student.setName(detail.getChild_info().getName());
                student.setState(detail.getStatus());
                statusMap.put(detail.getChild_id(), detail.getStatus());
                student.setRecode(detail.getRecode());
                student.setTeacherEdited(detail.getTeacher_edit() != 0);

                // Only the first record with non-empty text supplies the row's time and message; a
                // row with no such record gets neither.
                for (AttendanceRecode recode : detail.getRecode()) {
                    if (!TextUtils.isEmpty(recode.getRecode())) {
                        student.setTime(recode.getCtime());
                        student.setMessage(recode.getRecode());
                        break;
                    }
                }

                //处理索引
                //初始化索引字母
                String sortString = PinyinHelper.getFirstLetter(student.getName()).toUpperCase(Locale.ENGLISH);
                if (sortString.matches("[A-Z]")) {
                    student.setCategory(sortString);
                    student.setPinyin(PinyinHelper.formatPinyin(PinyinHelper.getPinyin(student.getName().substring(0, 1))));
                } else {
                    student.setCategory("#");
                }

                list.add(student);
            }

            // The comparator is null only after onDestroy, in which case rows stay in server
            // order.
            if (pinyinComparator != null)
                Collections.sort(list, pinyinComparator);

            students.addAll(list);
        }
    }


    /**
     * LATE and NORMAL count as present; every other state counts as absent, so present plus absent
     * always equals the row count. Example: 30 rows with 25 normal, 2 late and 3 on leave show a
     * name count of 30, 27 present and 3 absent.
     */
    private void updateCounts() {
        int present = 0;
        int absent = 0;
        for (StudentAttendanceItem item : students) {
            if (item.getState() == AttendanceState.LATE
                    || item.getState() == AttendanceState.NORMAL)
                present++;
            else
                absent++;
        }
        nameCountView.setText(getResources().getString(R.string.name_count, present + absent));
        attendanceCountView.setText(getResources().getString(R.string.attendance_count, present));
        absenceCountView.setText(getResources().getString(R.string.absence_count, absent));

    }


    /**
     * Linear search by class id. An unknown id, including -1, yields the first class's name, and
     * an empty class list yields "".
     */
    private String getClassName(int classId) {
        int position = -1;
        for (int i = 0; i < classList.size(); i++) {
            if (classId == classList.get(i).getClassId()) {
                position = i;
                break;
            }
        }
        if (position < 0) {
            return classList.size() > 0 ? classList.get(0).getClassName() : "";
        } else {
            return classList.get(position).getClassName();
        }
    }

    /**
     * The absence counter steps through absent students. Every other view reaching here comes from
     * an adapter row and must carry its list position as an Integer tag for the cast below.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.absenteeism) {
            scrollToNextAbsent();
        } else {
            int position = (int) v.getTag();
            switch (v.getId()) {
                case R.id.attendance_container:
                    showAttendanceOptions(position);
                    break;
                case R.id.absence_container:
                    showAbsenceOptions(position);
                    break;
                case R.id.call:
                    showParentPhones(position);
                    break;
                case R.id.comment_btn:
                    showCommentDialog(position);
                    break;
            }
        }
    }

    /**
     * 跳转到下一个缺席生
     */
    private void scrollToNextAbsent() {
        // The search starts one row below the first visible row, and the match found becomes the
        // new top row, so repeated taps walk down through absentees. Example: with row 5 on top,
        // rows 6 onward are checked; if row 9 is LEAVE it moves to the top, and the next tap
        // starts at row 10. Past the last absentee nothing happens; the search does not wrap.
        int position = listView.getFirstVisiblePosition();
        for (int i = position - 1 + 2; i < students.size(); i++) {
            if (students.get(i).getState() == AttendanceState.LEAVE
                    || students.get(i).getState() == AttendanceState.UNEXCUSED_ABSENCE) {
                listView.setSelection(i);
                break;
            }
        }
    }

    public void setSideBarVisible(boolean isSort) {
        if (sideBar != null)
            sideBar.setVisibility(isSort ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置索引
     */
    public void setupSideBar() {
        if (students != null && sideBar != null) {
            ArrayList<String> list = new ArrayList<>();

            for (StudentAttendanceItem item : students) {
                if (!list.contains(item.getCategory())) {
                    list.add(item.getCategory());
                }
            }

            sideBar.setLetters(list);

            setSideBarVisible(true);
        }
    }

    /**
     * The colour map stays empty, so no option is tinted. Option 0 sets NORMAL and clears the
     * comment; any other option sets LATE and stores that option's text as the comment.
     */
    public void showAttendanceOptions(final int position) {
        final String[] options = getResources().getStringArray(R.array.attendance_options);
        final ArrayList<String> list = new ArrayList<>();
        HashMap<Integer, Integer> fonts = new HashMap<>();
        for (int i = 0; i < options.length; i++) {
            list.add(options[i]);
        }
        final EdugateDialog showDialog = new EdugateDialog(this, 8);
        showDialog.setListItemsWithColors(list, fonts);
        showDialog.setItemSelectListener(new EdugateDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(int selected) {
                if (selected == 0) {
                    students.get(position).setState(AttendanceState.NORMAL);
                    students.get(position).setComment("");
                } else {
                    students.get(position).setState(AttendanceState.LATE);
                    students.get(position).setComment(options[selected]);
                }
                adapter.notifyDataSetChanged();
                updateCounts();
            }
        });
        showDialog.showIn((Activity) this);
    }

    /**
     * The option whose text equals the no_reason string is drawn red. Option 0 sets
     * UNEXCUSED_ABSENCE and any other option sets LEAVE; the chosen text always becomes the
     * comment.
     */
    public void showAbsenceOptions(final int position) {
        final String[] options = getResources().getStringArray(R.array.absence_options);
        final ArrayList<String> list = new ArrayList<>();
        HashMap<Integer, Integer> fonts = new HashMap<>();
        for (int i = 0; i < options.length; i++) {
            list.add(options[i]);
            if (options[i].equals(getResources().getString(R.string.no_reason))) {
                fonts.put(i, getResources().getColor(R.color.red));
            }
        }
        final EdugateDialog showDialog = new EdugateDialog(this, 8);
        showDialog.setTitleRes(R.string.absence_reason);
        showDialog.setListItemsWithColors(list, fonts);
        showDialog.setItemSelectListener(new EdugateDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(int selected) {
                students.get(position).setComment(options[selected]);

                if (selected == 0) {
                    students.get(position).setState(AttendanceState.UNEXCUSED_ABSENCE);
                } else {
                    students.get(position).setState(AttendanceState.LEAVE);
                }
                adapter.notifyDataSetChanged();
                updateCounts();
            }
        });
        showDialog.showIn((Activity) this);
    }

    /**
     * Parents of this child in this class and school are read from the database and sorted by
     * relation. The displayed "type:phone" strings are built in the same order, so the selected
     * index also indexes parents for dialing.
     */
    public void showParentPhones(final int position) {
        StudentAttendanceItem attendanceItem = students.get(position);
        final ArrayList<ParentInfo> parents = getDatabase().loadParentsOfClassAndChild(attendanceItem.getId(),
                classId, EdugateApplication.getActionTargetValue());
        Collections.sort(parents, (new ParentInfo()).getRelationComparator());
        final ArrayList<String> list = new ArrayList<>();
        for (ParentInfo parent : parents) {
            String compound = parent.getParentType() + ":" + parent.getParentTelephone();
            list.add(compound);
        }
        final EdugateDialog showDialog = new EdugateDialog(this, 8);
        showDialog.setTitle(attendanceItem.getName());
        showDialog.setListItems(list);
        showDialog.setItemSelectListener(new EdugateDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(int selected) {
                ParentInfo info = parents.get(selected);
                CommonUtils.dialPhone(ClassAttendacnce.this, info.getParentTelephone());
            }
        });
        showDialog.showIn((Activity) this);
    }

    /**
     * Shows the row's current comment fully selected. Cancel leaves it untouched; confirm stores
     * the trimmed text. Counters are not updated because the state does not change.
     */
    private void showCommentDialog(final int position) {
        View contentView = View.inflate(this, R.layout.dialog_edit_comment, null);
        final EditText commentEdit = (EditText) contentView.findViewById(R.id.comment_edit);
        commentEdit.setText(students.get(position).getComment());
        commentEdit.setSelectAllOnFocus(true);
        commentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View view, final boolean hasFocus) {
                // The keyboard is shown or hidden 500 ms after each focus change, through a
                // Handler on the current thread's looper.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) commentEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (hasFocus) {
                            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        } else {
                            imm.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
                        }
                    }
                }, 500);

            }
        });

        final EdugateDialog showDialog = new EdugateDialog(this, 10);
        showDialog.setTitleRes(R.string.prompt);
        showDialog.setContentGravity(Gravity.CENTER);
        showDialog.setCustomContent(contentView);
        showDialog.setLeftButtonTextRes(R.string.button_cancel);
        showDialog.setRightButtonTextRes(R.string.ok);
        showDialog.setButtonListener(new EdugateDialog.OnDialogButtonListener() {
            @Override
            public void onLeftClick() {

            }

            @Override
            public void onMiddleClick() {

            }

            @Override
            public void onRightClick() {
                String comment = commentEdit.getText().toString().trim();
                students.get(position).setComment(comment);
                adapter.notifyDataSetChanged();
            }
        });
        showDialog.showIn((Activity) this);
    }

    /**
     * Any result clears the loading flag and the progress indicator. Only result 0 rebuilds the
     * rows from details and refreshes the list.
     */
    @Override
    public void onAttendanceClassLoaded(int resultCode, AttendanceClassListResponseData classListObject) {
        Logger.getInstance().debug("ClassAttendacnce getAttendanceClassListResponse = "
                + resultCode + " object=" + classListObject);
        this.loading = false;
        dismissProgress();

        if (resultCode == 0) {
            this.responseData = classListObject;

            buildStudentList();

            refreshList();
        }

    }

    /**
     * 10 * 60 * 1000 = 600000 ms, counted from loadTime; past that limit, only the timeout dialog
     * appears and nothing is sent.
     */
    private void submitAttendance() {
        if (System.currentTimeMillis() - loadTime > 10 * 60 * 1000) {
            showTimeoutDialog();
        } else {
            leaveParams.clear();
            for (StudentAttendanceItem item : students) {
                StudentLeaveParameter parameter = new StudentLeaveParameter();
                parameter.setChild_id(item.getId());
                parameter.setStatus(item.getState());
                // A row is left out only when its status equals the loaded one, it has no comment
                // and it was already teacher-edited. Example: an untouched NORMAL row with
                // teacher_edit 1 is skipped, while the same row with teacher_edit 0 is still sent.
                if (statusMap.get(item.getId()) == item.getState()
                        && TextUtils.isEmpty(item.getComment())
                        && item.isTeacherEdited()) {
                    continue;
                }

                String teacherName = ContactRegistry.getDisplayName(this);
                if (teacherName == null) {
                    teacherName = "";
                }
                // The record text is submit_attend filled with the teacher's name ("" when none is
                // known) and the state's label. If the row has a comment, att_comment with that
                // comment is appended.
                String state = AttendanceState.getStateString(this, item.getState());
                String leaveMsg = getResources().getString(R.string.submit_attend, teacherName, state);

                if (TextUtils.isEmpty(item.getComment())) {
                    parameter.setRecode(leaveMsg);
                } else {
                    leaveMsg = leaveMsg + getResources().getString(R.string.att_comment, item.getComment());
                    parameter.setRecode(leaveMsg);
                }

                leaveParams.add(parameter);
            }

            showProgress(getString(R.string.submiting), false);

            // This activity is registered as the callback before the request goes out, so the
            // reply reaches onSubmitAttendanceResponse. The day goes as yyyy-MM-dd and the rows as
            // a JSON array.
            CommunicationFacade.putCallback(1117, this);
            CommunicationFacade.submitClassAttendance(userId, EdugateApplication.getActionTargetValue(), classId,
                    dateFormat.format(attendanceTime), JSON.toJSONString(leaveParams));
        }
    }

    /**
     * The dialog has only a middle button; pressing it finishes the activity without submitting,
     * so onDestroy still calls releaseClassAttendanceEdit.
     */
    private void showTimeoutDialog() {
        final EdugateDialog showDialog = new EdugateDialog(this, 10);
        showDialog.setTitleRes(R.string.exercises_prompt);
        showDialog.setContentRes(R.string.edit_leave_timeout_prompt);
        showDialog.setMiddleButtonTextResExclusive(R.string.ok, true);
        showDialog.setButtonListener(new EdugateDialog.OnDialogButtonListener() {
            @Override
            public void onLeftClick() {

            }

            @Override
            public void onMiddleClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
        showDialog.showIn((Activity) this);
    }

    /**
     * On result 0, submitted is set before finish so onDestroy skips the release call. Other
     * results leave the screen open for another try.
     */
    @Override
    public void onSubmitAttendanceResponse(int resultCode) {
        dismissProgress();
        if (resultCode == 0) {
            submitted = true;
            finish();
        }
    }

    /**
     * Runs for every exit that did not submit successfully, including back and the timeout dialog.
     * The pinyin helper and comparator are dropped here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!submitted) {
            CommunicationFacade.releaseClassAttendanceEdit(userId, EdugateApplication.getActionTargetValue(), classId, dateFormat.format(attendanceTime));
        }
        helper = null;
        pinyinComparator = null;
    }
}
