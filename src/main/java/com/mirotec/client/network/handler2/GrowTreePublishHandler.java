/*
 * Handles the server's reply to a request that publishes a grow-tree entry. parseResponse turns
 * the raw body into a PublishTreeContentResponseData with fastjson, and the base handler's
 * onSuccess, onSuccessCallback and onFailure hooks cast that object and pass it to the matching
 * handle method. When err_code is 0, handleSuccess copies the returned entry, its pictures and its
 * voice into the local GrowTreeTable, PictureTable and VoiceTable; otherwise it shows the server
 * message. handleSuccessCallback and handleFailure report a result code to the service through
 * executeCallback with id 1049, so the waiting screen learns the outcome.
 */
package com.mirotec.client.network.handler2;

import android.text.TextUtils;
import android.widget.Toast;

import com.mirotec.client.database.dao.PictureTable;
import com.mirotec.client.database.dao.VoiceTable;
import com.mirotec.client.database.family.GrowTreeTable;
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

public class GrowTreePublishHandler extends BaseJsonHttpResponseHandler {
	private CommunicationService service;
	private String treeTag;
	private int action;

	public GrowTreePublishHandler(CommunicationService service, String tag,
			int action) {
		super(service);
		this.service = service;
		this.treeTag = tag;
		this.action = action;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			String rawJsonResponse, Object response) {
		handleSuccess(statusCode, headers, rawJsonResponse, (PublishTreeContentResponseData) response);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, String rawJsonData,
			Object errorResponse) {
		handleFailure(statusCode, headers, throwable, rawJsonData, (PublishTreeContentResponseData) errorResponse);
	}

	@Override
	public void onSuccessCallback(int statusCode, Header[] headers,
			String rawJsonResponse, Object response) {
		handleSuccessCallback(statusCode, headers, rawJsonResponse, (PublishTreeContentResponseData) response);
	}

	/**
	 * Success and error bodies are parsed into the same response class, so isFailure has no effect
	 * on the object returned.
	 */
	@Override
	protected Object parseResponse(String rawJsonData,
			boolean isFailure) {
		return parseData(rawJsonData, isFailure);
	}

	public void handleSuccess(int statusCode, Header[] headers,
			String rawJsonResponse, PublishTreeContentResponseData response) {
		// Only err_code 0 writes to the database. Any other code with a non-null response shows
		// err_msg as a long toast, and a null response does nothing here.
		if (response != null && response.getErr_code() == 0) {
			if (response.getData() != null) {
				if (response.getData().getInfo() != null
						&& response.getData().getInfo() != null) {
					GrowTreeTable tree = new GrowTreeTable(service);
					PictureTable pictureTable = new PictureTable(service);
					VoiceTable voiceTable = new VoiceTable(service);
					// Pictures are collected here and stored in one batch after the tree row. The
					// list is still passed when the entry has no pictures.
					ArrayList<PictureInfo> pictures = new ArrayList<PictureInfo>();
					TreeData data = response.getData().getInfo();
					GrowTreeInfo info = new GrowTreeInfo();
					info.setGrowtree_can_edit(data.getCan_edit());
					info.setGrowtree_child_id(data.getChild_id());
					info.setGrowtree_comment(data.getWords());
					info.setGrowtree_id(data.getId());
					// Each picture id is appended followed by a comma, so ids 7 and 9 give "7,9,"
					// with a trailing comma. With no pictures the field stays empty.
					String image_ids = "";
					if (data.getPictures() != null) {
						for (PictureData pic : data.getPictures()) {
							PictureInfo picInfo = new PictureInfo();
							picInfo.setPicture_big_url(pic.getBig());
							picInfo.setPicture_height(pic.getHeight());
							picInfo.setPicture_id(pic.getId());
							picInfo.setPicture_middle_url(pic.getMiddle());
							picInfo.setPicture_small_url(pic.getSmall());
							picInfo.setPicture_width(pic.getWidth());
							image_ids += picInfo.getPicture_id() + ",";
							pictures.add(picInfo);
						}
					}
					info.setGrowtree_image_id(image_ids);
					info.setGrowtree_mark(data.getTag());
					info.setGrowtree_submiter_id(data.getUser().getId());
					info.setGrowtree_submiter_logo(data.getUser().getHead());
					info.setGrowtree_submiter_relation(data.getUser()
							.getRelation());
					info.setGrowtree_submiter_time(data.getTime());
					info.setGrowtree_time_ago(data.getTime_str());
					info.setGrowtree_submiter_name(data.getUser().getName());
					// A voice row is written and linked by id only when the entry has a voice with
					// a non-null URL. Otherwise the voice id in GrowTreeInfo keeps its default.
					if (data.getVoice() != null
							&& data.getVoice().getUrl() != null) {
						info.setGrowtree_voice_id(data.getVoice().getId());
						VoiceInfo voiceInfo = new VoiceInfo();
						voiceInfo.setVoice_id(data.getVoice().getId());
						voiceInfo.setVoice_second(data.getVoice().getSecond());
						voiceInfo.setVoice_time(data.getVoice().getTime());
						voiceInfo.setVoice_url(data.getVoice().getUrl());
						voiceTable.insertVoice(voiceInfo);
					}
					// The tree row is inserted before its pictures. The voice row, if any, was
					// already inserted above.
					tree.insertGrowTree(info);
					pictureTable.insertPictures(pictures);
				}
			}
		} else {
			if (response != null) {
				Toast.makeText(service, response.getErr_msg(),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	public void handleSuccessCallback(int statusCode, Header[] headers,
			String rawJsonResponse, PublishTreeContentResponseData response) {
		// A toast appears only for a non-zero err_code, so a successful publish stays silent. The
		// callback below runs in every case.
		if (response != null && response.getErr_code() != 0) {
			if (response != null) {
				Toast.makeText(service, response.getErr_msg(),
						Toast.LENGTH_LONG).show();
			}
		}
		// A null response is reported as -1, and otherwise the server's err_code is passed through
		// unchanged (0 on success).
		service.executeCallback(1049, response != null ? response.getErr_code() : -1);
		
	}

	public void handleFailure(int statusCode, Header[] headers,
			Throwable throwable, String rawJsonData,
			PublishTreeContentResponseData errorResponse) {
		// With no raw body, the toast uses the parsed message if there is one and the
		// network-not-available string otherwise, and 1008 is reported. With a body, a toast and
		// the parsed err_code are reported only when the body produced a response object; if it
		// did not, nothing is shown or reported.
		if (rawJsonData == null) {
			if (errorResponse != null
					&& !TextUtils.isEmpty(errorResponse.getErr_msg())) {
				ToastHelper.showToast(service, errorResponse.getErr_msg());
			} else {
				ToastHelper.showToast(service, service.getResources().getString(
						R.string.network_not_avaliable));
			}
			service.executeCallback(1049, 1008);
		} else {
			if (errorResponse != null) {
				if (errorResponse != null
						&& !TextUtils.isEmpty(errorResponse.getErr_msg())) {
					ToastHelper.showToast(service, errorResponse.getErr_msg());
				} else {
					ToastHelper.showToast(service, service.getResources()
							.getString(R.string.network_not_avaliable));
				}
				service.executeCallback(1049, errorResponse.getErr_code());
			}
		}
	}

	/**
	 * fastjson maps the JSON fields onto PublishTreeContentResponseData by name.
	 */
	protected PublishTreeContentResponseData parseData(String rawJsonData,
			boolean isFailure) {
		PublishTreeContentResponseData tree = JSON.parseObject(rawJsonData,
				PublishTreeContentResponseData.class);
		return tree;
	}

}
