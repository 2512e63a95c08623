package com.mirotec.client.framework.object.family;

/**
 * Holds one class record: id, school id, type, name, blackboard text, logo and album count. Each
 * field has a plain getter and setter, and nothing is computed, validated or shared between them.
 */
public class ClassInfo {
	private String class_logo;
	/**
	 * class_id and class_school_id are separate ints that read 0 on an instance where they were
	 * never set.
	 */
	private int class_id;
	/**
	 * Stored as given. Nothing here keeps this count in step with any album data.
	 */
	private int class_album_num;
	/**
	 * A String, not an int code, so comparisons need equals rather than ==.
	 */
	private String class_type;
	private String class_black_board;
	private int class_school_id;
	private String class_name;

	public int getClass_id() {
		return class_id;
	}

	public void setClass_id(int class_id) {
		this.class_id = class_id;
	}

	public int getClass_school_id() {
		return class_school_id;
	}

	public void setClass_school_id(int class_school_id) {
		this.class_school_id = class_school_id;
	}

	public String getClass_type() {
		return class_type;
	}

	public void setClass_type(String class_type) {
		this.class_type = class_type;
	}

	public String getClass_name() {
		return class_name;
	}

	public void setClass_name(String class_name) {
		this.class_name = class_name;
	}

	public String getClass_black_board() {
		return class_black_board;
	}

	public void setClass_black_board(String class_black_board) {
		this.class_black_board = class_black_board;
	}

	public String getClass_logo() {
		return class_logo;
	}

	public void setClass_logo(String class_logo) {
		this.class_logo = class_logo;
	}

	public int getClass_album_num() {
		return class_album_num;
	}

	public void setClass_album_num(int class_album_num) {
		this.class_album_num = class_album_num;
	}
}
