/*
 * Handles the server reply to publishing a grow-tree entry that is held locally as an unsent row.
 * growTreeId names that row and is the key both for clearing its sending flag and for deleting it.
 * On success, saveGrowTree copies the returned entry, its pictures and its voice into local
 * tables, then drops the unsent copy when the entry was new. Error replies and transport failures
 * reset the sending flag to 0 and keep the row. notifyPublishResult and handleFailure toast and
 * report under code 1031.
 */
package com.mirotec.client.network.handler2;

import android.text.TextUtils;
import android.widget.Toast;

import com.mirotec.client.database.dao.PictureTable;
import com.mirotec.client.database.dao.VoiceTable;
import com.mirotec.client.database.family.GrowTreeTable;
import com.mirotec.client.database.family.UnsendTreeDao;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.PictureData;
import com.mirotec.client.framework.object.TreeData;
import com.mirotec.client.framework.object.family.GrowTreeInfo;
import com.mirotec.client.framework.object.response.family.PublishTreeContentResponseData;
import com.mirotec.client.framework.object.teacher.PictureInfo;
import com.mirotec.client.framework.object.teacher.VoiceInfo;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.ui.util.ToastHelper;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;

public class PublishTreeContentResponseHandler extends BaseJsonHttpResponseHandler<PublishTreeContentResponseData> {
	
	private CommunicationService service;
	/**
	 * Id of the unsent row; the published entry's own id is taken from the reply instead.
	 */
	private int growTreeId;
	
	public PublishTreeContentResponseHandler(CommunicationService service, int growTreeId) {
		super(service);
		this.service = service;
		this.growTreeId = growTreeId;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawData,
			PublishTreeContentResponseData response) {
		handleFailure(statusCode, headers, throwable, rawData, response);
	}

	@Override
	public void onSuccess(int statusCode, Header[] header, String rawData,
			PublishTreeContentResponseData response) {
		saveGrowTree(statusCode, header, rawData, response);
	}

	@Override
	public void onSuccessCallback(int statusCode, Header[] headers,
			String rawJsonResponse, PublishTreeContentResponseData response) {
		notifyPublishResult(statusCode, headers, rawJsonResponse, response);
	}

	public void saveGrowTree(int statusCode, Header[] header, String rawData, PublishTreeContentResponseData response) {
		if (response != null && response.getErr_code() == 0) {
			// A success without data or info writes nothing and leaves both the unsent row and its
			// sending flag as they were.
			if (response.getData() != null && response.getData().getInfo() != null) {
				UnsendTreeDao unsendTreeDao = new UnsendTreeDao(service);
				GrowTreeTable growTreeTable = new GrowTreeTable(service);
				PictureTable pictureTable = new PictureTable(service);
				VoiceTable voiceTable = new VoiceTable(service);
				ArrayList<PictureInfo> pictures = new ArrayList<PictureInfo>();
				TreeData treeData = response.getData().getInfo();
				GrowTreeInfo growTreeInfo = new GrowTreeInfo();
				growTreeInfo.setGrowtree_can_edit(treeData.getCan_edit());
				growTreeInfo.setGrowtree_child_id(treeData.getChild_id());
				growTreeInfo.setGrowtree_comment(treeData.getWords());
				growTreeInfo.setGrowtree_id(treeData.getId());
				// Picture ids are joined comma-terminated, so pictures 5 and 8 give "5,8,", and
				// the entry refers to its pictures through this string.
				String imageIds = "";
				if(treeData.getPictures() != null){
					for (PictureData pictureData : treeData.getPictures()) {
						PictureInfo pictureInfo = new PictureInfo();
						pictureInfo.setPicture_big_url(pictureData.getBig());
						pictureInfo.setPicture_height(pictureData.getHeight());
						pictureInfo.setPicture_id(pictureData.getId());
						pictureInfo.setPicture_middle_url(pictureData.getMiddle());
						pictureInfo.setPicture_small_url(pictureData.getSmall());
						pictureInfo.setPicture_width(pictureData.getWidth());
						imageIds += (pictureInfo.getPicture_id() + ",");
						pictures.add(pictureInfo);
					}
				}
				growTreeInfo.setGrowtree_image_id(imageIds);
				growTreeInfo.setGrowtree_mark(treeData.getTag());
				// Reads the id, head, relation and name from the reply's user object, so the reply
				// is expected to carry one.
				growTreeInfo.setGrowtree_submiter_id(treeData.getUser().getId());
				growTreeInfo.setGrowtree_submiter_logo(treeData.getUser().getHead());
				growTreeInfo.setGrowtree_submiter_relation(treeData.getUser().getRelation());
				growTreeInfo.setGrowtree_submiter_time(treeData.getTime());
				growTreeInfo.setGrowtree_time_ago(treeData.getTime_str());
				growTreeInfo.setGrowtree_submiter_name(treeData.getUser().getName());
				// A voice is stored only when it has a URL, and it is inserted on its own before
				// the grow-tree row; without one the entry keeps no voice id.
				if(treeData.getVoice() != null && treeData.getVoice().getUrl() != null){
					growTreeInfo.setGrowtree_voice_id(treeData.getVoice().getId());
					VoiceInfo voiceInfo = new VoiceInfo();
					voiceInfo.setVoice_id(treeData.getVoice().getId());
					voiceInfo.setVoice_second(treeData.getVoice().getSecond());
					voiceInfo.setVoice_time(treeData.getVoice().getTime());
					voiceInfo.setVoice_url(treeData.getVoice().getUrl());
					voiceTable.insertVoice(voiceInfo);
				}
				// insertGrowTree reports whether the row was newly added; pictures are inserted
				// either way.
				boolean isNew = growTreeTable.insertGrowTree(growTreeInfo);
				pictureTable.insertPictures(pictures);
				// the published entry no longer needs its unsent copy
				if (isNew) {
					// Only a newly inserted entry removes the unsent row; when insertGrowTree
					// returns false, the row with this id stays.
					String whereClause = "id=" + growTreeId;
					unsendTreeDao.deleteUnsendTree(whereClause);
				}
			}
		}
		else {
			// A server-side error or an empty reply keeps the unsent row but sets its sending state back to 0.
			if (response == null || response.getErr_code() != 0) {
				UnsendTreeDao unsendTreeDao = new UnsendTreeDao(service);
				unsendTreeDao.setSending(growTreeId, 0);
			}
		}
	}
	
