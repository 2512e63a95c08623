/*
 * Handles the server's reply to an add-member request: each framework override forwards to a
 * matching handle method, and parseBody reads the raw JSON into an AddMemberResponseData with
 * fastjson. The outcome reaches the user as a toast and reaches the CommunicationService through
 * executeCallback with 1038. The service given to the constructor serves every handle method as
 * the Context for toasts and string resources and as the target of the callback.
 */
package com.mirotec.client.network.handler2;

import android.text.TextUtils;
import android.widget.Toast;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.response.family.AddMemberResponseData;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.ui.util.ToastHelper;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import org.apache.http.Header;

public class AddMemberResponseHandler extends BaseJsonHttpResponseHandler<AddMemberResponseData> {
	/**
	 * Kept alongside the copy given to super so the handle methods can show toasts, read string
	 * resources and call executeCallback.
	 */
	private CommunicationService service;

	@Override
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, String rawJsonData,
			AddMemberResponseData response) {
		handleFailure(statusCode, headers, throwable, rawJsonData, response);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String rawJsonData,
			AddMemberResponseData response) {
		handleSuccess(statusCode, headers, rawJsonData, response);
	}

	@Override
	public void onSuccessCallback(int statusCode, Header[] headers,
			String rawJsonResponse, AddMemberResponseData response) {
		handleCallback(statusCode, headers, rawJsonResponse, response);
	}

	@Override
	protected AddMemberResponseData parseResponse(String rawJsonData,
			boolean isFailure) {
		return parseBody(rawJsonData, isFailure);
	}

	public AddMemberResponseHandler(CommunicationService service) {
		super(service);
		this.service = service;
	}

	public void handleSuccess(int statusCode, Header[] headers,
			String rawJsonResponse, AddMemberResponseData response) {
		if ((response != null) && (response.getErr_code() == 0)
				&& (response.getData() != null)) {
		}
	}

	public void handleCallback(int statusCode, Header[] headers,
			String rawJsonResponse, AddMemberResponseData response) {
		// The toast depends on the outcome: err_code 0 with data shows the success string,
		// err_code 0 without data shows nothing, any other code shows err_msg, and a null response
		// shows nothing. The callback then always runs, so a reply with err_code 3 ends in
		// executeCallback(1038, 3), and a null response ends in executeCallback(1038, 1008).
		if (response != null && response.getErr_code() == 0) {
			if (response.getData() != null) {
				Toast.makeText(
						this.service,
						this.service.getResources().getString(
								R.string.add_member_successful),
						Toast.LENGTH_LONG).show();
			}
		} else if (response != null) {
			Toast.makeText(this.service, response.getErr_msg(),
					Toast.LENGTH_LONG).show();
		}
		this.service.executeCallback(1038,
				response != null ? response.getErr_code() : 1008);
	}

	public void handleFailure(int statusCode, Header[] headers,
			Throwable error, String responseString,
			AddMemberResponseData response) {
		// Without body text the code reported is always 1008, and the parsed object's err_msg is
		// used for the toast only when it is non-empty.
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
			this.service.executeCallback(1038,
					1008);
		} else {
			// When body text exists but did not parse into an object, this path shows no toast and
			// makes no callback.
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
				// Here the server's own err_code is passed on, unlike the fixed 1008 used when
				// there is no body text.
				this.service.executeCallback(1038,
						response.getErr_code());
			}
		}
	}

	protected AddMemberResponseData parseBody(String rawJsonData,
			boolean isFailure) {
		AddMemberResponseData ur = JSON.parseObject(rawJsonData,
				AddMemberResponseData.class);
		return ur;
	}
}
