/*
 * Response type carrying a UserCoinData payload; data remains null until setData assigns it.
 */
package com.mirotec.client.framework.object.response;

import com.mirotec.client.framework.object.UserCoinData;

public class UserCoinResponseData extends BaseResponseData{
	private UserCoinData data;

	public UserCoinData getData() {
		return data;
	}

	public void setData(UserCoinData data) {
		this.data = data;
	}
	
}
