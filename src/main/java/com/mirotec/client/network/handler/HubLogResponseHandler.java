/*
 * Parses a hub-log list response with fastjson and forwards the result to the CommunicationService
 * under 1065. onSuccessCallback passes err_code and data through handleObjectResult, and onSuccess
 * hands the parsed object to handleSuccess. onFailure reports 1008 or -1 with a null object.
 * Nothing in this handler writes to the database.
 */
package com.mirotec.client.network.handler;

import android.text.TextUtils;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.response.GetHubLogListResponseData;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.ui.util.ToastHelper;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import org.apache.http.Header;

/**
 * Hub日志
 */
public class HubLogResponseHandler extends BaseJsonHttpResponseHandler {
    private CommunicationService service;

    public HubLogResponseHandler(CommunicationService service) {
        super(service);
        this.service = service;
    }

    @Override
    protected Object parseResponse(String rawJsonData, boolean isFailure) {
        return parseJson(rawJsonData, isFailure);
    }

    @Override
    public void onSuccessCallback(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
        GetHubLogListResponseData responseData = (GetHubLogListResponseData) response;
        notifyLogLoaded(statusCode, headers, rawJsonResponse, responseData);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Object errorResponse) {
        GetHubLogListResponseData responseData = (GetHubLogListResponseData) errorResponse;
        handleFailure(statusCode, headers, throwable, rawJsonData, responseData);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
        GetHubLogListResponseData responseData = (GetHubLogListResponseData) response;
        handleSuccess(statusCode, headers, rawJsonResponse, responseData);
    }

    public void handleSuccess(int statusCode, Header[] headers, String rawJsonResponse, GetHubLogListResponseData response) {

    }

    public void notifyLogLoaded(int statusCode, Header[] headers, String rawJsonResponse, GetHubLogListResponseData response) {
        // Forwards err_code and data as they arrived, for zero and non-zero codes alike. The
        // response must be non-null.
        service.handleObjectResult(1065, response.getErr_code(), response.getData());
    }

    /**
     * Every failure goes through handleObjectResult with a null object rather than through
     * executeCallback. When rawJsonData is null, a toast is shown first (err_msg if present,
     * otherwise the network string) and 1008 is sent; when a body came back, -1 is sent with no
     * toast.
     */
    public void handleFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, GetHubLogListResponseData response) {
        if (rawJsonData == null) {
            if (response != null && !TextUtils.isEmpty(response.getErr_msg())) {
                ToastHelper.showToast(service, response.getErr_msg());
            } else {
                ToastHelper.showToast(service, service.getResources().getString(R.string.network_not_avaliable));
            }
            service.handleObjectResult(1065, 1008, null);
        } else {
            service.handleObjectResult(1065, -1, null);
        }
    }

    /**
     * isFailure is ignored; any body maps to GetHubLogListResponseData.
     */
    protected GetHubLogListResponseData parseJson(String rawJsonResponse, boolean isFailure) {
        return JSON.parseObject(rawJsonResponse, GetHubLogListResponseData.class);
    }
}
