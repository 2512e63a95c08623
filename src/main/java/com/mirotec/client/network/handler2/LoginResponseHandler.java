/*
 * Turns a login reply into a result for the CommunicationService. parseBody reads the JSON into
 * LoginResponseData. handleCallback and handleFailure each end in handleObjectResult with 1002, a
 * code, and either the verify value or null. Reporting through handleObjectResult rather than
 * executeCallback lets an object travel together with the code.
 */
package com.mirotec.client.network.handler2;

import android.text.TextUtils;
import android.widget.Toast;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.response.family.LoginResponseData;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.ui.util.ToastHelper;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import org.apache.http.Header;

public class LoginResponseHandler extends BaseJsonHttpResponseHandler<LoginResponseData> {
	private CommunicationService service;

	@Override
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, String rawJsonData, LoginResponseData response) {
		handleFailure(statusCode, headers, throwable, rawJsonData, response);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String rawJsonData,
			LoginResponseData response) {
		handleSuccess(statusCode, headers, rawJsonData, response);
	}

	@Override
	public void onSuccessCallback(int statusCode, Header[] headers,
			String rawJsonResponse, LoginResponseData response) {
		handleCallback(statusCode, headers, rawJsonResponse, response);
	}

	@Override
	protected LoginResponseData parseResponse(String rawJsonData,
			boolean isFailure) {
		return parseBody(rawJsonData, isFailure);
	}

	public LoginResponseHandler(CommunicationService service) {
		super(service);
		this.service = service;
	}

	public void handleSuccess(int statusCode, Header[] headers,
			String rawJsonResponse, LoginResponseData response) {
	}

	/**
	 * On err_code 0 with data, the verify value is delivered and the method returns. The call at
	 * the end runs on every other path and carries null.
	 */
	public void handleCallback(int statusCode, Header[] headers,
			String rawJsonResponse, LoginResponseData response) {
		// Stays null unless a successful reply carries data.
		String verify = null;
		if (response != null && response.getErr_code() == 0) {
			if (response.getData() != null) {
				verify = response.getData().getVerify();
				this.service.handleObjectResult(
						1002,
						response.getErr_code(), verify);
				// Returning here keeps the final call below from sending a second result for the
				// same reply.
				return;
			}
		} else if (response != null) {
			// A non-zero code shows the server message first, so err_code 5 toasts err_msg and
			// then reports (1002, 5, null). err_code 0 with no data shows nothing and reaches the
			// final call as (1002, 0, null).
			Toast.makeText(this.service, response.getErr_msg(),
					Toast.LENGTH_LONG).show();
		}
		// A null response reports -1 here.
		this.service.handleObjectResult(1002,
				response != null ? response.getErr_code() : -1, null);
	}

	/**
	 * No body gives a toast and 1008. A parsed body gives a toast with its message, or the network
	 * string if that is empty, then -1. A body that did not parse gives the network string, then -1.
	 */
	public void handleFailure(int statusCode, Header[] headers,
			Throwable error, String responseString, LoginResponseData response) {
		// A parsed failure body's err_code is never passed on: 1008 is used only when there is no
		// body text, and -1 is used whenever there is.
		if (responseString == null) {
			if (response != null
					&& !TextUtils.isEmpty(response.getErr_msg())) {
				ToastHelper.showToast(this.service, response.getErr_msg());
			} else {
				ToastHelper.showToast(
						this.service,
						this.service.getResources().getString(
								R.string.network_not_avaliable));
			}
			this.service.handleObjectResult(1002,
					1008, null);
		} else {
			if (response != null) {
				if (response != null
						&& !TextUtils.isEmpty(response.getErr_msg())) {
					ToastHelper.showToast(this.service,
							response.getErr_msg());
				} else {
					ToastHelper.showToast(
							this.service,
							this.service.getResources().getString(
									R.string.network_not_avaliable));
				}
				this.service.handleObjectResult(1002,
						-1, null);
			} else {
				ToastHelper.showToast(
						this.service,
						this.service.getResources().getString(
								R.string.network_not_avaliable));
				this.service.handleObjectResult(1002,
						-1, null);
			}
		}
	}

	protected LoginResponseData parseBody(String rawJsonData, boolean isFailure) {
		LoginResponseData ur = JSON.parseObject(rawJsonData,
				LoginResponseData.class);
		return ur;
	}
}
