/*
 * Extends the base reply with a list of WeatherData results, held by reference and null until
 * setResults is called.
 */
package com.mirotec.client.framework.object.response;

import com.mirotec.client.framework.object.WeatherData;

import java.util.List;

/**
 * The weather reply.
 */
public class GetWeatherResponseData extends BaseResponseData {
	private List<WeatherData> results;

	public List<WeatherData> getResults() {
		return results;
	}

	public void setResults(List<WeatherData> results) {
		this.results = results;
	}
}
