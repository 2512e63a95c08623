/*
 * Parses a skill-subject response into SkillSbujectData and reports it to the CommunicationService
 * with request code 3004. parseResponse forwards to parseData. The resulting object comes back
 * through onSuccess, onSuccessCallback or onFailure, which cast it and hand it to the matching
 * handle method. Those methods decide from err_code, or from the lack of a body, what payload and
 * code to send. The service is kept from the constructor for notifications, toasts and resources.
 */
package com.mirotec.client.ui.evaluation.handler;

import android.text.TextUtils;

import com.mirotec.client.family.R;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.ui.util.ToastHelper;
import com.mirotec.client.ui.evaluation.object.SkillSbujectData;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import org.apache.http.Header;

public class SkillSubjectHandler extends BaseJsonHttpResponseHandler {

    private CommunicationService service;

    @Override
    public void onSuccess(int statusCode, Header[] headers,
            String rawJsonResponse, Object response) {
        // The cast assumes parseResponse produced a SkillSbujectData through parseData, or null.
        handleSuccess(statusCode, headers, rawJsonResponse, (SkillSbujectData) response);
    }

    @Override
    public void onSuccessCallback(int statusCode, Header[] headers,
            String rawJsonResponse, Object response) {
        handleCallback(statusCode, headers, rawJsonResponse, (SkillSbujectData) response);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
            Throwable throwable, String rawJsonData,
            Object errorResponse) {
        handleFailure(statusCode, headers, throwable, rawJsonData, (SkillSbujectData) errorResponse);
    }

    @Override
    protected Object parseResponse(String rawJsonData,
            boolean isFailure) {
        return parseData(rawJsonData, isFailure);
    }

    public SkillSubjectHandler(CommunicationService service) {
        super(service);
        this.service = service;
    }

    /**
     * 根据返回成功结果进行处理
     */
    public void handleSuccess(int statusCode, Header[] headers,
            String jsonData, SkillSbujectData response) {
        // err_code 0 is the only value for which the parsed data is passed on; every other code
        // goes out with null so listeners cannot read partial data. response is read without a
        // null check.
        if (response.getErr_code() == 0) {
            service.notifyResult(3004, response.getErr_code(),
                    response);
        } else {
            service.notifyResult(3004, response.getErr_code(), null);
        }
    }

    /**
     * 处理返回成功结果后的回调
     */
    public void handleCallback(int statusCode, Header[] headers,
            String jsonData, SkillSbujectData response) {

    }

    /**
     * 根据错误结果进行处理
     */
    public void handleFailure(int statusCode, Header[] headers,
            Throwable throwable, String jsonData,
            SkillSbujectData errorResponse) {
        // No body means the message comes from errorResponse.getErr_msg() if it is non-empty,
        // otherwise from the network_not_avaliable resource, and the code sent is 1008. With a
        // body, -1 is sent and nothing is shown.
        if (jsonData == null) {
            if (errorResponse != null
                    && !TextUtils.isEmpty(errorResponse.getErr_msg())) {
                ToastHelper.showToast(service, errorResponse.getErr_msg());
            } else {
                ToastHelper.showToast(service, service
                        .getResources().getString(R.string.network_not_avaliable));
            }
            service.notifyResult(3004, 1008, null);
        } else {
            service.notifyResult(3004, -1, null);
        }
    }

    /**
     * 结果转回Java对象
     */
    protected SkillSbujectData parseData(String jsonData, boolean isFailure) {
        // isFailure is not read; fastjson parses both kinds of body into SkillSbujectData.
        return JSON.parseObject(jsonData, SkillSbujectData.class);
    }

}
