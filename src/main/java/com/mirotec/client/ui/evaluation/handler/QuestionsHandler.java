/*
 * Maps a question response to QuestionsData and notifies the CommunicationService under request
 * code 3003. parseResponse produces the object through parseData. onSuccess, onSuccessCallback and
 * onFailure cast it and pass control to the handle methods. The service held from the constructor
 * is the one receiver of results and also supplies the Context for toasts.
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

public class QuestionsHandler extends BaseJsonHttpResponseHandler {

	private CommunicationService service;

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			String rawJsonResponse, Object response) {
		handleSuccess(statusCode, headers, rawJsonResponse, (QuestionsData) response);
	}

	@Override
	public void onSuccessCallback(int statusCode, Header[] headers,
			String rawJsonResponse, Object response) {
		// Dispatches to handleCallback, whose body is empty, so nothing further happens after a
		// success.
		handleCallback(statusCode, headers, rawJsonResponse, (QuestionsData) response);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, String responseString, Object errorResponse) {
		handleFailure(statusCode, headers,
				throwable, responseString, (QuestionsData) errorResponse);
	}

	@Override
	protected Object parseResponse(String rawJsonData, boolean isFailure) {
		return parseData(rawJsonData, isFailure);
	}

	public QuestionsHandler(CommunicationService service) {
		super(service);
		this.service = service;
	}

	/**
	 * 根据返回成功结果进行处理
	 */
	public void handleSuccess(int statusCode, Header[] headers,
			String jsonData, QuestionsData response) {
		// A zero err_code forwards the QuestionsData; otherwise the non-zero code is reported with
		// null data. The code reads response unchecked, so the body must have parsed.
		if (response.getErr_code() == 0) {
			service.notifyResult(3003, response.getErr_code(),
					response);
		} else {
			service.notifyResult(3003, response.getErr_code(),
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
		// jsonData decides the branch: null shows a toast (server err_msg when non-empty, else
		// network_not_avaliable) and reports 1008. A body that was present reports -1 and shows no
		// message.
		if (jsonData == null) {
			if (errorResponse != null
					&& !TextUtils.isEmpty(errorResponse.getErr_msg())) {
				ToastHelper.showToast(service, errorResponse.getErr_msg());
			} else {
				ToastHelper.showToast(service, service
						.getResources().getString(R.string.network_not_avaliable));
			}
			service.notifyResult(3003, 1008, null);
		} else {
			service.notifyResult(3003, -1, null);
		}

	}

	/**
	 * 结果转回Java对象
	 */
	protected QuestionsData parseData(String jsonData, boolean isFailure) {
		// Parses through fastjson regardless of isFailure.
		return JSON.parseObject(jsonData, QuestionsData.class);
	}

}
