/*
 * Adds a TreeListData payload to BaseResponseData; the field is null until setData runs and is
 * included when the response is serialized.
 */
package com.mirotec.client.framework.object.response.family;

import com.mirotec.client.framework.object.TreeListData;
import com.mirotec.client.framework.object.response.BaseResponseData;

import java.io.Serializable;

public class TreeDataResponseData extends BaseResponseData implements
		Serializable {
	private static final long serialVersionUID = 1L;
	private TreeListData data;

	public TreeListData getData() {
		return data;
	}

	public void setData(TreeListData data) {
		this.data = data;
	}

}
