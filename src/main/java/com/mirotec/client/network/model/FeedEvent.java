package com.mirotec.client.network.model;

/**
 * A page of a child's practices in a class: course, max_id, older (1) or newer (0). The tag is the verify token.
 */
public class FeedEvent extends TaggedRequest {

	private int childId;
	private int courseId;
	private int maxId;
	private int classId;
	private int older;

	public FeedEvent(String verify, int childId, int courseId, int maxId, int classId, int older) {
		super(verify);
		this.childId = childId;
		this.courseId = courseId;
		this.maxId = maxId;
		this.classId = classId;
		this.older = older;
	}

	public int getChildId() {
		return childId;
	}

	public int getCourseId() {
		return courseId;
	}

	public int getMaxId() {
		return maxId;
	}

	public int getClassId() {
		return classId;
	}

	public int getOlder() {
		return older;
	}
}
