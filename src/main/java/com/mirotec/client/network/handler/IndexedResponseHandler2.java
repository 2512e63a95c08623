/*
 * Parses JSON replies into BaseResponseData and reports only a status code to the owning
 * CommunicationService under the fixed code 1108. parseResponse builds the object, and the on*
 * overrides cast it and forward to the typed handle* methods. A success reports the server's
 * err_code. A failure reports 1008 plus a toast when no raw body came back, or -1 silently when
 * one did.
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

public class IndexedResponseHandler2 extends BaseJsonHttpResponseHandler {

    /**
     * Held so the handle* methods can reach toasts, resources and executeCallback.
     */
    private CommunicationService service = null;

    public IndexedResponseHandler2(CommunicationService service, int userId) {
        super(service);
        this.service = service;
    }

    /**
     * Empty; success is reported only from handleCallback.
     */
    public void handleSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseResponseData response) {

    }

    public void handleCallback(int statusCode, Header[] headers, String res, BaseResponseData response) {
        // Relays err_code unchecked, so nonzero server codes reach listeners on this path;
        // response must be non-null.
        service.executeCallback(1108, response.getErr_code());
    }

    public void handleFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, BaseResponseData errorResponse) {
        // No raw body means no reply text. The toast shows err_msg when present, or the
        // network_not_avaliable string when it is null or empty.
        if (rawJsonData == null) {
            if (errorResponse == null || TextUtils.isEmpty(errorResponse.getErr_msg())) {
                ToastHelper.showToast(service,
                        service.getResources().getString(R.string.network_not_avaliable));
            } else {
                ToastHelper.showToast(service, errorResponse.getErr_msg());
            }
            service.executeCallback(1108, 1008);
        } else {
            // A body was present with the failure, so -1 is sent and no toast is shown.
            service.executeCallback(1108, -1);
        }

    }

    /**
     * Maps JSON into BaseResponseData with fastjson, ignoring isFailure.
     */
    protected BaseResponseData parseData(String rawJsonData, boolean isFailure) {
        return JSON.parseObject(rawJsonData, BaseResponseData.class);
    }

    @Override
    protected Object parseResponse(String rawJsonData, boolean isFailure) {
        return parseData(rawJsonData, isFailure);
    }

    @Override
    public void onSuccessCallback(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
        handleCallback(statusCode, headers, rawJsonResponse, (BaseResponseData) response);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
        handleSuccess(statusCode, headers, rawJsonResponse, (BaseResponseData) response);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Object errorResponse) {
        handleFailure(statusCode, headers, throwable, rawJsonData, (BaseResponseData) errorResponse);
    }
}
