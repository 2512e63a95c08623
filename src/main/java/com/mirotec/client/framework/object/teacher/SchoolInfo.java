/*
 * Holds one school as seen by a user: ids, name, logo, a URL, an unread count and two int values,
 * can_publish and is_educate_teacher, all set and read through unchecked accessors.
 */
package com.mirotec.client.framework.object.teacher;

public class SchoolInfo {

	/**
	 * can_publish and is_educate_teacher are ints rather than booleans and this class gives no
	 * meaning to their values; unset ints read 0 and strings read null.
	 */
	private int school_id, school_user_id, unread_num, can_publish;
	private String school_name, school_logo, url;
	private int is_educate_teacher;
	
	public void setSchoolId(int id){
		school_id = id;
	}
	
	public int getSchoolId(){
		return school_id;
	}
	
	public void setSchoolUserId(int userId){
		school_user_id = userId;
	}
	
	public int getSchoolUserId(){
		return school_user_id;
	}
	
	public void setSchoolName(String name){
		school_name = name;
	}
	
	public String getSchoolName(){
		return school_name;
	}
	
	public void setSchoolLogo(String logo){
		school_logo = logo;
	}
	
	public String getSchoolLogo(){
		return school_logo;
	}

	public int getUnread_num() {
		return unread_num;
	}

	public void setUnread_num(int unread_num) {
		this.unread_num = unread_num;
	}

	public int getCan_publish() {
		return can_publish;
	}

	public void setCan_publish(int can_publish) {
		this.can_publish = can_publish;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getIs_educate_teacher() {
		return is_educate_teacher;
	}

	public void setIs_educate_teacher(int is_educate_teacher) {
		this.is_educate_teacher = is_educate_teacher;
	}
	
}
