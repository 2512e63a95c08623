/*
 * Mutable bean holding a post not yet sent. It keeps the child and user it comes from, its words,
 * time, position with latitude and longitude, the picture count, name and path, plus forward,
 * sending and verify fields. All fifteen fields have plain getters and setters with no checks, so
 * ints default to 0 and objects to null.
 */
package com.mirotec.client.framework.object.family;

/**
 * A tree-house post waiting to be sent.
 */
public class UnreadGrowTreeInfo {
	private int child_id;
	private int forward;
	private int id;
	/**
	 * Latitude and longitude are strings, so no numeric parse or range check happens here.
	 */
	private String latitude;
	private String longitude;
	/**
	 * picture_count is an int held apart from picture_name and picture_path; nothing in this class
	 * keeps the count in step with those strings.
	 */
	private int picture_count;
	private String picture_name;
	private String picture_path;
	private String position;
	/**
	 * sending is an int, not a boolean, and is stored as given.
	 */
	private int sending;
	/**
	 * time is a string; no format is imposed.
	 */
	private String time;
	private int user_id;
	private String user_logo;
	private String verify;
	private String words;

	public int getChild_id() {
		return child_id;
	}

	public void setChild_id(int child_id) {
		this.child_id = child_id;
	}

	public int getForward() {
		return forward;
	}

	public void setForward(int forward) {
		this.forward = forward;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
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

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public int getSending() {
		return sending;
	}

	public void setSending(int sending) {
		this.sending = sending;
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

	public String getUser_logo() {
		return user_logo;
	}

	public void setUser_logo(String user_logo) {
		this.user_logo = user_logo;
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
