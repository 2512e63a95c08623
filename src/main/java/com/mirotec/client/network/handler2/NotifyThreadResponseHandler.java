/*
 * Passes the result of a notify-thread request to the service as an object result under request
 * code 1109. On success, the parsed data object goes to handleObjectResult together with the
 * server's err_code. Failures send a null object, with code 1008 after a toast when there is no
 * body, or -1 when there is one. Each framework hook only forwards to the matching public handle
 * method.
 */
package com.mirotec.client.network.handler2;

import android.text.TextUtils;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.response.NotifyThreadResponseData;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.ui.util.ToastHelper;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import org.apache.http.Header;

public class NotifyThreadResponseHandler extends BaseJsonHttpResponseHandler<NotifyThreadResponseData> {

    private int childId;
    private int fromId;
    private int notificationType;
    private CommunicationService communicationService;

    public NotifyThreadResponseHandler(CommunicationService communicationService, int childId, int fromId, int notifyType) {
        super(communicationService);
        this.communicationService = communicationService;
        this.childId = childId;
        this.fromId = fromId;
        this.notificationType = notifyType;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, NotifyThreadResponseData response) {
        handleSuccess(statusCode, headers, rawJsonResponse, response);
    }

    @Override
    public void onSuccessCallback(int statusCode, Header[] headers, String rawJsonResponse, NotifyThreadResponseData response) {
        handleSuccessCallback(statusCode, headers, rawJsonResponse, response);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, NotifyThreadResponseData errorResponse) {
        handleFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
    }

    @Override
    protected NotifyThreadResponseData parseResponse(String rawJsonData, boolean isFailure) {
        return parseNotifyThreadResponse(rawJsonData, isFailure);
    }

    public void handleSuccess(int statusCode, Header[] headers, String rawJsonData, NotifyThreadResponseData errorResponse) {
        if (errorResponse.getErr_code() == 0) {
        }
    }

    public void handleSuccessCallback(int statusCode, Header[] headers, String rawJsonResponse, NotifyThreadResponseData response) {
        // Hands over the response's data object, which may be null, along with the err_code.
        // Requires a non-null response.
        communicationService.handleObjectResult(1109, response.getErr_code(), response.getData());
    }

    public void handleFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, NotifyThreadResponseData errorResponse) {
        // With no body, the toast shows the server's err_msg if the error response has one,
        // otherwise the network-unavailable text.
        if (rawJsonData == null) {
            if (errorResponse != null && !TextUtils.isEmpty(errorResponse.getErr_msg())) {
                ToastHelper.showToast(communicationService, errorResponse.getErr_msg());
            } else {
                ToastHelper.showToast(communicationService, communicationService.getResources().getString(R.string.network_not_avaliable));
            }
            communicationService.handleObjectResult(1109, 1008,
                    null);
        } else {
            // A body that arrived with a failure gets no toast. The caller receives -1 and a null
            // object, so both failure codes come with a null object.
            communicationService.handleObjectResult(1109, -1, null);
        }
    }

    protected NotifyThreadResponseData parseNotifyThreadResponse(String rawJsonData, boolean isFailure) {
        // Both success and failure bodies go through this fastjson parse, and isFailure is
        // ignored.
        return JSON.parseObject(rawJsonData, NotifyThreadResponseData.class);
    }
}
