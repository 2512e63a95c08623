/*
 * Holds one media entry's values in plain fields with getters and setters; nothing is checked or
 * derived.
 */
package com.mirotec.client.ui.object;

/**
 * A picture or video of the picture selector.
 */
public class PictureSelectorItem {
	/**
	 * duration and modifydata are longs stored as given; no unit is fixed here.
	 */
	private long duration;
	private long modifydata;
	private String path;
	private int type;
	private String uri;
	/**
	 * check is only stored; nothing here ties it to any other item's check.
	 */
	private boolean check;

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public long getModifydata() {
		return modifydata;
	}

	public void setModifydata(long modifydata) {
		this.modifydata = modifydata;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
}
