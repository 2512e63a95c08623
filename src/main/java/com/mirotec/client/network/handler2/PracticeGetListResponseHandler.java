/*
 * Handles one page of a child's practice list for a class. The constructor fixes the child, class
 * and page offset, and offset 0 marks the first page. On success, savePracticeList rebuilds the
 * local cache from a first page, splitting each item into a practice row, an optional voice row
 * and any picture rows. notifyPracticeListResult reports under code 1073 through
 * handleObjectResult and passes the parsed data along only for later pages. Failures report the
 * same code: 1008 when no body came back and -1 otherwise.
 */
package com.mirotec.client.network.handler2;

import android.text.TextUtils;
import android.util.Log;

import com.mirotec.client.database.dao.PictureTable;
import com.mirotec.client.database.dao.PracticeHistoryTable;
import com.mirotec.client.database.dao.VoiceTable;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.PictureData;
import com.mirotec.client.framework.object.PracticeGetListDataItem;
import com.mirotec.client.framework.object.PracticeInfo;
import com.mirotec.client.framework.object.VoiceDataPractice;
import com.mirotec.client.framework.object.response.PracticeGetListResponseData;
import com.mirotec.client.framework.object.teacher.PictureInfo;
import com.mirotec.client.framework.object.teacher.VoiceInfo;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.ui.util.ToastHelper;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class PracticeGetListResponseHandler extends BaseJsonHttpResponseHandler<PracticeGetListResponseData> {
	
	private CommunicationService service;
	private int childId;
	private int classId;
	/**
	 * Zero means the first page; any other value is a later page, which is never written to the
	 * tables here.
	 */
	private int offset;

	public PracticeGetListResponseHandler(CommunicationService service, int childId, int classId, int offset) {
		super(service);
		this.service = service;
		this.childId = childId;
		this.classId = classId;
		this.offset = offset;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawData,
			PracticeGetListResponseData response) {
		handleFailure(statusCode, headers, throwable, rawData, response);
	}

	@Override
	public void onSuccess(int statusCode, Header[] header, String rawData,
			PracticeGetListResponseData response) {
		savePracticeList(statusCode, header, rawData, response);
	}

	@Override
	public void onSuccessCallback(int statusCode, Header[] headers,
			String rawJsonResponse, PracticeGetListResponseData response) {
		notifyPracticeListResult(statusCode, headers, rawJsonResponse, response);
	}

	/**
	 * Later pages, error codes, a null reply, or a reply without data or items leave the tables as
	 * they are.
	 */
	public void savePracticeList(int statusCode, Header[] header, String rawData, PracticeGetListResponseData response){
		if (response != null && response.getErr_code() == 0) {
			// only the first page replaces the cached history
			if (offset == 0) {
				if (response.getData() != null && response.getData().getItems() != null) {
					PracticeHistoryTable practiceHistoryTable = new PracticeHistoryTable(service);
					VoiceTable voiceTable = new VoiceTable(service);
					PictureTable pictureTable = new PictureTable(service);
					List<PracticeInfo> practices = new ArrayList<PracticeInfo>();
					List<VoiceInfo> voices = new ArrayList<VoiceInfo>();
					List<PictureInfo> pictures = new ArrayList<PictureInfo>();
					for (PracticeGetListDataItem item : response.getData().getItems()) {
						// Both id strings start empty for each item, so one item's ids never carry
						// over to the next.
						String voiceIds = "";
						String pictureIds = "";
						if (item.getJson_str() != null && item.getJson_str().getVoice() != null) {
							VoiceDataPractice voiceData = item.getJson_str().getVoice();
							// The voice is keyed by the practice item's own id, so voiceIds holds
							// at most one entry with a trailing comma; for example, item 42 gives
							// "42,".
							voiceIds = item.getId() + ",";
							VoiceInfo voiceInfo = new VoiceInfo();
							voiceInfo.setVoice_id(item.getId());
							voiceInfo.setVoice_url(voiceData.getUrl());
							// A seconds string that is not a number throws NumberFormatException
							// here. Because the tables are written only after the loop, that
							// leaves the cache untouched.
							voiceInfo.setVoice_second(Integer.parseInt(voiceData.getSecond()));
							Log.i("PracticeList", "url=" + voiceData.getUrl() + " voice.getSecond()="
									+ voiceData.getSecond());
							voices.add(voiceInfo);
						}
						if (item.getJson_str() != null && item.getJson_str().getPics() != null) {
							for (PictureData pictureData : item.getJson_str().getPics()) {
								// Ids accumulate comma-terminated, so pictures 7 and 9 give
								// "7,9,"; with no pictures the string stays empty.
								pictureIds += (pictureData.getId() + ",");
								PictureInfo pictureInfo = new PictureInfo();
								pictureInfo.setPicture_id(pictureData.getId());
								pictureInfo.setPicture_small_url(pictureData.getSmall());
								pictureInfo.setPicture_middle_url(pictureData.getMiddle());
								pictureInfo.setPicture_big_url(pictureData.getBig());
								pictureInfo.setPicture_width(pictureData.getWidth());
								pictureInfo.setPicture_height(pictureData.getHeight());
								pictureInfo.setPicture_submit_time(pictureData.getTime());
								pictures.add(pictureInfo);
							}
						}
						// classId and childId come from the request, not the item, so every stored
						// row belongs to the pair that deleteByChildAndClass clears.
						PracticeInfo practiceInfo = new PracticeInfo(
							item.getId(), classId, childId, item.getUid(), 
							item.getCtime(), item.getPublish_num(), 
							item.getFav(), item.getPtype(), 
							item.getCourse_id(), item.getCourse_name(), 
							item.getWords(), item.getUname(), 
							voiceIds, pictureIds);
						practices.add(practiceInfo);
					}
					// All three lists are written only after every item in the page has been
					// built.
					// Deleted before inserting, so the cached history for this child and class
					// holds exactly the first page.
					practiceHistoryTable.deleteByChildAndClass(childId, classId);
					practiceHistoryTable.insertPractices(practices);
					voiceTable.insertVoices(voices);
					pictureTable.insertPictures(pictures);
				}
			}
		}
	}
	
	public void notifyPracticeListResult(int statusCode, Header[] headers, String rawJsonResponse, PracticeGetListResponseData response){
		// A successful first page reports err_code 0 with null data; its items are not passed on
		// here and are what savePracticeList stored. Later pages carry the parsed data.
		if (response != null && response.getErr_code() == 0 && offset != 0) {
			service.handleObjectResult(1073, response.getErr_code(), response != null ? response.getData() : null);
		}
		else {
			// A reply that parsed to null reports -1.
			service.handleObjectResult(1073, response != null ? response.getErr_code() : -1, null);
		}
	}
	
	public void handleFailure(int statusCode, Header[] headers, Throwable throwable, String rawData,
			PracticeGetListResponseData errorResponse) {
		// no raw body means the request itself failed
		if (rawData == null) {
	        if (errorResponse != null && !TextUtils.isEmpty(errorResponse.getErr_msg())) {
	            ToastHelper.showToast(service, errorResponse.getErr_msg());
	        } else {
	        	ToastHelper.showToast(service, service.getResources().getString(R.string.network_not_avaliable));
	        }
        	service.handleObjectResult(1073, 1008, null);
		}
		else {
			// When a body did arrive, no toast is shown and the code is always -1, whatever
			// err_code the body held.
			service.handleObjectResult(1073, -1, null);
		}
	}
	@Override
	protected PracticeGetListResponseData parseResponse(String rawJsonData,
			boolean isFailure) {
		return parsePracticeListResponse(rawJsonData, isFailure);
	}

	/**
	 * fastjson fills PracticeGetListResponseData from the body; isFailure is ignored.
	 */
	protected PracticeGetListResponseData parsePracticeListResponse(String rawJsonData,
			boolean isFailure) {
		return JSON.parseObject(rawJsonData, PracticeGetListResponseData.class);
	}
	
}
