/*
 * Handles the reply to a request that deletes one child's notifications of one type from one from
 * id. When err_code is 0, handleSuccess removes the matching local rows using the three values
 * captured at construction. handleSuccessCallback then toasts the outcome and reports request code
 * 1008. Failures toast either the server message or a network-unavailable text and also report
 * under 1008.
 */
package com.mirotec.client.network.handler2;

import android.text.TextUtils;
import android.widget.Toast;

import com.mirotec.client.database.family.FamilyNotificationDao;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.response.CommonResponseData;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.ui.util.ToastHelper;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import org.apache.http.Header;

public class DeleteNotificationByTypeResponseHandler extends BaseJsonHttpResponseHandler<CommonResponseData> {

    private int childId;
    private int fromId;
    private int notificationType;
    private CommunicationService communicationService;

    public DeleteNotificationByTypeResponseHandler(CommunicationService communicationService, int childId, int fromType,
                                                   int notificationType) {
        super(communicationService);
        this.communicationService = communicationService;
        // The third constructor argument is stored as the from id and later matched against
        // notification_from_id.
        this.fromId = fromType;
        this.notificationType = notificationType;
        this.childId = childId;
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
     * 성공시 로컬데이터 갱신
     */
    public void handleSuccess(int statusCode, Header[] headers, String rawJsonData, CommonResponseData errorResponse) {
        // Rows are deleted only for a parsed response with err_code 0. The condition ANDs child,
        // from id and type, so other types from the same from id stay.
        if (errorResponse != null && errorResponse.getErr_code() == 0) {
            FamilyNotificationDao familyNotificationDao = new FamilyNotificationDao(communicationService);
            familyNotificationDao.deleteNotifications("notification_child_id=" + childId + " AND notification_from_id" +
                    "=" + fromId + " AND notification_type=" + notificationType);
        }
    }

    public void handleSuccessCallback(int statusCode, Header[] headers, String rawJsonResponse, CommonResponseData response) {
        // A zero err_code shows the success text, and a non-zero one shows the server's err_msg.
        // Both use a long toast.
        if (response != null && response.getErr_code() == 0) {
            Toast.makeText(communicationService, communicationService.getResources().getString(R.string.delete_success_toast), Toast.LENGTH_LONG).show();
        } else if (response != null) {
            Toast.makeText(communicationService, response.getErr_msg(), Toast.LENGTH_LONG).show();
        }

        // A null response shows no toast but still reports 1008 as its result code.
        communicationService.executeCallback(1008, response != null ? response.getErr_code() : 1008);
    }

    public void handleFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, CommonResponseData errorResponse) {
        // With no body, a toast is shown and 1008 is reported. With a body that parsed, the toast
        // shows the server message and the server's err_code is reported. With a body that did not
        // parse, nothing is shown or reported.
        if (rawJsonData == null) {
            if (errorResponse != null && !TextUtils.isEmpty(errorResponse.getErr_msg())) {
                ToastHelper.showToast(communicationService, errorResponse.getErr_msg());
            } else {
                ToastHelper.showToast(communicationService, communicationService.getResources().getString(R.string.network_not_avaliable));
            }
            communicationService.executeCallback(1008, 1008);
        } else if (errorResponse != null) {
            if (errorResponse != null && !TextUtils.isEmpty(errorResponse.getErr_msg())) {
                ToastHelper.showToast(communicationService, errorResponse.getErr_msg());
            } else {
                ToastHelper.showToast(communicationService, communicationService.getResources().getString(R.string.network_not_avaliable));
            }
            communicationService.executeCallback(1008,
                    errorResponse.getErr_code());
        }
    }

    protected CommonResponseData parseCommonResponse(String rawJsonData, boolean isFailure) {
        // Both success and failure bodies go through this fastjson parse, and isFailure is
        // ignored.
        return JSON.parseObject(rawJsonData, CommonResponseData.class);
    }
}
