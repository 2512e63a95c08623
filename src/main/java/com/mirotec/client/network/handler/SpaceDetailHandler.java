/*
 * Stores the class space feed for one class and user. Each SpaceItem in the reply becomes a
 * ClassZoneInfo row, its pictures, voice clip, likes and comments are written to their own tables,
 * and the outcome is reported under code 1068. onSuccess runs saveSpaceItems, onSuccessCallback
 * runs reportResult, and onFailure runs handleFailure. Saving proceeds only after deleteClassZone
 * for classId and userId returns true, so the stored feed is replaced rather than merged. For each
 * item, its stored favorites and comments are deleted before the new ones are inserted.
 */
package com.mirotec.client.network.handler;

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
import com.mirotec.client.framework.object.SpaceItem;
import com.mirotec.client.framework.object.SpaceUserInfo;
import com.mirotec.client.framework.object.VoiceData;
import com.mirotec.client.framework.object.response.SpaceDetailResponseData;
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

/**
 * 说明:获取空间消息
 */
public class SpaceDetailHandler extends BaseJsonHttpResponseHandler {

	private CommunicationService service;
	/**
	 * Stamped on every new feed row and, together with userId, selects the rows cleared before
	 * saving.
	 */
	private int classId;
	/**
	 * Used only to select which stored feed rows are deleted.
	 */
	private int userId;

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseBody,
			Object obj) {
		handleFailure(statusCode, headers, throwable, responseBody, (SpaceDetailResponseData) obj);

	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseBody, Object obj) {
		saveSpaceItems(statusCode, headers, responseBody, (SpaceDetailResponseData) obj);
	}

	@Override
	public void onSuccessCallback(int statusCode, Header[] headers, String responseBody, Object obj) {
		reportResult(statusCode, headers, responseBody, (SpaceDetailResponseData) obj);
	}

	@Override
	protected Object parseResponse(String rawJsonData, boolean isFailure) {
		return parseSpaceDetail(rawJsonData, isFailure);
	}

	public SpaceDetailHandler(CommunicationService service, int classId, int userId) {
		super(service);
		this.service = service;
		this.userId = userId;
		this.classId = classId;
	}

	public void saveSpaceItems(int statusCode, Header[] headers, String responseBody, SpaceDetailResponseData response) {
		// A non-zero err_code stores nothing.
		if (response.getErr_code() == 0) {
			List<SpaceItem> spaceItems = response.getData();
			if (spaceItems != null) {
				ClassTable classTable = new ClassTable(service);
				// An empty list stops here, before the delete, so the stored feed is kept.
				if (spaceItems != null && !spaceItems.isEmpty()) {
					ClassZoneTable classZoneTable = new ClassZoneTable(service);
					// Everything below depends on the delete returning true. A false result skips
					// all inserts.
					if (classZoneTable.deleteClassZone(classId, userId)) {
						PictureTable pictureTable = new PictureTable(service);
						VoiceTable voiceTable = new VoiceTable(service);
						FavoriteTable favoriteTable = new FavoriteTable(service);
						CommentTable commentTable = new CommentTable(service);
						List<ClassZoneInfo> infos = new ArrayList<ClassZoneInfo>();
						List<FavoriteInfo> favoriteInfos = new ArrayList<FavoriteInfo>();
						List<CommentInfo> commentInfos = new ArrayList<CommentInfo>();
						for (int j = 0; j < spaceItems.size(); j++) {
							SpaceItem item = spaceItems.get(j);
							ClassZoneInfo classZoneInfo = new ClassZoneInfo();
							classZoneInfo.setClassZoneClassId(classId);
							classZoneInfo.setClassZoneContent(item.getWords());
							classZoneInfo.setClassZoneId(item.getId());
							classZoneInfo.setCan_edit(item.getCan_edit());
							// Collects picture ids as a comma-terminated list, so ids 7 and 9 give
							// "7,9,". If no picture is kept, it stays empty and the image field is
							// left unset.
							String classZoneImage = "";
							if (item.getPictures() != null) {
								List<PictureInfo> pictures = new ArrayList<PictureInfo>();
								for (int i = 0; i < item.getPictures().size(); i++) {
									PictureData pictureData = item.getPictures().get(i);
									// The first null picture, or one with no big, middle or small
									// URL, ends the scan. Later pictures in the same item are then
									// neither stored nor listed in classZoneImage.
									if (pictureData == null || (pictureData.getBig() == null && pictureData.getMiddle() == null && pictureData.getSmall() == null)) {
										break;
									}
									PictureInfo pictureInfo = new PictureInfo();
									pictureInfo.setPicture_id(pictureData.getId());
									pictureInfo.setPicture_big_url(pictureData.getBig());
									pictureInfo.setPicture_height(pictureData.getHeight());
									pictureInfo.setPicture_middle_url(pictureData.getMiddle());
									pictureInfo.setPicture_small_url(pictureData.getSmall());
									pictureInfo.setPicture_submit_time(pictureData.getTime());
									pictures.add(pictureInfo);
									classZoneImage += item.getPictures().get(i).getId() + ",";
								}
								// Pictures are inserted per item, and only when at least one
								// passed the check above.
								if (pictures.size() != 0) {
									pictureTable.insertPictures(pictures);
								}
							}
							if (!"".equals(classZoneImage)) {
								classZoneInfo.setClassZoneImage(classZoneImage);
							}
							// Without a user object, the submitter fields stay at whatever
							// ClassZoneInfo defaults to.
							if (item.getUser() != null) {
								SpaceUserInfo spaceUserInfo = item.getUser();
								classZoneInfo.setClassZoneLogo(spaceUserInfo.getHead());
								classZoneInfo.setClassZoneSubmiterId(spaceUserInfo.getId());
								classZoneInfo.setClassZoneSubmiterNick(spaceUserInfo.getNick());
								classZoneInfo.setClasszone_submiter_name(spaceUserInfo.getName());
								classZoneInfo.setClassZoneSubmiterSex(spaceUserInfo.getSex());
							}
							if (item.getVoice() != null) {
								VoiceData voiceData = item.getVoice();
								// A voice clip without a URL is neither stored nor linked to the
								// row by its id.
								if (voiceData.getUrl() != null) {
									VoiceInfo voiceInfo = new VoiceInfo();
									voiceInfo.setVoice_id(voiceData.getId());
									voiceInfo.setVoice_second(voiceData.getSecond());
									voiceInfo.setVoice_time(voiceData.getTime());
									voiceInfo.setVoice_url(voiceData.getUrl());
									voiceTable.insertVoice(voiceInfo);
									classZoneInfo.setClasszone_void_id(voiceData.getId());
								}
							}
							classZoneInfo.setClassZoneTime(item.getTime());
							classZoneInfo.setClasszone_time_str(item.getTime_str());
							classZoneInfo.setPosition(item.getPosition());
							classZoneInfo.setLongitude(item.getLongitude());
							classZoneInfo.setLatitude(item.getLatitude());
							infos.add(classZoneInfo);
							// Each feed row is inserted as soon as it is built, not in one batch
							// at the end.
							classZoneTable.insertClassZone(classZoneInfo);
							// The item's old likes and comments are deleted even when the reply
							// has none for it, so an empty favor_list or comment_list clears them.
							favoriteTable.deleteFavoritesByFeed(item.getId());
							commentTable.deleteCommentsByFeed(item.getId());
							List<FavoriteData> favoriteDatas = item.getFavor_list();
							List<CommentData> commentDatas = item.getComment_list();
							if (favoriteDatas != null && !favoriteDatas.isEmpty()) {
								// These lists are shared across items and cleared before each
								// fill, so each insert holds only the current item's entries.
								favoriteInfos.clear();
								for (FavoriteData favoriteData : favoriteDatas) {
									FavoriteInfo favoriteInfo = new FavoriteInfo();
									favoriteInfo.setFeed_id(item.getId());
									favoriteInfo.setHead(favoriteData.getHead());
									favoriteInfo.setUid(favoriteData.getId());
									favoriteInfos.add(favoriteInfo);
								}
								if (favoriteInfos != null) {
									favoriteTable.insertFavorites(favoriteInfos);
								}
							}
							if (commentDatas != null && !commentDatas.isEmpty()) {
								commentInfos.clear();
								// Each comment row takes its content fields from the nested
								// comment and its author fields from the nested user.
								for (CommentData commentData : commentDatas) {
									CommentInfo commentInfo = new CommentInfo();
									CommentContentData commentContentData = commentData.getComment();
									CommentUserData commentUserData = commentData.getUser();
									commentInfo.setFeed_id(item.getId());
									commentInfo.setComment_id(commentContentData.getId());
									commentInfo.setContent(commentContentData.getContent());
									commentInfo.setTo_user(commentContentData.getTo_user());
									commentInfo.setCtime(commentContentData.getCtime());
									commentInfo.setUid(commentUserData.getId());
									commentInfo.setName(commentUserData.getName());
									commentInfo.setHead(commentUserData.getHead());
									commentInfos.add(commentInfo);
								}
								if (commentInfos != null) {
									commentTable.insertComments(commentInfos);
								}
							}
						}
					}
				}
			}
		}
	}

	public void reportResult(int statusCode, Header[] headers, String responseBody, SpaceDetailResponseData response) {
		// Success passes the parsed item list as the payload. An error passes null, and
		// reportResult does not check whether saveSpaceItems stored anything.
		if (response.getErr_code() == 0) {
			service.handleObjectResult(1068,
					response.getErr_code(), response.getData());
		} else {
			service.handleObjectResult(1068,
					response.getErr_code(), null);
		}
	}

	public void handleFailure(int statusCode, Header[] headers, Throwable throwable, String responseBody,
			SpaceDetailResponseData response) {
		// no response body: report a connection error
		if (responseBody == null) {
			// A non-empty parsed err_msg is shown in place of the generic network-unavailable
			// string.
			if (response != null && !TextUtils.isEmpty(response.getErr_msg())) {
				ToastHelper.showToast(service, response.getErr_msg());
			} else {
				ToastHelper.showToast(service, service.getResources().getString(R.string.network_not_avaliable));
			}
			// Failures also go through handleObjectResult with a null payload, the same call shape
			// that success uses.
			service.handleObjectResult(1068, 1008, null);
		} else {
			service.handleObjectResult(1068, -1, null);
		}
	}

	protected SpaceDetailResponseData parseSpaceDetail(String responseData, boolean isMsgResponse) {
		// fastjson maps the body onto SpaceDetailResponseData, whose data field holds the
		// SpaceItem list.
		return JSON.parseObject(responseData, SpaceDetailResponseData.class);
	}
}
