/*
 * Shows a grid of chapters and, when one is tapped, asks EvaluationReporter for that chapter's
 * question data, then opens either the answer-sheet screen or the assignment screen. Chapter rows
 * arrive through showChapters as maps and are read back on click; before each request the fragment
 * registers itself as a callback under code 3003 or 3002. Results reach onQuestionUpdate or
 * onQuestionSubmit, which store the data and post message 1 or 2 to the handler, and the handler
 * then launches the matching activity. subjectCode should be set through setSubjectCode
 * beforehand, since it goes into the request and into the launched screen.
 */
package com.mirotec.client.ui.evaluation.ui;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.family.R;
import com.mirotec.client.ui.evaluation.EvaluationActivityStub;
import com.mirotec.client.ui.evaluation.EvaluationDataHolder;
import com.mirotec.client.ui.evaluation.EvaluationReporter;
import com.mirotec.client.ui.evaluation.adapter.ThroughListAdapter;
import com.mirotec.client.ui.evaluation.object.QuestionsData;
import com.mirotec.client.ui.evaluation.object.QuestionsInfo;
import com.mirotec.client.ui.util.CommonUtils;
import com.mirotec.client.ui.util.SafeHandler;

import java.util.ArrayList;
import java.util.Map;

/**
 * 章节 Fragment
 */

public class ChapterFragment extends EvaluationActivityStub {
    private ThroughListAdapter adapter;
    private GridView gridView;
    private ImageView defaultImage;
    /**
     * Login verification value and device id, filled in initData and sent with every report
     * request made from a click.
     */
    private String verify;
    private String token;
    private int childId;
    private int classId;
    private String chapterName;
    private int subjectCode;
    /**
     * Passed as the again argument of the extended report and as the Again extra of the answer
     * sheet; nothing in this class reassigns it from "0".
     */
    private String again="0";
    private EvaluationDataHolder manager;
    /**
     * Latest successful result from either callback, read later by openAnswerSheet or
     * openAssignment when the handler runs.
     */
    private QuestionsData questionsData;
    /**
     * Rows shown by the grid; each map must hold status, chapter_name, sq_id and q_id keys,
     * because the click listener reads all four.
     */
    private ArrayList<Map<String, Object>> items;

    /**
     * Launches are posted here instead of being started inside the callbacks: what 1 opens the
     * answer sheet, what 2 opens the assignment, and any other code is ignored.
     */
    private SafeHandler handler = new SafeHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    openAnswerSheet();
                    break;

                case 2:
                    openAssignment();
                    break;
            }
            return false;
        }
    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.china_through_view, container, false);
        bindViews(ret);
        manager = EvaluationDataHolder.getInstance();
        questionsData = new QuestionsData();
        // Must follow bindViews, because initAdapter sets the adapter on gridView.
        initAdapter();
        initData();
        return ret;
    }

    /**
     * 绑定控件
     *
     * @param view
     */
    private void bindViews(View view) {
        gridView = (GridView) view.findViewById(R.id.china_gview);
        defaultImage = (ImageView) view.findViewById(R.id.china_through_default);
        gridView.setSelector(new ColorDrawable(0));
    }

    /**
     * 初始化数据
     */
    private void initData() {
        verify = EdugateApplication.getVerify(getActivity());
        token = CommonUtils.getDeviceId(getActivity().getApplicationContext());
        childId = EdugateApplication.getActionTargetValue();
        // Falls back to -1 when the hosting intent carries no class_id.
        classId = getActivity().getIntent().getIntExtra("class_id", -1);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the answerSheet cache is emptied before any new chapter is
        // opened.
        manager.clearCache("answerSheet");
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A missing key makes get return null and toString throw NullPointerException;
                // chapterName is kept for the TitleName extra of the screen opened later.
                String status = items.get(position).get("status").toString();
                chapterName = items.get(position).get("chapter_name").toString();
                String sqId = items.get(position).get("sq_id").toString();
                String qId = items.get(position).get("q_id").toString();
                // Status 2 requests a summary under callback code 3003, status 1 or 3 an extended
                // report under 3002, and any other status does nothing; a row with status "3",
                // q_id "12" and sq_id "40" sends an extended report with again "0" and subjectCode
                // as text.
                if (status.equals("2")) {
                    EvaluationReporter.putEvaluationCallback(3003, ChapterFragment.this);
                    EvaluationReporter.sendSummary(verify ,token,childId + "",qId,sqId);
                }
                if (status.equals("3") || status.equals("1")) {
                    EvaluationReporter.putEvaluationCallback(3002, ChapterFragment.this);
                    EvaluationReporter.sendExtendedReport(verify, token, childId + "", qId, sqId, again, subjectCode + "");
                }
            }
        });
    }

    /**
     * 适配器初始化
     */
    private void initAdapter() {
        items = new ArrayList<>();
        adapter = new ThroughListAdapter(getActivity(), items);
        gridView.setAdapter(adapter);
    }

    /**
     * 显示章节
     *
     * @param list
     * @param flag
     */
    public void showChapters(ArrayList<Map<String, Object>> list, Boolean flag) {
        // items is created in initAdapter, so this must be called after onCreateView; refilling in
        // place keeps the same list reference that was handed to the adapter.
        if (items != null)
            items.clear();
        items.addAll(list);
        adapter.notifyDataSetChanged();
        // true shows the placeholder image; a null flag throws NullPointerException on unboxing.
        if (flag)
            defaultImage.setVisibility(View.VISIBLE);
        else
            defaultImage.setVisibility(View.GONE);


    }

    /**
     * 科目代码设置
     *
     * @param subjectCode
     */
    public void setSubjectCode(int subjectCode) {
        this.subjectCode = subjectCode;
    }


    @Override
    public void onQuestionUpdate(int errcode, QuestionsData data) {
        // A nonzero errcode shows a toast, while errcode 0 with null data does nothing at all.
        if (errcode == 0) {
            if (data != null) {
                questionsData = data;
                handler.sendEmptyMessage(1);
            }
        } else
            showToast("数据请求失败");
    }

    /**
     * 开启答题卡
     */
    private void openAnswerSheet() {
        // With no QuestionsInfo in the response, nothing is launched.
        QuestionsInfo info = questionsData.getData();
        if (info != null) {
            Intent intent = new Intent(getActivity(), AnswerSheetActivity.class);
            intent.putExtra("QuestionsInfo", info);
            intent.putExtra("TitleName", chapterName);
            intent.putExtra("class_id", classId);
            intent.putExtra("SubjectCode", subjectCode);
            // Only the answer sheet gets the Again extra; openAssignment sends the other four
            // extras.
            intent.putExtra("Again",again);
            startActivity(intent);
            ((EvaluationActivity) getActivity()).setDataLoaded(true);
        }
    }

    @Override
    public void onQuestionSubmit(int errcode, QuestionsData data) {
        if (errcode == 0) {
            if (data != null) {
                questionsData = data;
                handler.sendEmptyMessage(2);
            }
        } else
            showToast("数据请求失败");
    }

    /**
     * 开启作业
     */
    private void openAssignment() {
        QuestionsInfo info = questionsData.getData();
        if (info != null) {
            Intent intent = new Intent(getActivity(), AssignmentActivity.class);
            intent.putExtra("QuestionsInfo", info);
            intent.putExtra("TitleName", chapterName);
            intent.putExtra("class_id", classId);
            intent.putExtra("SubjectCode", subjectCode);
            startActivity(intent);
            ((EvaluationActivity) getActivity()).setDataLoaded(true);
        }
    }

}