	public void notifyPublishResult(int statusCode, Header[] headers, String rawJsonResponse, PublishTreeContentResponseData response){
		if (response != null && response.getErr_code() == 0) {
			Toast.makeText(service, service.getResources().getString(R.string.publish_success_toast), Toast.LENGTH_LONG).show();
		}
		else {
			if (response != null) {
				Toast.makeText(service, response.getErr_msg(), Toast.LENGTH_LONG).show();
			}
		}
		// Reports 1031 with the server's err_code after the toast, on success and error alike;
		// a reply that parsed to null reports -1.
		service.executeCallback(1031, response != null ? response.getErr_code() : -1);
	}
	
	public void handleFailure(int statusCode, Header[] headers, Throwable throwable, String rawData,
			PublishTreeContentResponseData errorResponse) {
		// The sending flag is reset before any branch, so every failure, including one that ends
		// without a toast or callback, leaves the unsent row at state 0.
		UnsendTreeDao unsendTreeDao = new UnsendTreeDao(service);
		unsendTreeDao.setSending(growTreeId, 0);
		// no raw body means the request itself failed
		if (rawData == null) {
	        if (errorResponse != null && !TextUtils.isEmpty(errorResponse.getErr_msg())) {
	            ToastHelper.showToast(service, errorResponse.getErr_msg());
	        } else {
	        	ToastHelper.showToast(service, service.getResources().getString(R.string.network_not_avaliable));
	        }
			service.executeCallback(1031, 1008);
		}
		else {
			// A body that parsed to null gets neither a toast nor a callback.
			if (errorResponse != null) {
				if (errorResponse != null && !TextUtils.isEmpty(errorResponse.getErr_msg())) {
		            ToastHelper.showToast(service, errorResponse.getErr_msg());
		        } else {
		        	ToastHelper.showToast(service, service.getResources().getString(R.string.network_not_avaliable));
		        }
				// Forwards the server's err_code, so callers can tell it from the 1008 used for a
				// missing body.
				service.executeCallback(1031, errorResponse.getErr_code());
			}
		}
	}
	@Override
	protected PublishTreeContentResponseData parseResponse(String rawJsonData,
			boolean isFailure) {
		return parsePublishTreeResponse(rawJsonData, isFailure);
	}

	/**
	 * fastjson maps the body onto PublishTreeContentResponseData; isFailure is ignored.
	 */
	protected PublishTreeContentResponseData parsePublishTreeResponse(String rawJsonData,
			boolean isFailure) {
		return JSON.parseObject(rawJsonData, PublishTreeContentResponseData.class);
	}
	
}
