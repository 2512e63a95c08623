/*
 * Handles the reply to a request that deletes one notify entry. When err_code is 0, handleSuccess
 * removes the local row whose notify_id equals the id given at construction. handleSuccessCallback
 * toasts the outcome and reports request code 1009. Failures toast the server message or a
 * network-unavailable text and report under 1009 as well.
 */
package com.mirotec.client.network.handler2;

import android.text.TextUtils;
import android.widget.Toast;

import com.mirotec.client.database.family.FamilyNotifyDao;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.response.CommonResponseData;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.ui.util.ToastHelper;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import org.apache.http.Header;

public class DeleteNotifyResponseHandler extends BaseJsonHttpResponseHandler<CommonResponseData> {

    /**
     * This is the only key used to find the local row to remove.
     */
    private int notifyId;
    private CommunicationService communicationService;

    public DeleteNotifyResponseHandler(CommunicationService communicationService, int notifyId) {
        super(communicationService);
        this.communicationService = communicationService;
        this.notifyId = notifyId;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, CommonResponseData response) {
        handleSuccess(statusCode, headers, rawJsonResponse, response);
    }

    @Override
    public void onSuccessCallback(int statusCode, Header[] headers, String rawJsonResponse, CommonResponseData response) {
        handleSuccessCallback(statusCode, headers, rawJsonResponse, response);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, CommonResponseData errorResponse) {
        handleFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
    }

    @Override
    protected CommonResponseData parseResponse(String rawJsonData, boolean isFailure) {
        return parseCommonResponse(rawJsonData, isFailure);
    }

    /**
     * 성공시 로컬데이터를 갱신한다.
     */
    public void handleSuccess(int statusCode, Header[] headers, String rawJsonData, CommonResponseData errorResponse) {
        // Any non-zero code or null response keeps the local copy, so the row disappears only
        // after the server confirms.
        if (errorResponse != null && errorResponse.getErr_code() == 0) {
            /*
             * Delete notify
             */
            String where = "notify_id=" + notifyId;
            FamilyNotifyDao familyNotifyDao = new FamilyNotifyDao(communicationService);
            familyNotifyDao.deleteNotify(where);
        }
    }

    public void handleSuccessCallback(int statusCode, Header[] headers, String rawJsonResponse, CommonResponseData response) {
        if (response != null && response.getErr_code() == 0) {
            /*
             * Notify data delete success
             */
            Toast.makeText(communicationService, communicationService.getResources().getString(R.string.delete_success_toast), Toast.LENGTH_SHORT).show();
        } else if (response != null) {
            /*
             * Request delete notify data failure
             */
            Toast.makeText(communicationService, response.getErr_msg(), Toast.LENGTH_LONG).show();
        } else {
            // Unlike the by-type delete handler, a null response here still shows the
            // network-unavailable toast.
            ToastHelper.showToast(communicationService, communicationService.getResources().getString(R.string.network_not_avaliable));
        }
        // Reports the server's err_code when a response parsed, otherwise 1008.
        communicationService.executeCallback(1009, response != null ? response.getErr_code() : 1008);
    }

    public void handleFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, CommonResponseData errorResponse) {
        // With no body, a toast is shown and 1008 is reported. With a parsed error body, the
        // server message is toasted and its err_code reported. An unparsable body gets neither.
        if (rawJsonData == null) {
            if (errorResponse != null && !TextUtils.isEmpty(errorResponse.getErr_msg())) {
                ToastHelper.showToast(communicationService, errorResponse.getErr_msg());
            } else {
                ToastHelper.showToast(communicationService, communicationService.getResources().getString(R.string.network_not_avaliable));
            }
            communicationService.executeCallback(1009, 1008);
        } else if (errorResponse != null) {
            if (errorResponse != null && !TextUtils.isEmpty(errorResponse.getErr_msg())) {
                ToastHelper.showToast(communicationService, errorResponse.getErr_msg());
            } else {
                ToastHelper.showToast(communicationService, communicationService.getResources().getString(R.string.network_not_avaliable));
            }
            communicationService.executeCallback(1009, errorResponse.getErr_code());
        }
    }

    protected CommonResponseData parseCommonResponse(String rawJsonData, boolean isFailure) {
        // Both success and failure bodies go through this fastjson parse, and isFailure is
        // ignored.
        return JSON.parseObject(rawJsonData, CommonResponseData.class);
    }
}
