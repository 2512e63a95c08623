/*
 * Parses a ranking response into RankListData and forwards the outcome to the CommunicationService
 * with request code 3005. The base class's parseResponse hook calls parseData. The object it
 * returns reaches onSuccess or onFailure, is cast to RankListData and is handled by handleSuccess
 * or handleFailure; handleCallback is an empty hook. The service passed in is kept for both
 * notifications and toasts.
 */
package com.mirotec.client.ui.evaluation.handler;

import android.text.TextUtils;

import com.mirotec.client.family.R;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.ui.util.ToastHelper;
import com.mirotec.client.ui.evaluation.object.RankListData;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import org.apache.http.Header;

public class RankListHandler extends BaseJsonHttpResponseHandler {
    
    private CommunicationService service;
    
    @Override
    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
        // The downcast is valid because parseResponse only ever returns what parseData builds.
        handleSuccess(statusCode, headers, rawJsonResponse, (RankListData) response);
    }
    
    @Override
    public void onSuccessCallback(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
        handleCallback(statusCode, headers, rawJsonResponse, (RankListData) response);
    }
    
    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, 
            Object errorResponse) {
        handleFailure(statusCode, headers, throwable, rawJsonData, (RankListData) errorResponse);
    }
    
    @Override
    protected Object parseResponse(String rawJsonData, boolean isFailure) {
        return parseData(rawJsonData, isFailure);
    }
    
    public RankListHandler(CommunicationService service) {
        super(service);
        this.service = service;
    }
    
    /**
     * 根据返回成功结果进行处理
     */
    public void handleSuccess(int statusCode, Header[] headers, String jsonData, RankListData response) {
        // Whether the list is handed on depends only on err_code: 0 delivers it with code 0, and
        // any other value delivers that value with null. A null response is not handled here.
        if (response.getErr_code() == 0) {
            service.notifyResult(3005, response.getErr_code(), response);
        } else {
            service.notifyResult(3005, response.getErr_code(), null);
        }
    }
    
    /**
     * 处理返回成功结果后的回调
     */
    public void handleCallback(int statusCode, Header[] headers, String jsonData, RankListData response) {
        
    }
    
    /**
     * 根据错误结果进行处理
     */
    public void handleFailure(int statusCode, Header[] headers, Throwable throwable, String jsonData, 
            RankListData errorResponse) {
        // Example: a failure with no body, where errorResponse is null, toasts
        // network_not_avaliable and sends (3005, 1008, null). A failure with a body toasts nothing
        // and sends (3005, -1, null).
        if (jsonData == null) {
            if (errorResponse != null && !TextUtils.isEmpty(errorResponse.getErr_msg())) {
                ToastHelper.showToast(service, errorResponse.getErr_msg());
            } else {
                // The service is used as the Context to resolve the string resource.
                ToastHelper.showToast(service, service.getResources()
                        .getString(R.string.network_not_avaliable));
            }
            service.notifyResult(3005, 1008, null);
        } else {
            service.notifyResult(3005, -1, null);
        }
    }
    
    /**
     * 结果转回Java对象
     */
    protected RankListData parseData(String jsonData, boolean isFailure) {
        // fastjson builds the RankListData from the raw text; isFailure has no effect.
        return JSON.parseObject(jsonData, RankListData.class);
    }
}
