package com.mirotec.client.network.model;

/**
 * Asks for the details of one practice (practice_id, school_id). The tag is the verify token.
 */
public class MessageEvent extends TaggedRequest {

	private int practiceId;
	private int schoolId;

	public MessageEvent(String verify, int practiceId, int schoolId) {
		super(verify);
		this.practiceId = practiceId;
		this.schoolId = schoolId;
	}

	public int getPracticeId() {
		return practiceId;
	}

	public int getSchoolId() {
		return schoolId;
	}
}
