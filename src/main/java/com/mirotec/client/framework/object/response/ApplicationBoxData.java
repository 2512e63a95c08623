/*
 * Groups two independent lists for an application box, one of items and one of banners; each
 * starts null and is replaced wholesale by its setter, with no merging.
 */
package com.mirotec.client.framework.object.response;

import java.util.List;

public class ApplicationBoxData {

	private List<ApplicationBoxItemData> list;
	private List<ApplicationBoxBannerData> banner;

	public List<ApplicationBoxItemData> getList() {
		return list;
	}

	public void setList(List<ApplicationBoxItemData> list) {
		this.list = list;
	}

	public List<ApplicationBoxBannerData> getBanner() {
		return banner;
	}

	public void setBanner(List<ApplicationBoxBannerData> banner) {
		this.banner = banner;
	}

}
