/*
 * Adds a ChildData payload to BaseResponseData; getData returns null until setData stores one, and
 * serializing the response serializes that payload as well.
 */
package com.mirotec.client.framework.object.response.family;

import com.mirotec.client.framework.object.ChildData;
import com.mirotec.client.framework.object.response.BaseResponseData;

import java.io.Serializable;

public class ChildInfoResponseData extends BaseResponseData implements
		Serializable {
	private static final long serialVersionUID = 1L;
	private ChildData data;

	public ChildData getData() {
		return data;
	}

	public void setData(ChildData data) {
		this.data = data;
	}

}
