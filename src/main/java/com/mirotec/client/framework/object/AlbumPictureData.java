/*
 * Holds one picture's three image strings (small, middle, big), its pixel width and height, the
 * posting user and its text fields. Each getter hands back exactly what the matching setter
 * stored, with no conversion or check.
 */
package com.mirotec.client.framework.object;

/**
 * A picture of an album, with its words, tag, edit right and the user who posted it.
 */
public class AlbumPictureData {
	private String big;
	/**
	 * Stored as an int, not a boolean. Nothing here limits its values, and a field that was never
	 * set reads as 0.
	 */
	private int can_edit;
	private int height;
	private int id;
	private String middle;
	private String small;
	private String tag;
	/**
	 * time and time_str are two separate strings, and neither is parsed or derived from the other
	 * here.
	 */
	private String time;
	private String time_str;
	/**
	 * Null until setUser is called. getUser returns the same object that was stored, so changes
	 * made to it show through.
	 */
	private AlbumUserData user;
	private int width;
	private String words;

	public String getBig() {
		return big;
	}

	public void setBig(String big) {
		this.big = big;
	}

	public int getCan_edit() {
		return can_edit;
	}

	public void setCan_edit(int can_edit) {
		this.can_edit = can_edit;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMiddle() {
		return middle;
	}

	public void setMiddle(String middle) {
		this.middle = middle;
	}

	public String getSmall() {
		return small;
	}

	public void setSmall(String small) {
		this.small = small;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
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

	public AlbumUserData getUser() {
		return user;
	}

	public void setUser(AlbumUserData user) {
		this.user = user;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public String getWords() {
		return words;
	}

	public void setWords(String words) {
		this.words = words;
	}
}
