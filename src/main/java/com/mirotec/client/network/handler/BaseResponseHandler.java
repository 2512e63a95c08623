/*
 * Reports the outcome of a request to the service under callback code 1107, parsing each body into
 * a BaseResponseData. A parsed reply forwards its err_code, zero or not, with no toast. A failure
 * with no raw body shows a toast and forwards 1008, while a failure that came with raw text
 * forwards -1 and stays silent.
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

public class BaseResponseHandler extends BaseJsonHttpResponseHandler {
    private CommunicationService service;
    private int requestType;

    public BaseResponseHandler(CommunicationService service, int tag, int requestType) {
        super(service);
        this.service = service;
        this.requestType = requestType;
    }

    /**
     * Takes no action for any err_code, so work meant to run on success belongs in
     * handleSuccessCallback, which is what informs the service.
     */
    public void handleSuccess(int statusCode, Header[] headers, String response,
            BaseResponseData data) {
        if (data.getErr_code() == 0) {
        }
    }

    /**
     * Every err_code reaches the service, zero or not, so the caller can tell success from a
     * server-reported error.
     */
    public void handleSuccessCallback(int statusCode, Header[] headers, String response,
            BaseResponseData data) {
        if (data.getErr_code() == 0) {
            this.service.executeCallback(1107, data.getErr_code());
        } else {
            this.service.executeCallback(1107, data.getErr_code());
        }
    }

    @Override
    public void onSuccessCallback(int statusCode, Header[] headers, String rawJsonResponse,
            Object response) {
        this.handleSuccessCallback(statusCode, headers, rawJsonResponse, (BaseResponseData) response);
    }

    /**
     * The toast prefers a non-empty err_msg from the parsed failure body and falls back to the
     * network-not-available string; for example, a null response with no raw text shows that
     * string and reports 1008.
     */
    public void handleFailure(int statusCode, Header[] headers, Throwable throwable,
            String rawJsonData, BaseResponseData response) {
        if (rawJsonData == null) {
            if (response != null && !TextUtils.isEmpty(response.getErr_msg())) {
                ToastHelper.showToast(service, response.getErr_msg());
            } else {
                ToastHelper.showToast(service, service.getResources().getString(R.string.network_not_avaliable));
            }
            this.service.executeCallback(1107, 1008);
        } else {
            this.service.executeCallback(1107, -1);
        }
    }

    /**
     * The isFailure flag does not alter parsing, so error bodies map into the same type as success
     * bodies.
     */
    protected BaseResponseData parseBaseResponse(String rawJsonData, boolean isFailure) {
        return JSON.parseObject(rawJsonData, BaseResponseData.class);
    }

    @Override
    protected Object parseResponse(String rawJsonData, boolean isFailure) {
        return parseBaseResponse(rawJsonData, isFailure);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
            Object response) {
        // The cast matches the type that parseResponse in this class produces.
        this.handleFailure(statusCode, headers, throwable, rawJsonData, (BaseResponseData) response);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
        this.handleSuccess(statusCode, headers, rawJsonResponse, (BaseResponseData) response);
    }
}
