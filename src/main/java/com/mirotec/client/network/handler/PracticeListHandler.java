/*
 * Handles one page of the practice list for a class. When page 0 comes back with err_code 0, it
 * replaces that class's cached practices. The class's rows are deleted, each item is turned into a
 * PracticeInfo plus its VoiceInfo and PictureInfo records, and all three lists are inserted.
 * notifySuccess hands the list data to the CommunicationService under 1075 only for pages after
 * the first. Failures report 1075 with 1008 or -1.
 */
package com.mirotec.client.network.handler;

import android.text.TextUtils;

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

public class PracticeListHandler extends BaseJsonHttpResponseHandler {
    private CommunicationService service;
    /**
     * This is the class whose cache is replaced on page 0. It is also stored in every PracticeInfo
     * built here.
     */
    private int classId;
    /**
     * 0 marks the first page. Only that page is cached, and only other pages carry data in the
     * callback.
     */
    private int pageIndex;

    public PracticeListHandler(CommunicationService service, int classId, int pageIndex) {
        super(service);
        this.service = service;
        this.classId = classId;
        this.pageIndex = pageIndex;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
        cacheList(statusCode, headers, rawJsonResponse, (PracticeGetListResponseData) response);
    }

    @Override
    public void onSuccessCallback(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
        notifySuccess(statusCode, headers, rawJsonResponse, (PracticeGetListResponseData) response);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Object errorResponse) {
        handleFailure(statusCode, headers, throwable, rawJsonData, (PracticeGetListResponseData) errorResponse);
    }

    @Override
    protected Object parseResponse(String rawJsonData, boolean isFailure) {
        return parseData(rawJsonData, isFailure);
    }

    public void cacheList(int statusCode, Header[] headers, String rawJsonResponse, PracticeGetListResponseData response) {
        // Any missing piece skips the whole step and the old cache survives: a null response, a
        // non-zero err_code, a page other than 0, null data or null items.
        if (response != null && response.getErr_code() == 0 && pageIndex == 0 && response.getData() != null && response.getData().getItems() != null) {
            PracticeHistoryTable practiceTable = new PracticeHistoryTable(service);
            VoiceTable voiceTable = new VoiceTable(service);
            PictureTable pictureTable = new PictureTable(service);

            // Deleting before inserting makes the cache hold exactly this page. An empty item list
            // therefore leaves the class with no cached practices.
            practiceTable.deleteBySchoolId(classId);

            List<PracticeInfo> practices = new ArrayList<PracticeInfo>();
            List<VoiceInfo> voices = new ArrayList<VoiceInfo>();
            List<PictureInfo> pictures = new ArrayList<PictureInfo>();

            for(PracticeGetListDataItem item : response.getData().getItems()) {
                // These strings become comma-terminated id lists inside the PracticeInfo. They
                // stay empty when the item has no voice or no pictures.
                String voiceId = "";
                String pictureId = "";

                // 拿到语音数据
                if (item.getJson_str() != null && item.getJson_str().getVoice() != null) {
                    VoiceDataPractice voice = item.getJson_str().getVoice();
                    // The voice is keyed by the practice item's own id, so an item with id 57
                    // stores voiceId "57," and a VoiceInfo with voice_id 57.
                    voiceId = item.getId() + ",";

                    VoiceInfo voiceInfo = new VoiceInfo();
                    voiceInfo.setVoice_id(item.getId());
                    voiceInfo.setVoice_url(voice.getUrl());
                    // The length arrives as a string and is parsed to an int. Integer.parseInt
                    // throws NumberFormatException for a null or non-numeric value.
                    voiceInfo.setVoice_second(Integer.parseInt(voice.getSecond()));

                    voices.add(voiceInfo);
                }

                // 拿到图片数据
                if (item.getJson_str() != null && item.getJson_str().getPics() != null) {
                    for (PictureData pictureData : item.getJson_str().getPics()) {
                        // Ids are appended in server order with a trailing comma, so pictures 3
                        // and 8 give "3,8,".
                        pictureId += pictureData.getId() + ",";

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

                // The final argument is 2 here, where PracticeListRefreshHandler passes 1 for the
                // same record.
                practices.add(new PracticeInfo(item.getId(), classId, item.getUid(), item.getCtime(), item.getPublish_num(),
                        item.getFav(), item.getPtype(), item.getCourse_id(), item.getCourse_name(), item.getWords(),
                        item.getUname(), voiceId, pictureId, null, 2));
            }

            // 缓存到数据库
            practiceTable.insertPractices(practices);
            // Voices and pictures are inserted after the practices in separate calls. Either list
            // may be empty when no item has that media.
            voiceTable.insertVoices(voices);
            pictureTable.insertPictures(pictures);
        }
    }

    public void notifySuccess(int statusCode, Header[] headers, String rawJsonResponse, PracticeGetListResponseData response) {
        // Data is passed only for a page other than 0 with err_code 0. In every other case only
        // the code, or -1 for a null response, goes out.
        if (response != null && response.getErr_code() == 0 && pageIndex != 0) {
            service.handleObjectResult(1075, response.getErr_code(), response != null ? response.getData() : null);
        } else {
            // 首页数据已缓存或请求失败时不传数据
            service.handleObjectResult(1075, response != null ? response.getErr_code() : -1, null);
        }
    }

    public void handleFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse, PracticeGetListResponseData errorResponseData) {
        // With no body, a parsed err_msg is preferred over the network-unavailable text for the
        // toast, and 1008 is reported.
        if (errorResponse == null) { // 无返回数据
            if (errorResponseData != null && !TextUtils.isEmpty(errorResponseData.getErr_msg())) {
                ToastHelper.showToast(service, errorResponseData.getErr_msg());
            } else {
                ToastHelper.showToast(service, service.getResources().getString(R.string.network_not_avaliable));
            }
            service.handleObjectResult(1075, 1008, null);
        } else { // 有返回数据
            // A body was present, so -1 is reported with null data and no toast.
            service.handleObjectResult(1075, -1, null);
        }
    }

    protected PracticeGetListResponseData parseData(String rawJsonResponse, boolean isFailure) {
        // isFailure is ignored, and both kinds of body parse into the same class.
        return JSON.parseObject(rawJsonResponse, PracticeGetListResponseData.class);
    }
}
