/*
 * Holds a grade's id, name and year as plain values; an unset year reads 0.
 */
package com.mirotec.client.framework.object;

/**
 * A grade of the notice publish scope.
 */
public class GradeData {
	private int id;
	private String name;
	private int year;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}
}
