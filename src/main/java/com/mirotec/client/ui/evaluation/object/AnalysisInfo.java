package com.mirotec.client.ui.evaluation.object;

import java.util.List;

public class AnalysisInfo {
	private List<SubjectInfo> list;

	public List<SubjectInfo> getList() {
		return list;
	}

	public void setList(List<SubjectInfo> list) {
		this.list = list;
	}
}
