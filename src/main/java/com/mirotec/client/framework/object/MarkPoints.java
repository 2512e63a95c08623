/*
 * Pairs one Picture with the list of Mark points placed on it. Each Mark's x and y are floats and
 * are stored without scaling or bounds checks.
 */
package com.mirotec.client.framework.object;

import java.util.List;

/**
 * The marks on one picture of an answer.
 */
public class MarkPoints {
	private List<Mark> marks;
	private Picture picture;

	public List<Mark> getMarks() {
		return marks;
	}

	public void setMarks(List<Mark> marks) {
		this.marks = marks;
	}

	public Picture getPicture() {
		return picture;
	}

	public void setPicture(Picture picture) {
		this.picture = picture;
	}
}
