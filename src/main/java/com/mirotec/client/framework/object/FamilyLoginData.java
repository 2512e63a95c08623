/*
 * Top-level holder for a family login or sync result: the children list, a config object, the user
 * object, a first_login int and a verify string. It is only a container with unchecked accessors;
 * anything left unset stays null or 0.
 */
package com.mirotec.client.framework.object;

import java.util.List;

/**
 * The data of the family login and sync replies.
 */
public class FamilyLoginData {
	private List<ChildrenData> children;
	private ConfigData config;
	private int first_login;
	private UserInfoData user;
	private String verify;

	public List<ChildrenData> getChildren() {
		return children;
	}

	public void setChildren(List<ChildrenData> children) {
		this.children = children;
	}

	public ConfigData getConfig() {
		return config;
	}

	public void setConfig(ConfigData config) {
		this.config = config;
	}

	public int getFirst_login() {
		return first_login;
	}

	public void setFirst_login(int first_login) {
		this.first_login = first_login;
	}

	public UserInfoData getUser() {
		return user;
	}

	public void setUser(UserInfoData user) {
		this.user = user;
	}

	public String getVerify() {
		return verify;
	}

	public void setVerify(String verify) {
		this.verify = verify;
	}
}
