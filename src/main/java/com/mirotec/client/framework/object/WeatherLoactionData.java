package com.mirotec.client.framework.object;

/**
 * The place of a weather result.
 */
public class WeatherLoactionData {
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
