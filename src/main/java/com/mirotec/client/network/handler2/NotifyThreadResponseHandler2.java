package com.mirotec.client.network.handler2;

import android.content.ContentValues;
import android.text.TextUtils;

import com.mirotec.client.database.dao.PictureTable;
import com.mirotec.client.database.dao.VideoTable;
import com.mirotec.client.database.dao.VoiceTable;
import com.mirotec.client.database.family.ChildTable;
import com.mirotec.client.database.family.FamilyNotificationDao;
import com.mirotec.client.database.family.FamilyNotifyDao;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.im.data.VideoData;
import com.mirotec.client.framework.object.NotificationFrom;
import com.mirotec.client.framework.object.NotificationUser;
import com.mirotec.client.framework.object.NotifyThreadListData;
import com.mirotec.client.framework.object.PictureData;
import com.mirotec.client.framework.object.VideoInfo;
import com.mirotec.client.framework.object.VoiceData;
import com.mirotec.client.framework.object.family.FamilyNotifyInfo;
import com.mirotec.client.framework.object.response.NotifyThreadResponseData;
import com.mirotec.client.framework.object.teacher.PictureInfo;
import com.mirotec.client.framework.object.teacher.VoiceInfo;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.ui.util.ToastHelper;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Handles the reply listing one sender's notifications for a child. It marks them read, recomputes
 * the child's unread total, and caches each notification with its voice, video and pictures.
 */
public class NotifyThreadResponseHandler2 extends BaseJsonHttpResponseHandler<NotifyThreadResponseData> {
	
	private CommunicationService service;
	private int childId;
	private int fromId;
	private int notificationType;
	
	public NotifyThreadResponseHandler2(CommunicationService service, int childId, int fromId, int notificationType) {
		super(service);
		this.service = service;
		this.childId = childId;
		this.fromId = fromId;
		this.notificationType = notificationType;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawData,
			NotifyThreadResponseData response) {
		handleFailure(statusCode, headers, throwable, rawData, response);
	}

	@Override
	public void onSuccess(int statusCode, Header[] header, String rawData,
			NotifyThreadResponseData response) {
		saveNotifyThreads(statusCode, header, rawData, response);
	}

	@Override
	public void onSuccessCallback(int statusCode, Header[] headers,
			String rawJsonResponse, NotifyThreadResponseData response) {
		reportResult(statusCode, headers, rawJsonResponse, response);
	}

