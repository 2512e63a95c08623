/*
 * Base for list items, carrying only an integer type that subclasses set.
 */
package com.mirotec.client.framework.object;

public class GroupItemInfo {

	private int mType;

	public int getType() {
		return mType;
	}

	public void setType(int type) {
		mType = type;
	}
}
