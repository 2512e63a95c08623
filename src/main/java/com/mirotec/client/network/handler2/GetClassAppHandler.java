/*
 * Handles the response to a class app request. The body is parsed into GetClassAppResponseData
 * with fastjson, and the data is forwarded to the CommunicationService under id 1022 without being
 * stored. Failures report -1 when a body came back, or show a toast and report 1008 when none did.
 */
package com.mirotec.client.network.handler2;

import android.text.TextUtils;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.response.GetClassAppResponseData;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.ui.util.ToastHelper;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import org.apache.http.Header;

public class GetClassAppHandler extends BaseJsonHttpResponseHandler {

	private CommunicationService service;

	public GetClassAppHandler(CommunicationService service) {
		super(service);
		this.service = service;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			String responseString, Object object) {
		handleClassAppFailure(statusCode, headers, throwable, responseString, (GetClassAppResponseData) object);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			String rawJsonResponse, Object response) {
		handleClassAppSuccess(statusCode, headers, rawJsonResponse, (GetClassAppResponseData) response);
	}

	@Override
	public void onSuccessCallback(int statusCode, Header[] headers,
			String rawJsonData, Object response) {
		notifyClassAppSuccess(statusCode, headers, rawJsonData, (GetClassAppResponseData) response);
	}

	@Override
	protected Object parseResponse(String rawJsonData,
			boolean isFailure) {
		return parseClassAppResponse(rawJsonData, isFailure);
	}
	
	/**
	 * Nothing is saved for this response; the err_code test has an empty body, so the method has
	 * no effect.
	 */
	public void handleClassAppSuccess(int statusCode, Header[] headers,
			String rawJsonResponse, GetClassAppResponseData response){
		if(response.getErr_code() == 0){
		}
	}
	
	/**
	 * The err_code and data are forwarded together whatever the code is, so the listener has to
	 * check err_code itself before using the data.
	 */
	public void notifyClassAppSuccess(int statusCode, Header[] headers,
			String rawJsonResponse, GetClassAppResponseData response){
		service.handleObjectResult(1022,
				response.getErr_code(), response.getData());
		}
	
	/**
	 * A raw body gives -1 with no toast. Without a body, the parsed err_msg or the
	 * network-unavailable string is shown, and then 1008 is reported.
	 */
	public void handleClassAppFailure(int statusCode, Header[] headers,
			Throwable throwable, String rawJsonData,  GetClassAppResponseData parsedResponse){
		if (rawJsonData != null) {
			service.executeCallback(1022, -1);
		} else {
			if (parsedResponse != null
					&& !TextUtils.isEmpty(parsedResponse.getErr_msg())) {
				ToastHelper.showToast(service, parsedResponse.getErr_msg());
			} else {
				ToastHelper
						.showToast(service, service.getResources().getString(R.string.network_not_avaliable));
			}
			service.executeCallback(1022, 1008);
		}
	}

	

	/**
	 * isFailure is ignored; both outcomes parse into GetClassAppResponseData.
	 */
	protected GetClassAppResponseData parseClassAppResponse(String rawJsonData,
			boolean isFailure) {
		return JSON.parseObject(rawJsonData, GetClassAppResponseData.class);
	}

}
