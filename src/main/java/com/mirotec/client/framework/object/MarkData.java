package com.mirotec.client.framework.object;

import java.util.List;

/**
 * The marks and comment a teacher gave a student's answer.
 */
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
