/*
 * Handles the reply to deleting one class zone, whose id is fixed at construction. A reply with
 * err_code 0 makes handleSuccess remove the matching rows from the local ClassZoneTable.
 * handleCallback shows a success or error toast and reports the result under code 1018. On
 * failure, handleFailure shows a toast and reports 1008 when there was no body, or the parsed
 * err_code when the body parsed into a response.
 */
package com.mirotec.client.network.handler;

import android.text.TextUtils;
import android.widget.Toast;

import com.mirotec.client.database.dao.ClassZoneTable;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.response.CommonResponseData;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.ui.util.ToastHelper;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import org.apache.http.Header;

public class DeleteClassZoneHandler extends BaseJsonHttpResponseHandler<CommonResponseData> {

    private CommunicationService service;
    /**
     * Id of the zone being deleted; it is joined into the where clause used for the local delete.
     */
    private int classZoneId;

    public DeleteClassZoneHandler(CommunicationService service, int classZoneId) {
        super(service);
        this.service = service;
        this.classZoneId = classZoneId;
    }

    @Override
    public void onSuccess(int statusCode,
                          Header[] headers,
                          String rawJsonResponse,
                          CommonResponseData response) {
        handleSuccess(statusCode, headers, rawJsonResponse, response);
    }

    @Override
    public void onSuccessCallback(int statusCode,
                          Header[] headers,
                          String rawJsonResponse,
                          CommonResponseData response) {
        handleCallback(statusCode, headers, rawJsonResponse, response);
    }

    @Override
    public void onFailure(int statusCode,
                          Header[] headers,
                          Throwable throwable,
                          String rawJsonData,
                          CommonResponseData response) {
        handleFailure(statusCode, headers, throwable, rawJsonData, response);
    }

    @Override
    protected CommonResponseData parseResponse(String s, boolean b) throws Throwable {
        return parseData(s, b);
    }

    public void handleSuccess(int statusCode,
                              Header[] headers,
                              String rawJsonResponse,
                              CommonResponseData response) {

        // Local rows are removed only after the server confirms with err_code 0, so a rejected
        // delete leaves the cached zone in place.
        if (response != null && response.getErr_code() == 0) {
            // 删除成功，同时删除数据中的classzone
            ClassZoneTable ct = new ClassZoneTable(service);
            // The clause is built by string concatenation, so an id of 42 gives classzone_id=42.
            ct.deleteClassZones("classzone_id=" + classZoneId);
        }

    }

    public void handleCallback(int statusCode,
                              Header[] headers,
                              String rawJsonResponse,
                              CommonResponseData response) {
        // A null response gets no toast at all; a non-zero err_code shows the server's err_msg
        // unchanged.
        if(response != null && response.getErr_code() == 0){
            Toast.makeText(service,service.getResources().getString(R.string.delete_success_toast), Toast.LENGTH_LONG).show();
        }else if(response != null){
            Toast.makeText(service,response.getErr_msg(), Toast.LENGTH_LONG).show();
        }
        // This runs after either toast, so the listener always gets the server's err_code under
        // 1018, or 1008 when no response was parsed.
        service.executeCallback(1018, response == null ? 1008 : response.getErr_code());
    }

    public void handleFailure(int statusCode,
                              Header[] headers,
                              Throwable throwable,
                              String rawJsonData,
                              CommonResponseData response) {

        // With no body text, the toast prefers a non-empty parsed err_msg and otherwise falls back
        // to the network-unavailable string, then reports 1008.
        if (rawJsonData == null) {
            if(response != null && !TextUtils.isEmpty(response.getErr_msg())){
                ToastHelper.showToast(service, response.getErr_msg());
            } else {
                ToastHelper.showToast(service, service.getResources().getString(R.string.network_not_avaliable));
            }
            service.executeCallback(1018, 1008);

        } else {
            // When a body arrived but did not parse into a response, nothing is shown and no
            // callback fires for 1018.
            if(response != null){
                if(response != null && !TextUtils.isEmpty(response.getErr_msg())){
                    ToastHelper.showToast(service, response.getErr_msg());
                } else {
                    ToastHelper.showToast(service, service.getResources().getString(R.string.network_not_avaliable));
                }
                // Here the server's own err_code is reported rather than -1.
                service.executeCallback(1018, response.getErr_code());
            }
        }

    }

    /**
     * Plain fastjson parse; isFailure is not used.
     */
    protected CommonResponseData parseData(String rawJsonData, boolean isFailure) {
        return JSON.parseObject(rawJsonData, CommonResponseData.class);
    }

}
