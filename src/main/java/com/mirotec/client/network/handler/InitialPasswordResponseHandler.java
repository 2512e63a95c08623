/*
 * Handles the server's reply to an initial-password request. The JSON body is mapped with fastjson
 * into InitialPasswordResponseData, and nothing is stored locally. The outcome goes back to the
 * shared CommunicationService through executeCallback, with 1003 as the first argument. A reply
 * that arrives goes through notifyResult, which may also show the server's message. A transport
 * failure goes through handleFailure, which picks a Toast text and a status. onSuccess does
 * nothing, so onSuccessCallback carries the whole result.
 */
package com.mirotec.client.network.handler;

import android.text.TextUtils;
import android.widget.Toast;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.response.InitialPasswordResponseData;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.ui.util.ToastHelper;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import org.apache.http.Header;

public class InitialPasswordResponseHandler extends BaseJsonHttpResponseHandler<InitialPasswordResponseData> {

	/**
	 * Context for Toasts and resources, and the receiver of every result this handler reports.
	 */
	private CommunicationService service;

	public InitialPasswordResponseHandler(CommunicationService service) {
		super(service);
		this.service = service;
	}

	@Override
	protected InitialPasswordResponseData parseResponse(String rawJsonData, boolean isFailure) {
		// isFailure is not consulted, so success and error bodies map to the same type.
		return JSON.parseObject(rawJsonData, InitialPasswordResponseData.class);
	}
	
	@Override
	public void onSuccessCallback(int statusCode, Header[] headers, String rawJsonResponse, InitialPasswordResponseData response) {
		notifyResult(statusCode, headers, rawJsonResponse, response);
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, InitialPasswordResponseData response) {
		ignoreSuccess(statusCode, headers, rawJsonResponse, response);
	}
	
	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, InitialPasswordResponseData errorResponse) {
		handleFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
	}
	
	/**
	 * Left empty: nothing about this request is persisted.
	 */
	public void ignoreSuccess(int statusCode, Header[] headers, String rawJsonResponse, InitialPasswordResponseData response) {
		
	}
	
	/**
	 * The status carries the server err_code, 0 on success, or -1 for an unparseable body, so listeners tell the outcomes
	 * apart by it. A nonzero code also shows the server's err_msg directly as a long Toast.
	 */
	public void notifyResult(int statusCode, Header[] headers, String rawJsonResponse, InitialPasswordResponseData response) {
		if(response != null && response.getErr_code() != 0) {
			Toast.makeText(service, response.getErr_msg(), Toast.LENGTH_LONG).show();
		}
		service.executeCallback(1003, response != null ? response.getErr_code() : -1);
	}

	public void handleFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, InitialPasswordResponseData errorResponse) {
		// With no raw body, the parsed errorResponse is the only source of text. Its err_msg is
		// shown when non-empty, otherwise the localized network-unavailable string is shown, and
		// the status sent is 1008.
		if (rawJsonData == null) {
			if(errorResponse != null && !TextUtils.isEmpty(errorResponse.getErr_msg())) {
				ToastHelper.showToast(service, errorResponse.getErr_msg());
			} else {
				ToastHelper.showToast(service, service.getResources().getString(R.string.network_not_avaliable));
			}
			service.executeCallback(1003, 1008);
		} else {
			// A body did arrive, so no Toast is shown and listeners get -1.
			service.executeCallback(1003, -1);
		}

	}
}
