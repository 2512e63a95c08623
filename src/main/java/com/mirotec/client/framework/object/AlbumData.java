package com.mirotec.client.framework.object;

import java.util.List;

/**
 * A page of a class or child album: total and the pictures.
 */
public class AlbumData {
	private List<AlbumPictureData> pictures;
	private int total;

	public List<AlbumPictureData> getPictures() {
		return pictures;
	}

	public void setPictures(List<AlbumPictureData> pictures) {
		this.pictures = pictures;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
