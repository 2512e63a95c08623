/*
 * Adds a TreeInfoData payload to BaseResponseData; setData stores it by reference and getData
 * returns it, or null before any set.
 */
package com.mirotec.client.framework.object.response.family;

import com.mirotec.client.framework.object.TreeInfoData;
import com.mirotec.client.framework.object.response.BaseResponseData;

import java.io.Serializable;

public class PublishTreeContentResponseData extends BaseResponseData implements
		Serializable {
	private static final long serialVersionUID = 1L;
	private TreeInfoData data;
	public TreeInfoData getData() {
		return data;
	}
	public void setData(TreeInfoData data) {
		this.data = data;
	}
	
	
}
