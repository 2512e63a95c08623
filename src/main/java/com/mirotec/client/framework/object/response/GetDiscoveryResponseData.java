/*
 * Response type carrying a DiscoveryData payload; because it implements Serializable, writing an
 * instance with non-null data needs DiscoveryData to be serializable too.
 */
package com.mirotec.client.framework.object.response;

import com.mirotec.client.framework.object.DiscoveryData;

import java.io.Serializable;

public class GetDiscoveryResponseData extends BaseResponseData  implements
        Serializable{
	private static final long serialVersionUID = 1L;
	private DiscoveryData data;

	public DiscoveryData getData() {
		return data;
	}

	public void setData(DiscoveryData data) {
		this.data = data;
	}

	
	
}
