/*
 * Parses the attendance list reply from JSON into AttendanceAllListResponseData and reports it to
 * CommunicationService under result code 1114. parseResponse turns the raw text into the typed
 * object, and onSuccessCallback forwards that whole object with its err_code. onSuccess reaches a
 * hook with an empty body. When no response text came back, a failure shows a toast and reports
 * 1008; otherwise it reports -1 silently.
 */
package com.mirotec.client.network.handler;

import android.text.TextUtils;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.response.AttendanceAllListResponseData;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.ui.util.ToastHelper;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import org.apache.http.Header;

public class AttendanceListResponseHandler extends BaseJsonHttpResponseHandler {
    private CommunicationService service;
    
    public AttendanceListResponseHandler(CommunicationService service) {
        super(service);
        this.service = service;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, Object response) {
        handleFailure(statusCode, headers, throwable, responseString, (AttendanceAllListResponseData) response);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString, Object response) {
        onAttendanceData(statusCode, headers, responseString, (AttendanceAllListResponseData) response);
    }

    @Override
    public void onSuccessCallback(int statusCode, Header[] headers, String responseString, Object response) {
        notifyAttendance(statusCode, headers, responseString, (AttendanceAllListResponseData) response);
    }

    @Override
    protected Object parseResponse(String rawJsonData, boolean isFailure) {
        return parseAttendance(rawJsonData, isFailure);
    }

    public void onAttendanceData(int statusCode, Header[] headers,  String responseString, AttendanceAllListResponseData response) {
    	
    }
    public void notifyAttendance(int statusCode, Header[] headers,  String responseString, AttendanceAllListResponseData response) {    
    	
    	// Passes the full parsed object, not just its data, along with the server's err_code, so
    	// the receiver must check err_code itself.
    	service.handleObjectResult(1114, response.getErr_code(), response);
    	
    }

    public void handleFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, AttendanceAllListResponseData response) {
        // A null responseString marks a failure with no body; the toast prefers the server's
        // err_msg when a parsed response carries one.
        if (responseString == null) {
        	if(response !=null && !TextUtils.isEmpty(response.getErr_msg())) {
                ToastHelper.showToast(service, response.getErr_msg());	
			}
			else {
				ToastHelper.showToast(service, service.getResources().getString(R.string.network_not_avaliable));
			}

            // not network
            service.handleObjectResult(1114, 1008, null);
            
        } else {
            // A failure that did return text is reported as -1, with no toast and no object.
            service.handleObjectResult(1114, -1, null);
        }

    }

    protected AttendanceAllListResponseData parseAttendance(String rawJsonData, boolean isFailure) {
        // isFailure is ignored, so failure bodies are parsed into the same type as successful
        // ones.
        return JSON.parseObject(rawJsonData, AttendanceAllListResponseData.class);
    }
}
