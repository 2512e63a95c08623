/*
 * Lets the user pick students of one class and hands the picked student ids back to the calling
 * screen. onCreate reads the class id, class name and who_called from the intent, sets the title,
 * loads the class's students from the local database, sends a network request for today's record
 * list, then builds the grid. When who_called is 0, onRecordLoaded collects the student ids found
 * in the loaded records into selectedStudentIds, and those students get a cover mark in the grid.
 * The "choose all" toggle keeps its label in step with allSelected; with who_called 0 and earlier
 * recipients present, it first asks whether to select everyone or only the uncovered students. The
 * hidden send view is not used, and the title bar's right button returns the selection.
 */
package com.mirotec.client.ui.handbook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.adapter.ChooseChildAdapter;
import com.mirotec.client.framework.api.CommunicationFacade;
import com.mirotec.client.framework.object.RecordData;
import com.mirotec.client.framework.object.RecordListData;
import com.mirotec.client.framework.object.teacher.StudentInfo;
import com.mirotec.client.ui.NetworkCallbackActivity;
import com.mirotec.client.ui.object.ClassesReceiver;
import com.mirotec.client.ui.util.DbTools;
import com.mirotec.client.ui.widget.EdugateDialog;
import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 选择班级内的学生作为发送对象
 */
public class HandbookChooseAndSend extends NetworkCallbackActivity {

    /**
     * Stays -1 when the intent has no class_id extra. It is used for the database load, the
     * network request and the returned ClassesReceiver.
     */
    private int classId = -1;
    /***
     * 班级名称
     */
    private String className = "";
    /***
     * 学生记录列表
     */
    private ArrayList<StudentInfo> students = null;

    /***
     * 显示学生列表
     */
    private GridView childGridView = null;
    /***
     * 学生列表适配器
     */
    private ChooseChildAdapter studentAdapter = null;
    /***
     * 全选功能按钮
     */
    private TextView chooseAllView = null;

    /***
     * 是否已经被选择好
     */
    private boolean allSelected = false;

    /***
     * 是否所有学生都已在上一次选择的接受对象中
     */
    private boolean allListedSelected = false;

    /***
     * 提交功能按钮
     */
    private TextView sendView = null;


    /***
     * 获取上一次选择的接受对象
     */
    private ArrayList<Integer> selectedStudentIds = new ArrayList<Integer>();


