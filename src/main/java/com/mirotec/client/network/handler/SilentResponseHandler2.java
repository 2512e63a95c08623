/*
 * Handles a reply that only carries a status. Successful replies change no local state and are
 * reported through executeCallback under code 1113 with their err_code, with no toast. Failures do
 * show feedback. With no body, a toast shows the parsed err_msg or the network-unavailable string
 * and 1008 is reported. With a body, -1 is reported without a toast.
 */
package com.mirotec.client.network.handler;

import android.text.TextUtils;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.response.BaseResponseData;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.ui.util.ToastHelper;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import org.apache.http.Header;

public class SilentResponseHandler2 extends BaseJsonHttpResponseHandler<BaseResponseData> {

    /**
     * Context for the failure toasts and target of every executeCallback.
     */
    private CommunicationService service;


    public SilentResponseHandler2(CommunicationService service) {
        super(service);
        this.service = service;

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

    /**
     * Empty, so a successful reply causes no local change.
     */
    public void handleSuccess(int statusCode,
                              Header[] headers,
                              String rawJsonResponse,
                              BaseResponseData response) {


    }

    public void handleCallback(int statusCode,
                              Header[] headers,
                              String rawJsonResponse,
                              BaseResponseData response) {


        // The err_code is passed on as is, zero or not, and nothing is shown to the user.
        service.executeCallback(1113, response.getErr_code());
    }

    public void handleFailure(int statusCode,
                              Header[] headers,
                              Throwable throwable,
                              String rawJsonData,
                              BaseResponseData response) {

        // Only a bodiless failure shows a toast. A non-empty err_msg from a parsed response is
        // preferred over the network-unavailable string.
        if (rawJsonData == null) {
            if(response != null && !TextUtils.isEmpty(response.getErr_msg())){
                ToastHelper.showToast(service, response.getErr_msg());
            } else {
                ToastHelper.showToast(service, service.getResources().getString(R.string.network_not_avaliable));
            }
            service.executeCallback(1113, 1008);

        } else {
            service.executeCallback(1113, -1);
        }

    }

    /**
     * Plain fastjson parse; isFailure is not used.
     */
    protected BaseResponseData parseData(String rawJsonData, boolean isFailure) {
        return JSON.parseObject(rawJsonData, BaseResponseData.class);
    }
}
