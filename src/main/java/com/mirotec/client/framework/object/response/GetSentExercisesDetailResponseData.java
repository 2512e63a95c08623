/*
 * Response type holding a single ExercisesData payload, the same item type that
 * SentExercisesListResponseData keeps in its items list.
 */
package com.mirotec.client.framework.object.response;

import com.mirotec.client.framework.object.ExercisesData;

public class GetSentExercisesDetailResponseData extends BaseResponseData{

	public GetSentExercisesDetailResponseData() {
		super();
	}
	private ExercisesData data;

	public ExercisesData getData() {
		return data;
	}

	public void setData(ExercisesData data) {
		this.data = data;
	}

	
}
