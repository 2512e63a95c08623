/*
 * Response type whose payload is a single NotifyRange object; it is Java-serializable with a fixed
 * serialVersionUID of 1.
 */
package com.mirotec.client.framework.object.response;

import com.mirotec.client.framework.object.NotifyRange;

import java.io.Serializable;

public class GetAllNotifyRangeResponseData extends BaseResponseData  implements
        Serializable{

	private static final long serialVersionUID = 1L;
	private NotifyRange data;

	public NotifyRange getData() {
		return data;
	}

	public void setData(NotifyRange data) {
		this.data = data;
	}

}
