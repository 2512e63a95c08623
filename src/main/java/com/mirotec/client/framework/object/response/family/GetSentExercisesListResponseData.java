/*
 * Wraps an ExercisesListResponseData in BaseResponseData, so callers reach exercises through
 * getData().getItems(), where either step can return null if it was never set.
 */
package com.mirotec.client.framework.object.response.family;

import com.mirotec.client.framework.object.response.BaseResponseData;

public class GetSentExercisesListResponseData extends BaseResponseData {
	private ExercisesListResponseData data;

	public ExercisesListResponseData getData() {
		return data;
	}

	public void setData(ExercisesListResponseData data) {
		this.data = data;
	}

}
