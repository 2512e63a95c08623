/*
 * Turns JSON replies into AttendanceStartResponseData objects and reports the outcome to the
 * owning CommunicationService under the fixed code 1116. The base handler parses through
 * parseResponse, then calls the on* overrides, which cast the object and forward to the typed
 * handle* methods. A success sends the object and its err_code through handleObjectResult. A
 * failure, unlike the sibling list handlers, goes through executeCallback with only a code: 1008
 * plus a toast when no raw body arrived, or -1 otherwise.
 */
package com.mirotec.client.network.handler;

import android.text.TextUtils;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.response.AttendanceStartResponseData;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.ui.util.ToastHelper;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import org.apache.http.Header;

public class AttendanceStartResponseHandler extends BaseJsonHttpResponseHandler {

    /**
     * Separate reference to the service so the handle* methods can reach toasts, resources and
     * both reporting calls.
     */
    private CommunicationService service = null;

    public AttendanceStartResponseHandler(CommunicationService service) {
        super(service);
        this.service = service;
    }

    /**
     * Has no body; success results travel only through handleSuccessCallback.
     */
    public void handleSuccess(int statusCode, Header[] headers, String rawJsonResponse, AttendanceStartResponseData response) {

    }

    public void handleSuccessCallback(int statusCode, Header[] headers, String res, AttendanceStartResponseData response) {
        // Passes the server's err_code as is, so a nonzero code still arrives on the success path;
        // response must be non-null here.
        service.handleObjectResult(1116, response.getErr_code(), response);
    }

    public void handleFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, AttendanceStartResponseData errorResponse) {
        // A null raw body means no reply text reached the handler. The toast shows the parsed
        // err_msg when present, or the network_not_avaliable string when it is null or empty.
        if(rawJsonData == null){
            if(errorResponse == null || TextUtils.isEmpty(errorResponse.getErr_msg())) {
                ToastHelper.showToast(service,
                        service.getResources().getString(R.string.network_not_avaliable));
            } else {
                ToastHelper.showToast(service, errorResponse.getErr_msg());
            }
            // Failures report only a code through executeCallback, never an object, so listeners
            // cannot expect response data on this path.
            service.executeCallback(1116, 1008);
        } else {
            service.executeCallback(1116, -1);
        }
    }

    /**
     * fastjson fills the class from matching JSON keys, whatever the value of isFailure.
     */
    protected AttendanceStartResponseData parseData(String rawJsonData, boolean isFailure){
        return JSON.parseObject(rawJsonData, AttendanceStartResponseData.class);
    }

    @Override
    protected Object parseResponse(String rawJsonData, boolean isFailure) {
        return parseData(rawJsonData, isFailure);
    }

    @Override
    public void onSuccessCallback(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
        handleSuccessCallback(statusCode, headers, rawJsonResponse, (AttendanceStartResponseData)response);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
        handleSuccess(statusCode, headers, rawJsonResponse, (AttendanceStartResponseData)response);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Object errorResponse) {
        handleFailure(statusCode, headers, throwable, rawJsonData, (AttendanceStartResponseData)errorResponse);
    }
}
