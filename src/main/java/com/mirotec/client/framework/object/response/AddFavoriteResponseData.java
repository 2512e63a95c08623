/*
 * Response wrapper pairing a list of FavoriteResponseData with a feed id on top of
 * BaseResponseData; the setter stores the list reference as given, and feedId is 0 until set.
 */
package com.mirotec.client.framework.object.response;

import com.mirotec.client.framework.object.FavoriteResponseData;

import java.util.List;

public class AddFavoriteResponseData extends BaseResponseData {
	private List<FavoriteResponseData> data;
	private int feedId;
	public List<FavoriteResponseData> getData() {
		return data;
	}
	public void setData(List<FavoriteResponseData> data) {
		this.data = data;
	}
	public int getFeedId() {
		return feedId;
	}
	public void setFeedId(int feedId) {
		this.feedId = feedId;
	}
	
}
