/*
 * Extends BaseResponseData with one ClassData payload and implements Serializable with a fixed
 * serialVersionUID of 1, so changing its fields affects Java serialization compatibility.
 */
package com.mirotec.client.framework.object.response;

import com.mirotec.client.framework.object.ClassData;

import java.io.Serializable;

public class ClassInfoResponseData extends BaseResponseData implements Serializable{
	private static final long serialVersionUID = 1L;
	private ClassData data;

	public ClassData getData() {
		return data;
	}

	public void setData(ClassData data) {
		this.data = data;
	}
	
}
