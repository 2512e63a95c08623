/*
 * Holds one homework record: ids, nested answer, question and teacher objects, time strings,
 * counters and int state codes. Every field is independent, and each getter returns what its
 * setter last stored without computing or checking anything. Nested objects stay null until set,
 * and counters and codes read as 0.
 */
package com.mirotec.client.framework.object;

/**
 * A homework as the server sends it: question, answer, teacher, counters and state.
 */
public class ExercisesData {
	/**
	 * answer, question and teacher are kept by reference, so changes made through a getter's
	 * result show in this record.
	 */
	private AnswerData answer;
	private int answer_changed;
	/**
	 * class_id is one int while class_ids is a String. Neither is derived from the other, so a
	 * record may hold one, both or neither.
	 */
	private int class_id;
	private String class_ids;
	private int course;
	/**
	 * course is an int and course_name a String, and nothing here checks that they agree.
	 */
	private String course_name;
	/**
	 * All the times here (ctime, mtime, reply_close_ctime, s_answer_time) are raw strings. None is
	 * parsed, compared or formatted in this class.
	 */
	private String ctime;
	/**
	 * eid, id and uid are separate ints, and none is copied from another.
	 */
	private int eid;
	private int enums;
	private int etype;
	private int id;
	private int is_new;
	private String mark_detail;
	private int marking_num;
	private String mtime;
	/**
	 * publish_num, read_num, reply_num and marking_num are plain counters. Nothing checks that one
	 * stays within another, such as read_num being at most publish_num.
	 */
	private int publish_num;
	private QuestionData question;
	private int read_num;
	/**
	 * reply_close is an int code stored as given, and its values are not checked here.
	 */
	private int reply_close;
	private String reply_close_ctime;
	private int reply_num;
	private String s_answer;
	private String s_answer_time;
	private int sms;
	private int status;
	private TeacherDataObject teacher;
	private int uid;
	/**
	 * unread, unread_s and unread_t are three separate ints. unread is not computed from the other
	 * two.
	 */
	private int unread;
	private int unread_s;
	private int unread_t;
	/**
	 * school_id changes only through its setter, and an unset value reads as 0, the same as an
	 * explicit 0.
	 */
	private int school_id;

	public AnswerData getAnswer() {
		return answer;
	}

	public void setAnswer(AnswerData answer) {
		this.answer = answer;
	}

	public int getAnswer_changed() {
		return answer_changed;
	}

	public void setAnswer_changed(int answer_changed) {
		this.answer_changed = answer_changed;
	}

	public int getClass_id() {
		return class_id;
	}

	public void setClass_id(int class_id) {
		this.class_id = class_id;
	}

	public String getClass_ids() {
		return class_ids;
	}

	public void setClass_ids(String class_ids) {
		this.class_ids = class_ids;
	}

	public int getCourse() {
		return course;
	}

	public void setCourse(int course) {
		this.course = course;
	}

	public String getCourse_name() {
		return course_name;
	}

	public void setCourse_name(String course_name) {
		this.course_name = course_name;
	}

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public int getEid() {
		return eid;
	}

	public void setEid(int eid) {
		this.eid = eid;
	}

	public int getEnums() {
		return enums;
	}

	public void setEnums(int enums) {
		this.enums = enums;
	}

	public int getEtype() {
		return etype;
	}

	public void setEtype(int etype) {
		this.etype = etype;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getIs_new() {
		return is_new;
	}

	public void setIs_new(int is_new) {
		this.is_new = is_new;
	}

	public String getMark_detail() {
		return mark_detail;
	}

	public void setMark_detail(String mark_detail) {
		this.mark_detail = mark_detail;
	}

	public int getMarking_num() {
		return marking_num;
	}

	public void setMarking_num(int marking_num) {
		this.marking_num = marking_num;
	}

	public String getMtime() {
		return mtime;
	}

	public void setMtime(String mtime) {
		this.mtime = mtime;
	}

	public int getPublish_num() {
		return publish_num;
	}

	public void setPublish_num(int publish_num) {
		this.publish_num = publish_num;
	}

	public QuestionData getQuestion() {
		return question;
	}

	public void setQuestion(QuestionData question) {
		this.question = question;
	}

	public int getRead_num() {
		return read_num;
	}

	public void setRead_num(int read_num) {
		this.read_num = read_num;
	}

	public int getReply_close() {
		return reply_close;
	}

	public void setReply_close(int reply_close) {
		this.reply_close = reply_close;
	}

	public String getReply_close_ctime() {
		return reply_close_ctime;
	}

	public void setReply_close_ctime(String reply_close_ctime) {
		this.reply_close_ctime = reply_close_ctime;
	}

	public int getReply_num() {
		return reply_num;
	}

	public void setReply_num(int reply_num) {
		this.reply_num = reply_num;
	}

	public String getS_answer() {
		return s_answer;
	}

	public void setS_answer(String s_answer) {
		this.s_answer = s_answer;
	}

	public String getS_answer_time() {
		return s_answer_time;
	}

	public void setS_answer_time(String s_answer_time) {
		this.s_answer_time = s_answer_time;
	}

	public int getSms() {
		return sms;
	}

	public void setSms(int sms) {
		this.sms = sms;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public TeacherDataObject getTeacher() {
		return teacher;
	}

	public void setTeacher(TeacherDataObject teacher) {
		this.teacher = teacher;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getUnread() {
		return unread;
	}

	public void setUnread(int unread) {
		this.unread = unread;
	}

	public int getUnread_s() {
		return unread_s;
	}

	public void setUnread_s(int unread_s) {
		this.unread_s = unread_s;
	}

	public int getUnread_t() {
		return unread_t;
	}

	public void setUnread_t(int unread_t) {
		this.unread_t = unread_t;
	}

	public int getSchool_id() {
		return school_id;
	}

	public void setSchool_id(int school_id) {
		this.school_id = school_id;
	}
}
