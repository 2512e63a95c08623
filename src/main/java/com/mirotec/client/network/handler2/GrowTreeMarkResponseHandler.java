/*
 * Handles the reply to a request that sets the mark of one grow-tree entry. When the server
 * returns err_code 0, the growtree_mark column of the row with the given id is overwritten with
 * the mark captured at construction, so the local table matches what was sent. The result goes to
 * the service under request code 1035: the server's err_code on success, 1008 when there is no
 * body, and -1 otherwise.
 */
package com.mirotec.client.network.handler2;

import android.content.ContentValues;
import android.text.TextUtils;

import com.mirotec.client.database.family.GrowTreeTable;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.response.CommonResponseData;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.ui.util.ToastHelper;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import org.apache.http.Header;

public class GrowTreeMarkResponseHandler extends BaseJsonHttpResponseHandler<CommonResponseData> {

    private int growtreeId;
    /**
     * This value is written to the local row and comes from the caller, not from the response.
     */
    private String growtreeMark;
    private CommunicationService communicationService;

    public GrowTreeMarkResponseHandler(CommunicationService communicationService, int growtreeId, String growtreeMark) {
        super(communicationService);
        this.communicationService = communicationService;
        this.growtreeId = growtreeId;
        this.growtreeMark = growtreeMark;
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

    public void handleSuccess(int statusCode, Header[] headers, String rawJsonData, CommonResponseData errorResponse) {
        // Requires a non-null parsed response. The local update runs only for err_code 0.
        if (errorResponse.getErr_code() == 0) {
            /*
             * Update grow tree mark in database
             */
            String where = "growtree_id=" + growtreeId;
            GrowTreeTable growTreeTable = new GrowTreeTable(communicationService);
            ContentValues contentValues = new ContentValues();
            // Only the mark column is put, so the other columns of the row keep their values.
            contentValues.put("growtree_mark", growtreeMark);
            growTreeTable.updateGrowTree(contentValues, where);
        }
    }

    public void handleSuccessCallback(int statusCode, Header[] headers, String rawJsonResponse, CommonResponseData response) {
        // Passes the server's err_code through unchanged, including non-zero codes. Requires a
        // non-null response.
        communicationService.executeCallback(1035, response.getErr_code());
    }

    public void handleFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, CommonResponseData errorResponse) {
        // With no body, a toast is shown and 1008 is reported. With a body, -1 is reported and no
        // toast is shown.
        if (rawJsonData == null) {
            if (errorResponse != null && !TextUtils.isEmpty(errorResponse.getErr_msg())) {
                ToastHelper.showToast(communicationService, errorResponse.getErr_msg());
            } else {
                ToastHelper.showToast(communicationService, communicationService.getResources().getString(R.string.network_not_avaliable));
            }
            communicationService.executeCallback(1035, 1008);
        } else {
            communicationService.executeCallback(1035, -1);
        }
    }

    protected CommonResponseData parseCommonResponse(String rawJsonData, boolean isFailure) {
        // Both success and failure bodies go through this fastjson parse, and isFailure is
        // ignored.
        return JSON.parseObject(rawJsonData, CommonResponseData.class);
    }
}
