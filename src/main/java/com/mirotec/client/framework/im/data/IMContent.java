package com.mirotec.client.framework.im.data;

import java.io.Serializable;

/**
 * The content of a sent IM message as the send reply returns it: only its server id (mid).
 */
public class IMContent implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long mid;

	public Long getMid() {
		return mid;
	}

	public void setMid(Long mid) {
		this.mid = mid;
	}
}
