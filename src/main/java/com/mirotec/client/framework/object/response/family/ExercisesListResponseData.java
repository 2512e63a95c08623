/*
 * Holds the list of ExercisesData items that GetSentExercisesListResponseData nests as its
 * payload; the list is kept as given, not copied.
 */
package com.mirotec.client.framework.object.response.family;

import com.mirotec.client.framework.object.ExercisesData;

import java.util.List;

public class ExercisesListResponseData {
	private List<ExercisesData> items;

	public List<ExercisesData> getItems() {
		return items;
	}

	public void setItems(List<ExercisesData> items) {
		this.items = items;
	}

}
