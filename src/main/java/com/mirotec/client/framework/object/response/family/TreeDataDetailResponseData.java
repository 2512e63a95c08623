/*
 * Extends the base reply with a list of TreeData under the name data, held by reference and null
 * until set.
 */
package com.mirotec.client.framework.object.response.family;

import com.mirotec.client.framework.object.TreeData;
import com.mirotec.client.framework.object.response.BaseResponseData;

import java.util.List;

/**
 * The tree-house post detail reply.
 */
public class TreeDataDetailResponseData extends BaseResponseData {
	private List<TreeData> data;

	public List<TreeData> getData() {
		return data;
	}

	public void setData(List<TreeData> data) {
		this.data = data;
	}
}
