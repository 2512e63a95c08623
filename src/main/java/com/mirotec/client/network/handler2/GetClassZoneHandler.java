/*
 * Handles the response to a class feed request for one class. On success with a type other than
 * "old", saveClassZone rewrites the local copy: it stores the blackboard text and clears the
 * unread count on the class row, replaces the class's feed rows, and for each feed item stores its
 * pictures, voice, favorites and comments. notifyClassZoneSuccess reports under id 1016. For "old"
 * requests, the parsed SpaceData is tagged with the class id and handed to the service, and
 * nothing is saved; otherwise only the code is sent. Failures report -1, or show a toast and
 * report 1008.
 */
package com.mirotec.client.network.handler2;

import android.content.ContentValues;
import android.text.TextUtils;

import com.mirotec.client.database.dao.ClassTable;
import com.mirotec.client.database.dao.ClassZoneTable;
import com.mirotec.client.database.dao.CommentTable;
import com.mirotec.client.database.dao.FavoriteTable;
import com.mirotec.client.database.dao.PictureTable;
import com.mirotec.client.database.dao.VoiceTable;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.CommentContentData;
import com.mirotec.client.framework.object.CommentData;
import com.mirotec.client.framework.object.CommentInfo;
import com.mirotec.client.framework.object.CommentUserData;
import com.mirotec.client.framework.object.FavoriteData;
import com.mirotec.client.framework.object.FavoriteInfo;
import com.mirotec.client.framework.object.PictureData;
import com.mirotec.client.framework.object.SpaceData;
import com.mirotec.client.framework.object.SpaceItem;
import com.mirotec.client.framework.object.SpaceUserInfo;
import com.mirotec.client.framework.object.VoiceData;
import com.mirotec.client.framework.object.response.SpaceResponseData;
import com.mirotec.client.framework.object.teacher.ClassZoneInfo;
import com.mirotec.client.framework.object.teacher.PictureInfo;
import com.mirotec.client.framework.object.teacher.VoiceInfo;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.ui.util.ToastHelper;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class GetClassZoneHandler extends BaseJsonHttpResponseHandler {

	private CommunicationService service;
	/**
	 * Only the value "old" is tested; any other value, including null, takes the save path.
	 */
	private String type;
	private int classId;

	public GetClassZoneHandler(CommunicationService service, String type,
			int classId) {
		super(service);
		this.service = service;
		this.type = type;
		this.classId = classId;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			String responseString, Object object) {
		handleClassZoneFailure(statusCode, headers, throwable, responseString,
				(SpaceResponseData) object);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			String rawJsonResponse, Object response) {
		saveClassZone(statusCode, headers, rawJsonResponse, (SpaceResponseData) response);
	}

	@Override
	public void onSuccessCallback(int statusCode, Header[] headers,
			String rawJsonData, Object response) {
		notifyClassZoneSuccess(statusCode, headers, rawJsonData, (SpaceResponseData) response);
	}

	@Override
	protected Object parseResponse(String rawJsonData,
			boolean isFailure) {
		return parseClassZoneResponse(rawJsonData, isFailure);
	}

	public void saveClassZone(int statusCode, Header[] headers,
			String rawJsonResponse, SpaceResponseData response) {
		// Calling equals on the literal keeps a null type from throwing and treats it as not
		// "old".
		if (response.getErr_code() == 0 && !("old".equals(type))) {
			ClassZoneTable classZoneTable = new ClassZoneTable(service);
			PictureTable pictureTable = new PictureTable(service);
			VoiceTable voiceTable = new VoiceTable(service);
			ClassTable classTable = new ClassTable(service);
			FavoriteTable favoriteTable = new FavoriteTable(service);
			CommentTable commentTable = new CommentTable(service);
			// Both branches reset classzone_unread_num to 0. The blackboard text is written only
			// when a newspaper value is present, so a missing value keeps the stored text.
			if (response.getData() != null
					&& response.getData().getNewspaper() != null) {
				ContentValues values1 = new ContentValues();
				values1.put("class_black_board", response.getData()
						.getNewspaper());
				values1.put("classzone_unread_num", 0);
				String whereClause1 = "class_id=" + classId;
				classTable.updateClass(values1, whereClause1);
			} else {
				ContentValues values1 = new ContentValues();
				values1.put("classzone_unread_num", 0);
				String whereClause1 = "class_id=" + classId;
				classTable.updateClass(values1, whereClause1);
			}
			if (response.getData() != null
					&& response.getData().getFeed_list() != null) {
				String whereClause = "classzone_class_id="
						+ classId;
				// Feed rows are deleted only when a feed list came back, so an empty list clears
				// the class feed while a missing list keeps it.
				classZoneTable.deleteClassZones(whereClause);
				List<ClassZoneInfo> classZoneInfoList = new ArrayList<ClassZoneInfo>();
				List<FavoriteInfo> favoriteInfoList = new ArrayList<FavoriteInfo>();
				List<CommentInfo> commentInfoList = new ArrayList<CommentInfo>();
				for (int i = 0; i < response.getData().getFeed_list().size(); i++) {
					SpaceItem spaceItem = response.getData().getFeed_list()
							.get(i);
					ClassZoneInfo classZoneInfo = new ClassZoneInfo();
					classZoneInfo.setClassZoneClassId(classId);
					classZoneInfo.setClassZoneContent(spaceItem.getWords());
					classZoneInfo.setClassZoneId(spaceItem.getId());
					// Collects stored picture ids as a comma-terminated list, so ids 7 and 9 give
					// "7,9,". If no picture is stored it stays empty, and the image field is then
					// left unset.
					String class_zone_image = "";
					if (spaceItem.getPictures() != null) {
						List<PictureInfo>  pictureInfoList = new ArrayList<PictureInfo>();
						for (int j = 0; j < spaceItem.getPictures().size(); j++) {
							PictureData pictureData =spaceItem.getPictures().get(j);
							// A picture with no big, middle or small URL ends the loop, so it and
							// every later picture of the item are skipped; in [A, empty, B] only A
							// is stored.
							if(pictureData.getBig() == null && pictureData.getMiddle() == null && pictureData.getSmall() == null){
							  break;
							}
							PictureInfo pictureInfo = new PictureInfo();
							pictureInfo.setPicture_id(pictureData.getId());
							pictureInfo.setPicture_big_url(pictureData.getBig());
							pictureInfo.setPicture_height(pictureData.getHeight());
							pictureInfo.setPicture_middle_url(pictureData.getMiddle());
							pictureInfo.setPicture_small_url(pictureData.getSmall());
							pictureInfo.setPicture_submit_time(pictureData.getTime());
							pictureInfoList.add(pictureInfo);
							class_zone_image += spaceItem.getPictures().get(j)
									.getId()
									+ ",";
						}
						// The insert is skipped when the first picture had no URLs or the item's
						// picture list was empty.
						if(pictureInfoList.size() != 0){
							pictureTable.insertPictures(pictureInfoList);
						}
					}
					if (!"".equals(class_zone_image)) {
						classZoneInfo.setClassZoneImage(class_zone_image);
					}
					if (spaceItem.getUser() != null) {
						SpaceUserInfo user = spaceItem.getUser();
						classZoneInfo.setClassZoneLogo(user.getHead());
						classZoneInfo.setClassZoneSubmiterId(user.getId());
						classZoneInfo.setClassZoneSubmiterNick(user.getNick());
						classZoneInfo.setClasszone_submiter_name(user.getName());
						classZoneInfo.setClassZoneSubmiterSex(user.getSex());
					}
					if (spaceItem.getVoice() != null) {
						VoiceData voiceData = spaceItem.getVoice();
						// A voice without a URL is neither stored nor linked to the feed row.
						if(voiceData.getUrl() != null){
							VoiceInfo voiceInfo = new VoiceInfo();
							voiceInfo.setVoice_id(voiceData.getId());
							voiceInfo.setVoice_second(voiceData.getSecond());
							voiceInfo.setVoice_time(voiceData.getTime());
							voiceInfo.setVoice_url(voiceData.getUrl());
							voiceTable.insertVoice(voiceInfo);
							classZoneInfo.setClasszone_void_id(voiceData.getId());
						}
					}
					classZoneInfo.setClassZoneTime(spaceItem.getTime());
					classZoneInfo.setClasszone_time_str(spaceItem.getTime_str());
					classZoneInfo.setPosition(spaceItem.getPosition());
					classZoneInfo.setLongitude(spaceItem.getLongitude());
					classZoneInfo.setLatitude(spaceItem.getLatitude());
					classZoneInfoList.add(classZoneInfo);
					// Each feed row is inserted on its own as soon as it is built, rather than in
					// a batch after the loop.
					classZoneTable.insertClassZone(classZoneInfo);

					// Favorites and comments for the feed id are deleted even when the new lists
					// are empty or missing, so the stored sets match the response for every item.
					favoriteTable.deleteFavoritesByFeed(spaceItem.getId());
					commentTable.deleteCommentsByFeed(spaceItem.getId());

					List<FavoriteData> favoriteDatas = spaceItem.getFavor_list();
					List<CommentData> commentDatas = spaceItem.getComment_list();

					if (favoriteDatas != null && !favoriteDatas.isEmpty()) {
						// The favorite and comment lists are shared across feed items and cleared
						// first, so each insert carries only the current item's entries.
						favoriteInfoList.clear();
						for (FavoriteData favoriteData : favoriteDatas) {
							FavoriteInfo favoriteInfo = new FavoriteInfo();
							favoriteInfo.setFeed_id(spaceItem.getId());
							favoriteInfo.setHead(favoriteData.getHead());
							favoriteInfo.setUid(favoriteData.getId());
							favoriteInfoList.add(favoriteInfo);
						}
						if (favoriteInfoList != null) {
							favoriteTable.insertFavorites(favoriteInfoList);
						}
					}

					if (commentDatas != null && !commentDatas.isEmpty()) {
						commentInfoList.clear();
						for (CommentData commentData : commentDatas) {
							CommentInfo commentInfo = new CommentInfo();
							// Each comment must carry both a content and a user object, since both
							// are dereferenced below without checks.
							CommentContentData commentContentData = commentData
									.getComment();
							CommentUserData commentUserData = commentData
									.getUser();

							commentInfo.setFeed_id(spaceItem.getId());
							commentInfo.setComment_id(commentContentData
									.getId());
							commentInfo.setContent(commentContentData
									.getContent());
							commentInfo.setTo_user(commentContentData
									.getTo_user());
							commentInfo.setCtime(commentContentData.getCtime());
							commentInfo.setUid(commentUserData.getId());
							commentInfo.setName(commentUserData.getName());
							commentInfo.setHead(commentUserData.getHead());
							commentInfoList.add(commentInfo);
						}
						if (commentInfoList != null) {
							commentTable.insertComments(commentInfoList);
						}
					}
				}
				

			}
		}
	}

	/**
	 * A non-zero err_code sends just the code. A successful "old" request passes the data, which
	 * may be null, and has classId set on it when it is present; other successful requests send
	 * only the code.
	 */
	public void notifyClassZoneSuccess(int statusCode, Header[] headers,
			String rawJsonRespons, SpaceResponseData response) {
			 if(response.getErr_code() == 0){
				if ("old".equals(type)) {
					SpaceData spaceData = response.getData();
					if (spaceData != null) {
						spaceData.setClassId(classId);
					}
					service.handleObjectResult(
							1016,
							response.getErr_code(), spaceData);
				} else {
					service.executeCallback(
							1016,
							response.getErr_code());
				}
			 }else{
				 service.executeCallback(
							1016,
							response.getErr_code());
			 }
	}

	/**
	 * A raw body gives -1 and no toast. Without a body, a toast shows the parsed err_msg or the
	 * network-unavailable string, and 1008 is reported.
	 */
	public void handleClassZoneFailure(int statusCode, Header[] headers,
			Throwable throwable, String rawJsonData,
			SpaceResponseData parsedResponse) {
		if (rawJsonData != null) {
			service.executeCallback(1016,
					-1);
		} else {
			if (parsedResponse != null
					&& !TextUtils.isEmpty(parsedResponse.getErr_msg())) {
				ToastHelper.showToast(service, parsedResponse.getErr_msg());
			} else {
				ToastHelper.showToast(service,
						service.getResources().getString(
								R.string.network_not_avaliable));
			}
			service.executeCallback(1016,
					1008);
		}
	}

	/**
	 * isFailure is ignored; every body parses as SpaceResponseData.
	 */
	protected SpaceResponseData parseClassZoneResponse(String rawJsonData,
			boolean isFailure) {
		return JSON.parseObject(rawJsonData, SpaceResponseData.class);
	}

}
