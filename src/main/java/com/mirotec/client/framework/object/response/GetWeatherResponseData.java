package com.mirotec.client.framework.object.response;

public class GetWeatherResponseData extends BaseResponseData {
	private String results;

	public String getResults() {
		return results;
	}

	public void setResults(String results) {
		this.results = results;
	}
}
