/*
 * Parses a reply into BaseResponseData with fastjson and reports its result to the
 * CommunicationService under id 1072. The overridden onSuccess, onSuccessCallback and onFailure
 * cast the parsed Object and forward it to typed handle methods, so parseResponse decides the type
 * they all see. A success passes the server err_code through unchanged. A failure either toasts
 * and reports 1008 when no body was read, or reports -1 when a body arrived.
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

public class SimpleResponseHandler2 extends BaseJsonHttpResponseHandler{

    private CommunicationService service;
    
    public SimpleResponseHandler2(CommunicationService svc)
    {
        super(svc);
        this.service = svc;
    }
    
    @Override
    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
        handleSuccess(statusCode, headers, rawJsonResponse, (BaseResponseData) response);
    }

    @Override
    public void onSuccessCallback(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
        handleSuccessCallback(statusCode, headers, rawJsonResponse, (BaseResponseData) response);
    }
    
    public void handleSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseResponseData response){
    }
    
    public void handleSuccessCallback(int statusCode, Header[] headers, String rawJsonResponse, BaseResponseData response){
        // This is the only place a successful reply is reported. Any err_code, zero or not,
        // reaches the service under 1072.
        service.executeCallback(1072, response.getErr_code());
    }
    
    @Override
    public void onFailure(int statusCode, Header[] headers,
            Throwable throwable, String rawJsonData, Object response) {
        handleFailure(statusCode, headers, throwable, rawJsonData, (BaseResponseData) response);
    }

    public void handleFailure(int statusCode, Header[] headers,
            Throwable throwable, String rawJsonData, BaseResponseData response) {
        // Without a body, a parsed response's err_msg is preferred for the toast. If there is
        // none, or the message is empty, the network-unavailable string is shown.
        if(null == rawJsonData){
            if(null != response && !TextUtils.isEmpty(response.getErr_msg())){
                ToastHelper.showToast(service, response.getErr_msg());
            } else {
                ToastHelper.showToast(service, service.getResources()
                    .getString(R.string.network_not_avaliable));
            }
            
            service.executeCallback(1072, 1008);
        }else{
            // Any received body collapses to -1, so the server's own failure code is not passed on
            // from here.
            service.executeCallback(1072, -1);
        }
    }

    @Override
    protected Object parseResponse(String rawJsonData, boolean isFailure) {
        return parseBaseResponse(rawJsonData, isFailure);
    }

    protected BaseResponseData parseBaseResponse(String rawJsonData, boolean isFailure) {
        // The isFailure flag is ignored, so success and failure bodies are parsed into
        // BaseResponseData the same way.
        return JSON.parseObject(rawJsonData, BaseResponseData.class);
    }

}
