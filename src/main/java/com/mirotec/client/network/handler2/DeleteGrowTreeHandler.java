/*
 * Handles the reply to deleting one grow-tree entry. On err_code 0 the row with that id is removed
 * from the local grow-tree table; then the user gets a success or error toast, and
 * service.executeCallback receives 1032 with a result code. On failure, a message is toasted and
 * 1008 is reported when no body arrived; when a body parsed, the server's err_code is forwarded
 * instead.
 */
package com.mirotec.client.network.handler2;

import android.text.TextUtils;
import android.widget.Toast;

import com.mirotec.client.database.family.GrowTreeTable;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.response.CommonResponseData;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.ui.util.ToastHelper;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import org.apache.http.Header;

public class DeleteGrowTreeHandler extends BaseJsonHttpResponseHandler {

	private CommunicationService service;
	private int growTreeId;

	public DeleteGrowTreeHandler(CommunicationService service, int id) {
		super(service);
		this.service = service;
		growTreeId = id;
	}

	@Override
	protected Object parseResponse(String rawJsonData, boolean isFailure) {
		return parseCommonResponse(rawJsonData, isFailure);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
		onDeleteSuccess(statusCode, headers, rawJsonResponse, (CommonResponseData) response);
	}

	@Override
	public void onSuccessCallback(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
		showDeleteResult(statusCode, headers, rawJsonResponse, (CommonResponseData) response);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonResponse, Object response) {
		onDeleteFailure(statusCode, headers, throwable, rawJsonResponse, (CommonResponseData) response);
	}

	public void onDeleteSuccess(int statusCode, Header[] headers, String rawJsonData, CommonResponseData response) {

		if (response != null && response.getErr_code() == 0) {
			GrowTreeTable growTreeTable = new GrowTreeTable(service);

			// The local row is removed only after the server confirms; with id 7 the filter is
			// growtree_id=7.
			growTreeTable.deleteGrowTrees("growtree_id=" + growTreeId);
		}
	}

	public void showDeleteResult(int statusCode, Header[] headers, String rawJsonResponse, CommonResponseData response) {

		if (response != null && response.getErr_code() == 0) {
			Toast.makeText(service, service.getResources().getString(R.string.delete_success_toast), Toast.LENGTH_LONG).show();
		} else {
			if (response != null) {
				Toast.makeText(service, response.getErr_msg(), Toast.LENGTH_LONG).show();
			}
		}
		// A null response is reported as 1008 here.
		service.executeCallback(1032, response != null ? response.getErr_code() : 1008);
	}

	public void onDeleteFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, CommonResponseData response) {
		if (rawJsonData == null) {
			if (response != null && !TextUtils.isEmpty(response.getErr_msg())) {
				ToastHelper.showToast(service, response.getErr_msg());
			} else {
				ToastHelper.showToast(service, service.getResources().getString(R.string.network_not_avaliable));
			}
			service.executeCallback(1032, 1008);
		} else {
			// If a body arrived but did not parse to a response, neither a toast nor a callback is
			// issued.
			if (response != null) {
				// Falls back to the network-unavailable text when the server sent no message.
				if (response != null && !TextUtils.isEmpty(response.getErr_msg())) {
					ToastHelper.showToast(service, response.getErr_msg());
				} else {
					ToastHelper.showToast(service, service.getResources().getString(R.string.network_not_avaliable));
				}
				// Forwards the server's own code rather than a fixed value.
				service.executeCallback(1032, response.getErr_code());
			}
		}
	}

	/**
	 * use <code>com.alibaba.fastjson.JSON</code> to parse the response content
	 */
	protected CommonResponseData parseCommonResponse(String content, boolean error) {
		return JSON.parseObject(content, CommonResponseData.class);
	}
}
