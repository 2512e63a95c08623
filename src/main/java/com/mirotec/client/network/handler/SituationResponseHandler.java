/*
 * Parses a situation reply into SituationDataResponseData and reports it to CommunicationService
 * under code 1106. On success, onSuccessCallback hands the whole parsed object and its err_code to
 * handleObjectResult, and onSuccess reaches an empty hook. Failures go through executeCallback
 * instead, so no object is passed. A failure with no response text shows a toast and reports 1008;
 * one with text reports -1.
 */
package com.mirotec.client.network.handler;

import android.text.TextUtils;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.response.SituationDataResponseData;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.ui.util.ToastHelper;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import org.apache.http.Header;

public class SituationResponseHandler extends BaseJsonHttpResponseHandler {
    private CommunicationService service;
    private int classId;
    public SituationResponseHandler(CommunicationService service, int classId) {
        super(service);
        this.service = service;
        this.classId = classId;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, Object response) {
        handleFailure(statusCode, headers, throwable, responseString, (SituationDataResponseData) response);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString, Object response) {
        onSituationData(statusCode, headers, responseString, (SituationDataResponseData) response);
    }

    @Override
    public void onSuccessCallback(int statusCode, Header[] headers, String responseString, Object response) {
        notifySituation(statusCode, headers, responseString, (SituationDataResponseData) response);
    }

    @Override
    protected Object parseResponse(String rawJsonData, boolean isFailure) {
        return parseSituation(rawJsonData, isFailure);
    }

    public void onSituationData(int statusCode, Header[] headers,  String responseString, SituationDataResponseData response) {
    	
    }
    public void notifySituation(int statusCode, Header[] headers,  String responseString, SituationDataResponseData response) {    
    	
    	// The whole response is passed even for a non-zero err_code, so the receiver decides what
    	// that code means.
    	service.handleObjectResult(1106, response.getErr_code(), response);
    	
    }

    public void handleFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, SituationDataResponseData response) {
        if (responseString == null) {
        	// Shows the parsed err_msg when there is one, otherwise the network_not_avaliable
        	// string.
        	if(response!=null && !TextUtils.isEmpty(response.getErr_msg())) ToastHelper.showToast(service, response.getErr_msg());
        	else ToastHelper.showToast(service, service.getResources().getString(R.string.network_not_avaliable));
            // not network
            service.executeCallback(1106, 1008);
            
        } else {
            // A failure with response text reports -1 without a toast.
            service.executeCallback(1106, -1);
        }

    }

    protected SituationDataResponseData parseSituation(String rawJsonData, boolean isFailure) {
        // isFailure is not consulted, so failure bodies parse into the same type.
        return JSON.parseObject(rawJsonData, SituationDataResponseData.class);
    }
}
