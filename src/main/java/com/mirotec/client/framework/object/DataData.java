/*
 * Serializable bundle of user, config, a verify string, a first-login value and a school list.
 * serialVersionUID is fixed at 1, so compatible field changes still deserialize, with fields added
 * since then left at their defaults.
 */
package com.mirotec.client.framework.object;

import java.io.Serializable;
import java.util.List;

public class DataData implements Serializable{
	private static final long serialVersionUID = 1L;
	private UserInfoData user;

	private ConfigData config;

	private String verify;
	
	private int first_login;

	private List<SchoolData> schools;

	public void setUser(UserInfoData user) {
		this.user = user;
	}

	public UserInfoData getUser() {
		return user;
	}

	public void setConfig(ConfigData config) {
		this.config = config;
	}

	public ConfigData getConfig() {
		return config;
	}

	/**
	 * The accessors are named FirstLogin while the field is first_login. The value is an int, not
	 * a boolean.
	 */
	public void setFirstLogin(int first_login) {
		this.first_login = first_login;
	}
	
	public int getFirstLogin() {
		return first_login;
	}
	
	
	public void setVerify(String verify) {
		this.verify = verify;
	}

	public String getVerify() {
		return verify;
	}

	public void setSchools(List<SchoolData> schools) {
		this.schools = schools;
	}

	public List<SchoolData> getSchools() {
		return schools;
	}
}
