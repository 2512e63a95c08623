/*
 * Handles the reply to a request for all notify ranges and passes the parsed data straight on to
 * listeners. handleSuccess keeps nothing. handleCallback shows the server's err_msg for a non-zero
 * err_code, then calls handleObjectResult with code 1027, the err_code and the data. When no
 * response was parsed, it uses -1 and null instead. Failures report 1008 after a toast when no
 * body arrived, and -1 otherwise.
 */
package com.mirotec.client.network.handler;

import android.text.TextUtils;
import android.widget.Toast;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.response.GetAllNotifyRangeResponseData;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.ui.util.ToastHelper;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import org.apache.http.Header;

public class GetAllNotifyRangeHandler extends BaseJsonHttpResponseHandler<GetAllNotifyRangeResponseData> {

    private CommunicationService service;

    public GetAllNotifyRangeHandler(CommunicationService service) {
        super(service);
        this.service = service;
    }

    @Override
    public void onSuccess(int statusCode,
                          Header[] headers,
                          String rawJsonResponse,
                          GetAllNotifyRangeResponseData response) {
        handleSuccess(statusCode, headers, rawJsonResponse, response);
    }

    @Override
    public void onSuccessCallback(int statusCode,
                          Header[] headers,
                          String rawJsonResponse,
                          GetAllNotifyRangeResponseData response) {
        handleCallback(statusCode, headers, rawJsonResponse, response);
    }

    @Override
    public void onFailure(int statusCode,
                          Header[] headers,
                          Throwable throwable,
                          String rawJsonData,
                          GetAllNotifyRangeResponseData response) {
        handleFailure(statusCode, headers, throwable, rawJsonData, response);
    }

    @Override
    protected GetAllNotifyRangeResponseData parseResponse(String s, boolean b) throws Throwable {
        return parseData(s, b);
    }


    public void handleSuccess(int statusCode,
                              Header[] headers,
                              String rawJsonResponse,
                              GetAllNotifyRangeResponseData response) {

        // The result of getData is not stored, so nothing is cached here; listeners get the data
        // only through handleCallback.
        if(response.getErr_code() == 0 && response.getData() != null){

            response.getData();

        }

    }

    public void handleCallback(int statusCode,
                              Header[] headers,
                              String rawJsonResponse,
                              GetAllNotifyRangeResponseData response) {

        // Errors are shown as a toast, but the call below still runs, so listeners also see the
        // err_code and whatever data came back.
        if(response != null && response.getErr_code() != 0){
            Toast.makeText(service,response.getErr_msg(), Toast.LENGTH_LONG).show();
        }

        // For example, a null response gives handleObjectResult(1027, -1, null), and err_code 0
        // gives (1027, 0, data).
        service.handleObjectResult(1027, response==null? -1: response.getErr_code(), response==null? null: response.getData());

    }

    public void handleFailure(int statusCode,
                              Header[] headers,
                              Throwable throwable,
                              String rawJsonData,
                              GetAllNotifyRangeResponseData response) {

        // Only a bodiless failure shows a toast, preferring a non-empty parsed err_msg over the
        // network-unavailable string.
        if (rawJsonData == null) {
            if (response != null && !TextUtils.isEmpty(response.getErr_msg())) {
                ToastHelper.showToast(service, response.getErr_msg());
            } else {
                ToastHelper.showToast(service, service.getResources().getString(R.string.network_not_avaliable));
            }
            service.executeCallback(1027, 1008);
        } else {
            service.executeCallback(1027, -1);
        }

    }

    /**
     * Plain fastjson parse; isFailure is not used.
     */
    protected GetAllNotifyRangeResponseData parseData(String rawJsonData, boolean isFailure) {
        return JSON.parseObject(rawJsonData, GetAllNotifyRangeResponseData.class);
    }


}
