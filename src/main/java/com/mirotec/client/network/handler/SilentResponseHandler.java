/*
 * Parses replies into CommonResponseData and reports their outcome under request code 1046, with
 * no toasts and no local writes. Success passes err_code through. Failure reports 1008 when there
 * is no body and -1 otherwise. The callbacks cast the untyped response and forward it to the typed
 * process methods.
 */
package com.mirotec.client.network.handler;

import com.mirotec.client.framework.object.response.CommonResponseData;
import com.mirotec.client.network.CommunicationService;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import org.apache.http.Header;

/**
 * @ClassName: SilentResponseHandler
 * @Description: 不作提示的回调
 */
public class SilentResponseHandler extends
        BaseJsonHttpResponseHandler {
    /**
     * Receiver of the 1046 reports.
     */
    private CommunicationService service;

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString,
                          Object response) {
        processFailure(statusCode, headers, throwable, responseString,
                (CommonResponseData) response);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString,
                          Object response) {
        processSuccess(statusCode, headers, responseString, (CommonResponseData) response);
    }

    @Override
    public void onSuccessCallback(int statusCode, Header[] headers, String responseString,
                                  Object response) {
        processSuccessCallback(statusCode, headers, responseString,
                (CommonResponseData) response);
    }

    @Override
    protected Object parseResponse(String responseString, boolean isFailure) {
        return parseData(responseString, isFailure);
    }

    public SilentResponseHandler(CommunicationService service) {
        super(service);
        this.service = service;
    }

    public void processSuccess(int statusCode, Header[] headers,
                               String responseString, CommonResponseData response) {
        // The err_code 0 branch is empty, so replies of every code leave local state unchanged.
        if (response.getErr_code() == 0) {

        }
    }

    public void processSuccessCallback(int statusCode, Header[] headers,
                                       String responseString, CommonResponseData response) {
        // Reports err_code unchanged; 0 and non-zero replies both reach the receiver.
        service.executeCallback(1046,
                response.getErr_code());
    }

    public void processFailure(int statusCode, Header[] headers, Throwable throwable,
                               String responseString, CommonResponseData response) {
        // The only signal a caller gets for failures is the code: 1008 for no body, -1 for any
        // body.
        if (responseString == null) {
            service.executeCallback(1046, 1008);
        } else {
            service.executeCallback(1046,
                    -1);
        }
    }

    protected CommonResponseData parseData(String responseString, boolean isFailure) {
        // fastjson maps the body onto CommonResponseData; only err_code is read from it here.
        CommonResponseData response = JSON.parseObject(responseString,
                CommonResponseData.class);
        return response;
    }
}
