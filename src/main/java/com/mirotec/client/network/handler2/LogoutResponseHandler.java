/*
 * Completes a sign-out once the server accepts it. handleSuccess clears the stored verify value
 * for the current user in UserTable2 and in EdugateApplication, stops FamilyCommunicationService,
 * resets the application, and relaunches the app's launch activity with the old task cleared.
 * handleCallback and handleFailure show toasts and report to the CommunicationService with 1026.
 * parseBody reads the JSON into CommonResponseData.
 */
package com.mirotec.client.network.handler2;

import android.content.ContentValues;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.database.dao.UserTable2;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.response.CommonResponseData;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.network.FamilyCommunicationService;
import com.mirotec.client.database.dao.StatusDao;
import com.mirotec.client.ui.util.ToastHelper;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import org.apache.http.Header;

public class LogoutResponseHandler extends BaseJsonHttpResponseHandler<CommonResponseData> {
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

	public LogoutResponseHandler(CommunicationService service) {
		super(service);
		this.service = service;
	}

	public void handleSuccess(int statusCode, Header[] headers,
			String rawJsonResponse, CommonResponseData response) {
		// Nothing local changes unless the reply exists and has err_code 0.
		if (response != null && response.getErr_code() == 0) {
			UserTable2 ut = new UserTable2(this.service);
			StatusDao sd = new StatusDao(this.service);
			ContentValues cv = new ContentValues();
			// Selects the row of the user that StatusDao reports as current, for example
			// user_id=12 for id 12.
			String whereClause = "user_id="
					+ sd.getCurrentUserId();
			// The column is set to an empty string rather than removed, matching the value given
			// to EdugateApplication below.
			cv.put("verify", "");
			ut.updateUser(cv, whereClause);
			EdugateApplication.setVerify("");
			stopFamilyService();
			Intent intent = this.service.getPackageManager()
					.getLaunchIntentForPackage(this.service.getPackageName());
			// getLaunchIntentForPackage already carries FLAG_ACTIVITY_NEW_TASK, which Android
			// needs when a Service starts an activity. Adding FLAG_ACTIVITY_CLEAR_TASK makes the
			// launch replace the existing task instead of stacking on top of it.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			// Reset runs before startActivity, so application state is cleared by the time the
			// launch is requested.
			EdugateApplication.reset();
			this.service.startActivity(intent);
		}
	}

	/**
	 * Asks Android to stop FamilyCommunicationService, which is addressed by class through an
	 * explicit intent.
	 */
	private void stopFamilyService() {
		Intent familyServiceIntent = new Intent(service,
				FamilyCommunicationService.class);
		service.stopService(familyServiceIntent);
	}

	public void handleCallback(int statusCode, Header[] headers,
			String rawJsonResponse, CommonResponseData response) {
		// Success toasts a fixed string resource, a non-zero code toasts err_msg, and a null
		// response toasts nothing. The callback then carries err_code, or 1008 when response is
		// null.
		if (response != null && response.getErr_code() == 0) {
			Toast.makeText(
					this.service,
					this.service.getResources().getString(
							R.string.password_modify_complete),
					Toast.LENGTH_LONG).show();
		} else if (response != null) {
			Toast.makeText(this.service, response.getErr_msg(),
					Toast.LENGTH_LONG).show();
		}
		this.service.executeCallback(1026,
				response != null ? response.getErr_code() : 1008);
	}

	public void handleFailure(int statusCode, Header[] headers,
			Throwable error, String responseString, CommonResponseData response) {
		// No body text reports 1008. A parsed body toasts err_msg, or the network string when
		// err_msg is empty, and reports its err_code. Body text that did not parse reports
		// nothing.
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
			this.service.executeCallback(1026,
					1008);
		} else if (response != null) {
			if (response != null
					&& !TextUtils.isEmpty(response.getErr_msg())) {
				ToastHelper.showToast(this.service, response.getErr_msg());
			} else {
				ToastHelper.showToast(
						this.service,
						this.service.getResources().getString(
								R.string.network_not_avaliable));
			}
			this.service.executeCallback(1026,
					response.getErr_code());
		}
	}

	protected CommonResponseData parseBody(String rawJsonData,
			boolean isFailure) {
		CommonResponseData ur = JSON.parseObject(rawJsonData,
				CommonResponseData.class);
		return ur;
	}
}
