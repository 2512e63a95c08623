/*
 * Serializable holder of one url string; the fixed serialVersionUID keeps its serialized form's
 * version stable.
 */
package com.mirotec.client.ui.evaluation.object;

import java.io.Serializable;

/**
 * A sound of an evaluation question.
 */
public class SoundInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
