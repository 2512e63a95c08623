/*
 * Reports a request's result to the CommunicationService with 1001 and surfaces errors as toasts.
 * handleCallback toasts only non-zero err_codes and passes err_code, or -1 when nothing parsed.
 * handleFailure toasts the server message or the network string, then sends 1008 without body text
 * or -1 with a parsed body. parseBody reads the reply into CommonResponseData with fastjson.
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

public class ToastResponseHandler extends BaseJsonHttpResponseHandler<CommonResponseData> {
	private CommunicationService service;

	@Override
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, String rawJsonData,
			CommonResponseData response) {
		handleFailure(statusCode, headers, throwable, rawJsonData, response);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String rawJsonData,
			CommonResponseData response) {
		handleSuccess(statusCode, headers, rawJsonData, response);
	}

	@Override
	public void onSuccessCallback(int statusCode, Header[] headers,
			String rawJsonResponse, CommonResponseData response) {
		handleCallback(statusCode, headers, rawJsonResponse, response);
	}

	@Override
	protected CommonResponseData parseResponse(String rawJsonData,
			boolean isFailure) {
		return parseBody(rawJsonData, isFailure);
	}

	public ToastResponseHandler(CommunicationService service) {
		super(service);
		this.service = service;
	}

	public void handleSuccess(int statusCode, Header[] headers,
			String rawJsonResponse, CommonResponseData response) {
		if ((response == null) || (response.getErr_code() == 0)) {
		}
	}

	public void handleCallback(int statusCode, Header[] headers,
			String rawJsonResponse, CommonResponseData response) {
		// A successful reply stays silent, while err_code 4, for example, toasts err_msg and then
		// reports (1001, 4).
		if ((response != null) && (response.getErr_code() != 0)) {
			Toast.makeText(this.service, response.getErr_msg(),
					Toast.LENGTH_LONG).show();
		}
		this.service.executeCallback(1001,
				response != null ? response.getErr_code() : -1);
	}

	public void handleFailure(int statusCode, Header[] headers,
			Throwable error, String responseString, CommonResponseData response) {
		// Without body text the toast prefers a non-empty err_msg and the code is 1008.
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
			this.service.executeCallback(1001,
					1008);
		} else {
			// Body text that did not parse produces neither a toast nor a callback. A parsed body
			// always reports -1, not its own err_code.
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
				this.service.executeCallback(1001,
						-1);
			}
		}
	}

	protected CommonResponseData parseBody(String rawJsonData, boolean isFailure) {
		CommonResponseData ur = JSON.parseObject(rawJsonData,
				CommonResponseData.class);
		return ur;
	}
}
