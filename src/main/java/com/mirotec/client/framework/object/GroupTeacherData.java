/*
 * One class serves two reply shapes, so on any single instance only some fields are filled. Fields
 * the source did not supply stay at their defaults, 0 for ints and null for strings. Code that
 * reads, for example, first_letter from a notice-shaped instance must expect null.
 */
package com.mirotec.client.framework.object;

/**
 * A teacher of a group: in chat groups with mobile, title and first letter, in a sent notice with has_read.
 */
public class GroupTeacherData {
	/**
	 * An int, not a boolean; no value is given a meaning here, so callers decide how to test it.
	 */
	private int has_read;
	private int id;
	private String mobile;
	private String name;
	private String head;
	private String first_letter;
	private String title;
	private int actived;

	public int getHas_read() {
		return has_read;
	}

	public void setHas_read(int has_read) {
		this.has_read = has_read;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getFirst_letter() {
		return first_letter;
	}

	public void setFirst_letter(String first_letter) {
		this.first_letter = first_letter;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getActived() {
		return actived;
	}

	public void setActived(int actived) {
		this.actived = actived;
	}
}
