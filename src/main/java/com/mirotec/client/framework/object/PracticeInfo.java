/*
 * Mutable record of one practice entry: ids for the practice, school, class, child, user and
 * course, an int ctime, a publish count, fav and type codes, and text fields that include voice
 * and picture id strings. Two constructors fill different subsets of fields: one takes the school
 * id, class list and type, the other takes the class and child ids. Any field a constructor skips
 * stays 0 or null. After construction every field is read and replaced only through its own getter
 * and setter, and nothing checks any value.
 */
package com.mirotec.client.framework.object;

public class PracticeInfo {

	private int practiceId;
	private int schoolId;
	private int classId;
	private int childId;
	private int uid;
	private int ctime;
	private int publishNum;
	private int fav;
	private int ptype;
	private int courseId;
	private String courseName;
	private String words;
	private String uName;
	/**
	 * voiceIds and pictureIds each hold whatever single string the caller passed; this class never
	 * splits or parses them.
	 */
	private String voiceIds;
	private String pictureIds;
	private String classes;
	private int type;
	
	
	/**
	 * Fifteen-argument form: it fills schoolId, classes and type, but classId and childId stay 0,
	 * so getClassId returns 0 after this constructor unless setClassId is called.
	 */
	public PracticeInfo(int practiceId, int schoolId, int uid,
			int ctime, int publishNum, int fav, int ptype, int courseId,
			String courseName, String words, String uName, String voiceIds,
			String pictureIds, String classes, int type) {
		super();
		this.practiceId = practiceId;
		this.schoolId = schoolId;
		this.uid = uid;
		this.ctime = ctime;
		this.publishNum = publishNum;
		this.fav = fav;
		this.ptype = ptype;
		this.courseId = courseId;
		this.courseName = courseName;
		this.words = words;
		this.uName = uName;
		this.voiceIds = voiceIds;
		this.pictureIds = pictureIds;
		this.classes = classes;
		this.type = type;
	}


	/**
	 * Fourteen-argument form: it fills classId and childId, while schoolId and type stay 0 and
	 * classes stays null. Its second and third int arguments are the class and child ids, where
	 * the other constructor's second argument is the school id, so passing the same values to the
	 * wrong overload silently shifts them.
	 */
	public PracticeInfo(int practiceId, int classId, int childId, int uid,
			int ctime, int publishNum, int fav, int ptype, int courseId,
			String courseName, String words, String uName, String voiceIds,
			String pictureIds) {
		super();
		this.practiceId = practiceId;
		this.classId = classId;
		this.childId = childId;
		this.uid = uid;
		this.ctime = ctime;
		this.publishNum = publishNum;
		this.fav = fav;
		this.ptype = ptype;
		this.courseId = courseId;
		this.courseName = courseName;
		this.words = words;
		this.uName = uName;
		this.voiceIds = voiceIds;
		this.pictureIds = pictureIds;
	}


	public int getPracticeId() {
		return practiceId;
	}


	public void setPracticeId(int practiceId) {
		this.practiceId = practiceId;
	}


	public int getSchoolId() {
		return schoolId;
	}


	public void setSchoolId(int schoolId) {
		this.schoolId = schoolId;
	}


	public int getClassId() {
		return classId;
	}


	public void setClassId(int classId) {
		this.classId = classId;
	}


	public int getChildId() {
		return childId;
	}


	public void setChildId(int childId) {
		this.childId = childId;
	}


	public int getUid() {
		return uid;
	}


	public void setUid(int uid) {
		this.uid = uid;
	}


	public int getCtime() {
		return ctime;
	}


	public void setCtime(int ctime) {
		this.ctime = ctime;
	}


	public int getPublishNum() {
		return publishNum;
	}


	public void setPublishNum(int publishNum) {
		this.publishNum = publishNum;
	}


	public int getFav() {
		return fav;
	}


	public void setFav(int fav) {
		this.fav = fav;
	}


	public int getPtype() {
		return ptype;
	}


	public void setPtype(int ptype) {
		this.ptype = ptype;
	}


	public int getCourseId() {
		return courseId;
	}


	public void setCourseId(int courseId) {
		this.courseId = courseId;
	}


	public String getCourseName() {
		return courseName;
	}


	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}


	public String getWords() {
		return words;
	}


	public void setWords(String words) {
		this.words = words;
	}


	public String getuName() {
		return uName;
	}


	public void setuName(String uName) {
		this.uName = uName;
	}


	public String getVoiceIds() {
		return voiceIds;
	}


	public void setVoiceIds(String voiceIds) {
		this.voiceIds = voiceIds;
	}


	public String getPictureIds() {
		return pictureIds;
	}


	public void setPictureIds(String pictureIds) {
		this.pictureIds = pictureIds;
	}


	public String getClasses() {
		return classes;
	}


	public void setClasses(String classes) {
		this.classes = classes;
	}


	public int getType() {
		return type;
	}


	public void setType(int type) {
		this.type = type;
	}
	
	
	
	
}
