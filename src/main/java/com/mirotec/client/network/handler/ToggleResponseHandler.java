/*
 * Reports the outcome of a request to the service, choosing between callback codes 1112 and 1103
 * by the draftMode flag fixed at construction. Parsed replies forward their err_code without a
 * toast. Failures without raw text toast a message and report 1008, and failures with raw text
 * report -1 silently, under whichever code the flag selects.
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

public class ToggleResponseHandler extends BaseJsonHttpResponseHandler {
    private CommunicationService service;
    /**
     * Set from the constructor's isBox argument and not reassigned elsewhere, so one handler
     * instance always reports under the same code: true gives 1112, false gives 1103.
     */
    private boolean draftMode = false;

    public ToggleResponseHandler(CommunicationService service, boolean isBox) {
        super(service);
        this.service = service;
        this.draftMode = isBox;
    }

    public void handleSuccess(int statusCode, Header[] headers, String response,
            BaseResponseData data) {
    }

    public void handleSuccessCallback(int statusCode, Header[] headers, String response,
            BaseResponseData data) {
        // Read before the branch since both callback codes carry the same err_code value.
        int err_code = data.getErr_code();
        if (draftMode) {
            this.service.executeCallback(1112, err_code);
        } else {
            this.service.executeCallback(1103, err_code);
        }
    }

    @Override
    public void onSuccessCallback(int statusCode, Header[] headers, String rawJsonResponse,
            Object response) {
        this.handleSuccessCallback(statusCode, headers, rawJsonResponse, (BaseResponseData) response);
    }

    /**
     * The two branches run the same steps and differ only in callback code. The toast favours a
     * non-empty err_msg over the network string; for example, with draftMode false and a null
     * rawJsonData the service receives 1008 under 1103.
     */
    public void handleFailure(int statusCode, Header[] headers, Throwable throwable,
            String rawJsonData, BaseResponseData response) {
        if (draftMode) {
            if (rawJsonData == null) {
                if (response != null && !TextUtils.isEmpty(response.getErr_msg())) {
                    ToastHelper.showToast(service, response.getErr_msg());
                } else {
                    ToastHelper.showToast(service, service.getResources().getString(R.string.network_not_avaliable));
                }
                this.service.executeCallback(1112, 1008);
            } else {
                this.service.executeCallback(1112, -1);
            }
        } else {
            if (rawJsonData == null) {
                if (response != null && !TextUtils.isEmpty(response.getErr_msg())) {
                    ToastHelper.showToast(service, response.getErr_msg());
                } else {
                    ToastHelper.showToast(service, service.getResources().getString(R.string.network_not_avaliable));
                }
                this.service.executeCallback(1103, 1008);
            } else {
                this.service.executeCallback(1103, -1);
            }
        }
    }

    /**
     * Failure bodies are parsed into BaseResponseData too, which lets handleFailure read err_msg
     * from them.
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
        this.handleFailure(statusCode, headers, throwable, rawJsonData, (BaseResponseData) response);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
        this.handleSuccess(statusCode, headers, rawJsonResponse, (BaseResponseData) response);
    }
}
