/*
 * Parses a question-list response into QuestionsData and reports it to the CommunicationService
 * under a request code chosen by the caller. One class can therefore serve several request kinds.
 * parseResponse routes through parseData. The on* overrides cast the result and delegate to the
 * handle methods, which pick the payload and code from err_code, or from whether a body arrived.
 */
package com.mirotec.client.ui.evaluation.handler;

import android.text.TextUtils;

import com.mirotec.client.family.R;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.ui.util.ToastHelper;
import com.mirotec.client.ui.evaluation.object.QuestionsData;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import org.apache.http.Header;

public class QuestionsByTypeHandler extends BaseJsonHttpResponseHandler {

	private CommunicationService service;
	private int typeCode;

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			String rawJsonResponse, Object response) {
		handleSuccess(statusCode, headers, rawJsonResponse, (QuestionsData) response);
	}

	@Override
	public void onSuccessCallback(int statusCode, Header[] headers,
			String rawJsonResponse, Object response) {
		handleCallback(statusCode, headers, rawJsonResponse, (QuestionsData) response);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, String responseString,
			Object errorResponse) {
		handleFailure(statusCode, headers, throwable, responseString,
				(QuestionsData) errorResponse);
	}

	@Override
	protected Object parseResponse(String rawJsonData, boolean isFailure) {
		return parseData(rawJsonData, isFailure);
	}

	/**
	 * typeCode becomes the first argument of every notifyResult call, so it decides which result
	 * channel listeners receive this response on.
	 */
	public QuestionsByTypeHandler(CommunicationService service, int typeCode) {
		super(service);
		this.service = service;
		this.typeCode = typeCode;
	}

	/**
	 * 根据返回成功结果进行处理
	 */
	public void handleSuccess(int statusCode, Header[] headers,
			String jsonData, QuestionsData response) {
		// err_code 0 sends the parsed QuestionsData; any other value sends the code with a null
		// payload. response must be non-null here.
		if (response.getErr_code() == 0) {
			service.notifyResult(typeCode, response.getErr_code(), response);
		} else {
			service.notifyResult(typeCode, response.getErr_code(), null);
		}
	}

	/**
	 * 处理返回成功结果后的回调
	 */
	public void handleCallback(int statusCode, Header[] headers,
			String jsonData, QuestionsData response) {

	}

	/**
	 * 根据错误结果进行处理
	 */
	public void handleFailure(int statusCode, Header[] headers,
			Throwable throwable, String jsonData, QuestionsData errorResponse) {
		// The toast appears only when no body came back, and it prefers the server's err_msg over
		// the generic network_not_avaliable string. That case reports 1008, while a failure with a
		// body reports -1.
		if (jsonData == null) {
			if (errorResponse != null
					&& !TextUtils.isEmpty(errorResponse.getErr_msg())) {
				ToastHelper.showToast(service, errorResponse.getErr_msg());
			} else {
				ToastHelper.showToast(service, service
						.getResources().getString(R.string.network_not_avaliable));
			}
			service.notifyResult(typeCode, 1008, null);
		} else {
			service.notifyResult(typeCode, -1, null);
		}
	}

	/**
	 * 结果转回Java对象
	 */
	protected QuestionsData parseData(String jsonData, boolean isFailure) {
		// isFailure is unused; fastjson maps the body to QuestionsData either way.
		return JSON.parseObject(jsonData, QuestionsData.class);
	}
}
