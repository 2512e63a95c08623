package com.mirotec.client.framework.im.data;

import java.io.Serializable;

/**
 * The voice of an IM voice message: its url.
 */
public class VoiceData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
