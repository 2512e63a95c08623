/*
 * Reports a request's result to the CommunicationService with 1044 and does no local work and
 * shows no toasts. The success path forwards the server's err_code; the failure path sends 1008 if
 * no body text arrived and -1 if any did. parseBody maps the JSON into CommonResponseData with
 * fastjson.
 */
package com.mirotec.client.network.handler2;

import com.mirotec.client.framework.object.response.CommonResponseData;
import com.mirotec.client.network.CommunicationService;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import org.apache.http.Header;

public class StatusResponseHandler extends BaseJsonHttpResponseHandler<CommonResponseData> {
	private CommunicationService service;

	@Override
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, String rawJsonData,
			CommonResponseData response) {
		handleFailure(statusCode, headers, throwable, rawJsonData, response);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String rawJsonData,
			CommonResponseData response) {
		handleSuccess(statusCode, headers, rawJsonData, response);
	}

	@Override
	public void onSuccessCallback(int statusCode, Header[] headers,
			String rawJsonResponse, CommonResponseData response) {
		handleCallback(statusCode, headers, rawJsonResponse, response);
	}

	@Override
	protected CommonResponseData parseResponse(String rawJsonData,
			boolean isFailure) {
		return parseBody(rawJsonData, isFailure);
	}

	public StatusResponseHandler(CommunicationService service) {
		super(service);
		this.service = service;
	}

	public void handleSuccess(int statusCode, Header[] headers,
			String rawJsonResponse, CommonResponseData response) {
		if (response.getErr_code() == 0) {
		}
	}

	public void handleCallback(int statusCode, Header[] headers,
			String rawJsonResponse, CommonResponseData response) {
		// Requires a non-null response; err_code is passed on unchanged, for example 0 on success.
		this.service
				.executeCallback(1044, response.getErr_code());
	}

	public void handleFailure(int statusCode, Header[] headers,
			Throwable error, String responseString, CommonResponseData response) {
		// The parsed failure body is not consulted: null text gives 1008, and any text gives -1.
		if (responseString == null) {
			this.service.executeCallback(1044,
					1008);
		} else {
			this.service.executeCallback(1044, -1);
		}
	}

	protected CommonResponseData parseBody(String rawJsonData, boolean isFailure) {
		CommonResponseData ur = JSON.parseObject(rawJsonData,
				CommonResponseData.class);
		return ur;
	}
}
