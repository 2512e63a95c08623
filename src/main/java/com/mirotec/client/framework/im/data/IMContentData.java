package com.mirotec.client.framework.im.data;

import java.io.Serializable;

/**
 * The content of an IM message: mid, type, text, ctime (seconds) and the extra info of pictures, voice, video, gifts.
 */
public class IMContentData implements Serializable {

	private static final long serialVersionUID = 1L;

	private long ctime;
	private ExInfo exinfo;
	private Long mid;
	private String text;
	private int type;

	public long getCtime() {
		return ctime;
	}

	public void setCtime(long ctime) {
		this.ctime = ctime;
	}

	public ExInfo getExinfo() {
		return exinfo;
	}

	public void setExinfo(ExInfo exinfo) {
		this.exinfo = exinfo;
	}

	public Long getMid() {
		return mid;
	}

	public void setMid(Long mid) {
		this.mid = mid;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
