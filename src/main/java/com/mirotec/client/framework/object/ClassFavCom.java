/*
 * Data holder for a class id, a child id and a Badge. The ids are ints, so an unset id reads as 0
 * rather than null.
 */
package com.mirotec.client.framework.object;

public class ClassFavCom {
    private int class_id;
    private Badge badge;
    private int child_id;
	public int getClass_id() {
		return class_id;
	}
	public void setClass_id(int class_id) {
		this.class_id = class_id;
	}
	public Badge getBadge() {
		return badge;
	}
	public void setBadge(Badge badge) {
		this.badge = badge;
	}
	public int getChild_id() {
		return child_id;
	}
	public void setChild_id(int child_id) {
		this.child_id = child_id;
	}
}
