/*
 * Handles the reply to deleting a sent notice identified by historyId. handleSuccess removes that
 * notice from SentNoticeTable and broadcasts a refresh intent carrying noti_deleted set to true.
 * handleCallback reports the err_code under code 1092. Failures show a toast and report 1008 when
 * no body came back, and -1 otherwise.
 */
package com.mirotec.client.network.handler;

import android.content.Intent;
import android.text.TextUtils;

import com.mirotec.client.database.dao.SentNoticeTable;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.response.BaseResponseData;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.ui.util.ToastHelper;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import org.apache.http.Header;

public class DeleteHistoryHandler extends BaseJsonHttpResponseHandler<BaseResponseData> {

    private CommunicationService service;
    /**
     * The notice id, used as the key for deleteByNoticeId.
     */
    private int historyId;

    public DeleteHistoryHandler(CommunicationService service, int historyId) {
        super(service);
        this.service = service;
        this.historyId = historyId;
    }

    @Override
    public void onSuccess(int statusCode,
                          Header[] headers,
                          String rawJsonResponse,
                          BaseResponseData response) {
        handleSuccess(statusCode, headers, rawJsonResponse, response);
    }

    @Override
    public void onSuccessCallback(int statusCode,
                          Header[] headers,
                          String rawJsonResponse,
                          BaseResponseData response) {
        handleCallback(statusCode, headers, rawJsonResponse, response);
    }

    @Override
    public void onFailure(int statusCode,
                          Header[] headers,
                          Throwable throwable,
                          String rawJsonData,
                          BaseResponseData response) {
        handleFailure(statusCode, headers, throwable, rawJsonData, response);
    }

    @Override
    protected BaseResponseData parseResponse(String s, boolean b) throws Throwable {
        return parseData(s, b);
    }

    /**
     * A reply routed here removes the notice only when its err_code is zero.
     */
    public void handleSuccess(int statusCode,
                              Header[] headers,
                              String rawJsonResponse,
                              BaseResponseData response) {

        if (response != null && response.getErr_code() == 0) {
            new SentNoticeTable(service).deleteByNoticeId(historyId);

            // Sent only on the err_code 0 path and only after deleteByNoticeId has returned.
            // Receivers must listen for this exact action string to see it.
            Intent with = new Intent("com.edugate.client.action.noti.refresh.history");
            with.putExtra("noti_deleted", true);
            service.sendBroadcast(with);
        }
    }

    public void handleCallback(int statusCode,
                              Header[] headers,
                              String rawJsonResponse,
                              BaseResponseData response) {

        // Reports the err_code under 1092 whatever its value; no toast is shown on this path.
        service.executeCallback(1092, response.getErr_code());
    }

    public void handleFailure(int statusCode,
                              Header[] headers,
                              Throwable throwable,
                              String rawJsonData,
                              BaseResponseData response) {

        // Only a bodiless failure shows a toast, preferring a non-empty parsed err_msg over the
        // network-unavailable string.
        if (rawJsonData == null) {
            if(response != null && !TextUtils.isEmpty(response.getErr_msg())){
                ToastHelper.showToast(service, response.getErr_msg());
            } else {
                ToastHelper.showToast(service, service.getResources().getString(R.string.network_not_avaliable));
            }
            service.executeCallback(1092, 1008);
        } else {
            service.executeCallback(1092, -1);
        }

    }

    /**
     * Plain fastjson parse; isFailure is not used.
     */
    protected BaseResponseData parseData(String rawJsonData, boolean isFailure) {
        return JSON.parseObject(rawJsonData, BaseResponseData.class);
    }

}
