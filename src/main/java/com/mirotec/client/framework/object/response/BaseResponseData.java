/*
 * Mutable bean with an int error code, an error message and a StatusData; other reply types extend
 * it to add their own fields.
 */
package com.mirotec.client.framework.object.response;

import com.mirotec.client.framework.object.StatusData;

/**
 * The envelope every reply carries: err_code (0 = success), err_msg and the optional status.
 */
public class BaseResponseData {
	/**
	 * An int defaults to 0, which the class comment reads as success, so an instance whose code
	 * was never set looks successful.
	 */
	private int err_code;
	private String err_msg;
	private StatusData status;

	public int getErr_code() {
		return err_code;
	}

	public void setErr_code(int err_code) {
		this.err_code = err_code;
	}

	public String getErr_msg() {
		return err_msg;
	}

	public void setErr_msg(String err_msg) {
		this.err_msg = err_msg;
	}

	public StatusData getStatus() {
		return status;
	}

	public void setStatus(StatusData status) {
		this.status = status;
	}
}
