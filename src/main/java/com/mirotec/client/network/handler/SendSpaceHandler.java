/*
 * Handles the reply to publishing a class-space post that was kept as a local draft. On err_code
 * 0, the returned post is copied into a ClassZoneInfo with its pictures, voice and author. The
 * pictures and voice go into their own tables, and the draft row is deleted only if the post row
 * was inserted. Any other outcome, including an HTTP failure, keeps the draft and sets its sending
 * value to 0. The notify and failure paths show toasts and report callback 1017.
 */
package com.mirotec.client.network.handler;

import android.text.TextUtils;
import android.widget.Toast;

import com.mirotec.client.database.dao.ClassZoneTable;
import com.mirotec.client.database.dao.PictureTable;
import com.mirotec.client.database.dao.UnsendClasszoneDao;
import com.mirotec.client.database.dao.VoiceTable;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.PictureData;
import com.mirotec.client.framework.object.SpaceItem;
import com.mirotec.client.framework.object.SpaceUserInfo;
import com.mirotec.client.framework.object.VoiceData;
import com.mirotec.client.framework.object.response.SendSpaceResponseData;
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

public class SendSpaceHandler extends BaseJsonHttpResponseHandler {
    private CommunicationService service;
    /**
     * This is the class the cached post is filed under.
     */
    private int classId;
    /**
     * This is the draft's row id in UnsendClasszoneDao. The row is deleted after a stored success,
     * otherwise its sending value is reset.
     */
    private int draftId;

    public SendSpaceHandler(CommunicationService service, int classId, int draftId) {
        super(service);
        this.service = service;
        this.classId = classId;
        this.draftId = draftId;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
        cacheSpace(statusCode, headers, rawJsonResponse, (SendSpaceResponseData) response);
    }

    @Override
    public void onSuccessCallback(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
        notifySuccess(statusCode, headers, rawJsonResponse, (SendSpaceResponseData) response);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Object errorResponse) {
        handleFailure(statusCode, headers, throwable, rawJsonData, (SendSpaceResponseData) errorResponse);
    }

    @Override
    protected Object parseResponse(String rawJsonData, boolean isFailure) {
        return parseData(rawJsonData, isFailure);
    }