    /**
     * A value of 0 turns on cover marks from the loaded records and the choose-all dialog. Any
     * other value, including the default 1 used when the extra is missing, skips both.
     */
    private int whoCalled = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: onLoadData needs className and onRefreshView needs classId, both read
        // here. onInitData builds the adapter from the students list, which onRefreshView loads.
        onHandleIntent(getIntent());
        onLoadData();
        onRefreshView();
        onInitData();
    }

    @Override
    public void onHandleIntent(Intent aIntent) {
        if (aIntent != null) {
            classId = aIntent.getIntExtra("class_id", -1);
            className = aIntent.getStringExtra("class_name");
            whoCalled = aIntent.getIntExtra("who_called", 1);
        }
    }

    @Override
    public void onLoadData() {
        setMode(8);
        //设置右上角按钮
        setTitle(className);
        setRightTextRes(R.string.handbook_choose_send_text);
    }

    @Override
    public void onRefreshView() {
        //获取班级的学生列表
        students = getDatabase().loadClassmatesByClass(classId, (String) null);
        // The request goes out before onInitData creates the adapter. onRecordLoaded therefore
        // checks studentAdapter for null, and onInitData applies any ids that were already
        // collected.
        getDataFromNetwork();
    }

    private void getDataFromNetwork() {
        // Registers this activity as the receiver of the callback for this request before the
        // request is sent.
        CommunicationFacade.putCallback(1039, this);

        //获取本班级内的
        CommunicationFacade.getRecordList(userId, EdugateApplication.getCurrentActionTarget(), classId,
                DbTools.formatDate(this, new Date(), R.string.handbook_date_format_for_send));
    }

    @Override
    public void onRecordLoaded(int ptcid, RecordData data) {
        // Results are ignored unless the screen was opened with who_called 0 and ptcid is 0.
        // Duplicate students are dropped, so records for students 5, 5 and 7 give [5, 7].
        if (whoCalled == 0 && ptcid == 0) {
            List<RecordListData> list = data.getList();
            selectedStudentIds.clear();
            for (RecordListData recordListData : list) {
                int studentid = recordListData.getStudent().getId();
                if (!selectedStudentIds.contains(studentid)) {
                    selectedStudentIds.add(studentid);
                }
            }

            // Covers every grid position whose student id appears in the collected ids and
            // uncovers the rest.
            if (studentAdapter != null) {
                int count = students.size();
                for (int position = 0; position < count; position++) {
                    //设置遮罩
                    if (selectedStudentIds.contains(students.get(position).getStudentId())) {
                        studentAdapter.setCoverVisible(position, true);
                    } else {
                        studentAdapter.setCoverVisible(position, false);
                    }
                }
                studentAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onInitData() {
        setContentView(R.layout.activity_handbook_choose);
        //显示学生列表
        childGridView = (GridView) findViewById(R.id.choose_child_gridview);
        studentAdapter = new ChooseChildAdapter(this, students, childGridView);

        // Repeats the cover pass for ids that arrived before the adapter existed. With an empty id
        // list every position is uncovered.
        if (whoCalled == 0) {
            int count = students.size();
            for (int position = 0; position < count; position++) {
                ////设置遮罩
                if (selectedStudentIds.contains(students.get(position).getStudentId())) {
                    studentAdapter.setCoverVisible(position, true);
                } else {
                    studentAdapter.setCoverVisible(position, false);
                }
            }
            studentAdapter.notifyDataSetChanged();
        }


        childGridView.setAdapter(studentAdapter);
        childGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //选中或取消选中
                boolean selected = studentAdapter.isSelected(position);
                // A tap flips only that position's selection, whether or not it is covered.
                studentAdapter.setSelected(position, !selected);
                studentAdapter.notifyDataSetChanged();
            }
        });

        setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnSelectedStudents();
            }
        });


        chooseAllView = (TextView) findViewById(R.id.choose_all);
        chooseAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // allSelected flips on every tap, even when the tap only opens the dialog. The
                // dialog's second option may set it back to false.
                if (!allSelected) {
                    if (whoCalled == 0) {

                        if (selectedStudentIds.size() > 0) {
                            showSelectAllDialog();
                        } else {
                            setAllSelected(true);
                            chooseAllView.setText(R.string.handbook_choose_all_cancel_text);
                        }
                    } else {
                        setAllSelected(true);
                        chooseAllView.setText(R.string.handbook_choose_all_cancel_text);
                    }
                } else {
                    setAllSelected(false);
                    chooseAllView.setText(R.string.handbook_choose_all_text);
                }
                allSelected = !allSelected;
            }
        });


        sendView = (TextView) findViewById(R.id.choose_send);
        // The selection is returned through the title bar's right button instead.
        sendView.setVisibility(View.GONE);
    }

    /**
     * 设置好班级与学生关系后，返回上一个界面
     */
    private void returnSelectedStudents() {
        // The result always holds exactly one ClassesReceiver for this class, with the selected
        // ids in grid order.
        List<ClassesReceiver> receiverList = new ArrayList<ClassesReceiver>();
        ClassesReceiver classesReceiver = new ClassesReceiver();
        classesReceiver.setClassid(classId);

        ArrayList<Integer> studentIds = new ArrayList<Integer>();
        int count = students.size();
        for (int position = 0; position < count; position++) {
            if (studentAdapter.isSelected(position)) {
                studentIds.add(students.get(position).getStudentId());
            }
        }
        classesReceiver.setStudents(studentIds);
        receiverList.add(classesReceiver);

        // With nothing selected, a toast is shown and the screen stays open.
        if (studentIds.size() == 0) {
            showToastRes(R.string.plz_select_receivers);
        } else {
            Intent data = new Intent();
            // The caller reads the receivers as a JSON array string from the "classes" extra.
            data.putExtra("classes", JSON.toJSONString(receiverList));
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    /**
     * 设置不在上一次接受对象中的学生是否选中
     *
     * @param shouldAdd 是否选中
     */
    private void selectUnlisted(boolean shouldAdd) {
        // The test compares counts, not ids. If the class size equals the number of earlier
        // recipient ids, the method only sets allListedSelected and changes nothing. Otherwise it
        // sets the selection only for uncovered students: 30 students with 12 earlier ids selects
        // 18.
        int count = students.size();
        int totalSize = count;
        if (totalSize == selectedStudentIds.size()) {
            allListedSelected = true;
        } else {
            for (int position = 0; position < count; position++) {
                if (!selectedStudentIds.contains(students.get(position).getStudentId())) {
                    studentAdapter.setSelected(position, shouldAdd);
                }
            }
            studentAdapter.notifyDataSetChanged();
        }
    }


    /**
     * 设置所有学生是否处于选中状态
     *
     * @param shouldAdd 是否选中
     */
    private void setAllSelected(boolean shouldAdd) {
        // Overwrites every position's selection with the same value and redraws once at the end.
        int count = students.size();
        for (int position = 0; position < count; position++) {
            studentAdapter.setSelected(position, shouldAdd);
        }
        studentAdapter.notifyDataSetChanged();
    }

    //列表选择框
    private void showSelectAllDialog() {
        // Item 0 of the resource array selects every student. Item 1 selects only the students not
        // among the earlier recipients.
        String[] listItems = getResources().getStringArray(R.array.handbook_choose_all_dialog_items);

        ArrayList<String> items = new ArrayList<String>();
        for (String item : listItems) {
            items.add(item);
        }

        EdugateDialog edugateDialog = new EdugateDialog(this, 0);
        edugateDialog.setTitleRes(R.string.handbook_choose_all_dialog_title);
        edugateDialog.setListItems(items);
        edugateDialog.setItemSelectListener(new EdugateDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(int position) {
                //0表示全选
                switch (position) {
                    case 0:
                        setAllSelected(true);
                        chooseAllView.setText(R.string.handbook_choose_all_cancel_text);
                        break;
                    case 1:
                        selectUnlisted(true);
                        // When selectUnlisted found nothing to select, the label and allSelected
                        // return to the unselected state. The flag is cleared so the next call
                        // computes it again.
                        if (allListedSelected) {
                            allListedSelected = false;
                            allSelected = false;
                            chooseAllView.setText(R.string.handbook_choose_all_text);
                        } else {
                            chooseAllView.setText(R.string.handbook_choose_all_cancel_text);
                        }
                        break;
                }
            }
        });
        edugateDialog.showIn(this);
    }

}
