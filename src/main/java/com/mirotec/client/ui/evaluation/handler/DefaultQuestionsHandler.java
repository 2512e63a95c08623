/*
 * Parses a question-list response into QuestionsData and notifies the CommunicationService under
 * the fixed request code 3007. The base class's parseResponse hook feeds parseData. Its result is
 * cast in onSuccess and onFailure and handed to the handle methods, where the err_code, or the
 * lack of a body, picks what is reported. The service given to the constructor doubles as the
 * Context for toasts and string lookup.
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

public class DefaultQuestionsHandler extends BaseJsonHttpResponseHandler {

	private CommunicationService service;
	private int typeCode;

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			String rawJsonResponse, Object response) {
		// The cast relies on parseResponse having returned parseData's QuestionsData, or null.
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

	public DefaultQuestionsHandler(CommunicationService service) {
		super(service);
		this.service = service;
		typeCode = android.R.attr.type;
	}

	/**
	 * 根据返回成功结果进行处理
	 */
	public void handleSuccess(int statusCode, Header[] headers,
			String jsonData, QuestionsData response) {
		// The same err_code that decides the branch is forwarded as the result code, so listeners
		// see 0 together with the data and a non-zero code together with null.
		if (response.getErr_code() == 0) {
			service.notifyResult(3007, response.getErr_code(),
					response);
		} else {
			service.notifyResult(3007, response.getErr_code(),
					null);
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
		// Example: with no body and an errorResponse whose err_msg is empty, the
		// network_not_avaliable text is toasted and (3007, 1008, null) is sent. Any failure that
		// has a body sends (3007, -1, null) silently.
		if (jsonData == null) {
			if (errorResponse != null
					&& !TextUtils.isEmpty(errorResponse.getErr_msg())) {
				ToastHelper.showToast(service, errorResponse.getErr_msg());
			} else {
				ToastHelper.showToast(service, service
						.getResources().getString(R.string.network_not_avaliable));
			}
			service.notifyResult(3007, 1008, null);
		} else {
			service.notifyResult(3007, -1, null);
		}
	}

	/**
	 * 结果转回Java对象
	 */
	protected QuestionsData parseData(String jsonData, boolean isFailure) {
		// Both outcomes go through fastjson into QuestionsData; the flag plays no part.
		return JSON.parseObject(jsonData, QuestionsData.class);
	}
}
