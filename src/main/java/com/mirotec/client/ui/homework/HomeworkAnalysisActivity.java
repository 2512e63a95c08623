/*
 * Shows a learning-situation summary: a homework count label plus four percentage
 * label/progress-bar pairs, filled from one server reply. onCreate binds the views, registers this
 * activity for callback 1106, asks for situation data for userId and the current action target,
 * and shows a wait message. onSituationDataLoaded then dismisses that message and either fills the
 * views from the reply, writes zeros when a successful reply has no payload, or shows a failure
 * toast. The view fields are null-checked before each use because findViewById returns null when
 * the layout has no matching id.
 */
package com.mirotec.client.ui.homework;

import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.api.CommunicationFacade;
import com.mirotec.client.framework.object.response.SituationDataResponseData;
import com.mirotec.client.ui.NetworkCallbackActivity;

/** 
 * 学情分析
 */
public class HomeworkAnalysisActivity extends NetworkCallbackActivity {
    
    /** 作业总数 */
    private TextView homeworkCountView = null;
    /** 学生完成率 */
    private TextView studentFinishRateView = null;
    /** 作业批改率 */
    private TextView homeworkMarkRateView = null;
    /** 答题正确率 */
    private TextView answerRightRateView = null;
    /** 作业分析率 */
    private TextView homeworkAnalysisRateView = null;
    /** 学生完成率进度条 */
    private ProgressBar studentFinishProgressBar = null;
    /** 作业批改率进度条 */
    private ProgressBar homeworkMarkProgressBar = null;
    /** 答题正确率进度条 */
    private ProgressBar answerRightProgressBar = null;
    /** 作业分析率进度条 */
    private ProgressBar homeworkAnalysisProgressBar = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setMode(4);
        setTitle("学情分析");
        setContentView(R.layout.activity_preference_setting_analysis);

        // The lookups must follow setContentView, because before it there is no layout to search
        // and every field would stay null.
        homeworkCountView = (TextView) findViewById(R.id.homework_count);
        studentFinishRateView = (TextView) findViewById(R.id.student_finish_rate);
        homeworkMarkRateView = (TextView) findViewById(R.id.homework_mark_rate);
        answerRightRateView = (TextView) findViewById(R.id.answer_right_rate);
        homeworkAnalysisRateView = (TextView) findViewById(R.id.homework_analysis_rate);
        studentFinishProgressBar = (ProgressBar) findViewById(R.id.student_finish_rate_progressbar);
        homeworkMarkProgressBar = (ProgressBar) findViewById(R.id.homework_mark_rate_progressbar);
        answerRightProgressBar = (ProgressBar) findViewById(R.id.answer_right_rate_progressbar);
        homeworkAnalysisProgressBar = (ProgressBar) findViewById(R.id.homework_analysis_rate_progressbar);


        // Keeps the same order as the other screens: putCallback with this activity first, then the
        // request.
        CommunicationFacade.putCallback(1106, HomeworkAnalysisActivity.this);
        CommunicationFacade.requestSituationData(userId, EdugateApplication.getActionTarget());
        // The wait message stays up until onSituationDataLoaded calls dismissProgress, which it
        // does first for every result code.
        showProgressMessage("正在获取数据，请稍后");
    }

    @Override
    public void onSituationDataLoaded(int resultCode, SituationDataResponseData data) {
        dismissProgress();
        if (resultCode == 0) {
            if (data != null && data.getData() != null) {
                if (homeworkCountView != null) {
                    // The total gets a "道" suffix, so a total of 12 shows "12道".
                    homeworkCountView.setText(data.getData().getTotal() + "道");
                }
                if (studentFinishRateView != null && studentFinishProgressBar != null) {
                    // The same value is shown as text and passed unchanged to the bar, so it is
                    // treated as a percentage; with a bar maximum of 100, a value of 85 shows
                    // "85%" and fills 85 of 100.
                    studentFinishRateView.setText(data.getData().getFinished() + "%");
                    studentFinishProgressBar.setProgress(data.getData().getFinished());

                }
                if (homeworkMarkRateView != null && homeworkMarkProgressBar != null) {
                    homeworkMarkRateView.setText(data.getData().getMarking() + "%");
                    homeworkMarkProgressBar.setProgress(data.getData().getMarking());

                }
                if (answerRightRateView != null && answerRightProgressBar != null) {
                    answerRightRateView.setText(data.getData().getCorrect() + "%");
                    answerRightProgressBar.setProgress(data.getData().getCorrect());
                }
                if (homeworkAnalysisRateView != null && homeworkAnalysisProgressBar != null) {
                    // The analysis row shows getAnswer(), both as text and as bar progress.
                    homeworkAnalysisRateView.setText(data.getData().getAnswer() + "%");
                    homeworkAnalysisProgressBar.setProgress(data.getData().getAnswer());

                }
            } else {
                // A successful reply without data resets every row to zero instead of keeping what
                // was shown before.
                if (homeworkCountView != null) {
                    homeworkCountView.setText("0道");
                }
                if (studentFinishRateView != null && studentFinishProgressBar != null) {
                    studentFinishRateView.setText("0%");
                    studentFinishProgressBar.setProgress(0);

                }
                if (homeworkMarkRateView != null && homeworkMarkProgressBar != null) {
                    homeworkMarkRateView.setText("0%");
                    homeworkMarkProgressBar.setProgress(0);

                }
                if (answerRightRateView != null && answerRightProgressBar != null) {
                    answerRightRateView.setText("0%");
                    answerRightProgressBar.setProgress(0);
                }
                if (homeworkAnalysisRateView != null && homeworkAnalysisProgressBar != null) {
                    homeworkAnalysisRateView.setText("0%");
                    homeworkAnalysisProgressBar.setProgress(0);

                }
            }
        } else {
            // On a non-zero result the views keep their previous contents; only a toast is shown.
            showToast("获取数据失败");
        }
    }

}
