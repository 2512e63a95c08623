/*
 * Parses each reply into CommonResponseData and then does nothing with it. The success, callback
 * and failure methods have empty bodies, so no database write, toast or result report happens. The
 * overridden callbacks still cast and forward as the other handlers do, so the only work done per
 * reply is the fastjson parse.
 */
package com.mirotec.client.network.handler;

import com.mirotec.client.framework.object.response.CommonResponseData;
import com.mirotec.client.network.CommunicationService;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import org.apache.http.Header;

/**
 * @ClassName: EmptyResponseHandler
 * @Description: 默认仅作空处理(无提示)的回调
 */
public class EmptyResponseHandler extends
        BaseJsonHttpResponseHandler {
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

    public EmptyResponseHandler(CommunicationService service) {
        super(service);
        this.service = service;
    }

    /**
     * Empty, so a reply with any err_code changes nothing.
     */
    public void processSuccess(int statusCode, Header[] headers,
                               String responseString, CommonResponseData response) {

    }

    /**
     * Empty, so no request code is reported and no listener on the service hears of this reply.
     */
    public void processSuccessCallback(int statusCode, Header[] headers,
                                       String responseString, CommonResponseData response) {

    }

    /**
     * Empty, so transport and parse failures pass with no toast and no callback.
     */
    public void processFailure(int statusCode, Header[] headers, Throwable throwable,
                               String responseString, CommonResponseData response) {

    }

    protected CommonResponseData parseData(String responseString, boolean isFailure) {
        // The parsed object is returned only to be handed to the empty process methods.
        CommonResponseData response = JSON.parseObject(responseString,
                CommonResponseData.class);
        return response;
    }
}
