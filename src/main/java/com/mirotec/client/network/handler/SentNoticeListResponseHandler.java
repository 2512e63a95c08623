/*
 * Caches the sent-notice list together with each notice's voice, pictures and video, and reports
 * the load under 1059. onSuccess writes to the four tables only when err_code is 0 and listType is
 * 0. onSuccessCallback sends a null object for listType 0 and the parsed data for any other
 * listType. classId is both the key whose cached notices are deleted before the reload and the
 * school id stamped on every new row. parseJson applies the same teachers rewrite as the detail
 * handler before parsing.
 */
package com.mirotec.client.network.handler;

import android.text.TextUtils;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.database.dao.PictureTable;
import com.mirotec.client.database.dao.SentNoticeTable;
import com.mirotec.client.database.dao.VideoTable;
import com.mirotec.client.database.dao.VoiceTable;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.im.data.VideoData;
import com.mirotec.client.framework.object.MySentNoticeData;
import com.mirotec.client.framework.object.PictureData;
import com.mirotec.client.framework.object.SentNoticeInfo;
import com.mirotec.client.framework.object.VideoInfo;
import com.mirotec.client.framework.object.response.GetMySentNoticeListResponseData;
import com.mirotec.client.framework.object.teacher.PictureInfo;
import com.mirotec.client.framework.object.teacher.VoiceInfo;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.ui.object.ClassesReceiver;
import com.mirotec.client.ui.object.GroupReceiver;
import com.mirotec.client.ui.util.ToastHelper;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class SentNoticeListResponseHandler extends BaseJsonHttpResponseHandler {
    private CommunicationService service;
    private int classId;
    /**
     * listType 0 selects caching: the notices are written to the tables and the notify step sends
     * no data. Any other value skips saving and sends the data object itself.
     */
    private int listType;

    public SentNoticeListResponseHandler(CommunicationService service, int classId, int listType) {
        super(service);
        this.service = service;
        this.classId = classId;
        this.listType = listType;
    }

    @Override
    protected Object parseResponse(String rawJsonData, boolean isFailure) {
        return parseJson(rawJsonData, isFailure);
    }

    @Override
    public void onSuccessCallback(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
        GetMySentNoticeListResponseData responseData = (GetMySentNoticeListResponseData) response;
        notifySentNoticeListLoaded(statusCode, headers, rawJsonResponse, responseData);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Object errorResponse) {
        GetMySentNoticeListResponseData responseData = (GetMySentNoticeListResponseData) errorResponse;
        handleFailure(statusCode, headers, throwable, rawJsonData, responseData);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
        GetMySentNoticeListResponseData myNoticeData = (GetMySentNoticeListResponseData) response;
        saveSentNoticeList(statusCode, headers, rawJsonResponse, myNoticeData);
    }

    public void saveSentNoticeList(int statusCode, Header[] headers, String rawJsonResponse, GetMySentNoticeListResponseData response) {
        // Returns before any delete, so an error code or a non-zero listType leaves the cache as
        // it was. Past this point the data block must be non-null.
        if (response.getErr_code() != 0 || listType != 0) {
            return;
        }
        SentNoticeTable sentNoticeTable = new SentNoticeTable(service);
        VoiceTable voiceTable = new VoiceTable(service);
        PictureTable pictureTable = new PictureTable(service);
        VideoTable videoTable = new VideoTable(service);
        List<MySentNoticeData> noticeDatas = response.getData().getList();
        List<SentNoticeInfo> noticeInfos = new ArrayList<SentNoticeInfo>();
        List<VoiceInfo> voiceInfos = new ArrayList<VoiceInfo>();
        List<PictureInfo> pictureInfos = new ArrayList<PictureInfo>();
        List<VideoInfo> videoInfos = new ArrayList<VideoInfo>();
        // The delete runs before the empty check, so a response with a null or empty list still
        // clears the notices under classId and then stores nothing.
        sentNoticeTable.deleteBySchoolId(classId);
        if (noticeDatas == null || noticeDatas.isEmpty()) {
            return;
        }
        // Every notice row is stamped with the signed-in user's id from EdugateApplication rather
        // than a value from the response.
        int userId = EdugateApplication.getUserId(service);
        for (MySentNoticeData data : noticeDatas) {
            SentNoticeInfo info = new SentNoticeInfo();
            info.setUserId(userId);
            info.setNoticeId(data.getId());
            info.setWords(data.getWords());
            info.setType(data.getType());
            info.setSchoolId(classId);   // the key the cache is cleared (above) and read (NotifyHistoryFragment) under
            info.setSentNum(data.getSent_num());
            info.setReadNum(data.getRead_num());
            info.setCreatedTime(data.getCreated_time());
            info.setOriginalTime(data.getOriginal_time());
            info.setVoiceId(data.getVoice().getId());
            info.setCanceled(data.getCanceled() == 1);
            info.setSent(data.getIs_sent() == 1);
            info.setScheduledTime(data.getTime_to_send());
            info.setSendSms(data.getSms() == 1);
            // Send state depends only on is_sent: a sent notice gets STATE_SEND_SUCCEED and
            // anything else gets STATE_WAITING_SEND, whatever canceled holds.
            if (info.isSent()) {
                info.setSendState(SentNoticeInfo.STATE_SEND_SUCCEED);
            } else {
                info.setSendState(SentNoticeInfo.STATE_WAITING_SEND);
            }
            // Collects picture ids, each followed by a comma. For example, pictures 12 and 15 give
            // "12,15," with a trailing comma, and a notice with no pictures keeps it empty.
            String pictureIds = "";
            // 语音
            VoiceInfo voiceInfo = new VoiceInfo();
            // A VoiceInfo is queued for every notice without checking its id, so each notice must
            // carry a voice object.
            voiceInfo.setVoice_id(data.getVoice().getId());
            voiceInfo.setVoice_second(data.getVoice().getSecond());
            voiceInfo.setVoice_time(data.getVoice().getTime());
            voiceInfo.setVoice_url(data.getVoice().getUrl());
            voiceInfos.add(voiceInfo);
            // 图片
            for (PictureData pictureData : data.getPictures()) {
                PictureInfo pictureInfo = new PictureInfo();
                pictureIds += pictureData.getId() + ",";
                pictureInfo.setPicture_id(pictureData.getId());
                pictureInfo.setPicture_small_url(pictureData.getSmall());
                pictureInfo.setPicture_middle_url(pictureData.getMiddle());
                pictureInfo.setPicture_big_url(pictureData.getBig());
                pictureInfo.setPicture_height(pictureData.getHeight());
                pictureInfo.setPicture_width(pictureData.getWidth());
                pictureInfo.setPicture_submit_time(pictureData.getTime());
                pictureInfos.add(pictureInfo);
            }
            // 视频
            VideoData videoData = data.getVideo();
            info.setVideoId(videoData.getId());
            VideoInfo oldVideo = videoTable.queryVideoById(videoData.getId());
            // A VideoInfo is queued only for an id above zero that the table does not already
            // hold, so existing video rows are kept rather than rewritten.
            if (oldVideo == null && videoData != null && videoData.getId() > 0) {
                VideoInfo videoInfo = new VideoInfo();
                videoInfo.setVideoId(videoData.getId());
                videoInfo.setVideoUrl(videoData.getVideoUrl());
                videoInfo.setVideoSecond(videoData.getVideoTime());
                videoInfo.setVideoSize(videoData.getVideoSize());
                videoInfo.setVideoCoverUrl(videoData.getCoverUrl());
                videoInfo.setCoverWidth(videoData.getCoverWidth());
                videoInfo.setCoverHeight(videoData.getCoverHeight());
                videoInfos.add(videoInfo);
            }
            info.setPictureIds(pictureIds);
            // Receivers are stored as JSON strings only when non-empty, the same way as in the
            // detail handler, so a notice with no class receivers keeps its classes field unset.
            List<ClassesReceiver> classes = data.getTarget().getClasses();
            List<GroupReceiver> groups = data.getTarget().getGroups();
            if (classes != null && !classes.isEmpty()) {
                info.setClasses(JSON.toJSONString(classes));
            }
            if (groups != null && !groups.isEmpty()) {
                info.setGroups(JSON.toJSONString(groups));
            }
            noticeInfos.add(info);
        }
        // Rows are collected in memory during the loop and written afterwards with one insert call
        // per table: notices first, then voices, pictures and videos.
        sentNoticeTable.insertNotices(noticeInfos);
        voiceTable.insertVoices(voiceInfos);
        pictureTable.insertPictures(pictureInfos);
        videoTable.insertVideos(videoInfos);
    }

    /**
     * For listType 0 the list is the one saveSentNoticeList stored, so null goes as the object;
     * other list types get the data block directly. A non-zero err_code sends -1 as the object.
     */
    public void notifySentNoticeListLoaded(int statusCode, Header[] headers, String rawJsonResponse, GetMySentNoticeListResponseData response) {
        if (response.getErr_code() == 0) {
            if (listType == 0) {
                service.handleObjectResult(1059, response.getErr_code(), null);
            } else {
                service.handleObjectResult(1059, response.getErr_code(), response.getData());
            }
        } else {
            service.handleObjectResult(1059, response.getErr_code(), -1);
        }
    }

    /**
     * Every failure goes through handleObjectResult with a null object: 1008 after a toast when no
     * raw body arrived, and -1 otherwise.
     */
    public void handleFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, GetMySentNoticeListResponseData response) {
        if (rawJsonData == null) {
            if (response != null && !TextUtils.isEmpty(response.getErr_msg())) {
                ToastHelper.showToast(service, response.getErr_msg());
            } else {
                ToastHelper.showToast(service, service.getResources().getString(R.string.network_not_avaliable));
            }
            service.handleObjectResult(1059, 1008, null);
        } else {
            service.handleObjectResult(1059, -1, null);
        }
    }

    /**
     * The null check keeps replaceAll off a missing body. Rewriting "teachers":[""] to
     * "teachers":[] makes that list parse as empty before fastjson builds the response.
     */
    protected GetMySentNoticeListResponseData parseJson(String rawJsonResponse, boolean isFailure) {
        if (rawJsonResponse != null){
            rawJsonResponse = rawJsonResponse.replaceAll("\"teachers\":\\[\"\"\\]", "\"teachers\":\\[\\]");
        }
        return JSON.parseObject(rawJsonResponse, GetMySentNoticeListResponseData.class);
    }
}
