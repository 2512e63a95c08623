/*
 * Adds a typed AddMemberData payload to BaseResponseData; data stays null until setData runs, and
 * serializing this object also serializes that payload.
 */
package com.mirotec.client.framework.object.response.family;

import com.mirotec.client.framework.object.AddMemberData;
import com.mirotec.client.framework.object.response.BaseResponseData;

import java.io.Serializable;

public class AddMemberResponseData extends BaseResponseData implements Serializable {

	private static final long serialVersionUID = 1L;
	private AddMemberData data;
	public AddMemberData getData() {
		return data;
	}
	public void setData(AddMemberData data) {
		this.data = data;
	}
	
	
}
