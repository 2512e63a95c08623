/*
 * Adds a FamilyLoginData payload to BaseResponseData; it stays null until setData runs and is
 * serialized along with the response.
 */
package com.mirotec.client.framework.object.response.family;

import com.mirotec.client.framework.object.FamilyLoginData;
import com.mirotec.client.framework.object.response.BaseResponseData;

import java.io.Serializable;

public class LoginResponseData extends BaseResponseData implements Serializable {
	private static final long serialVersionUID = 1L;
	private FamilyLoginData data;
	
	public FamilyLoginData getData() {
		return data;
	}
	public void setData(FamilyLoginData data) {
		this.data = data;
	}
}
