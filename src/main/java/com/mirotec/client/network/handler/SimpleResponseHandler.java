/*
 * Handles requests whose caller needs only a result code, reported under callback id 1074.
 * onSuccess routes to handleSuccess, an empty hook for subclasses that need cache or database
 * work. onSuccessCallback routes to notifySuccess, which reports err_code. Failures report 1008
 * after a toast when no body came back, and -1 otherwise.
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

/**
 * 只回调返回码的请求处理
 *
 * handleSuccess : 成功处理
 * notifySuccess : 调用回调的情形在此实现
 * handleFailure : 失败处理
 * parseData     : 数据解析
 */
public class SimpleResponseHandler extends BaseJsonHttpResponseHandler {
    private int type;
    private CommunicationService service;

    public SimpleResponseHandler(CommunicationService service, int type) {
        super(service);
        this.service = service;
        this.type = type;
    }

    /**
     * 请求成功处理
     * 处理需要查询缓存、本地数据库时，在此方法中实现，不做其余通知；
     * 可选择override.
     * @param statusCode                HTTP返回码
     * @param headers                   头信息
     * @param rawJsonResponse           HTTP原始数据
     * @param jsonObject                解析后的对象
     */
    public void handleSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseResponseData jsonObject) {
        // override when needed
    }

    /**
     * This reports err_code whatever its value, including non-zero codes inside a successful HTTP
     * reply. The parsed object is dereferenced, so it must be non-null here.
     */
    public void notifySuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseResponseData jsonObject) {
        // 这里处理通知回调的需求
        service.executeCallback(1074, jsonObject.getErr_code());
    }

    public void handleFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse, BaseResponseData errorResponseData) {
        // Without a body, a non-empty parsed err_msg is toasted, otherwise the network-unavailable
        // string is, and then 1008 is reported.
        if (errorResponse == null) { // 无返回数据
            if (errorResponseData != null && !TextUtils.isEmpty(errorResponseData.getErr_msg())) {
                ToastHelper.showToast(service, errorResponseData.getErr_msg());
            } else {
                ToastHelper.showToast(service, service.getResources().getString(R.string.network_not_avaliable));
            }
            service.executeCallback(1074, 1008);
        } else { // 有返回数据
            // A body was received, so -1 is reported without a toast.
            service.executeCallback(1074, -1);
        }
    }

    /**
     * isFailure is ignored. Both kinds of body parse as BaseResponseData, which is the type the
     * casts in the overrides below depend on.
     */
    protected BaseResponseData parseData(String rawJsonResponse, boolean isFailure) {
        return JSON.parseObject(rawJsonResponse, BaseResponseData.class);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
        // Subclasses that override handleSuccess receive the cast object here. The base version
        // does nothing with it.
        handleSuccess(statusCode, headers, rawJsonResponse, (BaseResponseData) response);
    }

    @Override
    public void onSuccessCallback(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
        notifySuccess(statusCode, headers, rawJsonResponse, (BaseResponseData) response);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Object errorResponse) {
        handleFailure(statusCode, headers, throwable, rawJsonData, (BaseResponseData) errorResponse);
    }

    @Override
    protected Object parseResponse(String rawJsonData, boolean isFailure) {
        return parseData(rawJsonData, isFailure);
    }
}
