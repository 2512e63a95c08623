/*
 * Response type carrying a NotifyThreadData payload; it is Serializable, and its explicit
 * no-argument constructor only delegates to BaseResponseData.
 */
package com.mirotec.client.framework.object.response;

import com.mirotec.client.framework.object.NotifyThreadData;

import java.io.Serializable;

public class NotifyThreadResponseData extends BaseResponseData  implements
        Serializable{
	private static final long serialVersionUID = 1L;
	private NotifyThreadData data;

	public NotifyThreadData getData() {
		return data;
	}

	public void setData(NotifyThreadData data) {
		this.data = data;
	}
	public NotifyThreadResponseData() {
        super();
    }
}
