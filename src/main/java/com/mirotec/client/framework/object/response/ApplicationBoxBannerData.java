package com.mirotec.client.framework.object.response;

/**
 * A banner of the application box: picture and url.
 */
public class ApplicationBoxBannerData {
	private String pic;
	private String url;

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
