/*
 * Holds child_id, recode and status as plain mutable fields with no validation; child_id and
 * status default to 0 and recode to null.
 */
package com.mirotec.client.framework.object;

public class StudentLeaveParameter {
	private int child_id;
	private String recode;
	private int status;
	public int getChild_id() {
		return child_id;
	}
	public void setChild_id(int child_id) {
		this.child_id = child_id;
	}
	public String getRecode() {
		return recode;
	}
	public void setRecode(String recode) {
		this.recode = recode;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
}
