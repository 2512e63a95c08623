/*
 * Pairs an int function code with a display name; both are stored exactly as given.
 */
package com.mirotec.client.framework.object;

/**
 * A feedback type of the report screen.
 */
public class FunctionsTypeData {
	private int function;
	private String name;

	public int getFunction() {
		return function;
	}

	public void setFunction(int function) {
		this.function = function;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
