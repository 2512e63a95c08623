/*
 * A variant of the common response handling that shows no toast: successes and failures both just
 * report a code to the CommunicationService under 1045. parseResponse builds CommonResponseData
 * with fastjson, and onSuccessCallback forwards its err_code through notifyResult. handleFailure
 * reports 1008 when no body arrived and -1 otherwise.
 */
package com.mirotec.client.network.handler2;

import com.mirotec.client.framework.object.response.CommonResponseData;
import com.mirotec.client.network.CommunicationService;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import org.apache.http.Header;

public class SilentCommonResponseHandler extends BaseJsonHttpResponseHandler<CommonResponseData> {
	
	private CommunicationService service;
	public SilentCommonResponseHandler(CommunicationService _service){
		super(_service);
		service = _service;
	}

	/**
	 * No work is done on success; nothing is stored.
	 */
	public void handleSuccess(int statusCode, Header[] headers,
			String rawJsonResponse, CommonResponseData response){
		if(response.getErr_code() == 0){
		}
	}
	
	public void notifyResult(int statusCode, Header[] headers,
			String rawJsonResponse, CommonResponseData response){
		
		// The server's err_code is forwarded as is, with 0 for success; there is no fallback code,
		// so the parsed response must be non-null here.
		service.executeCallback(1045, response.getErr_code());
		
	}
	
	/**
	 * With no toast, a receiver listening on 1045 is the only place these failures show up.
	 */
	public void handleFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, CommonResponseData errorResponse){
		// no body: network failure (1008); a body that failed to parse: -1
		if (rawJsonData == null) {
			service.executeCallback(1045,
					1008);
		} else {
			service.executeCallback(1045,
					-1);
		}
	
	}

	@Override
	protected CommonResponseData parseResponse(String rawBody, boolean isFailure) {
		// isFailure is ignored, so both kinds of body become CommonResponseData.
		return JSON.parseObject(rawBody, CommonResponseData.class);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String rawResBody,
			CommonResponseData response) {
		handleSuccess(statusCode, headers, rawResBody, response);
	}

	@Override
	public void onSuccessCallback(int statusCode, Header[] headers,
			String rawBody, CommonResponseData body) {
		notifyResult(statusCode, headers, rawBody, body);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			String rawJsonData, CommonResponseData errorResponse) {
		handleFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
	}
	
	
}
