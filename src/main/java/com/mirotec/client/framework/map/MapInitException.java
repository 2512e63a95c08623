package com.mirotec.client.framework.map;

/**
 * The map's view could not be set up.
 */
public class MapInitException extends Exception {
	public MapInitException(String message) {
		super(message);
	}
}
