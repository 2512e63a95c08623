/*
 * Response type carrying a LatestVersionData payload; its explicit constructor only calls super(),
 * which matches what the implicit default constructor would do.
 */
package com.mirotec.client.framework.object.response;

import com.mirotec.client.framework.object.LatestVersionData;

public class LatestVersionResponseData extends BaseResponseData {

	private LatestVersionData data;

	public LatestVersionData getData() {
		return data;
	}

	public void setData(LatestVersionData data) {
		this.data = data;
	}

	public LatestVersionResponseData() {
		super();
	}
}
