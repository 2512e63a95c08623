/*
 * Handles the server's reply to a request that deletes one sender's notifications for a school,
 * where the school id, sender id and notification type are given at construction. Replies are
 * parsed with fastjson into CommonResponseData. When the server accepts the request, the matching
 * local notification rows are deleted, the user sees a toast, and CommunicationService receives
 * callback 1008 carrying the server's err_code. On failure a toast explains the problem and the
 * same callback id carries either 1008 or the server's code, so success and failure reach
 * listeners on one id.
 */
package com.mirotec.client.network.handler;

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

public class DeleteNotificationHandler extends BaseJsonHttpResponseHandler<CommonResponseData> {
	private CommunicationService service;
	/**
	 * These three ids together form the key of the local rows that are deleted, so they have to
	 * describe the same notifications the request was sent for.
	 */
	private int fromId;
	private int notificationType;
	private int schoolId;
	
	public DeleteNotificationHandler(CommunicationService service, int schoolId, int fromId, int notificationType) {
		super(service);
		this.service = service;
		this.fromId = fromId;
		this.notificationType = notificationType;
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
		clearLocalNotification(statusCode, headers, rawJsonResponse, response);
	}

	@Override
	public void onSuccessCallback(int statusCode, Header[] headers,
			String rawJsonResponse, CommonResponseData response) {
		handleDeleteResult(statusCode, headers, rawJsonResponse, response);
	}

	@Override
	protected CommonResponseData parseResponse(String response, boolean isFailure) {
		return parseCommonResponse(response, isFailure);
	}
	
	protected CommonResponseData parseCommonResponse(String response,
			boolean isFailure) {
		return JSON.parseObject(response, CommonResponseData.class);
	}

	public void clearLocalNotification(int statusCode, Header[] headers,
			String rawJsonResponse, CommonResponseData response) {
		// Local rows are removed only when the server answered with err_code 0, so a refused
		// delete leaves the list on the device unchanged.
		if (response != null && response.getErr_code() == 0) {
			NotificationTable notificationTable = new NotificationTable(service);
			// The ids are ints, so the WHERE clause needs no quoting; for example, school 3,
			// sender 42 and type 1 give notification_school_id=3 AND notification_from_id=42 AND
			// notification_type=1.
			String updateStr
					= "notification_school_id=" + schoolId + " AND " 
					+ "notification_from_id=" + fromId + " AND " 
					+ "notification_type=" + notificationType;
			notificationTable.deleteNotifications(updateStr);
		}		
	}

	public void handleDeleteResult(int statusCode, Header[] headers,
			String rawJsonResponse, CommonResponseData response) {
		if (response != null && response.getErr_code() == 0) {
			Toast.makeText(service, service.getResources().getString(R.string.delete_success_toast), Toast.LENGTH_LONG).show();
		} else if (response != null) {
			Toast.makeText(service, response.getErr_msg(), Toast.LENGTH_LONG).show();
		}
		// When no body was parsed, 1008 is passed as the result in place of an err_code.
		this.service.executeCallback(1008, response != null ? response.getErr_code() : 1008);		
	}

	public void handleFailure(int statusCode, Header[] headers,
			Throwable throwable, String rawJsonResponse,
			CommonResponseData response) {
		// A null raw body means no reply text was received, so the callback gets 1008. A parsed
		// error body forwards its own err_code. A body that did not parse triggers neither a toast
		// nor a callback.
		if (rawJsonResponse == null) {
            if (response != null && !TextUtils.isEmpty(response.getErr_msg())) {
            	ToastHelper.showToast(service, response.getErr_msg());
            } else {
            	ToastHelper.showToast(service, service.getResources().getString(R.string.network_not_avaliable));
            }
            this.service.executeCallback(1008, 1008);
		} else if (response != null) {
            if (response != null && !TextUtils.isEmpty(response.getErr_msg())) {
            	ToastHelper.showToast(service, response.getErr_msg());
            } else {
            	ToastHelper.showToast(service, service.getResources().getString(R.string.network_not_avaliable));
            }
            this.service.executeCallback(1008, response.getErr_code());
		}
	}
}
