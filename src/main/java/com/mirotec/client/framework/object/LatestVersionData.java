package com.mirotec.client.framework.object;

/**
 * The newest app version: version, note and the url of the apk.
 */
public class LatestVersionData {
	private String note;
	private String url;
	private String version;

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
