/*
 * Carries one rating entry as plain fields, each with a getter and setter, with no checks and no
 * derived values.
 */
package com.mirotec.client.framework.object;

/**
 * A rating line of a child.
 */
public class RatingItemInfo {
	private String explain;
	private String header;
	private int headerId;
	private String name;
	/**
	 * The JavaBean property name is reting, following getReting and setReting, so renaming the
	 * field or its accessors changes that name. An unset value is 0.0f.
	 */
	private float reting;
	private String summary;

	public String getExplain() {
		return explain;
	}

	public void setExplain(String explain) {
		this.explain = explain;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public int getHeaderId() {
		return headerId;
	}

	public void setHeaderId(int headerId) {
		this.headerId = headerId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public float getReting() {
		return reting;
	}

	public void setReting(float reting) {
		this.reting = reting;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}
}
