/*
 * Syncs the local notification list of one school with the head-page list the server returns. A
 * successful reply first stores the school's can_publish flag. It then deletes local notifications
 * whose sender and type the server no longer lists, updates rows that already exist, collects new
 * ones for a single bulk insert, and stores any voice clips. Last, it recomputes the school's
 * unread count from the notification table. The result code is reported on callback 1006, and
 * failures report 1008 or -1 on the same callback.
 */
package com.mirotec.client.network.handler;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.mirotec.client.database.dao.NotificationTable;
import com.mirotec.client.database.dao.SchoolTable;
import com.mirotec.client.database.dao.StatusDao;
import com.mirotec.client.database.dao.VoiceTable;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.NotificationData;
import com.mirotec.client.framework.object.NotificationFrom;
import com.mirotec.client.framework.object.VoiceData;
import com.mirotec.client.framework.object.response.NotificationHeadPageResponseData;
import com.mirotec.client.framework.object.teacher.NotificationInfo;
import com.mirotec.client.framework.object.teacher.VoiceInfo;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.ui.util.Logger;
import com.mirotec.client.ui.util.ToastHelper;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Web服务Notification表返回数据处理
 *
 */
public class NotificationHeadPageHandler extends
		BaseJsonHttpResponseHandler<NotificationHeadPageResponseData> {

	/**
	 * Every query, update and insert in this handler is limited to this school id.
	 */
	private int schoolId;
	private CommunicationService service;

	public NotificationHeadPageHandler(CommunicationService service, int schoolId) {
		super(service);
		this.service = service;
		this.schoolId = schoolId;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, String rawJsonData,
			NotificationHeadPageResponseData response) {
		handleFailure(statusCode, headers, throwable, rawJsonData, response);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			String responseString, NotificationHeadPageResponseData response) {
		saveNotificationHead(statusCode, headers, responseString, response);
	}

	@Override
	public void onSuccessCallback(int statusCode, Header[] headers,
			String rawJsonResponse, NotificationHeadPageResponseData response) {
		reportResultCode(statusCode, headers, rawJsonResponse, response);
	}

	@Override
	protected NotificationHeadPageResponseData parseResponse(
			String response, boolean isFailure) {
		return parseHeadPageResponse(response, isFailure);
	}

	protected NotificationHeadPageResponseData parseHeadPageResponse(
			String response, boolean isFailure) {
		return JSON
				.parseObject(response, NotificationHeadPageResponseData.class);
	}

	public void saveNotificationHead(int statusCode, Header[] headers,
			String responseString, NotificationHeadPageResponseData response) {
		NotificationTable notificationTable = new NotificationTable(service);
		VoiceTable voiceTable = new VoiceTable(service);
		SchoolTable schoolTable = new SchoolTable(service);
		StatusDao statusDao = new StatusDao(service);

		List<NotificationInfo> list = new ArrayList<NotificationInfo>();
		// A non-zero err_code skips every database change; reportResultCode forwards the code
		// whatever its value.
		if (response.getErr_code() == 0) {
			if (response.getData() != null) {
				// The can_publish flag is written only to the school row of the current user, as
				// read from StatusDao, for this school.
				String updateStr = "school_user_id"
						+ "=" + statusDao.getCurrentUserId()
						+ " AND " + "school_id"
						+ "=" + schoolId;
				ContentValues updateSchoolValues = new ContentValues();
				Logger.getInstance().warn("getCan_publish=" + response.getData().getCan_publish() + "   update=" + updateStr);
				updateSchoolValues.put("can_publish",
						response.getData().getCan_publish());
				schoolTable.updateSchools(updateSchoolValues, updateStr);
			}

			if (response.getData() != null
					&& response.getData().getList() != null) {
				
				// Deletion runs before the update/insert loop. Each local row of this school whose
				// (sender id, type) pair is absent from the server list is deleted. For example,
				// local pairs (5,1) and (7,2) checked against a server list holding only (5,1)
				// delete the (7,2) rows.
				Cursor cursor = notificationTable.queryNotifications("notification_school_id" + "=" + schoolId);
				try {
					while (cursor != null && cursor.moveToNext()) {
						int fromId = cursor.getInt(cursor.getColumnIndex("notification_from_id"));
						int type = cursor.getInt(cursor.getColumnIndex("notification_type"));
						if (!containsNotification(fromId, type, response.getData().getList())) {
							String updateStr = "notification_school_id" + "=" + schoolId + " AND " + 
									"notification_from_id" + "=" + fromId + " AND " + 
									"notification_type" + "=" + type;
							notificationTable.deleteNotifications(updateStr);
						}
					}
				} finally {
					// The cursor is closed in finally, so an exception raised during a delete does
					// not leave it open.
					if (cursor != null) {
						cursor.close();
					}
				}

				for (int i = 0; i < response.getData().getList().size(); i++) {
					NotificationData notification = response.getData()
							.getList().get(i);

					NotificationInfo notificationInfo = new NotificationInfo();
					NotificationFrom notificationFrom = notification.getFrom();
					// Entries of the types matched by isNotificationFromType are not updated,
					// inserted or given voice rows here. Because they still appear in the server
					// list, the deletion step above also keeps any local copies of them.
					if (!isNotificationFromType(notificationFrom.getType())) {
						String updateStr = "notification_school_id" + "="
								+ schoolId + " AND "
								+ "notification_from_id" + "="
								+ notificationFrom.getId() + " AND "
								+ "notification_type" + "="
								+ notificationFrom.getType(); 

						Cursor c = notificationTable
								.queryNotifications(updateStr);
						// An existing row for this sender and type is updated in place; the sender
						// id is not rewritten because it is part of the WHERE clause.
						if (c != null && c.getCount() > 0) {
							ContentValues values = new ContentValues();
							values.put(
									"notification_logo",
									notificationFrom.getLogo());
							values.put("notification_name",
									notificationFrom.getName());
							values.put("notification_school_id",
									schoolId);
							values.put("notification_sound",
									notification.getSound());
							values.put("notification_words",
									notification.getWords());
							values.put("notification_label",
									notificationFrom.getLabel());
							values.put("notification_type",
									notificationFrom.getType());
							values.put(
									"notification_type_name",
									notificationFrom.getType_name());
							values.put("notification_time",
									notification.getTime());
							values.put(
									"notification_time_str",
									notification.getTime_str());
							values.put("unread",
									notification.getUnread());
							values.put("class_id",
									notificationFrom.getClass_id());
							values.put("child_id",
									notificationFrom.getChild_id());
							values.put("mobile",
									notificationFrom.getMobile());
							// The voice id is stored only when the clip has a URL, which is the
							// same condition under which the voice row itself is inserted below.
							if (notification.getVoice() != null
									&& notification.getVoice().getUrl() != null) {
								values.put(
										"notification_voice_id",
										notification.getVoice().getId());
							}
							notificationTable.updateNotifications(values,
									updateStr);
						} else {
							// With no existing row, the entry is queued in list for one bulk
							// insert after the loop. Rows queued here are therefore not yet in the
							// table when later entries of the same reply are queried.
							notificationInfo.setNotification_from_id(notificationFrom.getId());
							notificationInfo.setNotification_logo(notificationFrom.getLogo());
							notificationInfo.setNotification_name(notificationFrom.getName());
							notificationInfo.setNotification_label(notificationFrom.getLabel());
							notificationInfo.setNotification_type_name(notificationFrom.getType_name());
							notificationInfo.setNotification_school_id(schoolId);
							notificationInfo.setNotification_sound(notification.getSound());
							notificationInfo.setNotification_time(notification.getTime());
							notificationInfo.setNotification_time_str(notification.getTime_str());
							notificationInfo.setNotification_type(notificationFrom.getType());	
							notificationInfo.setUnread(notification.getUnread());
							notificationInfo.setClassId(notificationFrom.getClass_id());
							notificationInfo.setChildId(notificationFrom.getChild_id());
							notificationInfo.setMobile(notificationFrom.getMobile());
							if (notification.getVoice() != null
									&& notification.getVoice().getUrl() != null) {
								notificationInfo.setNotification_voice_id(notification.getVoice().getId());
							}
							notificationInfo.setNotification_words(notification.getWords());
							list.add(notificationInfo);
						}
						// The per-entry cursor is closed whether or not a row was found.
						if (c != null) {
							c.close();
						}
						if (notification.getVoice() != null) {
							VoiceData voice = notification.getVoice();
							if (voice.getUrl() != null) {
								VoiceInfo voiceInfo = new VoiceInfo();
								voiceInfo.setVoice_id(voice.getId());
								voiceInfo.setVoice_second(voice.getSecond());
								voiceInfo.setVoice_time(voice.getTime());
								voiceInfo.setVoice_url(voice.getUrl());
	
								voiceTable.insertVoice(voiceInfo);
							}
						}
					}
				}
				// All new rows are written in one call after the loop; the list is empty when
				// every entry already existed or was filtered out by type.
				notificationTable.insertNotifications(list);
				
				// The unread count is recomputed from the notification table after all changes. It
				// is written to every school row with this school id, not only to the current
				// user's row.
				String updateStr = "school_id" + "="
						+ schoolId;
				ContentValues schoolValues = new ContentValues();
				schoolValues.put("unread_num", notificationTable.countUnread(schoolId));
				
				schoolTable.updateSchools(schoolValues, updateStr);
			}

		}

	}

	public void reportResultCode(int statusCode, Header[] headers,
			String rawJsonResponse, NotificationHeadPageResponseData response) {
		// The server's err_code, zero included, is passed to listeners on callback 1006.
		this.service.executeCallback(1006, response.getErr_code());
	}

	public void handleFailure(int statusCode, Header[] headers,
			Throwable throwable, String rawJsonData,
			NotificationHeadPageResponseData response) {
		// A null raw body shows the server message or the network-unavailable string as a toast
		// and reports 1008. A body that did arrive reports -1 without a toast.
		if (rawJsonData == null) {
            if (response != null && !TextUtils.isEmpty(response.getErr_msg())) {
            	ToastHelper.showToast(service, response.getErr_msg());
            } else {
            	ToastHelper.showToast(service, service.getResources().getString(R.string.network_not_avaliable));
            }
            this.service.executeCallback(1006, 1008);
		} else {
            this.service.executeCallback(1006, -1);
		}

	}
	
	/**
	 * Scans the server list linearly, matching sender id and type together. An empty list returns
	 * false, so an empty server list deletes every local row of the school.
	 */
	private boolean containsNotification(int id, int type, List<NotificationData> notificationDatas) {
		if (notificationDatas == null || notificationDatas.size() == 0) 
			return false;
		
		for (NotificationData data : notificationDatas) {
			if ((data.getFrom().getId() == id) && 
					(data.getFrom().getType() == type)) {
				return true;
			}
		}
		return false;
	}
	
	// Notification types that are skipped when storing the head page list
	private boolean isNotificationFromType(int notificationType) {
		return notificationType == 23 || 
				notificationType == 22 || 
				notificationType == 21 ||
				notificationType == 24;
	}
}
