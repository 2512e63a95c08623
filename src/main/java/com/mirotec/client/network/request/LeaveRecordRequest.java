package com.mirotec.client.network.request;

import com.mirotec.client.network.model.ApiError;

/**
 * The month's leave records of a school (leave/record): the request the service takes as ApiError.
 */
public class LeaveRecordRequest extends ApiError {

	public LeaveRecordRequest(String verify, int schoolId, String month) {
		super(verify, schoolId, month);
	}
}
