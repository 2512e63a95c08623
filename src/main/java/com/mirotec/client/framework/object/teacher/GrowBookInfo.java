/*
 * Holds one grow-book record as plain mutable state: ids for the record, class, user, student,
 * child and teacher, int readings for sex, stool, water and nap, and text for logo, name, mood,
 * temperature, comment and several date and time strings. Every field is private and is set and
 * read only through its own getter and setter, with no checks, conversion or links between fields,
 * so a field that is never set stays at 0 or null.
 */
package com.mirotec.client.framework.object.teacher;

public class GrowBookInfo {
	
	/**
	 * The growbook_* fields are reached through GrowBook-prefixed accessors, while deleted,
	 * childId and teacherId use accessors named after the field; the id getter alone is spelled
	 * getgrowbookId.
	 */
	private int growbook_id, growbook_class_id, growbook_user_id, growbook_student_id,
	growbook_sex,growbook_stool,growbook_water,growbook_nap, deleted, childId, teacherId;
	/**
	 * Temperature, date, time, timeStr and month are kept as strings exactly as given; nothing
	 * here parses them or keeps time and timeStr in step.
	 */
	private String growbook_logo, growbook_name, growbook_mood, growbook_temperature,
	 growbook_comment, date, time, timeStr, month;
	
	public void setGrowBookId(int id){
		growbook_id = id;
	}
	
	public int getgrowbookId(){
		return growbook_id;
	}
	
	public void setGrowBookUserId(int userId){
		growbook_user_id = userId;
	}
	
	public int getGrowBookUserId(){
		return growbook_user_id;
	}
	
	public void setGrowBookStudentId(int studentId){
		growbook_student_id = studentId;
	}
	
	public int getGrowBookStudentId(){
		return growbook_student_id;
	}
	
	public void setGrowBookLogo(String logo){
		growbook_logo = logo;
	}
	
	public String getGrowBookLogo(){
		return growbook_logo;
	}
	
	public void setGrowBookName(String name){
		growbook_name = name;
	}
	
	public String getGrowBookName(){
		return growbook_name;
	}
	
	public void setGrowBookSex(int sex){
		growbook_sex = sex;
	}
	
	public int getGrowBookSex(){
		return growbook_sex;
	}
	
	public void setGrowBookMood(String mood){
		growbook_mood = mood;
	}
	
	public String getGrowBookMood(){
		return growbook_mood;
	}
	
	public void setGrowBookStool(int stool){
		growbook_stool = stool;
	}
	
	public int getGrowBookStool(){
		return growbook_stool;
	}
	
	public void setGrowBookTemperature(String temperature){
		growbook_temperature = temperature;
	}
	
	public String getGrowBookTemperature(){
		return growbook_temperature;
	}
	
	public void setGrowBookWater(int water){
		growbook_water = water;
	}
	
	public int getGrowBookWater(){
		return growbook_water;
	}
	
	public void setGrowBookNap(int nap){
		growbook_nap = nap;
	}
	
	public int getGrowBookNap(){
		return growbook_nap;
	}
	
	public void setGrowBookComment(String comment){
		growbook_comment = comment;
	}
	
	public String getGrowBookComment(){
		return growbook_comment;
	}
	
	public void setGrowBookClassId(int classId){
		growbook_class_id = classId;
	}
	
	public int getGrowBookClassId(){
		return growbook_class_id;
	}

	public int getChildId() {
		return childId;
	}

	public void setChildId(int childId) {
		this.childId = childId;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTimeStr() {
		return timeStr;
	}

	public void setTimeStr(String timeStr) {
		this.timeStr = timeStr;
	}

	public int getTeacherId() {
		return teacherId;
	}

	public void setTeacherId(int teacherId) {
		this.teacherId = teacherId;
	}

	/**
	 * Deleted is an int, not a boolean, and this class gives no meaning to its values.
	 */
	public int getDeleted() {
		return deleted;
	}

	public void setDeleted(int deleted) {
		this.deleted = deleted;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}


}
