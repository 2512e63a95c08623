/*
 * Carries one parent's profile as a mutable record: numeric id, sex, tree id and a current-user
 * flag, plus text for birthday, name, logo, telephone, email and type. The accessors only store
 * and return the fields, with no validation or conversion.
 */
package com.mirotec.client.framework.object.family;

public class ParentInfo {
	private int parent_id;
	/**
	 * parent_sex is a bare int and parent_birthday a bare string; neither is parsed or
	 * range-checked here, so their meaning is set by whoever fills them.
	 */
	private int parent_sex;
	private String parent_birthday;
	private int parent_tree_id;
	private String parent_name;
	/**
	 * is_current_user is an int rather than a boolean, so callers compare its value themselves; it
	 * is 0 until set.
	 */
	private int is_current_user;
	private String parent_logo;
	private String parent_telephone;
	private String parent_email;
	/**
	 * parent_type is a String, unlike the numeric ids and flags around it.
	 */
	private String parent_type;
	public int getParent_id() {
		return parent_id;
	}
	public void setParent_id(int parent_id) {
		this.parent_id = parent_id;
	}
	public int getParent_sex() {
		return parent_sex;
	}
	public void setParent_sex(int parent_sex) {
		this.parent_sex = parent_sex;
	}
	public String getParent_birthday() {
		return parent_birthday;
	}
	public void setParent_birthday(String parent_birthday) {
		this.parent_birthday = parent_birthday;
	}
	public int getParent_tree_id() {
		return parent_tree_id;
	}
	public void setParent_tree_id(int parent_tree_id) {
		this.parent_tree_id = parent_tree_id;
	}
	public String getParent_name() {
		return parent_name;
	}
	public void setParent_name(String parent_name) {
		this.parent_name = parent_name;
	}
	public int getIs_current_user() {
		return is_current_user;
	}
	public void setIs_current_user(int is_current_user) {
		this.is_current_user = is_current_user;
	}
	public String getParent_logo() {
		return parent_logo;
	}
	public void setParent_logo(String parent_logo) {
		this.parent_logo = parent_logo;
	}
	public String getParent_telephone() {
		return parent_telephone;
	}
	public void setParent_telephone(String parent_telephone) {
		this.parent_telephone = parent_telephone;
	}
	public String getParent_email() {
		return parent_email;
	}
	public void setParent_email(String parent_email) {
		this.parent_email = parent_email;
	}
	public String getParent_type() {
		return parent_type;
	}
	public void setParent_type(String parent_type) {
		this.parent_type = parent_type;
	}
	
}
