/*
 * Handles the reply to deleting an exercise record identified by recordId. handleSuccess deletes
 * that record from ExercisesTable2 without looking at err_code, so any reply routed to the success
 * hook removes it locally. handleCallback reports under code 1104 the err_code, or -1 if no
 * response was parsed. Failures show a toast and report 1008 when there was no body, and -1
 * otherwise.
 */
package com.mirotec.client.network.handler;

import android.text.TextUtils;

import com.mirotec.client.database.dao.ExercisesTable2;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.response.BaseResponseData;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.ui.util.ToastHelper;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import org.apache.http.Header;

public class DeleteRecordHandler extends BaseJsonHttpResponseHandler<BaseResponseData> {

    private CommunicationService service;
    /**
     * Id of the exercise record, passed to deleteExerciseById.
     */
    private int recordId;


    public DeleteRecordHandler(CommunicationService service, int recordId) {
        super(service);
        this.service = service;
        this.recordId = recordId;
    }

    @Override
    public void onSuccess(int statusCode,
                          Header[] headers,
                          String rawJsonResponse,
                          BaseResponseData response) {
        handleSuccess(statusCode, headers, rawJsonResponse, response);
    }

    @Override
    public void onSuccessCallback(int statusCode,
                          Header[] headers,
                          String rawJsonResponse,
                          BaseResponseData response) {
        handleCallback(statusCode, headers, rawJsonResponse, response);
    }

    @Override
    public void onFailure(int statusCode,
                          Header[] headers,
                          Throwable throwable,
                          String rawJsonData,
                          BaseResponseData response) {
        handleFailure(statusCode, headers, throwable, rawJsonData, response);
    }

    @Override
    protected BaseResponseData parseResponse(String s, boolean b) throws Throwable {
        return parseData(s, b);
    }

    public void handleSuccess(int statusCode,
                              Header[] headers,
                              String rawJsonResponse,
                              BaseResponseData response) {

            // err_code is not checked here, so a reply with, say, err_code 5 still removes the
            // local record.
            ExercisesTable2 ct = new ExercisesTable2(service);

            ct.deleteExerciseById(recordId);
    }

    public void handleCallback(int statusCode,
                              Header[] headers,
                              String rawJsonResponse,
                              BaseResponseData response) {

        // The -1 used for a null response is the same value reported for failures that carried a
        // body.
        service.executeCallback(1104, response != null ? response.getErr_code() : -1);
    }

    public void handleFailure(int statusCode,
                              Header[] headers,
                              Throwable throwable,
                              String rawJsonData,
                              BaseResponseData response) {

        // With no body text, the toast shows a non-empty parsed err_msg or else the
        // network-unavailable string, and 1008 is reported.
        if (rawJsonData == null) {
            if(response != null && !TextUtils.isEmpty(response.getErr_msg())){
                ToastHelper.showToast(service, response.getErr_msg());
            } else {
                ToastHelper.showToast(service, service.getResources().getString(R.string.network_not_avaliable));
            }
            service.executeCallback(1104, 1008);
        } else {
            service.executeCallback(1104, -1);
        }

    }

    /**
     * Plain fastjson parse; isFailure is not used.
     */
    protected BaseResponseData parseData(String rawJsonData, boolean isFailure) {
        return JSON.parseObject(rawJsonData, BaseResponseData.class);
    }

}
