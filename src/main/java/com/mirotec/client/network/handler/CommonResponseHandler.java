/*
 * Parses a JSON reply into CommonResponseData with fastjson and reports only its error code to the
 * service under callback id 1045. Nothing is stored or shown to the user, so the service callback
 * is the only visible outcome of either the success or the failure path.
 */
package com.mirotec.client.network.handler;

import com.mirotec.client.framework.object.response.CommonResponseData;
import com.mirotec.client.network.CommunicationService;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import org.apache.http.Header;

public class CommonResponseHandler extends
		BaseJsonHttpResponseHandler<CommonResponseData> {
	private CommunicationService service;

	public CommonResponseHandler(CommunicationService service) {
		super(service);
		this.service = service;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			String rawJsonResponse, CommonResponseData response) {
		if (response != null && response.getErr_code() == 0) {

		}
	}

	/**
	 * Forwards the server's err_code even when it is non-zero; when no object could be parsed the
	 * code sent is -1, so a null response becomes executeCallback(1045, -1).
	 */
	@Override
	public void onSuccessCallback(int statusCode, Header[] headers,
			String rawJsonResponse, CommonResponseData response) {
			service.executeCallback(1045,
					response != null ? response.getErr_code() : -1);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, String rawJsonData, CommonResponseData errorResponse) {
		// A failure with no raw body is reported as 1008 and one with a body as -1, so the
		// callback sees the two failure kinds as distinct codes.
		if (rawJsonData == null) {
			service.executeCallback(1045,
					1008);
		} else {
			service.executeCallback(1045, -1);
		}
	}

	@Override
	protected CommonResponseData parseResponse(String rawJsonData,
			boolean isFailure) {
		return parseCommonResponse(rawJsonData, isFailure);
	}

	/**
	 * fastjson maps the JSON fields by name onto the response class; any field absent from the
	 * JSON keeps the class's default value.
	 */
	protected CommonResponseData parseCommonResponse(
			String rawJsonData, boolean isFailure) {
		return JSON.parseObject(rawJsonData, CommonResponseData.class);
	}
}
