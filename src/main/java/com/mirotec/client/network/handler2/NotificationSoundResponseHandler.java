/*
 * Applies a server reply to a notification-sound change request. The base handler turns the raw
 * body into CommonResponseData through parseResponse. onSuccess then stores the new sound locally,
 * and onSuccessCallback shows a toast and reports the outcome to the service under code 1010.
 * onFailure shows an error toast and reports under the same code. The child, sender, type and
 * sound captured by the constructor are the shared state that decides which local rows change and
 * what value they get.
 */
package com.mirotec.client.network.handler2;

import android.content.ContentValues;
import android.text.TextUtils;
import android.widget.Toast;

import com.mirotec.client.database.family.FamilyNotificationDao;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.response.CommonResponseData;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.ui.util.ToastHelper;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import org.apache.http.Header;

public class NotificationSoundResponseHandler extends BaseJsonHttpResponseHandler<CommonResponseData> {
	
	private CommunicationService service;
	/**
	 * childId, notificationType and fromId together pick the notification rows to update, and
	 * notificationSound is the value written into them.
	 */
	private int childId;
	private int notificationType;
	private int fromId;
	private String notificationSound;
	
	public NotificationSoundResponseHandler(CommunicationService service, int childId, int fromId, int notificationType, String notificationSound) {
		super(service);
		this.service = service;
		this.notificationSound = notificationSound;
		this.fromId = fromId;
		this.notificationType = notificationType;
		this.childId = childId;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawData,
			CommonResponseData response) {
		handleFailure(statusCode, headers, throwable, rawData, response);
	}

	@Override
	public void onSuccess(int statusCode, Header[] header, String rawData,
			CommonResponseData response) {
		saveNotificationSound(statusCode, header, rawData, response);
	}

	@Override
	public void onSuccessCallback(int statusCode, Header[] headers,
			String rawJsonResponse, CommonResponseData response) {
		notifySettingResult(statusCode, headers, rawJsonResponse, response);
	}

	/**
	 * Only a reply with err_code 0 touches the database; any other code or a null reply leaves the
	 * stored sound unchanged. The filter ANDs all three ids, so with childId 5, fromId 9 and
	 * notificationType 2, only rows matching 5, 9 and 2 at once get the new sound.
	 */
	public void saveNotificationSound(int statusCode, Header[] header, String rawData, CommonResponseData response){
		if (response != null && response.getErr_code() == 0) {
			FamilyNotificationDao notificationDao = new FamilyNotificationDao(service);
			String whereClause = "notification_child_id=" + childId + " AND notification_from_id=" + fromId 
					+ " AND notification_type=" + notificationType;
			ContentValues values = new ContentValues();
			values.put("notification_sound", notificationSound);
			notificationDao.updateNotifications(values, whereClause);
		}
	}
	
	/**
	 * Every path ends by reporting 1010 with the server's err_code (1008 when the reply parsed to
	 * null), after showing either the success string or the server's own message.
	 */
	public void notifySettingResult(int statusCode, Header[] headers, String rawJsonResponse, CommonResponseData response){
		if (response != null && response.getErr_code() == 0) {
			Toast.makeText(service, service.getResources().getString(R.string.settings_successful), Toast.LENGTH_LONG).show();
		}
		else {
			if (response != null) {
				Toast.makeText(service, response.getErr_msg(), Toast.LENGTH_LONG).show();
			}
		}
		service.executeCallback(1010, response != null ? response.getErr_code() : 1008);
	}
	
	public void handleFailure(int statusCode, Header[] headers, Throwable throwable, String rawData,
			CommonResponseData errorResponse) {
		// no raw body means the request itself failed
		if (rawData == null) {
	        if (errorResponse != null && !TextUtils.isEmpty(errorResponse.getErr_msg())) {
	            ToastHelper.showToast(service, errorResponse.getErr_msg());
	        } else {
	        	ToastHelper.showToast(service, service.getResources().getString(R.string.network_not_avaliable));
	        }
			service.executeCallback(1010, 1008);
		}
		else {
			// A body that arrived but parsed to null shows nothing and calls no callback.
			if (errorResponse != null) {
				if (errorResponse != null && !TextUtils.isEmpty(errorResponse.getErr_msg())) {
		            ToastHelper.showToast(service, errorResponse.getErr_msg());
		        } else {
		        	ToastHelper.showToast(service, service.getResources().getString(R.string.network_not_avaliable));
		        }
				// Reports the server's own err_code rather than 1008, so callers can tell a
				// server-side refusal from a request that got no body back.
				service.executeCallback(1010, errorResponse.getErr_code());
			}
		}
	}
	@Override
	protected CommonResponseData parseResponse(String rawJsonData,
			boolean isFailure) {
		return parseCommonResponse(rawJsonData, isFailure);
	}

	/**
	 * fastjson maps the body's fields onto CommonResponseData. The isFailure flag is not
	 * consulted, so success and error bodies parse the same way.
	 */
	protected CommonResponseData parseCommonResponse(String rawJsonData,
			boolean isFailure) {
		return JSON.parseObject(rawJsonData, CommonResponseData.class);
	}
	
}
