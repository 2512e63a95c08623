/*
 * Reports the outcome of a request whose reply is a plain CommonResponseData; nothing is stored
 * locally. showGalleryDownloadResult turns a parsed reply into a success or error toast and passes
 * the code, with 1042, to service.executeCallback. onGalleryDownloadFailure handles failed
 * requests: it toasts a message and reports 1008 or the server code.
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

public class TreehouseGalleryDownloadHandler extends BaseJsonHttpResponseHandler {

	private CommunicationService service;

	public TreehouseGalleryDownloadHandler(CommunicationService service) {
		super(service);
		this.service = service;
	}

	@Override
	protected Object parseResponse(String rawJsonData, boolean isFailure) {
		return parseCommonResponse(rawJsonData, isFailure);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
		onGalleryDownloadSuccess(statusCode, headers, rawJsonResponse, (CommonResponseData) response);
	}

	@Override
	public void onSuccessCallback(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
		showGalleryDownloadResult(statusCode, headers, rawJsonResponse, (CommonResponseData) response);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonResponse, Object response) {
		onGalleryDownloadFailure(statusCode, headers, throwable, rawJsonResponse, (CommonResponseData) response);
	}

	public void onGalleryDownloadSuccess(int statusCode, Header[] headers, String rawJsonData, CommonResponseData response) {

		// The branch has an empty body, so a successful reply changes no state here.
		if (response == null || response.getErr_code() == 0) {

		}
	}

	public void showGalleryDownloadResult(int statusCode, Header[] headers, String rawJsonResponse, CommonResponseData response) {

		// A missing reply gets no toast and is reported as -1, returning before err_code is read.
		if (response == null) {
			service.executeCallback(1042, -1);
			return;
		}
		// Zero shows the success string; any other code shows the server's err_msg as given.
		if (response.getErr_code() == 0) {
			Toast.makeText(service, service.getResources().getString(R.string.download_2_treehouse_gallery_successfully), Toast.LENGTH_LONG).show();
		} else {
			if (response != null) {
				Toast.makeText(service, response.getErr_msg(), Toast.LENGTH_LONG).show();
			}
		}
		service.executeCallback(1042, response.getErr_code());
	}

	public void onGalleryDownloadFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, CommonResponseData response) {
		// With no body, the user sees the parsed message or the network text and 1008 is reported.
		if (rawJsonData == null) {
			if (response != null && !TextUtils.isEmpty(response.getErr_msg())) {
				ToastHelper.showToast(service, response.getErr_msg());
			} else {
				ToastHelper.showToast(service, service.getResources().getString(R.string.network_not_avaliable));
			}
			service.executeCallback(1042, 1008);
		} else {
			// With a body, both the toast and the callback need a parsed response; otherwise
			// nothing is reported.
			if (response != null) {
				if (response != null && !TextUtils.isEmpty(response.getErr_msg())) {
					ToastHelper.showToast(service, response.getErr_msg());
				} else {
					ToastHelper.showToast(service, service.getResources().getString(R.string.network_not_avaliable));
				}
				service.executeCallback(1042, response.getErr_code());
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
