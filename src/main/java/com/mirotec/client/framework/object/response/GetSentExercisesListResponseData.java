/*
 * Response type whose payload is a SentExercisesListResponseData, which pairs a list of
 * ExercisesData with a MoreData object.
 */
package com.mirotec.client.framework.object.response;

public class GetSentExercisesListResponseData extends BaseResponseData{

	public GetSentExercisesListResponseData() {
		super();
	}
	private SentExercisesListResponseData data;

	public SentExercisesListResponseData getData() {
		return data;
	}

	public void setData(SentExercisesListResponseData data) {
		this.data = data;
	}

	
}
