/*
 * Handles the server's answer to an action taken on a notification target, parsed with fastjson
 * into BaseResponseData. A reply is reported through CommunicationService.handleObjectResult with
 * request code 1063, the server's err_code and the target id passed at construction. Failures go
 * through executeCallback with the same code 1063 and no target id, so the target id reaches
 * listeners only on the success path.
 */
package com.mirotec.client.network.handler;

import android.text.TextUtils;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.response.BaseResponseData;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.ui.util.ToastHelper;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import org.apache.http.Header;

public class NotificationActionHandler extends BaseJsonHttpResponseHandler<BaseResponseData> {
    private CommunicationService service;
    private int targetId;
    private int type;

    public NotificationActionHandler(CommunicationService service,int targetId,int type) {
        super(service);
        this.service = service;
        this.targetId = targetId;
        this.type =type;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, BaseResponseData response) {
        handleFailure(statusCode, headers, throwable, rawJsonData, response);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseResponseData response) {
        handleSuccess(statusCode, headers, rawJsonResponse, response);
    }

    @Override
    public void onSuccessCallback(int statusCode, Header[] headers, String rawJsonResponse, BaseResponseData response) {
        reportSuccessCode(statusCode, headers, rawJsonResponse, response);
    }

    @Override
    protected BaseResponseData parseResponse(String response, boolean isFailure) {
        return parseBaseResponse(response, isFailure);
    }

    protected BaseResponseData parseBaseResponse(String response, boolean isFailure) {
        return JSON.parseObject(response, BaseResponseData.class);
    }

    public void handleSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseResponseData response){
        if (response.getErr_code() == 0) {
        }
    }

    public void reportSuccessCode(int statusCode, Header[] headers, String rawJsonResponse, BaseResponseData response){
        // The target id is forwarded with the code so the listener can tell which item the
        // err_code belongs to.
        this.service.handleObjectResult(1063, response.getErr_code(), targetId);
    }

    public void handleFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, BaseResponseData response) {
        // No raw body means nothing usable came back: the user sees the server message if one was
        // parsed, otherwise the network-unavailable string, and the result is 1008.
        if (rawJsonData == null) {
            if (response != null && !TextUtils.isEmpty(response.getErr_msg())) {
                ToastHelper.showToast(service, response.getErr_msg());
            } else {
                ToastHelper.showToast(service, service.getResources().getString(R.string.network_not_avaliable));
            }
            this.service.executeCallback(1063, 1008);
        } else {
            // A body that arrived with a failed request is not inspected, and the listener simply
            // receives -1.
            this.service.executeCallback(1063, -1);
        }
    }
}
