/*
 * Wraps a list of IMData messages as the data part of a response that also carries the
 * BaseResponseData fields.
 */
package com.mirotec.client.framework.im.data;

import com.mirotec.client.framework.object.response.BaseResponseData;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 获取消息返回数据的类
 * 包括具体数据的实体类
 */
public class IMResponseData extends BaseResponseData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The same list reference passes through getData and setData without copying.
	 */
	private ArrayList<IMData> data;

	public ArrayList<IMData> getData() {
		return data;
	}

	public void setData(ArrayList<IMData> data) {
		this.data = data;
	}

}
