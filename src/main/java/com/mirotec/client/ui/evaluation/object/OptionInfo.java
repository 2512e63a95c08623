package com.mirotec.client.ui.evaluation.object;

import java.io.Serializable;

/**
 * An option of an evaluation question: tag and text.
 */
public class OptionInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String tag;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
}
