/*
 * Holds one student's daily record as plain fields: stool count, water and sleep as ints, and
 * mood, temperature and words as strings, each reached by its own getter and setter without
 * checks.
 */
package com.mirotec.client.framework.object.teacher;

public class RecordsInfo {

	private int student_id, stool_num, water, sleep;
	/**
	 * Temperature is text, so nothing here parses it or checks a range.
	 */
	private String mood, temperature, words;

	public int getStudent_id() {
		return student_id;
	}

	public void setStudent_id(int student_id) {
		this.student_id = student_id;
	}

	public String getMood() {
		return mood;
	}

	public void setMood(String mood) {
		this.mood = mood;
	}

	public String getTemperature() {
		return temperature;
	}

	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}

	public int getStool_num() {
		return stool_num;
	}

	public void setStool_num(int stool_num) {
		this.stool_num = stool_num;
	}

	public int getWater() {
		return water;
	}

	public void setWater(int water) {
		this.water = water;
	}

	public int getSleep() {
		return sleep;
	}

	public void setSleep(int sleep) {
		this.sleep = sleep;
	}

	public String getWords() {
		return words;
	}

	public void setWords(String words) {
		this.words = words;
	}
	
}
