/*
 * Carries one child's leave as values fixed at construction. There are no setters, so a changed
 * leave needs a new instance. Ids are ints, the leave date is a long, the arrive time, leave time
 * and reason are strings, and the status is an int.
 */
package com.mirotec.client.framework.object.family;

/**
 * One leave record of a child, as stored in the child_leave table.
 */
public class ChildLeaveInfo {
	private int classId;
	private int schoolId;
	private int childId;
	private long leaveDate;
	private String arriveTime;
	private String leaveTime;
	private String reason;
	private int status;

	/**
	 * Stores each argument as given, with no null or range checks.
	 */
	public ChildLeaveInfo(int classId, int schoolId, int childId, long leaveDate, String arriveTime,
			String leaveTime, String reason, int status) {
		this.classId = classId;
		this.schoolId = schoolId;
		this.childId = childId;
		this.leaveDate = leaveDate;
		this.arriveTime = arriveTime;
		this.leaveTime = leaveTime;
		this.reason = reason;
		this.status = status;
	}

	public int getClassId() {
		return classId;
	}

	public int getSchoolId() {
		return schoolId;
	}

	public int getChildId() {
		return childId;
	}

	public long getLeaveDate() {
		return leaveDate;
	}

	public String getArriveTime() {
		return arriveTime;
	}

	public String getLeaveTime() {
		return leaveTime;
	}

	public String getReason() {
		return reason;
	}

	public int getStatus() {
		return status;
	}
}
