package com.mirotec.client.framework.object;

public class WeatherLoactionData {
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
