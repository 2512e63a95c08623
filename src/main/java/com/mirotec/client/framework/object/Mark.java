package com.mirotec.client.framework.object;

/**
 * A mark on a homework picture: where and which kind.
 */
public class Mark {
	private int markType;
	private float x;
	private float y;

	public int getMarkType() {
		return markType;
	}

	public void setMarkType(int markType) {
		this.markType = markType;
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}
}
