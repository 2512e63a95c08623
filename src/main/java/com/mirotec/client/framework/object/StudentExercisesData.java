/*
 * Pairs a SimpleStudentData with values for that student: an unread_t int, a status int, an answer
 * as StudentAnswerData, the answer time as text and a cls string. Ints start at 0 and references
 * at null until set.
 */
package com.mirotec.client.framework.object;

public class StudentExercisesData {
	private SimpleStudentData student;
	public void setStudent(SimpleStudentData student) {
		this.student = student;
	}
	public SimpleStudentData getStudent() {
		return student;
	}
	private int unread_t;
	public void setUnread_t(int unread_t) {
		this.unread_t = unread_t;
	}
	public int getUnread_t() {
		return unread_t;
	}
	private int status;
	public void setStatus(int status) {
		this.status = status;
	}
	public int getStatus() {
		return status;
	}
	private StudentAnswerData s_answer;
	public void setS_answer(StudentAnswerData s_answer) {
		this.s_answer = s_answer;
	}
	public StudentAnswerData getS_answer() {
		return s_answer;
	}
	/**
	 * The answer time is kept as text; nothing here parses it, so its format is whatever the
	 * setter was given.
	 */
	private String s_answer_time;
	public void setS_answer_time(String s_answer_time) {
		this.s_answer_time = s_answer_time;
	}
	public String getS_answer_time() {
		return s_answer_time;
	}
	private String cls;

	public String getCls() {
		return cls;
	}

	public void setCls(String cls) {
		this.cls = cls;
	}
	
}
