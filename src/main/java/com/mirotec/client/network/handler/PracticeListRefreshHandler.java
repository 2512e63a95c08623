/*
 * Handles one page of the practice list for a class, following the same steps as
 * PracticeListHandler but reporting under result id 1073 and storing 1 as the last PracticeInfo
 * argument. A successful page 0 deletes the class's cached practices and inserts freshly built
 * practice, voice and picture rows. Later successful pages are handed to the CommunicationService
 * as data instead. Failures toast when there is no body and report 1008, otherwise -1.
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

public class PracticeListRefreshHandler extends BaseJsonHttpResponseHandler {
    private CommunicationService service;
    /**
     * This class id selects the cached rows to delete and is written into each new PracticeInfo.
     */
    private int classId;
    /**
     * Page 0 triggers caching. Any other index makes notifySuccess pass the data through instead.
     */
    private int pageIndex;

    public PracticeListRefreshHandler(CommunicationService service, int classId, int pageIndex) {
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
        // All five conditions must hold: a non-null response, err_code 0, page 0, non-null data
        // and non-null items. Otherwise nothing in the database changes.
        if (response != null && response.getErr_code() == 0 && pageIndex == 0 && response.getData() != null && response.getData().getItems() != null) {
            PracticeHistoryTable practiceTable = new PracticeHistoryTable(service);
            VoiceTable voiceTable = new VoiceTable(service);
            PictureTable pictureTable = new PictureTable(service);

            // The class's old rows are removed before the new ones go in, so stale practices from
            // earlier fetches do not remain.
            practiceTable.deleteBySchoolId(classId);

            List<PracticeInfo> practices = new ArrayList<PracticeInfo>();
            List<VoiceInfo> voices = new ArrayList<VoiceInfo>();
            List<PictureInfo> pictures = new ArrayList<PictureInfo>();

            for(PracticeGetListDataItem item : response.getData().getItems()) {
                // These strings are comma-terminated id lists stored with the practice. They
                // remain empty when there is no media.
                String voiceId = "";
                String pictureId = "";

                // 拿到语音数据
                if (item.getJson_str() != null && item.getJson_str().getVoice() != null) {
                    VoiceDataPractice voice = item.getJson_str().getVoice();
                    // The voice shares the practice item's id. For item 12, voiceId becomes "12,"
                    // and the VoiceInfo gets voice_id 12.
                    voiceId = item.getId() + ",";

                    VoiceInfo voiceInfo = new VoiceInfo();
                    voiceInfo.setVoice_id(item.getId());
                    voiceInfo.setVoice_url(voice.getUrl());
                    // The seconds value is a string parsed with Integer.parseInt, which throws
                    // NumberFormatException if the value is null or not a number.
                    voiceInfo.setVoice_second(Integer.parseInt(voice.getSecond()));

                    voices.add(voiceInfo);
                }

                // 拿到图片数据
                if (item.getJson_str() != null && item.getJson_str().getPics() != null) {
                    for (PictureData pictureData : item.getJson_str().getPics()) {
                        // Each picture id is appended with a comma in the order the server lists
                        // them, so ids 5 then 6 give "5,6,".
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

                // The last argument is 1, the only difference from the record built by
                // PracticeListHandler.
                practices.add(new PracticeInfo(item.getId(), classId, item.getUid(), item.getCtime(), item.getPublish_num(),
                        item.getFav(), item.getPtype(), item.getCourse_id(), item.getCourse_name(), item.getWords(),
                        item.getUname(), voiceId, pictureId, null, 1));
            }

            // 缓存到数据库
            practiceTable.insertPractices(practices);
            // The three inserts run in order: practices, then voices, then pictures. Voice and
            // picture lists may be empty.
            voiceTable.insertVoices(voices);
            pictureTable.insertPictures(pictures);
        }
    }

    public void notifySuccess(int statusCode, Header[] headers, String rawJsonResponse, PracticeGetListResponseData response) {
        // Only a successful page other than 0 carries data to the caller.
        if (response != null && response.getErr_code() == 0 && pageIndex != 0) {
            service.handleObjectResult(1073, response.getErr_code(), response != null ? response.getData() : null);
        } else {
            // 首页数据已缓存或请求失败时不传数据
            service.handleObjectResult(1073, response != null ? response.getErr_code() : -1, null);
        }
    }

    public void handleFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse, PracticeGetListResponseData errorResponseData) {
        // When no body is present, the toast shows a parsed err_msg if there is one, else the
        // network-unavailable string, and 1008 is sent.
        if (errorResponse == null) { // 无返回数据
            if (errorResponseData != null && !TextUtils.isEmpty(errorResponseData.getErr_msg())) {
                ToastHelper.showToast(service, errorResponseData.getErr_msg());
            } else {
                ToastHelper.showToast(service, service.getResources().getString(R.string.network_not_avaliable));
            }
            service.handleObjectResult(1073, 1008, null);
        } else { // 有返回数据
            // A body was present, so -1 is sent without a toast.
            service.handleObjectResult(1073, -1, null);
        }
    }

    protected PracticeGetListResponseData parseData(String rawJsonResponse, boolean isFailure) {
        // isFailure is ignored, so both bodies parse the same way.
        return JSON.parseObject(rawJsonResponse, PracticeGetListResponseData.class);
    }
}
