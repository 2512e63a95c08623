/*
 * Turns a server response into a result code for the CommunicationService under 1081. The library
 * calls parseResponse to build a BaseResponseData from the body with fastjson. It then hands that
 * object to onSuccess, which does nothing here, and to onSuccessCallback, which reports the
 * server's err_code and shows err_msg as a toast when that code is nonzero. Failures go through
 * handleFailure, which reports 1008 or -1 instead, so listeners of 1081 get a code from either
 * path.
 */
package com.mirotec.client.network.handler2;

import android.text.TextUtils;
import android.widget.Toast;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.response.BaseResponseData;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.ui.util.ToastHelper;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import org.apache.http.Header;

public class BaseResponseHandler extends BaseJsonHttpResponseHandler<BaseResponseData> {
	/**
	 * Serves as the Android Context for toasts and resources, and also receives the result
	 * callbacks.
	 */
	private CommunicationService service;
	public BaseResponseHandler(CommunicationService _service){
		super(_service);
		service = _service;
	}

	/**
	 * Does no work: nothing from this response is stored.
	 */
	public void handleSuccess(int statusCode, Header[] headers,
			String rawJsonResponse, BaseResponseData response){

	}
	
	public void notifyResult(int statusCode, Header[] headers,
			String rawJsonResponse, BaseResponseData response){

		// The callback goes out before the toast and carries the raw err_code, so 0 means success
		// and any other value is the server's own error code.
		service.executeCallback(1081, response.getErr_code());
		if(response.getErr_code() != 0){
			Toast.makeText(service, response.getErr_msg(), Toast.LENGTH_LONG).show();
		}

	}
	
	public void handleFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, BaseResponseData errorResponse){
		// no body: network failure (1008); a body that failed to parse: -1
		if (rawJsonData == null) {
			// The toast prefers the message the server sent; with none, or an empty one, it falls
			// back to the generic network string.
			if(errorResponse != null && !TextUtils.isEmpty(errorResponse.getErr_msg())){
				ToastHelper.showToast(service, errorResponse.getErr_msg());
			}else{
				ToastHelper.showToast(service, service.getResources().getString(R.string.network_not_avaliable));
			}	
			service.executeCallback(1081,
					1008);
		} else {
			service.executeCallback(1081,
					-1);
		}
	
	}

	@Override
	protected BaseResponseData parseResponse(String rawBody, boolean isFailure) {
		// isFailure is ignored, so success and error bodies are parsed into the same type; a body
		// fastjson cannot parse makes it throw.
		return JSON.parseObject(rawBody, BaseResponseData.class);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String rawResBody,
			BaseResponseData response) {
		handleSuccess(statusCode, headers, rawResBody, response);
	}

	@Override
	public void onSuccessCallback(int statusCode, Header[] headers,
			String rawBody, BaseResponseData body) {
		notifyResult(statusCode, headers, rawBody, body);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			String rawJsonData, BaseResponseData errorResponse) {
		handleFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
	}
}
