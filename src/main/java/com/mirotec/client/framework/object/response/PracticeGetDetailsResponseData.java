/*
 * Response type whose payload is a PracticeGetDetailsData; the constructor does nothing beyond
 * calling the superclass constructor.
 */
package com.mirotec.client.framework.object.response;

import com.mirotec.client.framework.object.PracticeGetDetailsData;

public class PracticeGetDetailsResponseData extends BaseResponseData{

	public PracticeGetDetailsResponseData() {
		super();
	}
	private PracticeGetDetailsData data;

	public PracticeGetDetailsData getData() {
		return data;
	}

	public void setData(PracticeGetDetailsData data) {
		this.data = data;
	}

	
}
