/*
 * Wraps one ClassData object under an info property, which is stored and returned as given.
 */
package com.mirotec.client.framework.object;

public class UpdateClassInfoData {
	private ClassData info;

	public ClassData getInfo() {
		return info;
	}

	public void setInfo(ClassData info) {
		this.info = info;
	}
}
