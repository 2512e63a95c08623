/*
 * Response type whose payload is an ExercisesClassesData; the no-argument constructor only
 * delegates to BaseResponseData's constructor.
 */
package com.mirotec.client.framework.object.response;

import com.mirotec.client.framework.object.ExercisesClassesData;

public class GetSentExerciseClassesResponseData extends BaseResponseData{

	public GetSentExerciseClassesResponseData() {
		super();
	}
	private ExercisesClassesData data;

	public ExercisesClassesData getData() {
		return data;
	}

	public void setData(ExercisesClassesData data) {
		this.data = data;
	}
	
}
