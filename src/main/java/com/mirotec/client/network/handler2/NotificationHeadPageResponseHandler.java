/*
 * Synchronizes the notification heads stored for one child with the list returned by the server.
 * On err_code 0 with a list, it first deletes stored heads whose from id and type pair is missing
 * from the list. For each listed item, it then updates the existing row or queues a new one, and
 * stores any voice that has a URL. The queued rows are inserted in one batch, and finally the
 * child's unread total is written to the child table. Items of from type 21, 22, 23 or 24 are
 * skipped in the update pass. The service receives request code 1006 with the server's err_code,
 * or with 1008 or -1 on failure.
 */
package com.mirotec.client.network.handler2;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.mirotec.client.database.dao.VoiceTable;
import com.mirotec.client.database.family.ChildTable;
import com.mirotec.client.database.family.FamilyNotificationDao;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.NotificationData;
import com.mirotec.client.framework.object.NotificationFrom;
import com.mirotec.client.framework.object.VoiceData;
import com.mirotec.client.framework.object.family.FamilyNotificationInfo;
import com.mirotec.client.framework.object.response.NotificationHeadPageResponseData;
import com.mirotec.client.framework.object.teacher.VoiceInfo;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.ui.util.ToastHelper;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class NotificationHeadPageResponseHandler extends BaseJsonHttpResponseHandler<NotificationHeadPageResponseData> {

    /**
     * This id scopes every notification query and delete, and also the child row that gets the
     * unread total.
     */
    private int childId;
    private CommunicationService communicationService;

    public NotificationHeadPageResponseHandler(CommunicationService communicationService, int childId) {
        super(communicationService);
        this.communicationService = communicationService;
        this.childId = childId;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, NotificationHeadPageResponseData response) {
        handleSuccess(statusCode, headers, rawJsonResponse, response);
    }

    @Override
    public void onSuccessCallback(int statusCode, Header[] headers, String rawJsonResponse, NotificationHeadPageResponseData response) {
        handleSuccessCallback(statusCode, headers, rawJsonResponse, response);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, NotificationHeadPageResponseData errorResponse) {
        handleFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
    }

    @Override
    protected NotificationHeadPageResponseData parseResponse(String rawJsonData, boolean isFailure) {
        return parseNotificationHeadPageResponse(rawJsonData, isFailure);
    }

    public void handleSuccess(int statusCode, Header[] headers, String rawJsonData, NotificationHeadPageResponseData errorResponse) {
        FamilyNotificationDao familyNotificationDao = new FamilyNotificationDao(communicationService);
        VoiceTable voiceTable = new VoiceTable(communicationService);
        ChildTable childTable = new ChildTable(communicationService);
        // Collects only the items that have no stored row yet; they are inserted together after
        // the loop.
        List<FamilyNotificationInfo> notificationList = new ArrayList<FamilyNotificationInfo>();
        // Requires a non-null response. A non-zero err_code or a missing data or list leaves every
        // table untouched. An empty list passes this check and prunes every stored head for the
        // child.
        if (errorResponse.getErr_code() == 0 && errorResponse.getData() != null && errorResponse.getData().getList() != null) {
            /*
             * Delete old family notification info
             */
            Cursor cursor = familyNotificationDao.queryNotifications("notification_child_id=" + childId);
            try {
                // A null cursor simply skips the pruning.
                while (cursor != null && cursor.moveToNext()) {
                    int fromId = cursor.getInt(cursor.getColumnIndex("notification_from_id"));
                    int notificationType = cursor.getInt(cursor.getColumnIndex("notification_type"));
                    if (!containsNotification(fromId, notificationType, errorResponse.getData().getList())) {
                        familyNotificationDao.deleteNotifications("notification_child_id=" + childId
                                + " AND notification_from_id=" + fromId + " AND notification_type=" + notificationType);
                    }
                }
            } finally {
                // The cursor is closed in finally, so it is released even if a delete throws.
                if (cursor != null) {
                    cursor.close();
                }
            }
            for (int i = 0; i < errorResponse.getData().getList().size(); i++) {
                NotificationData notificationData = errorResponse.getData().getList().get(i);
                FamilyNotificationInfo notificationInfo = new FamilyNotificationInfo();
                // getFrom is read without a check, so every item needs a from object.
                NotificationFrom from = notificationData.getFrom();
                // The continue skips the update, the insert and the voice row for this item, and
                // the freshly built notificationInfo is dropped.
                if (isFilteredFromType(from.getType())) {
                    continue; //过滤不显示
                }
                //update the row if it exists, otherwise queue it for insert
                String where = "notification_child_id=" + childId + " AND notification_from_id=" + from.getId() + " AND notification_type=" + from.getType();
                Cursor cs = familyNotificationDao.queryNotifications(where);
                // Existence is decided by the row count for the same child, from id and type
                // condition.
                if (cs != null && cs.getCount() > 0) {
                    ContentValues values = new ContentValues();
                    values.put("notification_logo", from.getLogo());
                    values.put("notification_name", from.getName());
                    values.put("notification_child_id", childId);
                    values.put("notification_sound", notificationData.getSound());
                    values.put("notification_words", notificationData.getWords());
                    values.put("notification_time", notificationData.getTime());
                    values.put("notification_type", from.getType());
                    values.put("notification_type_name", from.getType_name());
                    values.put("notification_label", from.getLabel());
                    values.put("notification_time_str", notificationData.getTime_str());
                    values.put("unread", notificationData.getUnread());
                    values.put("class_id", from.getClass_id());
                    values.put("child_id", from.getChild_id());
                    values.put("mobile", from.getMobile());

                    // The voice id is set only when the voice has a URL, the same test used for
                    // the voice table below. When it has none, the row keeps its previous
                    // notification_voice_id.
                    if (notificationData.getVoice() != null && notificationData.getVoice().getUrl() != null) {
                        values.put("notification_voice_id", notificationData.getVoice().getId());
                    }
                    familyNotificationDao.updateNotifications(values, where);
                } else {
                    notificationInfo.setNotification_from_id(from.getId());
                    notificationInfo.setNotification_logo(from.getLogo());
                    notificationInfo.setNotification_name(from.getName());
                    notificationInfo.setNotification_type_name(from.getType_name());
                    notificationInfo.setNotification_label(from.getLabel());
                    notificationInfo.setNotification_child_id(childId);
                    notificationInfo.setNotification_sound(notificationData.getSound());
                    notificationInfo.setNotification_time(notificationData.getTime());
                    notificationInfo.setNotification_time_str(notificationData.getTime_str());
                    notificationInfo.setNotification_type(from.getType());
                    notificationInfo.setUnread(notificationData.getUnread());
                    notificationInfo.setChildId(from.getChild_id());
                    notificationInfo.setClassId(from.getClass_id());
                    notificationInfo.setMobile(from.getMobile());
                    if (notificationData.getVoice() != null && notificationData.getVoice().getUrl() != null) {
                        notificationInfo.setNotification_voice_id(notificationData.getVoice().getId());
                    }
                    notificationInfo.setNotification_words(notificationData.getWords());
                    notificationList.add(notificationInfo);
                }
                // The cursor is closed after either branch, since it was only needed for the
                // count.
                if (cs != null) {
                    cs.close();
                }

                // Voice rows are written for updated and newly queued items alike, one insertVoice
                // call per item whose voice has a URL.
                if (notificationData.getVoice() != null) {
                    VoiceData voiceData = notificationData.getVoice();
                    VoiceInfo voiceInfo = null;
                    if (voiceData.getUrl() != null) {
                        voiceInfo = new VoiceInfo();
                        voiceInfo.setVoice_id(voiceData.getId());
                        voiceInfo.setVoice_second(voiceData.getSecond());
                        voiceInfo.setVoice_time(voiceData.getTime());
                        voiceInfo.setVoice_url(voiceData.getUrl());

                        voiceTable.insertVoice(voiceInfo);
                    }
                }
            }
            // New rows become visible only here, so two items in one response with the same from
            // id and type both miss the existence query and are both queued.
            familyNotificationDao.saveNotifications(notificationList); //insert the new notifications

            //notification unread update to child
            String childWhere = "child_id=" + childId;
            // The unread count is read after all updates and inserts, so it reflects the new list.
            int unread = familyNotificationDao.getUnreadCount(childId);
            // A negative count, for example -1, is stored as 0 in child_unread_notification.
            if (unread < 0) {
                unread = 0;
            }
            ContentValues contentValues = new ContentValues();
            contentValues.put("child_unread_notification", unread);
            childTable.updateChild(contentValues, childWhere);
        }
    }

    /**
     * Scans the list linearly and needs both the id and the type to match. A stored pair (7, 5)
     * against a list holding only (7, 3) returns false. A null or empty list also returns false.
     */
    private boolean containsNotification(int fromId, int fromType, List<NotificationData> list) {
        if (list == null || list.size() == 0) {
            return false;
        }
        for (NotificationData data : list) {
            if (data.getFrom().getId() == fromId && data.getFrom().getType() == fromType) {
                return true;
            }
        }
        return false;
    }

    public void handleSuccessCallback(int statusCode, Header[] headers, String rawJsonResponse, NotificationHeadPageResponseData response) {
        // Passes the server's err_code through unchanged. Requires a non-null response.
        communicationService.executeCallback(1006,
                response.getErr_code());
    }

    public void handleFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, NotificationHeadPageResponseData errorResponse) {
        // With no body, a toast is shown and 1008 is reported. With a body, -1 is reported without
        // a toast.
        if (rawJsonData == null) {
            if (errorResponse != null && !TextUtils.isEmpty(errorResponse.getErr_msg())) {
                ToastHelper.showToast(communicationService, errorResponse.getErr_msg());
            } else {
                ToastHelper.showToast(communicationService, communicationService.getResources().getString(R.string.network_not_avaliable));
            }
            communicationService.executeCallback(1006, 1008);
        } else {
            communicationService.executeCallback(1006, -1);
        }
    }

    protected NotificationHeadPageResponseData parseNotificationHeadPageResponse(String rawJsonData, boolean isFailure) {
        // Both success and failure bodies go through this fastjson parse, and isFailure is
        // ignored.
        return JSON.parseObject(rawJsonData, NotificationHeadPageResponseData.class);
    }

    // notification types that are not shown in the list
    private boolean isFilteredFromType(int type) {
        // Returns true for exactly 21, 22, 23 and 24. Every other value, including 0 and
        // negatives, is shown.
        if (type == 23
                || type == 22
                || type == 21
                || type == 24) {
            return true;
        } else {
            return false;
        }
    }

}
