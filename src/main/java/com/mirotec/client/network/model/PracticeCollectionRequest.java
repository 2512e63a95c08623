package com.mirotec.client.network.model;

/**
 * A page of the favourite practices (max_id, school_id). The tag is the verify token.
 */
public class PracticeCollectionRequest extends TaggedRequest {

	private int maxId;
	private int schoolId;

	public PracticeCollectionRequest(String verify, int maxId, int schoolId) {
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
