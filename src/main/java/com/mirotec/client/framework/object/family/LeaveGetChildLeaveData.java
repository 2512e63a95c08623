package com.mirotec.client.framework.object.family;

import java.util.List;

/**
 * Pairs one child object with a list of leave entries under leave_info. Both are null until set
 * and are stored and returned by reference.
 */
public class LeaveGetChildLeaveData {
	private LeaveGetChildLeaveChild child;
	private List<LeaveGetChildLeaveInfo> leave_info;

	public LeaveGetChildLeaveChild getChild() {
		return child;
	}

	public void setChild(LeaveGetChildLeaveChild child) {
		this.child = child;
	}

	public List<LeaveGetChildLeaveInfo> getLeave_info() {
		return leave_info;
	}

	public void setLeave_info(List<LeaveGetChildLeaveInfo> leave_info) {
		this.leave_info = leave_info;
	}
}
