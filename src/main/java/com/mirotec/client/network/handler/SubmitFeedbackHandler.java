/*
 * Handles the reply to a feedback submission. Nothing is stored locally, and every result goes to
 * executeCallback under code 1040. handleCallback shows a success string on err_code 0 or the
 * server's err_msg otherwise, and reports the err_code, or 1008 when no response was parsed. On
 * failure, a missing body reports 1008 with no toast, while a body that parsed into a response
 * shows its err_msg and reports its err_code.
 */
package com.mirotec.client.network.handler;

import android.widget.Toast;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.response.CommonResponseData;
import com.mirotec.client.network.CommunicationService;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import org.apache.http.Header;

public class SubmitFeedbackHandler extends BaseJsonHttpResponseHandler<CommonResponseData> {

    private CommunicationService service;

    public SubmitFeedbackHandler(CommunicationService service) {
        super(service);
        this.service = service;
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

    /**
     * Empty; the toast and the callback for a successful reply are both done in handleCallback.
     */
    public void handleSuccess(int statusCode,
                              Header[] headers,
                              String rawJsonResponse,
                              CommonResponseData response) {


    }

    public void handleCallback(int statusCode,
                              Header[] headers,
                              String rawJsonResponse,
                              CommonResponseData response) {
        // Worked cases: err_code 0 shows submit_feedback_successful and reports 0. err_code 3
        // shows the server message and reports 3. A null response shows nothing and reports 1008.
        if(response != null && response.getErr_code() == 0){
            Toast.makeText(service, service.getResources().getString(R.string.submit_feedback_successful), Toast.LENGTH_LONG).show();
        }else if(response != null){
            Toast.makeText(service, response.getErr_msg(), Toast.LENGTH_LONG).show();
        }
        service.executeCallback(1040, response != null ? response.getErr_code() : 1008);
    }

    public void handleFailure(int statusCode,
                              Header[] headers,
                              Throwable throwable,
                              String rawJsonData,
                              CommonResponseData response) {

        // Unlike the other handlers in this package, no toast is shown when the body is missing.
        if (rawJsonData == null) {
            service.executeCallback(1040, 1008);
        } else {
            // A body that did not parse into a response leads to neither a toast nor a callback.
            if(response != null){
                Toast.makeText(service,response.getErr_msg(), Toast.LENGTH_LONG).show();
                service.executeCallback(1040, response.getErr_code());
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
