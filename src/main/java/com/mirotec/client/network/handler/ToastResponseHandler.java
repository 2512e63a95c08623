/*
 * Parses JSON replies into BaseResponseData and reports a code to the owning CommunicationService
 * under the fixed code 1120. It also shows the server's err_msg to the user whenever a parsed
 * reply carries a nonzero code. parseResponse builds the object, and the on* overrides cast it and
 * pass it to the typed handle* methods. Failures report 1008 with a network toast when no raw body
 * arrived, or -1 otherwise.
 */
package com.mirotec.client.network.handler;

import android.text.TextUtils;
import android.widget.Toast;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.response.BaseResponseData;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.ui.util.ToastHelper;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import org.apache.http.Header;

public class ToastResponseHandler extends BaseJsonHttpResponseHandler {

    /**
     * Held for toasts, resources and executeCallback in the handle* methods.
     */
    private CommunicationService service = null;

    public ToastResponseHandler(CommunicationService service) {
        super(service);
        this.service = service;
    }

    /**
     * Does nothing; success handling lives in handleCallback.
     */
    public void handleSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseResponseData response) {

    }

    public void handleCallback(int statusCode, Header[] headers, String res, BaseResponseData response) {
        // The listener is notified before any toast is shown, and it receives the raw err_code,
        // whether zero or not; response must be non-null.
        service.executeCallback(1120, response.getErr_code());

        // Any nonzero code, for example 5, is shown to the user as the server's err_msg; a code of
        // 0 shows nothing.
        if(response.getErr_code() != 0) {
            Toast.makeText(service, response.getErr_msg(), Toast.LENGTH_LONG).show();
        }
    }

    public void handleFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, BaseResponseData errorResponse) {
        // No raw body means no reply text. The toast shows err_msg when present, or the
        // network_not_avaliable string when it is null or empty.
        if(rawJsonData == null){
            if(errorResponse == null || TextUtils.isEmpty(errorResponse.getErr_msg())) {
                ToastHelper.showToast(service,
                        service.getResources().getString(R.string.network_not_avaliable));
            } else {
                ToastHelper.showToast(service, errorResponse.getErr_msg());
            }
            service.executeCallback(1120, 1008);
        } else {
            // A failure that carried a body reports -1 without a toast.
            service.executeCallback(1120, -1);
        }
    }

    /**
     * fastjson maps every body the same way; isFailure is unused in the mapping.
     */
    protected BaseResponseData parseData(String rawJsonData, boolean isFailure){
        return JSON.parseObject(rawJsonData, BaseResponseData.class);
    }

    @Override
    protected Object parseResponse(String rawJsonData, boolean isFailure) {
        return parseData(rawJsonData, isFailure);
    }

    @Override
    public void onSuccessCallback(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
        handleCallback(statusCode, headers, rawJsonResponse, (BaseResponseData)response);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
        handleSuccess(statusCode, headers, rawJsonResponse, (BaseResponseData)response);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Object errorResponse) {
        handleFailure(statusCode, headers, throwable, rawJsonData, (BaseResponseData)errorResponse);
    }
}
