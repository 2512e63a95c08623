/*
 * Handles a reply that carries only an error code and message, parsing it into BaseResponseData
 * and reporting the err_code to CommunicationService through executeCallback with code 1083.
 * onSuccessCallback passes the server's err_code on, while onSuccess reaches an empty hook. When a
 * failure brings no response text, a toast shows the parsed err_msg if there is one, or the
 * network_not_avaliable string otherwise, and 1008 is reported. A failure with text reports -1
 * without a toast.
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

public class SimpleResponseHandler4 extends BaseJsonHttpResponseHandler {
    private CommunicationService service;

    public SimpleResponseHandler4(CommunicationService service) {
        super(service);
        this.service = service;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, Object response) {
        handleFailure(statusCode, headers, throwable, responseString, (BaseResponseData) response);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString, Object response) {
        onSimpleData(statusCode, headers, responseString, (BaseResponseData) response);
    }

    @Override
    public void onSuccessCallback(int statusCode, Header[] headers, String responseString, Object response) {
        notifySimple(statusCode, headers, responseString, (BaseResponseData) response);
    }

    @Override
    protected Object parseResponse(String rawJsonData, boolean isFailure) {
        return parseSimple(rawJsonData, isFailure);
    }

    public void notifySimple(int statusCode, Header[] headers, String responseString, BaseResponseData response) {       
        // Only the numeric err_code reaches the caller; a non-zero code gets no toast here.
        service.executeCallback(1083, response.getErr_code());
    }

    public void onSimpleData(int statusCode, Header[] headers, String responseString, BaseResponseData response) {
       
    }

    public void handleFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, BaseResponseData response) {
        if (responseString == null) {
        	if(response!=null && !TextUtils.isEmpty(response.getErr_msg())) ToastHelper.showToast(service, response.getErr_msg());
        	else ToastHelper.showToast(service, service.getResources().getString(R.string.network_not_avaliable));
            // not network
            service.executeCallback(1083, 1008);
        } else {
            service.executeCallback(1083, -1);
        }
    }

    protected BaseResponseData parseSimple(String rawJsonData, boolean isFailure) {
        // isFailure is ignored, so both outcomes parse into BaseResponseData.
        return JSON.parseObject(rawJsonData, BaseResponseData.class);
    }
}
