/*
 * Holder wrapping one ChildrenData reference with a getter and setter.
 */
package com.mirotec.client.framework.object;

public class ChildData {
	private ChildrenData child;

	public ChildrenData getChild() {
		return child;
	}

	public void setChild(ChildrenData child) {
		this.child = child;
	}
}
