/*
 * Saves a user's notification settings locally once the server accepts them. The constructor
 * captures the values sent in the request, handleSuccess writes them to the current user's row in
 * SettingsTable2 on err_code 0, and the callback paths report to the CommunicationService with
 * 1025. Because the values come from the constructor rather than from the reply, the local row
 * matches what was requested, not anything the server returns. parseBody reads the reply JSON into
 * CommonResponseData.
 */
package com.mirotec.client.network.handler2;

import android.content.ContentValues;
import android.text.TextUtils;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.response.CommonResponseData;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.database.dao.SettingsTable2;
import com.mirotec.client.database.dao.StatusDao;
import com.mirotec.client.ui.util.ToastHelper;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import org.apache.http.Header;

public class NotificationSettingsHandler extends BaseJsonHttpResponseHandler<CommonResponseData> {
	private CommunicationService service;
	/**
	 * Flag values as passed by the caller; each is stored as given, with no range check.
	 */
	private int isOnlyWifi;
	private int isSaveData;
	private int isSoundRemind;
	private int isVibrateRemind;
	private int isNotificationIcon;
	private int isDnd;
	/**
	 * Written as given into dnd_end_time and dnd_start_time; note that the constructor takes the
	 * start time before the end time.
	 */
	private String dndEndTime;
	private String dndStartTime;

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

	public NotificationSettingsHandler(CommunicationService service,
			int isOnlyWifi, int isSaveData, int isSoundRemind,
			int isVibrateRemind, int isNotificationIcon, int isDnd,
			String dndStartTime, String dndEndTime) {
		super(service);
		this.service = service;
		this.isOnlyWifi = isOnlyWifi;
		this.isSaveData = isSaveData;
		this.isSoundRemind = isSoundRemind;
		this.isVibrateRemind = isVibrateRemind;
		this.isNotificationIcon = isNotificationIcon;
		this.isDnd = isDnd;
		this.dndStartTime = dndStartTime;
		this.dndEndTime = dndEndTime;
	}

	public void handleSuccess(int statusCode, Header[] headers,
			String rawJsonResponse, CommonResponseData response) {
		// Expects a non-null response; any non-zero err_code leaves the stored settings unchanged.
		if (response.getErr_code() == 0) {
			SettingsTable2 st = new SettingsTable2(this.service);
			StatusDao sd = new StatusDao(this.service);
			ContentValues cv = new ContentValues();
			cv.put("dnd_end_time", dndEndTime);
			cv.put("is_only_wifi", isOnlyWifi);
			cv.put("is_save_data", isSaveData);
			cv.put("is_sound_remind", isSoundRemind);
			cv.put("is_vibrate_remind", isVibrateRemind);
			cv.put("is_notification_icon", isNotificationIcon);
			cv.put("is_dnd", isDnd);
			cv.put("dnd_start_time", dndStartTime);
			// Targets the current user's row, for example settings_user_id=12 when StatusDao
			// returns 12.
			String whereClause = "settings_user_id="
					+ sd.getCurrentUserId();
			st.updateSettings(cv, whereClause);
		}
	}

	public void handleCallback(int statusCode, Header[] headers,
			String rawJsonResponse, CommonResponseData response) {
		// Passes err_code straight through and shows no toast for either outcome.
		this.service
				.executeCallback(1025, response.getErr_code());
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
			this.service.executeCallback(1025,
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
			this.service.executeCallback(1025,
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
