package com.mirotec.client.network.model;

/**
 * Marks a practice as a favourite (practice_id, school_id). The tag is the verify token.
 */
public class ExerciseEvent extends TaggedRequest {

	private int practiceId;
	private int schoolId;

	public ExerciseEvent(String verify, int practiceId, int schoolId) {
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
