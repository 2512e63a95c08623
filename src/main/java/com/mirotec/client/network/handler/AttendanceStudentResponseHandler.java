/*
 * Turns JSON replies into AttendanceStudentResponseData objects and reports each outcome to the
 * owning CommunicationService under the fixed code 1118. parseResponse supplies the parsed object
 * to the base handler, whose on* callbacks are overridden to cast it and pass it to the typed
 * handle* methods. On success, the object goes to handleObjectResult with its err_code. On
 * failure, the service receives a null object with 1008 and a toast when no raw body came back, or
 * with -1 and no toast when one did.
 */
package com.mirotec.client.network.handler;

import android.text.TextUtils;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.response.AttendanceStudentResponseData;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.ui.util.ToastHelper;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import org.apache.http.Header;

public class AttendanceStudentResponseHandler extends BaseJsonHttpResponseHandler {

    /**
     * Kept apart from the reference given to super so the handle* methods can report results and
     * show toasts.
     */
    private CommunicationService service = null;

    public AttendanceStudentResponseHandler(CommunicationService service) {
        super(service);
        this.service = service;
    }

    /**
     * Left empty; handleSuccessCallback is the only success path that reaches the service.
     */
    public void handleSuccess(int statusCode, Header[] headers, String rawJsonResponse, AttendanceStudentResponseData response) {

    }

    public void handleSuccessCallback(int statusCode, Header[] headers, String res, AttendanceStudentResponseData response) {
        // Relays err_code without checking it, so callers see nonzero server codes here too;
        // response must be non-null.
        service.handleObjectResult(1118, response.getErr_code(), response);
    }

    public void handleFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, AttendanceStudentResponseData errorResponse) {
        // No raw body means no reply text. Only then does the user see a toast: the parsed
        // err_msg, or the network_not_avaliable string when that message is null or empty.
        if(rawJsonData == null){
            if(errorResponse == null || TextUtils.isEmpty(errorResponse.getErr_msg())) {
                ToastHelper.showToast(service,
                        service.getResources().getString(R.string.network_not_avaliable));
            } else {
                ToastHelper.showToast(service, errorResponse.getErr_msg());
            }
            service.handleObjectResult(1118, 1008, null);
        } else {
            // A failure with a body reports -1 and no object, and shows nothing.
            service.handleObjectResult(1118, -1, null);
        }
    }

    protected AttendanceStudentResponseData parseData(String rawJsonData, boolean isFailure){
        // Parses success and error bodies the same way, because isFailure is unused in the
        // mapping.
        return JSON.parseObject(rawJsonData, AttendanceStudentResponseData.class);
    }

    @Override
    protected Object parseResponse(String rawJsonData, boolean isFailure) {
        return parseData(rawJsonData, isFailure);
    }

    @Override
    public void onSuccessCallback(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
        handleSuccessCallback(statusCode, headers, rawJsonResponse, (AttendanceStudentResponseData)response);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
        handleSuccess(statusCode, headers, rawJsonResponse, (AttendanceStudentResponseData)response);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Object errorResponse) {
        handleFailure(statusCode, headers, throwable, rawJsonData, (AttendanceStudentResponseData)errorResponse);
    }
}
