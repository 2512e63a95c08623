/*
 * Parses a response into ThroughData and reports it to the CommunicationService under request code
 * 3006, carrying a caller-supplied tag on success. The base class's parseResponse hook calls
 * parseData. The on* overrides cast the result and delegate to the handle methods, which choose
 * payload and code from err_code, or from whether a body arrived.
 */
package com.mirotec.client.ui.evaluation.handler;

import android.text.TextUtils;

import com.mirotec.client.family.R;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.ui.util.ToastHelper;
import com.mirotec.client.ui.evaluation.object.ThroughData;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import org.apache.http.Header;

public class ThroughHandler extends BaseJsonHttpResponseHandler {

	private CommunicationService service;
	/**
	 * Passed unchanged to notifyTaggedResult so the receiver can tell apart concurrent 3006
	 * requests from different callers.
	 */
	private String tag;

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			String rawJsonResponse, Object response) {
		handleSuccess(statusCode, headers, rawJsonResponse, (ThroughData) response);
	}

	@Override
	public void onSuccessCallback(int statusCode, Header[] headers,
			String rawJsonResponse, Object response) {
		handleCallback(statusCode, headers, rawJsonResponse, (ThroughData) response);

	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, String responseString, Object errorResponse) {
		handleFailure(statusCode, headers, throwable, responseString,
				(ThroughData) errorResponse);
	}

	@Override
	protected Object parseResponse(String rawJsonData, boolean isFailure) {
		return parseData(rawJsonData, isFailure);
	}

	public ThroughHandler(CommunicationService service, String tag) {
		super(service);
		this.service = service;
		this.tag = tag;
	}

	/**
	 * 根据返回成功结果进行处理
	 */
	public void handleSuccess(int statusCode, Header[] headers,
			String jsonData, ThroughData response) {
		// err_code 0 sends the ThroughData with the tag; any other code sends the code, null and
		// the tag. response must not be null.
		if (response.getErr_code() == 0) {
			service.notifyTaggedResult(3006, response.getErr_code(),
					response, tag);
		} else {
			service.notifyTaggedResult(3006, response.getErr_code(),
					null, tag);
		}
	}

	/**
	 * 处理返回成功结果后的回调
	 */
	public void handleCallback(int statusCode, Header[] headers,
			String jsonData, ThroughData response) {

	}

	/**
	 * 根据错误结果进行处理
	 */
	public void handleFailure(int statusCode, Header[] headers,
			Throwable throwable, String jsonData, ThroughData errorResponse) {
		// Failure paths report through notifyResult, so the tag is not included. With no body the
		// toast shows err_msg or the network_not_avaliable text and the code is 1008; with a body
		// there is no toast and the code is -1.
		if (jsonData == null) {
			if (errorResponse != null
					&& !TextUtils.isEmpty(errorResponse.getErr_msg())) {
				ToastHelper.showToast(service, errorResponse.getErr_msg());
			} else {
				ToastHelper.showToast(service, service
						.getResources().getString(R.string.network_not_avaliable));
			}
			service.notifyResult(3006, 1008, null);
		} else {
			service.notifyResult(3006, -1, null);
		}

	}

	/**
	 * 结果转回Java对象
	 */
	protected ThroughData parseData(String jsonData, boolean isFailure) {
		// fastjson maps the body to ThroughData; isFailure is not used.
		return JSON.parseObject(jsonData, ThroughData.class);
	}

}
