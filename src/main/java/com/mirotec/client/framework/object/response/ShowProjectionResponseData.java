/*
 * Extends the base reply with one int code, 0 until set.
 */
package com.mirotec.client.framework.object.response;

/**
 * The projection reply.
 */
public class ShowProjectionResponseData extends BaseResponseData {
	private int code;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}
}
