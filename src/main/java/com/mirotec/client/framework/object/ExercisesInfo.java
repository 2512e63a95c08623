/*
 * Holds one homework record as plain mutable state: ids for the exercise, class, school, user and
 * child, text and time strings, counters, and links to a voice clip and a list of pictures. Every
 * field is read and written through a getter and setter that do no checks. An int left unset
 * therefore reads 0, a String or object reads null, and forward reads false. The only logic is in
 * hasPicture and hasVoice, which work out whether media is present from the raw id and path
 * fields. Several values are kept twice in different forms, and no setter updates the other field
 * of a pair.
 */
package com.mirotec.client.framework.object;

import android.text.TextUtils;

import com.mirotec.client.framework.object.teacher.PictureInfo;
import com.mirotec.client.framework.object.teacher.VoiceInfo;

import java.util.List;

/**
 * A homework as the app keeps it (draft, sent or received), with its voice, pictures and answer.
 */
public class ExercisesInfo {
	/**
	 * A nested object kept apart from the s_answer and s_answer_time strings below; setting either
	 * never changes the other.
	 */
	private AnswerInfo answerInfo;
	private String answer_changed;
	private int childId;
	private int classId;
	/**
	 * Held as a String, unlike the int fields classId and class_id, and stored exactly as given
	 * without being parsed here.
	 */
	private String classIds;
	private String classesData;
	private int course;
	private String courseName;
	private String createTime;
	private String ctime;
	private String date_time;
	private int enums;
	private int etype;
	private int exercisesId;
	private int id;
	private int is_new;
	private String mark_detail;
	private int markingNum;
	private String mtime;
	private String p_delete;
	/**
	 * Read by hasPicture together with picturePath; either of the two being non-empty is enough
	 * for a true result.
	 */
	private String pictureIds;
	/**
	 * Not consulted by hasPicture, so a filled list with both pictureIds and picturePath null
	 * still reports no picture.
	 */
	private List<PictureInfo> pictureInfo;
	private String picturePath;
	private int publishNum;
	private int readNum;
	private int replyClose;
	private String replyCloseTime;
	private int replyNum;
	private String s_answer;
	private String s_answer_time;
	private int schoolId;
	private int sms;
	private int status;
	private String teacher_avatar;
	private int teacher_id;
	private String teacher_name;
	private int unread;
	private int unread_s;
	private int unread_t;
	private int userId;
	/**
	 * Either this object being set or voiceId being positive makes hasVoice return true.
	 */
	private VoiceInfo voice;
	private int voiceId;
	private String words;
	private boolean forward;
	/**
	 * A second class id kept beside classId. The two fields are separate and each has its own
	 * accessors, so callers must read the one the source actually filled.
	 */
	private int class_id;

	public AnswerInfo getAnswerInfo() {
		return answerInfo;
	}

	public void setAnswerInfo(AnswerInfo answerInfo) {
		this.answerInfo = answerInfo;
	}

	public String getAnswer_changed() {
		return answer_changed;
	}

	public void setAnswer_changed(String answer_changed) {
		this.answer_changed = answer_changed;
	}

	public int getChildId() {
		return childId;
	}

	public void setChildId(int childId) {
		this.childId = childId;
	}

	public int getClassId() {
		return classId;
	}

	public void setClassId(int classId) {
		this.classId = classId;
	}

	public String getClassIds() {
		return classIds;
	}

	public void setClassIds(String classIds) {
		this.classIds = classIds;
	}

	public String getClassesData() {
		return classesData;
	}

	public void setClassesData(String classesData) {
		this.classesData = classesData;
	}

	public int getCourse() {
		return course;
	}

	public void setCourse(int course) {
		this.course = course;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public String getDate_time() {
		return date_time;
	}

	public void setDate_time(String date_time) {
		this.date_time = date_time;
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

	public int getExercisesId() {
		return exercisesId;
	}

	public void setExercisesId(int exercisesId) {
		this.exercisesId = exercisesId;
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

	public int getMarkingNum() {
		return markingNum;
	}

	public void setMarkingNum(int markingNum) {
		this.markingNum = markingNum;
	}

	public String getMtime() {
		return mtime;
	}

	public void setMtime(String mtime) {
		this.mtime = mtime;
	}

	public String getP_delete() {
		return p_delete;
	}

	public void setP_delete(String p_delete) {
		this.p_delete = p_delete;
	}

	public String getPictureIds() {
		return pictureIds;
	}

	public void setPictureIds(String pictureIds) {
		this.pictureIds = pictureIds;
	}

	public List<PictureInfo> getPictureInfo() {
		return pictureInfo;
	}

	public void setPictureInfo(List<PictureInfo> pictureInfo) {
		this.pictureInfo = pictureInfo;
	}

	public String getPicturePath() {
		return picturePath;
	}

	public void setPicturePath(String picturePath) {
		this.picturePath = picturePath;
	}

	public int getPublishNum() {
		return publishNum;
	}

	public void setPublishNum(int publishNum) {
		this.publishNum = publishNum;
	}

	public int getReadNum() {
		return readNum;
	}

	public void setReadNum(int readNum) {
		this.readNum = readNum;
	}

	public int getReplyClose() {
		return replyClose;
	}

	public void setReplyClose(int replyClose) {
		this.replyClose = replyClose;
	}

	public String getReplyCloseTime() {
		return replyCloseTime;
	}

	public void setReplyCloseTime(String replyCloseTime) {
		this.replyCloseTime = replyCloseTime;
	}

	public int getReplyNum() {
		return replyNum;
	}

	public void setReplyNum(int replyNum) {
		this.replyNum = replyNum;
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

	public int getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(int schoolId) {
		this.schoolId = schoolId;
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

	public String getTeacher_avatar() {
		return teacher_avatar;
	}

	public void setTeacher_avatar(String teacher_avatar) {
		this.teacher_avatar = teacher_avatar;
	}

	public int getTeacher_id() {
		return teacher_id;
	}

	public void setTeacher_id(int teacher_id) {
		this.teacher_id = teacher_id;
	}

	public String getTeacher_name() {
		return teacher_name;
	}

	public void setTeacher_name(String teacher_name) {
		this.teacher_name = teacher_name;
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

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public VoiceInfo getVoice() {
		return voice;
	}

	public void setVoice(VoiceInfo voice) {
		this.voice = voice;
	}

	public int getVoiceId() {
		return voiceId;
	}

	public void setVoiceId(int voiceId) {
		this.voiceId = voiceId;
	}

	public String getWords() {
		return words;
	}

	public void setWords(String words) {
		this.words = words;
	}

	public boolean isForward() {
		return forward;
	}

	public void setForward(boolean forward) {
		this.forward = forward;
	}

	public int getClass_id() {
		return class_id;
	}

	public void setClass_id(int class_id) {
		this.class_id = class_id;
	}

	/**
	 * True when picturePath or pictureIds holds text. TextUtils.isEmpty treats null and
	 * zero-length strings as empty. With both fields null the result is false; if pictureIds is
	 * set to any non-empty value, the result is true whatever picturePath holds.
	 */
	public boolean hasPicture() {
		return !TextUtils.isEmpty(picturePath) || !TextUtils.isEmpty(pictureIds);
	}

	/**
	 * True when a voice object is attached or voiceId is above zero. With voice null and voiceId
	 * left at its default 0, the result is false. With voiceId 7 the result is true even though
	 * voice is null, and a negative voiceId counts as no voice.
	 */
	public boolean hasVoice() {
		return voice != null || voiceId > 0;
	}
}
