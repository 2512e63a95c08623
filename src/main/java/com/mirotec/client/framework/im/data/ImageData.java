package com.mirotec.client.framework.im.data;

import java.io.Serializable;

/**
 * The picture of an IM picture message: big and small urls.
 */
public class ImageData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String big;
	private String small;

	public String getBig() {
		return big;
	}

	public void setBig(String big) {
		this.big = big;
	}

	public String getSmall() {
		return small;
	}

	public void setSmall(String small) {
		this.small = small;
	}
}
