/*
 * Plain holder pairing a MoreData object with a list of ExercisesData items; it is the payload
 * type of GetSentExercisesListResponseData and does not extend BaseResponseData.
 */
package com.mirotec.client.framework.object.response;

import com.mirotec.client.framework.object.ExercisesData;
import com.mirotec.client.framework.object.MoreData;

import java.util.List;

public class SentExercisesListResponseData {
	private MoreData more;
	private List<ExercisesData> items;
	public MoreData getMore() {
		return more;
	}
	public void setMore(MoreData more) {
		this.more = more;
	}
	public List<ExercisesData> getItems() {
		return items;
	}
	public void setItems(List<ExercisesData> items) {
		this.items = items;
	}
	
}
