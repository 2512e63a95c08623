/*
 * Plain holder pairing a list of HubLogItemsData with one HubLogMoreData; it does not extend
 * BaseResponseData and is the payload type of GetHubLogListResponseData.
 */
package com.mirotec.client.framework.object.response;

import com.mirotec.client.framework.object.HubLogItemsData;
import com.mirotec.client.framework.object.HubLogMoreData;

import java.util.List;

public class HubLogListResponseData {
	private List<HubLogItemsData> items;
	private HubLogMoreData more;
	public List<HubLogItemsData> getItems() {
		return items;
	}
	public void setItems(List<HubLogItemsData> items) {
		this.items = items;
	}
	public HubLogMoreData getMore() {
		return more;
	}
	public void setMore(HubLogMoreData more) {
		this.more = more;
	}
	
	
}
