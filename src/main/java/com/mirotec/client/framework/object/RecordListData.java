/*
 * Holds one record of a student as plain fields with paired getters and setters; nothing is
 * validated or computed. The ids child_id, class_id and teacher_id sit beside the nested student
 * and teacher objects. The code keeps no link between an id and its object, so each can be set on
 * its own and the two can disagree.
 */
package com.mirotec.client.framework.object;

/**
 * A record (grow book entry) of a student: mood, temperature, stool, water, sleep, words, and the teacher.
 */
public class RecordListData {
	private int child_id;
	private int class_id;
	/**
	 * date, time and time_str are three separate strings. The class neither parses them nor
	 * derives one from another, so a caller that updates one must update the others itself.
	 */
	private String date;
	private int id;
	private String mood;
	/**
	 * sleep, stool_num and water are ints that default to 0, so a value that was never set looks
	 * the same as a real 0.
	 */
	private int sleep;
	private int stool_num;
	/**
	 * student and teacher are null until they are set, so callers must check them before reading
	 * their fields.
	 */
	private SimpleStudentData student;
	private NotificationUser teacher;
	private int teacher_id;
	/**
	 * temperature is kept as text, not as a number, so any comparison or arithmetic needs the
	 * caller to parse it and handle text that fails to parse.
	 */
	private String temperature;
	private String time;
	private String time_str;
	private int water;
	private String words;

	public int getChild_id() {
		return child_id;
	}

	public void setChild_id(int child_id) {
		this.child_id = child_id;
	}

	public int getClass_id() {
		return class_id;
	}

	public void setClass_id(int class_id) {
		this.class_id = class_id;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMood() {
		return mood;
	}

	public void setMood(String mood) {
		this.mood = mood;
	}

	public int getSleep() {
		return sleep;
	}

	public void setSleep(int sleep) {
		this.sleep = sleep;
	}

	public int getStool_num() {
		return stool_num;
	}

	public void setStool_num(int stool_num) {
		this.stool_num = stool_num;
	}

	public SimpleStudentData getStudent() {
		return student;
	}

	public void setStudent(SimpleStudentData student) {
		this.student = student;
	}

	public NotificationUser getTeacher() {
		return teacher;
	}

	public void setTeacher(NotificationUser teacher) {
		this.teacher = teacher;
	}

	public int getTeacher_id() {
		return teacher_id;
	}

	public void setTeacher_id(int teacher_id) {
		this.teacher_id = teacher_id;
	}

	public String getTemperature() {
		return temperature;
	}

	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTime_str() {
		return time_str;
	}

	public void setTime_str(String time_str) {
		this.time_str = time_str;
	}

	public int getWater() {
		return water;
	}

	public void setWater(int water) {
		this.water = water;
	}

	public String getWords() {
		return words;
	}

	public void setWords(String words) {
		this.words = words;
	}
}
