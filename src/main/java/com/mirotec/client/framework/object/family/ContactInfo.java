/*
 * Mutable bean of nine fields for one contact. It holds the ids of the contact, its user, school
 * and class as ints, the name, mobile, logo and type as strings, and the actived value as an int.
 * Every field has a plain getter and setter with no checks, so ints start at 0 and strings at null
 * until set.
 */
package com.mirotec.client.framework.object.family;

/**
 * A row of the contact table.
 */
public class ContactInfo {
	/**
	 * Kept as an int, not a boolean, so any int set is stored as is.
	 */
	private int actived;
	private int contact_class_id;
	private int contact_id;
	private String contact_logo;
	private String contact_mobile;
	private String contact_name;
	private int contact_school_id;
	/**
	 * A string, unlike the int ids beside it.
	 */
	private String contact_type;
	private int contact_user_id;

	public int getActived() {
		return actived;
	}

	public void setActived(int actived) {
		this.actived = actived;
	}

	public int getContact_class_id() {
		return contact_class_id;
	}

	public void setContact_class_id(int contact_class_id) {
		this.contact_class_id = contact_class_id;
	}

	public int getContact_id() {
		return contact_id;
	}

	public void setContact_id(int contact_id) {
		this.contact_id = contact_id;
	}

	public String getContact_logo() {
		return contact_logo;
	}

	public void setContact_logo(String contact_logo) {
		this.contact_logo = contact_logo;
	}

	public String getContact_mobile() {
		return contact_mobile;
	}

	public void setContact_mobile(String contact_mobile) {
		this.contact_mobile = contact_mobile;
	}

	public String getContact_name() {
		return contact_name;
	}

	public void setContact_name(String contact_name) {
		this.contact_name = contact_name;
	}

	public int getContact_school_id() {
		return contact_school_id;
	}

	public void setContact_school_id(int contact_school_id) {
		this.contact_school_id = contact_school_id;
	}

	public String getContact_type() {
		return contact_type;
	}

	public void setContact_type(String contact_type) {
		this.contact_type = contact_type;
	}

	public int getContact_user_id() {
		return contact_user_id;
	}

	public void setContact_user_id(int contact_user_id) {
		this.contact_user_id = contact_user_id;
	}
}
