/*
 * Holds the temperature and description text of the current weather as two strings, each null
 * until its setter runs; nothing is parsed or checked.
 */
package com.mirotec.client.framework.object;

/**
 * The current weather of a weather result.
 */
public class WeatherNowData {
	private String temperature;
	private String text;

	public String getTemperature() {
		return temperature;
	}

	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
