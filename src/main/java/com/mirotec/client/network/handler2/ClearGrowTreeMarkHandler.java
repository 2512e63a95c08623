/*
 * Handles the server's reply to clearing the mark on one grow-tree entry. On err_code 0 the
 * matching local row's growtree_mark is blanked, and the result reaches the UI through toasts and
 * service.executeCallback with 1036. The three base-class hooks each forward to a typed method
 * that takes the parsed CommonResponseData.
 */
package com.mirotec.client.network.handler2;

import android.content.ContentValues;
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

public class ClearGrowTreeMarkHandler extends BaseJsonHttpResponseHandler {

	private CommunicationService service;
	/**
	 * Id of the grow-tree row to update; it is spliced into the where clause as an integer.
	 */
	private int growTreeId;

	public ClearGrowTreeMarkHandler(CommunicationService service, int id) {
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
		onGrowTreeMarkSuccess(statusCode, headers, rawJsonResponse, (CommonResponseData) response);
	}

	@Override
	public void onSuccessCallback(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
		showGrowTreeMarkResult(statusCode, headers, rawJsonResponse, (CommonResponseData) response);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonResponse, Object response) {
		onGrowTreeMarkFailure(statusCode, headers, throwable, rawJsonResponse, (CommonResponseData) response);
	}

	public void onGrowTreeMarkSuccess(int statusCode, Header[] headers, String rawJsonData, CommonResponseData response) {

		if (response != null && response.getErr_code() == 0) {
			
			// With id 12 the filter is growtree_id=12, so only rows with that id are changed.
			String where = "growtree_id=" + growTreeId;
			GrowTreeTable table = new GrowTreeTable(service);
			ContentValues cv = new ContentValues();
			// The mark is set to an empty string rather than removed.
			cv.put("growtree_mark", "");
			table.updateGrowTree(cv, where);
		}
	}

	public void showGrowTreeMarkResult(int statusCode, Header[] headers, String rawJsonResponse, CommonResponseData response) {

		// Success shows nothing, a parsed error shows err_msg, and a null response shows no toast
		// at all.
		if (response != null && response.getErr_code() == 0) {
		} else {
			if (response != null) {
				Toast.makeText(service, response.getErr_msg(), Toast.LENGTH_LONG).show();
			}
		}
		// Reports err_code, or -1 if nothing was parsed.
		service.executeCallback(1036, response != null ? response.getErr_code() : -1);
	}

	public void onGrowTreeMarkFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, CommonResponseData response) {
		// Without a raw body, the user sees the server message or the network-unavailable text and
		// 1008 is reported; with a body, -1 is reported without a toast.
		if (rawJsonData == null) {
			if (response != null && !TextUtils.isEmpty(response.getErr_msg())) {
				ToastHelper.showToast(service, response.getErr_msg());
			} else {
				ToastHelper.showToast(service, service.getResources().getString(R.string.network_not_avaliable));
			}
			service.executeCallback(1036, 1008);
		} else {
			
			service.executeCallback(1036, -1);
		}
	}

	/**
	 * use <code>com.alibaba.fastjson.JSON</code> to parse the response content
	 */
	protected CommonResponseData parseCommonResponse(String content, boolean error) {
		return JSON.parseObject(content, CommonResponseData.class);
	}
}
