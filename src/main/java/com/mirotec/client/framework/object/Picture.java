/*
 * Holds a picture's big-image string with its integer id, width and height. Width and height are
 * stored as given and are not checked against the image.
 */
package com.mirotec.client.framework.object;

/**
 * The picture of a marked answer.
 */
public class Picture {
	private String big;
	private int height;
	private int id;
	private int width;

	public String getBig() {
		return big;
	}

	public void setBig(String big) {
		this.big = big;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}
}
