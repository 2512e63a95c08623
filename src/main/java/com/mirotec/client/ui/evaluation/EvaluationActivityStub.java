/*
 * Gives every EvaluationCallback method an empty body on top of NetworkCallbackFragment, so a
 * subclass has a complete callback implementation and overrides only the results it handles. Any
 * result it does not override is dropped without effect.
 */
package com.mirotec.client.ui.evaluation;

import com.mirotec.client.ui.NetworkCallbackFragment;
import com.mirotec.client.ui.evaluation.object.AnalysisData;
import com.mirotec.client.ui.evaluation.object.QuestionsData;
import com.mirotec.client.ui.evaluation.object.RankListData;
import com.mirotec.client.ui.evaluation.object.SkillSbujectData;
import com.mirotec.client.ui.evaluation.object.ThroughData;

public class EvaluationActivityStub extends NetworkCallbackFragment implements EvaluationCallback {

	@Override
	public void onAnalysis(int requestCode, AnalysisData data) {
		
	}

	@Override
	public void onQuestions(int requestCode, QuestionsData data) {
	}

	@Override
	public void onQuestionUpdate(int requestCode, QuestionsData data) {
		
	}

	@Override
	public void onQuestionSubmit(int requestCode, QuestionsData data) {
		
	}
	
	@Override
	public void onSkillSubject(int requestCode, SkillSbujectData data) {
		
	}

	@Override
	public void onRankList(int requestCode, RankListData data) {
		
	}

	@Override
	public void onThrough(int requestCode, ThroughData data, String subjectId) {
		
	}

	/**
	 * Errors arrive through this separate method, so a subclass that overrides only onQuestions
	 * never sees a failed question request.
	 */
	@Override
	public void onQuestionError(int requestCode, QuestionsData error) {
		
	}

}
