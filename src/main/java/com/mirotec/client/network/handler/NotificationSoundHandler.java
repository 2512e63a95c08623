/*
 * Handles the server's reply to changing the sound setting of one sender's notifications in a
 * school. The school id, sender id, type and new sound string given at construction are kept until
 * the reply arrives. On err_code 0, the sound column of the matching local rows is set to that
 * string. The user then sees a success toast or the server's message, and CommunicationService
 * receives callback 1010 carrying the err_code, or 1008 when no body was parsed.
 */
package com.mirotec.client.network.handler;

import android.content.ContentValues;
import android.text.TextUtils;
import android.widget.Toast;

import com.mirotec.client.database.dao.NotificationTable;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.response.CommonResponseData;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.ui.util.ToastHelper;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import org.apache.http.Header;

public class NotificationSoundHandler extends BaseJsonHttpResponseHandler<CommonResponseData> {
	private CommunicationService service;
	/**
	 * The value written locally is this stored string, not anything read from the reply, so it has
	 * to be the value the request sent.
	 */
	private String sound;
	private int fromId;
	private int type;
	private int schoolId;
	
	public NotificationSoundHandler(CommunicationService service,  int schoolId, int fromId, int type, String sound) {
		super(service);
		this.service = service;
		this.sound = sound;
		this.fromId = fromId;
		this.type = type;
		this.schoolId = schoolId;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			String rawJsonResponse, CommonResponseData response) {
		handleFailure(statusCode, headers, throwable, rawJsonResponse, response);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			String rawJsonResponse, CommonResponseData response) {
		updateNotificationSound(statusCode, headers, rawJsonResponse, response);
	}

	@Override
	public void onSuccessCallback(int statusCode, Header[] headers,
			String rawJsonResponse, CommonResponseData response) {
		handleSoundResult(statusCode, headers, rawJsonResponse, response);
	}

	@Override
	protected CommonResponseData parseResponse(String response, boolean isFailure) {
		return parseCommonResponse(response, isFailure);
	}
	
	protected CommonResponseData parseCommonResponse(String response,
			boolean isFailure) {
		return JSON.parseObject(response, CommonResponseData.class);
	}

	public void updateNotificationSound(int statusCode, Header[] headers,
			String rawJsonResponse, CommonResponseData response) {
		// Only the notification_sound column changes; the other fields of the matching rows,
		// including unread, stay as they are.
		if (response != null && response.getErr_code() == 0) {
			NotificationTable notificationTable = new NotificationTable(service);
			// For example, school 3, sender 42 and type 1 update the rows where
			// notification_school_id=3 AND notification_from_id=42 AND notification_type=1.
			String updateStr = "notification_school_id=" + schoolId + " AND " 
					+ "notification_from_id=" + fromId + " AND "
					+ "notification_type=" + type;
			ContentValues values = new ContentValues();
			values.put("notification_sound", sound);
			notificationTable.updateNotifications(values, updateStr);
		}
	}

	public void handleSoundResult(int statusCode, Header[] headers,
			String rawJsonResponse, CommonResponseData response) {
		if (response != null && response.getErr_code() == 0) {
			Toast.makeText(service, service.getResources().getString(R.string.settings_successful), Toast.LENGTH_LONG).show();
		} else if (response != null) {
			Toast.makeText(service, response.getErr_msg(), Toast.LENGTH_LONG).show();
		}
		// When no body was parsed, 1008 is passed as the result, so the listener still gets a
		// callback.
		this.service.executeCallback(1010, response != null ? response.getErr_code() : 1008);
	}

	public void handleFailure(int statusCode, Header[] headers,
			Throwable throwable, String rawJsonResponse,
			CommonResponseData response) {
		// A failure with no body text reports 1008, and a parsed error body reports its own
		// err_code. A body that did not parse reports nothing.
		if (rawJsonResponse == null) {
            if (response != null && !TextUtils.isEmpty(response.getErr_msg())) {
            	ToastHelper.showToast(service, response.getErr_msg());
            } else {
            	ToastHelper.showToast(service, service.getResources().getString(R.string.network_not_avaliable));
            }
            this.service.executeCallback(1010, 1008);
		} else if (response != null) {
            if (response != null && !TextUtils.isEmpty(response.getErr_msg())) {
            	ToastHelper.showToast(service, response.getErr_msg());
            } else {
            	ToastHelper.showToast(service, service.getResources().getString(R.string.network_not_avaliable));
            }
            this.service.executeCallback(1010, response.getErr_code());
		}
	}
}
