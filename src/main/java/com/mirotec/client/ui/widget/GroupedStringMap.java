/*
 * Wraps a map from integer keys to lists of strings so it can travel as a Serializable object; the
 * map stays null until setGroupedValues stores one.
 */
package com.mirotec.client.ui.widget;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class GroupedStringMap implements Serializable {

	private HashMap<Integer, ArrayList<String>> groupedValues;

	public GroupedStringMap() {

	}

	public HashMap<Integer, ArrayList<String>> getGroupedValues() {
		return groupedValues;
	}

	public void setGroupedValues(HashMap<Integer, ArrayList<String>> values) {
		groupedValues = values;
	}
}
