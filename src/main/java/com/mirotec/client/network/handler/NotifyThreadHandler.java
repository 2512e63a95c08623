/*
 * Stores the thread of messages that one sender of a given type posted to a school, as returned by
 * the server. A successful reply first marks that sender's notification rows as read and
 * recomputes the school's unread count. It then writes each message in the list as a notify row,
 * inserting its voice clip, video and pictures into their own tables along the way. A single
 * NotifyInfo holds the sender fields and is overwritten and inserted once per message. The
 * err_code is reported on callback 1007, and failures report 1008 or -1 there.
 */
package com.mirotec.client.network.handler;

import android.content.ContentValues;
import android.text.TextUtils;

import com.mirotec.client.database.dao.NotificationTable;
import com.mirotec.client.database.dao.NotifyTable;
import com.mirotec.client.database.dao.PictureTable;
import com.mirotec.client.database.dao.SchoolTable;
import com.mirotec.client.database.dao.VideoTable;
import com.mirotec.client.database.dao.VoiceTable;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.im.data.VideoData;
import com.mirotec.client.framework.object.NotificationFrom;
import com.mirotec.client.framework.object.NotificationUser;
import com.mirotec.client.framework.object.NotifyThreadListData;
import com.mirotec.client.framework.object.PictureData;
import com.mirotec.client.framework.object.VideoInfo;
import com.mirotec.client.framework.object.VoiceData;
import com.mirotec.client.framework.object.response.NotifyThreadResponseData;
import com.mirotec.client.framework.object.teacher.NotifyInfo;
import com.mirotec.client.framework.object.teacher.PictureInfo;
import com.mirotec.client.framework.object.teacher.VoiceInfo;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.ui.util.ToastHelper;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class NotifyThreadHandler extends BaseJsonHttpResponseHandler<NotifyThreadResponseData> {

    private CommunicationService service;
    private int schoolId;
    /**
     * School, sender and type together select both the rows marked read and the school whose
     * unread count is refreshed.
     */
    private int fromId;
    private int type;

    public NotifyThreadHandler(CommunicationService service, int schoolId, int fromId, int type) {
        super(service);
        this.service = service;
        this.schoolId = schoolId;
        this.fromId = fromId;
        this.type = type;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, NotifyThreadResponseData response) {
        handleFailure(statusCode, headers, throwable, rawJsonData, response);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, NotifyThreadResponseData response) {
        saveNotifyThread(statusCode, headers, rawJsonResponse, response);
    }

    @Override
    public void onSuccessCallback(int statusCode, Header[] headers, String rawJsonResponse, NotifyThreadResponseData response) {
        reportResultCode(statusCode, headers, rawJsonResponse, response);
    }

    @Override
    protected NotifyThreadResponseData parseResponse(String response, boolean isFailure) {
        return parseNotifyThreadResponse(response, isFailure);
    }

    /**
     * fastjson maps the raw JSON onto NotifyThreadResponseData; isFailure is not consulted.
     */
    protected NotifyThreadResponseData parseNotifyThreadResponse(String response, boolean isFailure) {
        return JSON.parseObject(response, NotifyThreadResponseData.class);
    }

    public void saveNotifyThread(int statusCode, Header[] headers, String rawJsonResponse, NotifyThreadResponseData response) {
        // A non-zero err_code leaves every table unchanged, including the unread flags.
        if (response.getErr_code() == 0) {
            NotifyTable notifyTable = new NotifyTable(service);
            NotifyInfo notify = new NotifyInfo();
			VoiceTable voiceTable = new VoiceTable(service);
            
            SchoolTable schoolTable = new SchoolTable(service);
            PictureTable pictureTable = new PictureTable(service);
            VideoTable videoTable = new VideoTable(service);
            NotificationTable notificationTable = new NotificationTable(service);
            
            // Only this school's rows of the sender and type are marked read; other schools keep
            // their unread counts.
            String updateStr = "notification_school_id" + "=" + schoolId + " AND "
                    + "notification_from_id" + "=" + fromId + " AND " + "notification_type" + "=" + type;
            ContentValues values = new ContentValues();
            values.put("unread", 0);
            notificationTable.updateNotifications(values, updateStr);

            // The count is read after the rows above were marked read, so it already excludes this
            // thread; a negative value is stored as 0.
            int unread_num = notificationTable.countUnread(schoolId);
            updateStr = "school_id" + "=" + schoolId;
            if (unread_num < 0)
            	unread_num = 0;
            values = new ContentValues();
            values.put("unread_num", unread_num);
            schoolTable.updateSchools(values, updateStr);
            
            // The sender fields are set once and shared by every message row inserted below,
            // because notify is not recreated for each message.
            if (response.getData() != null &&
            		response.getData().getFrom() != null) {
            	NotificationFrom from = response.getData().getFrom();
            	notify.setNotify_from_id(from.getId());
            	notify.setNotify_from_logo(from.getLogo());
            	notify.setNotify_from_name(from.getName());
            	notify.setNotify_from_type(from.getType());
            	notify.setNotify_label(from.getLabel());
            	notify.setNotify_type_name(from.getType_name());
            }
            
            if (response.getData() != null &&
            		response.getData().getList() != null) {
            	
	            // Messages are inserted in the order the server lists them.
	            for (int i = 0; i < response.getData().getList().size(); i++) {
	            	NotifyThreadListData data = response.getData().getList().get(i);
	            	// A missing from_user is replaced by an empty NotificationUser, so fromUser is
	            	// never null here. Each message therefore overwrites the previous message's
	            	// user fields instead of inheriting them.
	            	NotificationUser fromUser = data.getFrom_user() != null ? data.getFrom_user() : new NotificationUser();
	            	if (fromUser != null) {
	            		notify.setUserId(fromUser.getId());
	            		notify.setUserName(fromUser.getName());
	            		notify.setUserHead(fromUser.getHead());
	            		notify.setUserSex(fromUser.getSex());
                        notify.setUserMobile(fromUser.getMobile());
	            	}

	            	notify.setNotify_id(data.getId());
	            	notify.setNotify_school_id(schoolId);
	            	notify.setNotify_time(data.getTime());
	            	notify.setNotify_time_str(data.getTime_str());	            	
	            	
	            	// Without a voice, the id of a fresh VoiceData is stored, which keeps the
	            	// previous message's voice id out of this row.
	            	if (data.getVoice() != null) {
	                	notify.setNotify_voice_id(data.getVoice().getId());
	            	} else {
	                	notify.setNotify_voice_id(new VoiceData().getId());
	            	}
	            	notify.setNotify_words(data.getWords());
	            	
	            	if (data.getVoice() != null) {
	            		VoiceData voice = data.getVoice();
	            		// The notify row takes the voice id whenever a voice exists, but the voice
	            		// row itself is inserted only when the clip has a URL.
	            		if (voice.getUrl() != null) {
							VoiceInfo voiceInfo = new VoiceInfo();
							voiceInfo.setVoice_id(voice.getId());
							voiceInfo.setVoice_second(voice.getSecond());
							voiceInfo.setVoice_time(voice.getTime());
							voiceInfo.setVoice_url(voice.getUrl());
	
							voiceTable.insertVoice(voiceInfo);
	            		}
	            	}

                    VideoData videoData = data.getVideo();
                    // A missing video stores 0. The video row is inserted only for a positive id
                    // that queryVideoById does not already find, so loading the thread again does
                    // not add the video twice.
                    notify.setVideoId(videoData != null ? videoData.getId() : 0);
                    if (videoData != null && videoData.getId() > 0 &&
                            videoTable.queryVideoById(videoData.getId()) == null) {
                        VideoInfo videoInfo = new VideoInfo();
                        videoInfo.setVideoId(videoData.getId());
                        videoInfo.setVideoUrl(videoData.getVideoUrl());
                        videoInfo.setVideoSecond(videoData.getVideoTime());
                        videoInfo.setVideoSize(videoData.getVideoSize());
                        videoInfo.setVideoCoverUrl(videoData.getCoverUrl());
                        videoInfo.setCoverWidth(videoData.getCoverWidth());
                        videoInfo.setCoverHeight(videoData.getCoverHeight());

                        videoTable.insertVideo(videoInfo);
                    }
	            	
	            	// 将 图片 插入数据库
	            	String pictures = "";
	            	List<PictureData> pictureList = data.getPictures();
	            	if (pictureList  != null && !pictureList.isEmpty()) {
                        List<PictureInfo> pictureInfoList = new ArrayList<PictureInfo>();
	            		for (PictureData picture : pictureList) {
							PictureInfo pictureInfo = new PictureInfo();
							pictureInfo.setPicture_id(picture.getId());
							pictureInfo.setPicture_small_url(picture.getSmall());
							pictureInfo.setPicture_middle_url(picture.getMiddle());
							pictureInfo.setPicture_big_url(picture.getBig());

							pictureInfoList.add(pictureInfo);
	            			// Builds a comma-separated id list; for example, picture ids 11, 12
	            			// and 15 give "11,12,15", with the first id added without a leading
	            			// comma.
	            			pictures = pictures.equals("") ? pictures += picture.getId() : (pictures += "," + picture.getId());
	            		}
                        // All pictures of one message are written in a single call once the list
                        // is built.
                        pictureTable.insertPictures(pictureInfoList);
	            	}
	            	// Both branches set the picture ids, so a message without pictures does not
	            	// keep the ids of the previous message.
	            	if (!pictures.isEmpty()) {
	            		notify.setNotify_picture_ids(pictures);
	            	} else {
	            		notify.setNotify_picture_ids("");
	            	}
	            	// One notify row is written per message; the same NotifyInfo instance is
	            	// passed each time with its fields rewritten.
	            	notifyTable.insertNotify(notify);
	            }
            }
        }
    }

    public void reportResultCode(int statusCode, Header[] headers, String rawJsonResponse,
                                 NotifyThreadResponseData response) {
        // The err_code, zero included, goes to listeners on callback 1007.
        this.service.executeCallback(1007, response.getErr_code());
    }

    public void handleFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, NotifyThreadResponseData response) {
        // A null raw body shows the server message or the network-unavailable string and reports
        // 1008. A body that did arrive reports -1 without a toast.
        if (rawJsonData == null) {
            if (response != null && !TextUtils.isEmpty(response.getErr_msg())) {
            	ToastHelper.showToast(service, response.getErr_msg());
            } else {
            	ToastHelper.showToast(service, service.getResources().getString(R.string.network_not_avaliable));
            }
            this.service.executeCallback(1007, 1008);
        } else {
            this.service.executeCallback(1007, -1);
        }
    }
}
