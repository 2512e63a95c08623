/*
 * Holds one user's account and profile data, including name, nickname, password, device token,
 * contact details, status flags and several URL strings, on top of whatever BaseInfo supplies.
 * Every field is a plain setter and getter pair with no validation. getVerify is the only accessor
 * with logic: it turns a stored null into an empty string. The first group of accessors uses
 * camel-case names such as getUserId, while the later group keeps the fields' underscore names
 * such as getFind_url. Callers must use each spelling as it stands.
 */
package com.mirotec.client.framework.object.teacher;

import com.mirotec.client.framework.object.BaseInfo;

public class UserInfo extends BaseInfo{
	private int user_id;
	private String user_name;
	private String user_nick;
	/**
	 * The password is stored as given and returned as given by getUserPassword; nothing in this
	 * class transforms or clears it.
	 */
	private String user_password;
	private String device_token;
	private int user_sex;
	/**
	 * The only field whose getter substitutes a default; see getVerify.
	 */
	private String verify;
	private int first_login;
	private int user_status;
	private String user_photo;
	private String user_birthday;
	private String user_mail;
	private String user_mobile;
	/**
	 * Kept as an int rather than a boolean, and the class places no limit on which values it
	 * holds.
	 */
	private int is_current_user;
    /**
     * The URL strings from here on are stored unparsed, and nothing checks their format.
     */
    private String find_url;
    private String user_constellation;
    /**
     * An int like the other flags, defaulting to 0 until set.
     */
    private int new_find;
    private String about_url;
    private String intro_url;
    private String help_url;
    private String faq_url;

    public void setUserId(int value) {
		this.user_id = value;
	}
	public int getUserId() {
		return this.user_id;
	}
	public void setUserName(String value) {
		this.user_name = value;
	}
	public String getUserName() {
		return this.user_name;
	}

	public void setUserNick(String value) {
		this.user_nick = value;
	}
	public String getUserNick() {
		return this.user_nick;
	}
	
	public void setUserPassword(String value) {
		this.user_password = value;
	}
	public String getUserPassword() {
		return this.user_password;
	}
	
	public void setDeviceToken(String value) {
		this.device_token = value;
	}
	public String getDeviceToken() {
		return this.device_token;
	}
	
	public void setUserSex(int value) {
		this.user_sex = value;
	}
	public int getUserSex() {
		return this.user_sex;
	}
	
	public void setVerify(String value) {
		this.verify = value;
	}
	public String getVerify() {
        // A stored null comes back as an empty string, so callers can use the result without a
        // null check. An explicitly set empty string reads back the same way, so the two cases
        // cannot be told apart through this getter.
        return this.verify==null?"":this.verify;
	}
	
	public void setFirstLogin(int value) {
		this.first_login = value;
	}
	public int getFirstLogin() {
		return this.first_login;
	}
	public void setUserStatus(int value) {
		this.user_status = value;
	}
	public int getUserStatus() {
		return this.user_status;
	}
	
	public void setUserPhoto(String value) {
		this.user_photo = value;
	}
	public String getUserPhoto() {
		return this.user_photo;
	}
	
	public void setUserBirthday(String value) {
		this.user_birthday = value;
	}
	public String getUserBirthday() {
		return this.user_birthday;
	}
	
	public void setUserMail(String value) {
		this.user_mail = value;
	}
	public String getUserMail() {
		return this.user_mail;
	}

	public void setUserMobile(String value) {
		this.user_mobile = value;
	}
	public String getUserMobile() {
		return this.user_mobile;
	}
	
	public void setIsCurrentUser(int value) {
		this.is_current_user = value;
	}
	public int getIsCurrentUser() {
		return this.is_current_user;
	}

    /**
     * From here on, accessor names keep the fields' underscores, unlike the camel-case pairs
     * above.
     */
    public String getFind_url() {
        return find_url;
    }

    public void setFind_url(String find_url) {
        this.find_url = find_url;
    }

    public String getUser_constellation() {
        return user_constellation;
    }

    public void setUser_constellation(String user_constellation) {
        this.user_constellation = user_constellation;
    }

    public int getNew_find() {
        return new_find;
    }

    public void setNew_find(int new_find) {
        this.new_find = new_find;
    }

    public String getAbout_url() {
        return about_url;
    }

    public void setAbout_url(String about_url) {
        this.about_url = about_url;
    }

    public String getIntro_url() {
        return intro_url;
    }

    public void setIntro_url(String intro_url) {
        this.intro_url = intro_url;
    }

    public String getHelp_url() {
        return help_url;
    }

    public void setHelp_url(String help_url) {
        this.help_url = help_url;
    }

    public String getFaq_url() {
        return faq_url;
    }

    public void setFaq_url(String faq_url) {
        this.faq_url = faq_url;
    }

    
}
