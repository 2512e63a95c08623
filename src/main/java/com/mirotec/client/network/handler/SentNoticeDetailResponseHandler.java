/*
 * Fetches the detail of one sent notice, caches it in SentNoticeDetailTable and reports it under
 * 1090. parseJson first rewrites a teachers array holding one empty string into an empty array,
 * and then fastjson builds a GetMySentNoticeDetailResponseData. onSuccess stores a SentNoticeInfo
 * when err_code is 0, with class and group receivers serialized to JSON strings. onSuccessCallback
 * passes the data on, or -1 as the object on error, and failures report 1008 or -1 through
 * executeCallback.
 */
package com.mirotec.client.network.handler;

import android.text.TextUtils;
import android.util.Log;

import com.mirotec.client.database.dao.SentNoticeDetailTable;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.SentNoticeInfo;
import com.mirotec.client.framework.object.response.GetMySentNoticeDetailResponseData;
import com.mirotec.client.framework.object.response.MySentNoticeDetailResponseData;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.ui.object.ClassesDetailReceiver;
import com.mirotec.client.ui.object.GroupReceiver;
import com.mirotec.client.ui.util.ToastHelper;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;

public class SentNoticeDetailResponseHandler extends BaseJsonHttpResponseHandler {

    private CommunicationService service;
    private int noticeId;

    public SentNoticeDetailResponseHandler(CommunicationService service, int noticeId) {
        super(service);
        this.service = service;
        this.noticeId = noticeId;
    }

    @Override
    protected Object parseResponse(String rawJsonData, boolean isFailure) {
        return parseJson(rawJsonData, isFailure);
    }

    @Override
    public void onSuccessCallback(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
        GetMySentNoticeDetailResponseData responseData = (GetMySentNoticeDetailResponseData) response;
        notifyNoticeDetailLoaded(statusCode, headers, rawJsonResponse, responseData);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Object errorResponse) {
        GetMySentNoticeDetailResponseData responseData = (GetMySentNoticeDetailResponseData) errorResponse;
        handleFailure(statusCode, headers, throwable, rawJsonData, responseData);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
        GetMySentNoticeDetailResponseData responseData = (GetMySentNoticeDetailResponseData) response;
        saveSentNoticeDetail(statusCode, headers, rawJsonResponse, responseData);
    }

    /**
     * Only err_code 0 is stored, and data and its target must be non-null. Integer flags become
     * booleans by comparing with 1; for example, canceled 1 gives true, while 0 or 2 give false.
     */
    public void saveSentNoticeDetail(int statusCode, Header[] headers, String rawJsonResponse, GetMySentNoticeDetailResponseData response) {
        Log.d("STMC", "response:" + response);
        if (response.getErr_code() == 0) {
            SentNoticeDetailTable noticeDetailTable = new SentNoticeDetailTable(service);
            MySentNoticeDetailResponseData data = response.getData();
            SentNoticeInfo info = new SentNoticeInfo();
            info.setNoticeId(data.getId());
            info.setWords(data.getWords());
            List<ClassesDetailReceiver> classes = data.getTarget().getClasses();
            List<GroupReceiver> groups = data.getTarget().getGroups();
            // A null or empty receiver list leaves the classes or groups field unset instead of
            // storing an empty JSON array. For example, a notice sent only to groups gets a groups
            // string and no classes string.
            if (classes != null && !classes.isEmpty()) {
                info.setClasses(JSON.toJSONString(classes));
            }
            if (groups != null && !groups.isEmpty()) {
                info.setGroups(JSON.toJSONString(groups));
            }
            info.setSentNum(data.getSent_num());
            info.setReadNum(data.getRead_num());
            info.setCanceled(data.getCanceled() == 1);
            info.setSent(data.getIs_sent() == 1);
            info.setScheduledTime(data.getTime_to_send());
            noticeDetailTable.insertNoticeDetail(info);
        }
    }

    /**
     * On a non-zero err_code the object slot carries -1 instead of data, so listeners must check
     * the code before treating the object as the detail.
     */
    public void notifyNoticeDetailLoaded(int statusCode, Header[] headers, String rawJsonResponse, GetMySentNoticeDetailResponseData response) {
        if (response.getErr_code() == 0) {
            service.handleObjectResult(1090, response.getErr_code(), response.getData());
        } else {
            service.handleObjectResult(1090, response.getErr_code(), -1);
        }
    }

    /**
     * With no raw body, a toast is shown (err_msg, or else the network string) and 1008 is
     * reported; with a body, -1 is reported and nothing is shown.
     */
    public void handleFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, GetMySentNoticeDetailResponseData response) {
        if (rawJsonData == null) {
            if (response != null && !TextUtils.isEmpty(response.getErr_msg())) {
                ToastHelper.showToast(service, response.getErr_msg());
            } else {
                ToastHelper.showToast(service, service.getResources().getString(R.string.network_not_avaliable));
            }
            service.executeCallback(1090, 1008);
        } else {
            service.executeCallback(1090, -1);
        }
    }

    protected GetMySentNoticeDetailResponseData parseJson(String rawJsonResponse, boolean isFailure) {
        // The null check keeps replaceAll off a missing body. The pattern matches the literal text
        // "teachers":[""] and writes "teachers":[] in its place, so a teachers list holding one
        // empty string parses as an empty list.
        if (rawJsonResponse != null){
            rawJsonResponse = rawJsonResponse.replaceAll("\"teachers\":\\[\"\"\\]", "\"teachers\":\\[\\]");
        }
        return JSON.parseObject(rawJsonResponse, GetMySentNoticeDetailResponseData.class);
    }
}
