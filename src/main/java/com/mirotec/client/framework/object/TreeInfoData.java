/*
 * Wraps a single TreeData object under an info property, which is stored and returned as given.
 */
package com.mirotec.client.framework.object;

public class TreeInfoData {
	private TreeData info;

	public TreeData getInfo() {
		return info;
	}

	public void setInfo(TreeData info) {
		this.info = info;
	}
}
