/*
 * Handles responses that carry only an error code and message, reporting them to the
 * CommunicationService under 1003. parseResponse builds CommonResponseData with fastjson, and
 * onSuccess does nothing. onSuccessCallback calls notifyResult, which toasts the message for a
 * nonzero err_code and then reports the code. A null parsed response is reported as -1, the same
 * code handleFailure uses for a body it could not parse.
 */
package com.mirotec.client.network.handler2;

import android.text.TextUtils;
import android.widget.Toast;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.response.CommonResponseData;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.ui.util.ToastHelper;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import org.apache.http.Header;

public class CommonResponseHandler extends BaseJsonHttpResponseHandler<CommonResponseData> {
	private CommunicationService service;
	public CommonResponseHandler(CommunicationService _service){
		super(_service);
		service = _service;
	}

	/**
	 * Left empty: nothing from this response is stored.
	 */
	public void handleSuccess(int statusCode, Header[] headers,
			String rawJsonResponse, CommonResponseData response){

	}
	
	public void notifyResult(int statusCode, Header[] headers,
			String rawJsonResponse, CommonResponseData response){

		// The toast comes before the callback here, and a null response skips it entirely.
		if(response != null && response.getErr_code() != 0){
			Toast.makeText(service, response.getErr_msg(), Toast.LENGTH_LONG).show();
		}

		// Example: err_code 0 reports 0 with no toast; err_code 3 toasts the message and reports
		// 3; a null response reports -1.
		service.executeCallback(1003, response != null ? response.getErr_code() : -1);

	}
	
	public void handleFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, CommonResponseData errorResponse){
		// no body: network failure (1008); a body that failed to parse: -1
		if (rawJsonData == null) {
			// The server's message wins; without one, the generic network string is shown.
			if(errorResponse != null && !TextUtils.isEmpty(errorResponse.getErr_msg())){
				ToastHelper.showToast(service, errorResponse.getErr_msg());
			}else{
				ToastHelper.showToast(service, service.getResources().getString(R.string.network_not_avaliable));
			}	
			service.executeCallback(1003,
					1008);
		} else {
			service.executeCallback(1003,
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
