/*
 * Handles the reply to a request for one practice's details, keyed by the id given at
 * construction. A reply with err_code 0 and data has its classes list serialized to JSON and
 * written into PracticeHistoryTable under that id. onSuccessCallback then passes err_code and data
 * to the CommunicationService under result id 1076. Failures report 1076 with 1008 after a toast
 * when no body came back, or -1 otherwise.
 */
package com.mirotec.client.network.handler;

import android.text.TextUtils;

import com.mirotec.client.database.dao.PracticeHistoryTable;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.response.PracticeGetDetailsResponseData;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.ui.util.ToastHelper;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import org.apache.http.Header;

/**
 * 获取作业详情回调
 */
public class PracticeDetailHandler extends BaseJsonHttpResponseHandler {
    private CommunicationService service;
    /**
     * This is the PracticeHistoryTable key whose classes value is overwritten on a successful
     * reply.
     */
    private int cacheKey;
    private int type;

    public PracticeDetailHandler(CommunicationService service, int queryType, int id) {
        super(service);
        this.service = service;
        type = queryType;
        cacheKey = id;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
        cacheDetails(statusCode, headers, rawJsonResponse, (PracticeGetDetailsResponseData) response);
    }

    @Override
    public void onSuccessCallback(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
        notifySuccess(statusCode, headers, rawJsonResponse, (PracticeGetDetailsResponseData) response);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Object errorResponse) {
        handleFailure(statusCode, headers, throwable, rawJsonData, (PracticeGetDetailsResponseData) errorResponse);
    }

    @Override
    protected Object parseResponse(String rawJsonData, boolean isFailure) {
        return parseData(rawJsonData, isFailure);
    }

    public void cacheDetails(int statusCode, Header[] headers, String rawJsonResponse, PracticeGetDetailsResponseData response) {
        // Caching needs a parsed response, err_code 0 and non-null data. If any of these is
        // missing, the table is left as it was.
        if (response != null && response.getErr_code() == 0 && response.getData() != null && response.getClass() != null) {
            // 获取作业详情成功时，将数据存入数据库
            PracticeHistoryTable cacheTable = new PracticeHistoryTable(service);
            // Only the classes part of the details is stored, as a JSON string produced by
            // fastjson.
            cacheTable.updateClasses(cacheKey, JSON.toJSONString(response.getData().getClasses()));
        }
    }

    public void notifySuccess(int statusCode, Header[] headers, String rawJsonResponse, PracticeGetDetailsResponseData response) {
        // Unlike the cache step, this reports non-zero err_codes too and passes the data along
        // with them. A null response becomes code -1 with null data.
        service.handleObjectResult(1076, response == null ? -1 : response.getErr_code(), response == null ? null : response.getData());
    }

    public void handleFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse, PracticeGetDetailsResponseData errorResponseData) {
        // With no body, the user sees the parsed server message if there is one, otherwise the
        // network-unavailable text, and 1008 is reported.
        if (errorResponse == null) { // 无返回数据
            if (errorResponseData != null && !TextUtils.isEmpty(errorResponseData.getErr_msg())) {
                ToastHelper.showToast(service, errorResponseData.getErr_msg());
            } else {
                ToastHelper.showToast(service, service.getResources().getString(R.string.network_not_avaliable));
            }
            service.handleObjectResult(1076, 1008, null);
        } else { // 有返回数据
            // A body arrived, so -1 is sent with null data and no toast.
            service.handleObjectResult(1076, -1, null);
        }
    }

    protected PracticeGetDetailsResponseData parseData(String rawJsonResponse, boolean isFailure) {
        // isFailure has no effect, because both kinds of body are parsed into the same class.
        return JSON.parseObject(rawJsonResponse, PracticeGetDetailsResponseData.class);
    }
}
