package com.mirotec.client.network.model;

/**
 * 错误类
 * 包含Tag,错误码,错误提示
 */
public class ApiError extends TaggedRequest {

	/**
	 * 错误码
	 */
	private int code;
	/**
	 * 错误提示
	 */
	private String message;

	/**
	 * Keeps the tag of the failed request with the server's error code and message.
	 * The leave-record request uses it as (verify, school id, month): getSchoolId and getMonth.
	 */
	public ApiError(String tag, int code, String message) {
		super(tag);
		this.code = code;
		this.message = message;
	}

	/**
	 * @return the code
	 */
	public int getSchoolId() {
		return code;
	}

	/**
	 * @return the message
	 */
	public String getMonth() {
		return message;
	}

}
