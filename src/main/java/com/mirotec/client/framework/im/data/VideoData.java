/*
 * Carries one video's fields as received: the video's url, length and size, its cover image's url,
 * width and height, and an id.
 */
package com.mirotec.client.framework.im.data;

import java.io.Serializable;

/**
 * A video as the server sends it (videoUrl, videoTime, videoSize, coverUrl, coverWidth, coverHeight).
 */
public class VideoData implements Serializable {

	/**
	 * A fixed serialVersionUID keeps already-serialized copies readable after compatible field
	 * changes.
	 */
	private static final long serialVersionUID = 1L;

	private int coverHeight;
	private String coverUrl;
	private int coverWidth;
	private int id;
	/**
	 * Size and length are ints, so each holds at most 2147483647 in whatever unit the server
	 * sends.
	 */
	private int videoSize;
	private int videoTime;
	private String videoUrl;

	public int getCoverHeight() {
		return coverHeight;
	}

	public void setCoverHeight(int coverHeight) {
		this.coverHeight = coverHeight;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public int getCoverWidth() {
		return coverWidth;
	}

	public void setCoverWidth(int coverWidth) {
		this.coverWidth = coverWidth;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getVideoSize() {
		return videoSize;
	}

	public void setVideoSize(int videoSize) {
		this.videoSize = videoSize;
	}

	public int getVideoTime() {
		return videoTime;
	}

	public void setVideoTime(int videoTime) {
		this.videoTime = videoTime;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}
}
