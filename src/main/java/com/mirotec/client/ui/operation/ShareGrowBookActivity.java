/*
 * Shows one day's growth-book entries (mood, stool count, temperature, water, sleep, words) for a
 * class's students, and steps back and forward one day at a time. Students load from the local
 * database and are filtered by the ids passed in. Each date's list is cached in recordsByDate,
 * first with default entries, until the reply for request type 1039 reaches onRecordLoaded. That
 * method merges the server records, pads missing students with defaults, stores the number of
 * padded entries in positionByDate and refreshes the adapter. pendingRequests tracks outstanding
 * requests across the date navigation.
 */
package com.mirotec.client.ui.operation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.adapter.GrowBookAdapter;
import com.mirotec.client.framework.api.CommunicationFacade;
import com.mirotec.client.framework.object.RecordData;
import com.mirotec.client.framework.object.RecordListData;
import com.mirotec.client.framework.object.teacher.RecordsInfo;
import com.mirotec.client.framework.object.teacher.StudentInfo;
import com.mirotec.client.ui.NetworkCallbackActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class ShareGrowBookActivity extends NetworkCallbackActivity implements View.OnClickListener, AbsListView.OnScrollListener {
    /**
     * The full pattern produces the on-screen date and the cache keys; the short yyyy-MM-dd
     * pattern is used for server queries and parsing replies.
     */
    private String fullDatePattern;
    private String shortDatePattern;
    private SimpleDateFormat fullDateFormat;
    private SimpleDateFormat shortDateFormat;
    private String receiverSum = "";
    private ArrayList<StudentInfo> students;
    private ArrayList<RecordsInfo> records;
    /**
     * Maps a student id to its index in the filtered student list. It also decides which server
     * records are kept.
     */
    private HashMap<Integer, Integer> studentPositions = new HashMap<>();
    /**
     * Keyed by full-format date string; a key is present once a date has been shown, even before
     * its reply.
     */
    private HashMap<String, ArrayList<RecordsInfo>> recordsByDate = new HashMap<>();
    /**
     * Per date, the count of padded default entries, which sit ahead of the server records; -1
     * until a non-empty reply arrives.
     */
    private HashMap<String, Integer> positionByDate = new HashMap<>();
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, one day as a fixed length.
     */
    private long dayMillis = 24 * 60 * 60 * 1000L;
    private String currentDate = "";
    private String todayDate = "";
    private long todayMillis = 0L;
    private long selectedMillis = 0L;
    /**
     * Days back from today; 0 means today, and showNextDate never takes it below 0.
     */
    private int dayOffset = 0;
    private ImageButton previousDateButton = null;
    private ImageButton nextDateButton = null;
    private TextView dateText = null;
    private ListView listView = null;
    private GrowBookAdapter growBookAdapter;
    /**
     * Selected position passed to the adapter; -1 unless the latest reply filled the date on
     * screen.
     */
    private int unrecordedCount = -1;
    /**
     * Record requests sent and not yet answered; the callback stays registered while any remain.
     */
    private int pendingRequests = 0;
    private int classId;
    private ArrayList<Integer> studentIds;
    private Button sendButton = null;
    /**
     * 0 shows the whole class; any other value limits the list to student_id_list.
     */
    private int fromType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Intent parsing sets the date formats and class id that onLoadData, onRefreshView and the
        // request depend on. The layout is bound last, in onInitData.
        onHandleIntent(getIntent());
        onLoadData();
        super.onCreate(savedInstanceState);
        onRefreshView();
        onInitData();

        showProgressMessage(getString(R.string.progress_dialog_plz_wait));
        // The first day shown is today, so there is no later day to move to.
        nextDateButton.setVisibility(View.GONE);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        this.fromType = intent.getIntExtra("from_type", 1);
        this.classId = intent.getIntExtra("class_id", -1);

        if (this.fromType != 0) {
            this.studentIds = intent.getIntegerArrayListExtra("student_id_list");
        }

        // Builds the display pattern by joining the year, month and day resource suffixes and
        // adding the weekday name. Locale.CHINA fixes the weekday language, and fetchRecords
        // parses strings with this same format.
        this.fullDatePattern = "yyyy" + this.getResources().getString(R.string.date_year) + "MM" + this.getResources().getString(R.string.date_month) +
                "dd" + this.getResources().getString(R.string.date_day) + " EEEE";
        this.shortDatePattern = "yyyy-MM-dd";
        this.fullDateFormat = new SimpleDateFormat(fullDatePattern, Locale.CHINA);
        this.shortDateFormat = new SimpleDateFormat(shortDatePattern, Locale.CHINA);
        // Captured once; every day offset is counted back from this moment.
        this.todayMillis = new Date().getTime();
        this.selectedMillis = this.todayMillis;
        this.currentDate = this.todayDate = this.fullDateFormat.format(new Date(this.todayMillis));

        if (intent.hasExtra("receiver_sum")) {
            this.receiverSum = intent.getStringExtra("receiver_sum");
        } else {
            this.receiverSum = "";
        }
    }

    @Override
    public void onLoadData() {
        setMode(8);
        setTitleRes(R.string.grown_book);

        if (!this.receiverSum.isEmpty()) {
            this.setRightTextContent(this.receiverSum);
        }
    }

    @Override
    public void onRefreshView() {
        // 从数据库中获取班级的学生信息
        this.students = getDatabase().loadClassmatesByClass(this.classId, "student_recorded ASC");
        // Today's default list is cached before the request goes out, so the view has entries
        // while waiting.
        this.records = this.createDefaultRecords();

        // The callback is registered and the counter raised before the request is issued.
        CommunicationFacade.putCallback(1039, this);
        this.pendingRequests++;
        CommunicationFacade.getRecordList(this.userId, EdugateApplication.getCurrentActionTarget(),
                this.classId, this.shortDateFormat.format(new Date(this.todayMillis)));
    }

    /**
     * Builds default entries for the kept students and replaces this.students with the filtered
     * list. It records each kept student's index in studentPositions and caches the list under
     * currentDate with position -1.
     */
    private ArrayList<RecordsInfo> createDefaultRecords() {
        RecordsInfo record;
        int position = 0;
        ArrayList<StudentInfo> newStudents = new ArrayList<>();
        ArrayList<RecordsInfo> newRecords = new ArrayList<>();

        for (StudentInfo studentInfo : this.students) {
            // 过滤未被选中的学生
            if (this.fromType != 0 && this.studentIds != null) {
                if (!this.studentIds.contains(studentInfo.getStudentId())) {
                    continue;
                }
            }

            record = new RecordsInfo();
            record.setStudent_id(studentInfo.getStudentId());
            record.setMood(this.getResources().getString(R.string.mood_happy));
            record.setStool_num(0);
            record.setTemperature(this.getResources().getString(R.string.temperature_normal));
            record.setWater(8);
            record.setSleep(2);
            newRecords.add(record);
            // Indices count kept students only: with class [3, 5, 7, 9] and ids [5, 9], 5 maps to
            // 0 and 9 to 1.
            this.studentPositions.put(studentInfo.getStudentId(), position++);
            newStudents.add(studentInfo);
        }

        this.students = newStudents;
        this.recordsByDate.put(this.currentDate, newRecords);
        this.positionByDate.put(this.currentDate, -1);

        return newRecords;
    }

    @Override
    public void onInitData() {
        setContentView(R.layout.activity_grow_book);
        this.previousDateButton = (ImageButton)findViewById(R.id.previous_date);
        this.nextDateButton = (ImageButton)findViewById(R.id.next_date);
        this.dateText = (TextView)findViewById(R.id.current_date_text);
        this.dateText.setText(this.currentDate);
        this.previousDateButton.setOnClickListener(this);
        this.nextDateButton.setOnClickListener(this);

        this.listView = (ListView)findViewById(R.id.grow_book_list);
        this.listView.setDividerHeight(40);
    }

    /**
     * Returns true only when the shown date had no cached list and fresh defaults were just
     * stored, which tells fetchRecords to query the server. A cached date is redrawn from the
     * cache with its saved selected position.
     */
    private boolean prepareDateRecords(String currentDate) {
        RecordsInfo record;
        int position = 0;
        boolean needUpdate = false;

        // The next button is hidden only while the shown date string matches today's.
        if (this.todayDate.contains(this.currentDate)) {
            this.nextDateButton.setVisibility(View.GONE);
        } else {
            this.nextDateButton.setVisibility(View.VISIBLE);
        }

        if (this.recordsByDate.containsKey(this.currentDate)) {
            this.records = this.recordsByDate.get(this.currentDate);
            this.growBookAdapter.setSelectedPosition(this.positionByDate.get(this.currentDate));
            this.growBookAdapter.setRecords(this.records);
            this.listView.setAdapter(this.growBookAdapter);
        } else {
            ArrayList<RecordsInfo> newRecords = new ArrayList<>();

            for (StudentInfo studentInfo : this.students) {
                record = new RecordsInfo();
                record.setStudent_id(studentInfo.getStudentId());
                record.setMood(this.getResources().getString(R.string.mood_happy));
                record.setStool_num(0);
                record.setTemperature(this.getResources().getString(R.string.temperature_normal));
                record.setWater(8);
                record.setSleep(2);
                newRecords.add(record);
                position++;
            }

            this.records = newRecords;
            this.recordsByDate.put(this.currentDate, this.records);
            this.positionByDate.put(this.currentDate, -1);
            needUpdate = true;
        }

        return needUpdate;
    }

    private void fetchRecords(String date) {
        String queryDate;
        long millis = 0;

        // Dates already cached send no request, so each day is fetched at most once per screen.
        if (this.prepareDateRecords(date)) {
            // 向服务器发送查询班级成长手册的请求
            try {
                // The display string is parsed back to millis. If parsing fails, millis stays 0
                // and the query carries the formatted epoch day.
                millis = this.fullDateFormat.parse(date).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }

            queryDate = this.shortDateFormat.format(millis);
            CommunicationFacade.putCallback(1039, this);
            this.pendingRequests++;
            CommunicationFacade.getRecordList(this.userId, EdugateApplication.getCurrentActionTarget(), this.classId, queryDate);
        }
    }

    @Override
    public void onRecordLoaded(int result, RecordData data) {
        dismissProgress();

        HashMap<Integer, RecordsInfo> recordMap = new HashMap<>();
        RecordsInfo record;
        String date = this.currentDate;

        this.unrecordedCount = -1;
        // The counter is decremented first, so the callback is put back only while another request
        // is still waiting.
        if (--this.pendingRequests > 0) {
            CommunicationFacade.putCallback(1039, this);
        }

        // A non-zero result skips the merge and leaves the adapter showing the current records.
        if (result == 0) {
            // 从服务器返回的记录中，过滤没有被选中的学生记录信息
            for (RecordListData recordListData : data.getList()) {
                int studentId;
                studentId = recordListData.getStudent().getId();

                // Records for students outside the filtered list are dropped.
                if (this.studentPositions.containsKey(studentId)) {
                    // The reply is filed under the day its records carry, which may no longer be
                    // the day shown.
                    try {
                        // If parsing fails, date keeps its previous value, the shown date or an
                        // earlier record's date.
                        date = this.fullDateFormat.format(this.shortDateFormat.parse(recordListData.getDate()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    record = new RecordsInfo();
                    record.setStudent_id(studentId);
                    record.setMood(recordListData.getMood());
                    record.setStool_num(recordListData.getStool_num());
                    record.setTemperature(recordListData.getTemperature());
                    record.setWater(recordListData.getWater());
                    record.setSleep(recordListData.getSleep());
                    record.setWords(recordListData.getWords());
                    recordMap.put(studentId, record);
                }
            }

        }

        // 对记录数据进行补齐
        if (!recordMap.isEmpty()) {
            ArrayList<RecordsInfo> newRecords = new ArrayList<>();

            // Students without a server record get defaults, placed first in student order. For
            // example, 5 students with 2 server records give defaults at 0–2, and position 3.
            for (StudentInfo student : this.students) {
                record = recordMap.get(student.getStudentId());

                // 对于服务器返回数据中不存在的学生手册数据信息，进行数据补齐
                if (record == null) {
                    record = new RecordsInfo();
                    record.setStudent_id(student.getStudentId());
                    record.setMood(this.getResources().getString(R.string.mood_happy));
                    record.setStool_num(0);
                    record.setTemperature(this.getResources().getString(R.string.temperature_normal));
                    record.setWater(8);
                    record.setSleep(2);
                    newRecords.add(record);
                }
            }

            this.positionByDate.put(date, newRecords.size());

            // Server records follow the defaults in HashMap value order, not in student order.
            newRecords.addAll(recordMap.values());
            this.recordsByDate.put(date, newRecords);
            // A reply for a day no longer shown only fills that day's cache.
            if (date.equals(this.currentDate)) {
                this.records = newRecords;
                // Selection points at the first server record of the shown day.
                this.unrecordedCount = this.positionByDate.get(date);
            }
        }

        // 对ListVIew进行数据初始化和更新
        if (this.growBookAdapter == null) {
            this.growBookAdapter = new GrowBookAdapter(this, this.students, this.records);
            this.growBookAdapter.setSelectedPosition(this.unrecordedCount);
            this.growBookAdapter.setStudentIndexMap(this.studentPositions);
            this.listView.setAdapter(this.growBookAdapter);
        } else {
            this.growBookAdapter.setSelectedPosition(this.unrecordedCount);
            this.growBookAdapter.setRecords(this.records);
            this.listView.setAdapter(this.growBookAdapter);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.previous_date: {
                this.showPreviousDate();
                break;
            }
            case R.id.next_date: {
                this.showNextDate();
                break;
            }
            case R.id.grow_book_send: {
                sendGrowBook();
                break;
            }
        }
    }

    private void showNextDate() {
        // Moves forward only when an earlier day is shown, lowering the offset by one; offset 2
        // becomes 1, and the date shown is today minus one day.
        if (this.dayOffset != 0) {
            this.selectedMillis = new Date(this.todayMillis - this.dayMillis * this.dayOffset).getTime();
            this.dayOffset--;
            this.currentDate = this.fullDateFormat.format(new Date(this.todayMillis - this.dayMillis * this.dayOffset));
            this.dateText.setText(this.currentDate);
            this.fetchRecords(this.currentDate);
        }
    }

    private void showPreviousDate() {
        // No lower limit: each press goes back one more day and fetches it if not cached.
        this.dayOffset++;
        this.selectedMillis = new Date(this.todayMillis - this.dayMillis * this.dayOffset).getTime();
        this.currentDate = this.fullDateFormat.format(new Date(this.todayMillis - this.dayMillis * this.dayOffset));
        this.dateText.setText(this.currentDate);
        this.fetchRecords(this.currentDate);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The send button is visible only while the last list item is on screen.
        if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
            sendButton.setVisibility(View.VISIBLE);
            view.invalidate();
        } else {
            sendButton.setVisibility(View.GONE);
        }
    }

    /**
     * Registers the 1015 callback and closes the screen; no request is issued in this method.
     */
    public void sendGrowBook() {
        EdugateApplication.getCurrentActionTarget();
        CommunicationFacade.putCallback(1015, this);
        finish();
    }

    @Override
    protected void onDestroy() {
        this.fullDateFormat = null;
        this.shortDateFormat = null;
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The editor reply gives a position and text, and position defaults to 0. It indexes the
        // current day's list, where any padded defaults come first.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            int position = data.getIntExtra("position", 0);
            String content = data.getStringExtra("content");

            RecordsInfo recordsInfo = this.records.get(position);
            recordsInfo.setWords(content);
            this.growBookAdapter.notifyDataSetChanged();
        }
    }

}
