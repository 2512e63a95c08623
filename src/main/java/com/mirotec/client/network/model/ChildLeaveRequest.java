package com.mirotec.client.network.model;

/**
 * A child's leave records from start to end (yyyy-MM-dd) in a class; target is the school. The tag is the verify token.
 */
public class ChildLeaveRequest extends TaggedRequest {

	private String start;
	private String end;
	private int childId;
	private int classId;
	private int target;

	public ChildLeaveRequest(String verify, String start, String end, int childId, int classId, int target) {
		super(verify);
		this.start = start;
		this.end = end;
		this.childId = childId;
		this.classId = classId;
		this.target = target;
	}

	public String getStart() {
		return start;
	}

	public String getEnd() {
		return end;
	}

	public int getChildId() {
		return childId;
	}

	public int getClassId() {
		return classId;
	}

	public int getTarget() {
		return target;
	}
}
