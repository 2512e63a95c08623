/*
 * Declares one result method per kind of evaluation request, each taking an int requestCode and a
 * parsed data object. Failures of question requests come back as QuestionsData through
 * onQuestionError, and only onThrough takes an extra string.
 */
package com.mirotec.client.ui.evaluation;

import com.mirotec.client.ui.evaluation.object.AnalysisData;
import com.mirotec.client.ui.evaluation.object.QuestionsData;
import com.mirotec.client.ui.evaluation.object.RankListData;
import com.mirotec.client.ui.evaluation.object.SkillSbujectData;
import com.mirotec.client.ui.evaluation.object.ThroughData;

public interface EvaluationCallback {
    void onAnalysis(int requestCode, AnalysisData data);
    void onQuestions(int requestCode, QuestionsData data);
    void onRankList(int requestCode, RankListData data);
    void onSkillSubject(int requestCode, SkillSbujectData data);
    void onThrough(int requestCode, ThroughData data, String info);
    void onQuestionUpdate(int requestCode, QuestionsData data);
    void onQuestionSubmit(int requestCode, QuestionsData data);
    void onQuestionError(int requestCode, QuestionsData error);
}
