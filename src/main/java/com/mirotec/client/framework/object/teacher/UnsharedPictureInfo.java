/*
 * Mutable bean holding a picture sharing not yet sent. It keeps the school and user ids, the class
 * and student ids, words, time, the picture count, name and path, and send_to, sending, sync_album
 * and verify fields. Its fourteen fields have plain getters and setters with no checks.
 */
package com.mirotec.client.framework.object.teacher;

/**
 * A picture sharing waiting to be sent.
 */
public class UnsharedPictureInfo {
	/**
	 * class_id is a string here, not an int as in the other beans, so it can hold text the int ids
	 * cannot; no format is checked.
	 */
	private String class_id;
	private int id;
	/**
	 * This class does not keep picture_count in step with picture_name or picture_path.
	 */
	private int picture_count;
	private String picture_name;
	private String picture_path;
	private int school_id;
	/**
	 * send_to is an int stored as given.
	 */
	private int send_to;
	private int sending;
	/**
	 * student_id is a string too, stored and returned unchanged.
	 */
	private String student_id;
	/**
	 * sync_album is an int, not a boolean, kept as set.
	 */
	private int sync_album;
	private String time;
	private int user_id;
	private String verify;
	private String words;

	public String getClass_id() {
		return class_id;
	}

	public void setClass_id(String class_id) {
		this.class_id = class_id;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getPicture_count() {
		return picture_count;
	}

	public void setPicture_count(int picture_count) {
		this.picture_count = picture_count;
	}

	public String getPicture_name() {
		return picture_name;
	}

	public void setPicture_name(String picture_name) {
		this.picture_name = picture_name;
	}

	public String getPicture_path() {
		return picture_path;
	}

	public void setPicture_path(String picture_path) {
		this.picture_path = picture_path;
	}

	public int getSchool_id() {
		return school_id;
	}

	public void setSchool_id(int school_id) {
		this.school_id = school_id;
	}

	public int getSend_to() {
		return send_to;
	}

	public void setSend_to(int send_to) {
		this.send_to = send_to;
	}

	public int getSending() {
		return sending;
	}

	public void setSending(int sending) {
		this.sending = sending;
	}

	public String getStudent_id() {
		return student_id;
	}

	public void setStudent_id(String student_id) {
		this.student_id = student_id;
	}

	public int getSync_album() {
		return sync_album;
	}

	public void setSync_album(int sync_album) {
		this.sync_album = sync_album;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public String getVerify() {
		return verify;
	}

	public void setVerify(String verify) {
		this.verify = verify;
	}

	public String getWords() {
		return words;
	}

	public void setWords(String words) {
		this.words = words;
	}
}
