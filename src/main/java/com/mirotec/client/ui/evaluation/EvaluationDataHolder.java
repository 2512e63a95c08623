/*
 * Keeps an evaluation title, a list of item maps and a position in one process-wide object,
 * created on the first getInstance call and shared by every later caller. getItems returns the
 * live list, so changes made by one caller are seen by all. clearCache empties that same list and
 * sets position back to 0.
 */
package com.mirotec.client.ui.evaluation;

import java.util.ArrayList;
import java.util.Map;

public class EvaluationDataHolder {
	private static EvaluationDataHolder holder;
	private String title;
	private ArrayList<Map<String, Object>> items;
	private int position;
	
	private EvaluationDataHolder() {
		items = new ArrayList<Map<String, Object>>();
		position = 0;
	}
	
	public static EvaluationDataHolder getInstance() {
		if (holder == null)
			holder = new EvaluationDataHolder();
		return holder;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public ArrayList<Map<String, Object>> getItems() {
		return items;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * Drops the answers kept so far and goes back to the first item; the title stays.
	 */
	public void clearCache(String title) {
		items.clear();
		position = 0;
	}
	
}
