/*
 * Pairs BaseResponseData with a DataData payload that is stored and returned by reference; before
 * setData is called, getData yields null.
 */
package com.mirotec.client.framework.object.response.family;

import com.mirotec.client.framework.object.DataData;
import com.mirotec.client.framework.object.response.BaseResponseData;

import java.io.Serializable;

public class CommonResponseData extends BaseResponseData implements Serializable {
	private static final long serialVersionUID = 1L;
	private DataData data;

	public DataData getData() {
		return data;
	}

	public void setData(DataData data) {
		this.data = data;
	}
}