	public void saveNotifyThreads(int statusCode, Header[] header, String rawData, NotifyThreadResponseData response){
		if (response.getErr_code() == 0) {
			FamilyNotifyDao notifyDao = new FamilyNotifyDao(service);
			FamilyNotifyInfo familyNotifyInfo = new FamilyNotifyInfo();
			VoiceTable voiceTable = new VoiceTable(service);
			ChildTable childTable = new ChildTable(service);
			PictureTable pictureTable = new PictureTable(service);
			VideoTable videoTable = new VideoTable(service);
			FamilyNotificationDao notificationDao = new FamilyNotificationDao(service);
			// mark this thread as read and refresh the child's unread counter
			String whereClause = "notification_from_id=" + fromId + " AND notification_type=" + notificationType;
			ContentValues values = new ContentValues();
			values.put("unread", 0);
			notificationDao.updateNotifications(values, whereClause);
			// Read after the update above, so the count already excludes the rows just marked
			// read.
			int unread = notificationDao.getUnreadCount(childId);
			whereClause = "child_id=" + childId;
			// Clamped so the child row never stores a negative unread total.
			if (unread < 0) {
				unread = 0;
			}
			values = new ContentValues();
			values.put("child_unread_notification", unread);
			childTable.updateChild(values, whereClause);
			if (response.getData() != null && response.getData().getFrom() != null) {
				NotificationFrom from = response.getData().getFrom();
				familyNotifyInfo.setNotify_from_id(from.getId());
				familyNotifyInfo.setNotify_from_logo(from.getLogo());
				familyNotifyInfo.setNotify_from_name(from.getName());
				familyNotifyInfo.setNotify_from_type(from.getType());
			}
			if (response.getData() != null && response.getData().getList() != null) {
				for(int i=0; i<response.getData().getList().size(); i++){
					NotifyThreadListData notifyThreadListData = response.getData().getList().get(i);
					NotificationUser from_user = notifyThreadListData.getFrom_user() != null ? notifyThreadListData.getFrom_user() : new NotificationUser();
					if(from_user != null){
						familyNotifyInfo.setUserId(from_user.getId());
						familyNotifyInfo.setUserName(from_user.getName());
						familyNotifyInfo.setUserHead(from_user.getHead());
						familyNotifyInfo.setUserSex(from_user.getSex());
						familyNotifyInfo.setUserMobile(from_user.getMobile());
					}
					familyNotifyInfo.setNotify_id(notifyThreadListData.getId());
					familyNotifyInfo.setNotify_child_id(childId);
					familyNotifyInfo.setNotify_time(notifyThreadListData.getTime());
					familyNotifyInfo.setNotify_time_str(notifyThreadListData.getTime_str());
					// The voice id is recorded whenever a voice is present, but the voice row is
					// stored below only when that voice has a URL.
					if(notifyThreadListData.getVoice() != null){
						familyNotifyInfo.setNotify_voice_id(notifyThreadListData.getVoice().getId());
					} else {
						familyNotifyInfo.setNotify_voice_id(0);
					}
					familyNotifyInfo.setNotify_words(notifyThreadListData.getWords());
					if(notifyThreadListData.getVoice() != null){
						VoiceData voiceData = notifyThreadListData.getVoice();
						if(voiceData.getUrl() != null){
							VoiceInfo voiceInfo = new VoiceInfo();
							voiceInfo.setVoice_id(voiceData.getId());
							voiceInfo.setVoice_second(voiceData.getSecond());
							voiceInfo.setVoice_time(voiceData.getTime());
							voiceInfo.setVoice_url(voiceData.getUrl());
							voiceTable.insertVoice(voiceInfo);
						}
					}
					VideoData videoData = notifyThreadListData.getVideo();
					// 0 stands for no video. A video row is written only for a positive id not
					// already in the table, so repeated fetches don't add it twice.
					familyNotifyInfo.setVideoId(videoData != null ? videoData.getId() : 0);
					if (videoData != null && videoData.getId() > 0 && videoTable.queryVideoById(videoData.getId()) == null) {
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
					// Reset for each entry so a previous entry's picture ids are not saved with
					// one that has no pictures.
					familyNotifyInfo.setNotify_picture_ids("");
					
					List<PictureData> notifyPictures = notifyThreadListData.getPictures();
					String pictureIds = "";
					if(notifyPictures != null && !notifyPictures.isEmpty()){
						List<PictureInfo> pictures = new ArrayList<PictureInfo>();
						pictureIds = "";
						for (PictureData pictureData : notifyPictures) {
							PictureInfo pictureInfo = new PictureInfo();
							pictureInfo.setPicture_id(pictureData.getId());
							pictureInfo.setPicture_small_url(pictureData.getSmall());
							pictureInfo.setPicture_middle_url(pictureData.getMiddle());
							pictureInfo.setPicture_big_url(pictureData.getBig());
							pictures.add(pictureInfo);
							// Builds a comma list with no trailing comma: ids 3 and 7 give "3,7".
							if ("".equals(pictureIds)) {
								pictureIds += pictureData.getId();
							}
							else {
								pictureIds += ("," + pictureData.getId());
							}
						}
						pictureTable.insertPictures(pictures);
					}
					if (!pictureIds.isEmpty()) {								
						familyNotifyInfo.setNotify_picture_ids(pictureIds);
					}
					// Saved once per list entry, after that entry's voice, video and pictures are
					// stored.
					notifyDao.saveNotify(familyNotifyInfo);
				}
			
			}
		}
	}
	
	public void reportResult(int statusCode, Header[] headers, String rawJsonResponse, NotifyThreadResponseData response){
		// Reports 1007 with the server's err_code whether or not anything was saved.
		service.executeCallback(1007, response.getErr_code());
	}
	
	/**
	 * With no body the service gets 1008. With any body it gets -1, whatever code was parsed.
	 */
	public void handleFailure(int statusCode, Header[] headers, Throwable throwable, String rawData,
			NotifyThreadResponseData errorResponse) {
		// no raw body means the request itself failed
		if (rawData == null) {
	        if (errorResponse != null && !TextUtils.isEmpty(errorResponse.getErr_msg())) {
	            ToastHelper.showToast(service, errorResponse.getErr_msg());
	        } else {
	        	ToastHelper.showToast(service, service.getResources().getString(R.string.network_not_avaliable));
	        }
			service.executeCallback(1007, 1008);
		}
		else {
			service.executeCallback(1007, -1);
		}
	}
	@Override
	protected NotifyThreadResponseData parseResponse(String rawJsonData,
			boolean isFailure) {
		return parseNotifyThreadResponse(rawJsonData, isFailure);
	}

	protected NotifyThreadResponseData parseNotifyThreadResponse(String rawJsonData,
			boolean isFailure) {
		return JSON.parseObject(rawJsonData, NotifyThreadResponseData.class);
	}
	
}
