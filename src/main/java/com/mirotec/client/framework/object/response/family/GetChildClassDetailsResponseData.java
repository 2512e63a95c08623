/*
 * Adds a list of ChildClassDetailsData to BaseResponseData as its payload.
 */
package com.mirotec.client.framework.object.response.family;

import com.mirotec.client.framework.object.ChildClassDetailsData;
import com.mirotec.client.framework.object.response.BaseResponseData;

import java.io.Serializable;
import java.util.List;

public class GetChildClassDetailsResponseData extends BaseResponseData implements
		Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The list is stored by reference, so changes made through getData show up in this object; it
	 * is null until setData runs, which differs from an empty list.
	 */
	private List<ChildClassDetailsData> data;

	public List<ChildClassDetailsData> getData() {
		return data;
	}

	public void setData(List<ChildClassDetailsData> data) {
		this.data = data;
	}

}
