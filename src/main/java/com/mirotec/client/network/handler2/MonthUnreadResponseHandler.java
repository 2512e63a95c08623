package com.mirotec.client.network.handler2;

import com.mirotec.client.framework.object.response.family.MonthUnreadResponseData;
import com.mirotec.client.network.CommunicationService;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import org.apache.http.Header;

/**
 * Handles the month unread reply. Nothing is stored locally; the parsed response goes to callback
 * 1111.
 */
public class MonthUnreadResponseHandler extends BaseJsonHttpResponseHandler<MonthUnreadResponseData> {

    private int childId;
    private int monthIndex;
    private CommunicationService communicationService;

    /**
     * param1 and param2 are accepted but not kept.
     */
    public MonthUnreadResponseHandler(CommunicationService communicationService, int childId, int monthIndex, String param1, String param2) {
        super(communicationService);
        this.communicationService = communicationService;
        this.monthIndex = monthIndex;
        this.childId = childId;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, MonthUnreadResponseData response) {
        handleSuccess(statusCode, headers, rawJsonResponse, response);
    }

    @Override
    public void onSuccessCallback(int statusCode, Header[] headers, String rawJsonResponse, MonthUnreadResponseData response) {
        handleSuccessCallback(statusCode, headers, rawJsonResponse, response);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, MonthUnreadResponseData errorResponse) {
        handleFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
    }

    @Override
    protected MonthUnreadResponseData parseResponse(String rawJsonData, boolean isFailure) {
        return parseMonthUnreadResponse(rawJsonData, isFailure);
    }

    /**
     * Does nothing; all handling happens in the callback.
     */
    public void handleSuccess(int statusCode, Header[] headers, String rawJsonData, MonthUnreadResponseData errorResponse) {
    }

    public void handleSuccessCallback(int statusCode, Header[] headers, String rawJsonResponse, MonthUnreadResponseData response) {
        // The whole response object is passed on, not only its data.
        communicationService.handleObjectResult(1111, response.getErr_code(), response);
    }

    public void handleFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, MonthUnreadResponseData errorResponse) {
        // A null body reports 1008, and a parsed error body reports its own err_code. A non-null
        // body that did not parse sends no callback at all.
        if (rawJsonData == null) {
            communicationService.handleObjectResult(1111, 1008, null);
        } else if (errorResponse != null) {
            communicationService.handleObjectResult(1111, errorResponse.getErr_code(), null);
        }
    }

    protected MonthUnreadResponseData parseMonthUnreadResponse(String rawJsonData, boolean isFailure) {
        return JSON.parseObject(rawJsonData, MonthUnreadResponseData.class);
    }
}
