package com.mirotec.client.framework.object;

/**
 * The badge of new tree-house content of a child.
 */
public class TreeFacCom {
	private Badge badge;
	private int childId;

	public Badge getBadge() {
		return badge;
	}

	public void setBadge(Badge badge) {
		this.badge = badge;
	}

	public int getChildId() {
		return childId;
	}

	public void setChildId(int childId) {
		this.childId = childId;
	}
}
