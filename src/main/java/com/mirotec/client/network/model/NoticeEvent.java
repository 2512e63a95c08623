package com.mirotec.client.network.model;

/**
 * A page of the practice list (max_id, school_id). The tag is the verify token.
 */
public class NoticeEvent extends TaggedRequest {

	private int maxId;
	private int schoolId;

	public NoticeEvent(String verify, int maxId, int schoolId) {
		super(verify);
		this.maxId = maxId;
		this.schoolId = schoolId;
	}

	public int getMaxId() {
		return maxId;
	}

	public int getSchoolId() {
		return schoolId;
	}
}
