/*
 * Turns an HTTP response body into an AnalysisData with fastjson and reports the outcome to the
 * CommunicationService under request code 3000. parseResponse delegates to parseData. The parsed
 * object arrives in onSuccess or onFailure, which cast it and forward it to handleSuccess,
 * handleCallback or handleFailure. The service is the only state; it is both the target of
 * notifyResult and the Context for toasts and resources.
 */
package com.mirotec.client.ui.evaluation.handler;

import android.text.TextUtils;

import com.mirotec.client.family.R;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.ui.util.ToastHelper;
import com.mirotec.client.ui.evaluation.object.AnalysisData;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import org.apache.http.Header;

public class AnalysisHandler extends BaseJsonHttpResponseHandler {

	private CommunicationService service;

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			String rawJsonResponse, Object response) {
		handleSuccess(statusCode, headers, rawJsonResponse, (AnalysisData) response);
	}

	@Override
	public void onSuccessCallback(int statusCode, Header[] headers,
			String rawJsonResponse, Object response) {
		handleCallback(statusCode, headers, rawJsonResponse, (AnalysisData) response);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, String responseString, Object errorResponse) {
		handleFailure(statusCode, headers, throwable, responseString, (AnalysisData) errorResponse);
	}

	@Override
	protected Object parseResponse(String rawJsonData, boolean isFailure) {
		return parseData(rawJsonData, isFailure);
	}

	public AnalysisHandler(CommunicationService service) {
		super(service);
		this.service = service;
	}

	/**
	 * 根据返回成功结果进行处理
	 */
	public void handleSuccess(int statusCode, Header[] headers,
			String jsonData, AnalysisData response) {
		// Only err_code 0 passes the parsed object on; any other code is reported with a null
		// payload. response is dereferenced without a check, so this path needs a body that parsed
		// to an object.
		if (response.getErr_code() == 0) {
			service.notifyResult(3000, response.getErr_code(),
					response);
		} else {
			service.notifyResult(3000, response.getErr_code(),
					null);
		}
	}

	/**
	 * 处理返回成功结果后的回调
	 */
	public void handleCallback(int statusCode, Header[] headers,
			String jsonData, AnalysisData response) {

	}

	/**
	 * 根据错误结果进行处理
	 */
	public void handleFailure(int statusCode, Header[] headers,
			Throwable throwable, String jsonData, AnalysisData errorResponse) {
		// A null body means no server text arrived. The toast shows the parsed err_msg if there is
		// one, else the network_not_avaliable string, and code 1008 is sent. When a body is
		// present there is no toast and the code is -1.
		if (jsonData == null) {
			if (errorResponse != null
					&& !TextUtils.isEmpty(errorResponse.getErr_msg())) {
				ToastHelper.showToast(service, errorResponse.getErr_msg());
			} else {
				ToastHelper.showToast(service, service
						.getResources().getString(R.string.network_not_avaliable));
			}
			service.notifyResult(3000, 1008, null);
		} else {
			service.notifyResult(3000, -1, null);
		}
	}

	/**
	 * 结果转回Java对象
	 */
	protected AnalysisData parseData(String jsonData, boolean isFailure) {
		// isFailure is ignored, so success and failure bodies are parsed the same way.
		return JSON.parseObject(jsonData, AnalysisData.class);
	}
}