    public void cacheSpace(int statusCode, Header[] headers, String rawJsonResponse, SendSpaceResponseData response) {
        // Only a parsed reply with err_code 0 is cached. Its post is read from
        // getData().getInfo().
        if (response != null && response.getErr_code() == 0) {
            ClassZoneTable classZoneTable = new ClassZoneTable(service);
            PictureTable pictureTable = new PictureTable(service);
            VoiceTable voiceTable = new VoiceTable(service);
            UnsendClasszoneDao unsendZoneTable = new UnsendClasszoneDao(service);
            ClassZoneInfo classZoneInfo = new ClassZoneInfo();
            SpaceItem spaceItem = response.getData().getInfo();

            classZoneInfo.setClassZoneClassId(classId);
            classZoneInfo.setClassZoneContent(spaceItem.getWords());
            classZoneInfo.setClassZoneId(spaceItem.getId());
            classZoneInfo.setCan_edit(spaceItem.getCan_edit());

            String pictureId = "";
            if (spaceItem.getPictures() != null) {
                List<PictureInfo> pictureInfoList = new ArrayList<PictureInfo>();

                // Pictures are read by index in the order the server lists them.
                for(int i = 0; i < spaceItem.getPictures().size(); i++) {
                    PictureData pictureData = spaceItem.getPictures().get(i);

                    // 遇到没有图片地址的数据时停止处理
                    if (pictureData == null || (pictureData.getBig() == null && pictureData.getMiddle() == null && pictureData.getSmall() == null)) {
                        // This is break, not continue, so every picture after the first entry
                        // without URLs is dropped from both the table and the id list. For
                        // example, [ok, empty, ok] keeps only the first.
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
                    // This builds a comma-terminated id list, so ids 4 and 9 give "4,9,".
                    pictureId += spaceItem.getPictures().get(i).getId() + ",";
                }

                // The insert is skipped when the loop stopped at the first entry or the list was
                // empty.
                if (pictureInfoList.size() != 0) {
                    pictureTable.insertPictures(pictureInfoList);
                }
            }
            // The image field is set only when at least one picture was kept.
            if (!"".equals(pictureId)) {
                classZoneInfo.setClassZoneImage(pictureId);
            }

            // Author fields are copied only when the reply includes a user.
            if (spaceItem.getUser() != null) {
                SpaceUserInfo userInfo = spaceItem.getUser();
                classZoneInfo.setClassZoneLogo(userInfo.getHead());
                classZoneInfo.setClassZoneSubmiterId(userInfo.getId());
                classZoneInfo.setClassZoneSubmiterNick(userInfo.getNick());
                classZoneInfo.setClasszone_submiter_name(userInfo.getName());
                classZoneInfo.setClassZoneSubmiterSex(userInfo.getSex());
            }
            if (spaceItem.getVoice() != null) {
                VoiceData voiceData = spaceItem.getVoice();
                // A voice without a URL is neither stored in VoiceTable nor linked to the post.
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
            classZoneInfo.setClassZoneTime(spaceItem.getTime());
            classZoneInfo.setClasszone_time_str(spaceItem.getTime_str());

            // The draft is deleted only when insertClassZone returns true, so a failed local
            // insert leaves the draft row in place. The row is selected with the where clause
            // "id=" followed by draftId.
            if (classZoneTable.insertClassZone(classZoneInfo)) {
                // 删除草稿
                unsendZoneTable.deleteClasszones("id=" + draftId);
            }
        } else {
            // 发送失败更改数据库
            UnsendClasszoneDao unsendZoneTable = new UnsendClasszoneDao(service);
            // A server error or an unparsed body keeps the draft stored, with its sending value set to 0.
            unsendZoneTable.updateSending(draftId, 0);
        }
    }

    public void notifySuccess(int statusCode, Header[] headers, String rawJsonResponse, SendSpaceResponseData response) {
        // This toasts both outcomes, using the publish-success text for err_code 0 and the
        // server's err_msg otherwise. A null response is treated as a network problem.
        if (response != null && response.getErr_code() == 0) {
            String notice = service.getResources().getString(R.string.publish_success_toast);
            Toast.makeText(service, notice, Toast.LENGTH_SHORT).show();
        } else if (response != null) {
            Toast.makeText(service, response.getErr_msg(), Toast.LENGTH_LONG).show();
        } else {
            ToastHelper.showToast(service, service.getResources().getString(R.string.network_not_avaliable));
        }

        // The callback fires in all three cases, carrying err_code or 1008 for a null response.
        service.executeCallback(1017, response != null ? response.getErr_code() : 1008);
    }

    public void handleFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse, SendSpaceResponseData errorResponseData) {
        // 发送失败更改数据库
        UnsendClasszoneDao unsendZoneTable = new UnsendClasszoneDao(service);
        // The sending reset comes first, so the draft is kept even when no callback follows.
        unsendZoneTable.updateSending(draftId, 0);

        // With no body, the toast shows the parsed message or the network text, and 1008 is
        // reported.
        if (errorResponse == null) { // 无返回数据
            if (errorResponseData != null && !TextUtils.isEmpty(errorResponseData.getErr_msg())) {
                ToastHelper.showToast(service, errorResponseData.getErr_msg());
            } else {
                ToastHelper.showToast(service, service.getResources().getString(R.string.network_not_avaliable));
            }
            service.executeCallback(1017, 1008);
        } else { // 有返回数据
            // With a body but no parsed object, neither a toast nor a callback is produced.
            // Otherwise the server's own err_code is reported, not the -1 used by the other
            // handlers.
            if (errorResponseData != null) {
                if (errorResponseData != null && !TextUtils.isEmpty(errorResponseData.getErr_msg())) {
                    ToastHelper.showToast(service, errorResponseData.getErr_msg());
                } else {
                    ToastHelper.showToast(service, service.getResources().getString(R.string.network_not_avaliable));
                }
                service.executeCallback(1017, errorResponseData.getErr_code());
            }
        }
    }

    protected SendSpaceResponseData parseData(String rawJsonResponse, boolean isFailure) {
        // isFailure is ignored, and both kinds of body parse into SendSpaceResponseData.
        return JSON.parseObject(rawJsonResponse, SendSpaceResponseData.class);
    }
}
