/*
 * Turns the reply to a send request into toasts and service callbacks under code 1015, parsing
 * bodies into CommonResponseData. A parsed body ends in a callback carrying its err_code, and a
 * null parsed body on the success path reports -1. Failures report 1008 when no raw text arrived
 * and the parsed err_code when it did.
 */
package com.mirotec.client.network.handler;

import android.text.TextUtils;
import android.widget.Toast;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.response.CommonResponseData;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.ui.util.ToastHelper;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import org.apache.http.Header;

public class SendResponseHandler extends BaseJsonHttpResponseHandler {
    /**
     * Used both as the Android context for toasts and string resources and as the receiver of
     * callbacks.
     */
    private CommunicationService service;

    public SendResponseHandler(CommunicationService service) {
        super(service);
        this.service = service;
    }

    public void handleSuccess(int statusCode, Header[] headers, String response,
            CommonResponseData data) {
    }

    /**
     * Returns early with -1 and no toast when nothing was parsed. A zero err_code shows the
     * send-successful string for a long duration, any other code shows the server's err_msg, and
     * the err_code is forwarded only after the toast.
     */
    public void handleSuccessCallback(int statusCode, Header[] headers, String response,
            CommonResponseData data) {
        if (data == null) {
            this.service.executeCallback(1015, -1);
            return;
        }
        if (data.getErr_code() == 0) {
            Toast toast = Toast.makeText(service, service.getResources().getString(
                    R.string.send_successful), Toast.LENGTH_LONG);
            toast.show();
        } else if (data != null) {
            Toast toast = Toast.makeText(service, data.getErr_msg(), Toast.LENGTH_LONG);
            toast.show();
        }
        this.service.executeCallback(1015, data.getErr_code());
    }

    @Override
    public void onSuccessCallback(int statusCode, Header[] headers, String rawJsonResponse,
            Object response) {
        this.handleSuccessCallback(statusCode, headers, rawJsonResponse, (CommonResponseData) response);
    }

    /**
     * Without raw text the toast uses err_msg when non-empty, else the network string, and 1008 is
     * reported. With raw text and a parsed body, an err_code of 4, for example, is reported as 4;
     * with raw text that parsed to null, no callback fires.
     */
    public void handleFailure(int statusCode, Header[] headers, Throwable throwable,
            String rawJsonData, CommonResponseData response) {
        if (rawJsonData == null) {
            if (response != null && !TextUtils.isEmpty(response.getErr_msg())) {
                ToastHelper.showToast(service, response.getErr_msg());
            } else {
                ToastHelper.showToast(service, service.getResources().getString(R.string.network_not_avaliable));
            }
            this.service.executeCallback(1015, 1008);
        } else if (response != null) {
            if (response != null && !TextUtils.isEmpty(response.getErr_msg())) {
                ToastHelper.showToast(service, response.getErr_msg());
            } else {
                ToastHelper.showToast(service, service.getResources().getString(R.string.network_not_avaliable));
            }
            this.service.executeCallback(1015, response.getErr_code());
        }
    }

    /**
     * Shared by success and failure parsing; the isFailure flag plays no part in the result.
     */
    protected CommonResponseData parseCommonResponse(String rawJsonData, boolean isFailure) {
        return JSON.parseObject(rawJsonData, CommonResponseData.class);
    }

    @Override
    protected Object parseResponse(String rawJsonData, boolean isFailure) {
        return parseCommonResponse(rawJsonData, isFailure);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
            Object response) {
        this.handleFailure(statusCode, headers, throwable, rawJsonData, (CommonResponseData) response);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
        this.handleSuccess(statusCode, headers, rawJsonResponse, (CommonResponseData) response);
    }
}
