/*
 * Carries a list of TreeData entries together with an int childId, with no checks on either.
 */
package com.mirotec.client.framework.object;

import java.util.List;

public class TreeListData {
	private List<TreeData> list;
	/**
	 * Reads 0 until setChildId is called.
	 */
	private int childId;

	public List<TreeData> getList() {
		return list;
	}

	public void setList(List<TreeData> list) {
		this.list = list;
	}

	public int getChildId() {
		return childId;
	}

	public void setChildId(int childId) {
		this.childId = childId;
	}
}
