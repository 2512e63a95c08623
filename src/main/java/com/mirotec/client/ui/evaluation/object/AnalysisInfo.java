package com.mirotec.client.ui.evaluation.object;

import java.util.List;

/**
 * The subjects of the evaluation analysis.
 */
public class AnalysisInfo {
	private List<SubjectInfo> list;

	public List<SubjectInfo> getList() {
		return list;
	}

	public void setList(List<SubjectInfo> list) {
		this.list = list;
	}
}
