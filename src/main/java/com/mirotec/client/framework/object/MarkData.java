package com.mirotec.client.framework.object;

import java.util.List;

public class MarkData {
	private String comment;
	private List<MarkPoints> marks;

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public List<MarkPoints> getMarks() {
		return marks;
	}

	public void setMarks(List<MarkPoints> marks) {
		this.marks = marks;
	}
}
