/*
 * Forwards the outcome of a request to the service under callback code 1105, parsing bodies into
 * BaseResponseData. A parsed reply passes its err_code through untouched and shows nothing.
 * Failures show a toast and report 1008 when no raw body arrived, or report -1 silently when one
 * did.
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

public class ErrCodeResponseHandler extends BaseJsonHttpResponseHandler {
    private CommunicationService service;
    /**
     * Stored at construction; the callbacks here report under the fixed code 1105 rather than this
     * value.
     */
    private int requestId;

    public ErrCodeResponseHandler(CommunicationService service, int requestId) {
        super(service);
        this.service = service;
        this.requestId = requestId;
    }

    public void handleSuccess(int statusCode, Header[] headers, String response,
            BaseResponseData data) {
    }

    public void handleSuccessCallback(int statusCode, Header[] headers, String response,
            BaseResponseData data) {
        // Zero and nonzero codes alike go straight to the service, leaving all interpretation and
        // messaging to the receiver of the callback.
        this.service.executeCallback(1105, data.getErr_code());
    }

    @Override
    public void onSuccessCallback(int statusCode, Header[] headers, String rawJsonResponse,
            Object response) {
        this.handleSuccessCallback(statusCode, headers, rawJsonResponse, (BaseResponseData) response);
    }

    /**
     * A non-empty err_msg from the parsed failure body is shown when present, else the
     * network-not-available string; for example, a null rawJsonData with a null response shows
     * that string and reports 1008.
     */
    public void handleFailure(int statusCode, Header[] headers, Throwable throwable,
            String rawJsonData, BaseResponseData response) {
        if (rawJsonData == null) {
            if (response == null || TextUtils.isEmpty(response.getErr_msg())) {
                ToastHelper.showToast(service,service.getResources().getString(R.string.network_not_avaliable));
            } else {
                ToastHelper.showToast(service,response.getErr_msg());
            }
            this.service.executeCallback(1105, 1008);
        } else {
            this.service.executeCallback(1105, -1);
        }
    }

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
        this.handleFailure(statusCode, headers, throwable, rawJsonData, (BaseResponseData) response);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
        this.handleSuccess(statusCode, headers, rawJsonResponse, (BaseResponseData) response);
    }
}
