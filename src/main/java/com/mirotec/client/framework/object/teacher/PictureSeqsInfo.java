package com.mirotec.client.framework.object.teacher;

import java.io.File;

/**
 * A picture to upload: its part name and file.
 */
public class PictureSeqsInfo {
	private File picture;
	private String pictureName;

	public File getPicture() {
		return picture;
	}

	public void setPicture(File picture) {
		this.picture = picture;
	}

	public String getPictureName() {
		return pictureName;
	}

	public void setPictureName(String pictureName) {
		this.pictureName = pictureName;
	}
}
