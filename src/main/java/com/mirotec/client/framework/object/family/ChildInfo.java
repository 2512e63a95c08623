package com.mirotec.client.framework.object.family;

/**
 * Holds one child's profile as plain values: ids, name, nick, birthday, logo, mobile, height,
 * weight, sex, counts, a parent-type string and a boolean flag. Every field has a getter and
 * setter that store and return values unchanged, with no validation. Until set, int fields read 0,
 * strings read null and the flag reads false.
 */
public class ChildInfo {
	/**
	 * A free-form string. No set of allowed values is defined or checked here.
	 */
	private String child_parent_type;
	/**
	 * Held as a plain count. Nothing here increments it or clears it.
	 */
	private int child_unread_notification;
	private String child_constellation;
	/**
	 * Weight and height are strings rather than numbers, so any arithmetic or comparison needs
	 * parsing first, and nothing here checks that they parse.
	 */
	private String child_weight;
	private String child_height;
	private String child_mobile;
	private String child_nick;
	private int child_tree_album_count;
	/**
	 * A bare int with no range check. Any value passed to the setter is stored as is.
	 */
	private int child_sex;
	private String child_logo;
	private String child_birthday;
	private String child_name;
	/**
	 * child_user_id and child_id are separate ints, each with its own accessors. Setting one
	 * leaves the other unchanged, and both read 0 until set.
	 */
	private int child_user_id;
	private int child_id;
	/**
	 * The only field without the child_ prefix. As a boolean, it is read through
	 * isHasExtraNotification.
	 */
	private boolean hasExtraNotification;

	public int getChild_id() {
		return child_id;
	}

	public void setChild_id(int child_id) {
		this.child_id = child_id;
	}

	public int getChild_user_id() {
		return child_user_id;
	}

	public void setChild_user_id(int child_user_id) {
		this.child_user_id = child_user_id;
	}

	public String getChild_name() {
		return child_name;
	}

	public void setChild_name(String child_name) {
		this.child_name = child_name;
	}

	public String getChild_birthday() {
		return child_birthday;
	}

	public void setChild_birthday(String child_birthday) {
		this.child_birthday = child_birthday;
	}

	public String getChild_logo() {
		return child_logo;
	}

	public void setChild_logo(String child_logo) {
		this.child_logo = child_logo;
	}

	public int getChild_sex() {
		return child_sex;
	}

	public void setChild_sex(int child_sex) {
		this.child_sex = child_sex;
	}

	public int getChild_tree_album_count() {
		return child_tree_album_count;
	}

	public void setChild_tree_album_count(int child_tree_album_count) {
		this.child_tree_album_count = child_tree_album_count;
	}

	public String getChild_nick() {
		return child_nick;
	}

	public void setChild_nick(String child_nick) {
		this.child_nick = child_nick;
	}

	public String getChild_mobile() {
		return child_mobile;
	}

	public void setChild_mobile(String child_mobile) {
		this.child_mobile = child_mobile;
	}

	public String getChild_height() {
		return child_height;
	}

	public void setChild_height(String child_height) {
		this.child_height = child_height;
	}

	public String getChild_weight() {
		return child_weight;
	}

	public void setChild_weight(String child_weight) {
		this.child_weight = child_weight;
	}

	public String getChild_constellation() {
		return child_constellation;
	}

	public void setChild_constellation(String child_constellation) {
		this.child_constellation = child_constellation;
	}

	public int getChild_unread_notification() {
		return child_unread_notification;
	}

	public void setChild_unread_notification(int child_unread_notification) {
		this.child_unread_notification = child_unread_notification;
	}

	public String getChild_parent_type() {
		return child_parent_type;
	}

	public void setChild_parent_type(String child_parent_type) {
		this.child_parent_type = child_parent_type;
	}

	public boolean isHasExtraNotification() {
		return hasExtraNotification;
	}

	public void setHasExtraNotification(boolean hasExtraNotification) {
		this.hasExtraNotification = hasExtraNotification;
	}
}
