/*
 * Holder wrapping a single UserInfoData reference with a getter and setter.
 */
package com.mirotec.client.framework.object;

public class BasicData {

	private UserInfoData user;
	public UserInfoData getUser() {
		return user;
	}

	public void setUser(UserInfoData user) {
		this.user = user;
	}

	
}
