package com.mirotec.client.framework.map;

/**
 * The map could not be created.
 */
public class MapCreateException extends Exception {
	public MapCreateException(String message) {
		super(message);
	}
}
