package com.mirotec.client.network.handler;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.response.BaseResponseData;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.ui.util.ToastHelper;
import com.mirotec.client.database.dao.UnsentNoticeDao;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import org.apache.http.Header;

/**
 * Handles the reply to sending a locally stored notice, identified by uri or by draftId. An accepted
 * notice (err_code 0) deletes the local row; a rejected one or a failure marks it with send_state 4,
 * and all outcomes are reported under callback code 1060.
 */
public class DraftResponseHandler extends BaseJsonHttpResponseHandler {
    private Uri uri = null;
    private int draftId = -1;
    private CommunicationService service;

    public DraftResponseHandler(CommunicationService service, int draftId, Uri input) {
        super(service);
        this.service = service;
        this.uri = input;
        this.draftId = draftId;
    }

    public void handleSuccess(int statusCode, Header[] headers, String response,
            BaseResponseData data) {
        // uri takes precedence over draftId, and -1 means no draftId was given. With neither set,
        // no row is touched, but both broadcasts still go out. A rejected notice (nonzero err_code)
        // keeps its row, marked with send_state 4 as on failure.
        if (data != null && data.getErr_code() != 0) {
            ContentValues values = new ContentValues();
            values.put("send_state", Integer.valueOf(4));
            if (uri != null) {
                new UnsentNoticeDao(this.service).updateNoticeByUri(uri, values);
            } else if (draftId != -1) {
                new UnsentNoticeDao(this.service).updateNotice(values, draftId);
            }
        } else if (uri != null) {
            UnsentNoticeDao dbHelper = new UnsentNoticeDao(this.service);
            dbHelper.deleteNoticeByUri(uri);
        } else if (draftId != -1) {
            UnsentNoticeDao dbHelper = new UnsentNoticeDao(this.service);
            dbHelper.deleteNotice(draftId);
        }

        // Both the history list and the draft list are told to refresh, since the notice has left
        // the unsent store or, if rejected, is shown there as failed.
        Intent history = new Intent("com.edugate.client.action.noti.refresh.history");
        this.service.sendBroadcast(history);
        Intent intent = new Intent("com.edugate.client.action.noti.refresh.draft");
        this.service.sendBroadcast(intent);
    }

    /**
     * The toast appears only for a zero err_code. The callback carries every code.
     */
    public void handleSuccessCallback(int statusCode, Header[] headers, String response,
            BaseResponseData data) {
        int err_code = data == null ? 0 : data.getErr_code();
        if (err_code == 0) {
            Toast.makeText(this.service, R.string.send_successful, Toast.LENGTH_SHORT).show();
        }
        this.service.executeCallback(1060, err_code);
    }

    @Override
    public void onSuccessCallback(int statusCode, Header[] headers, String rawJsonResponse,
            Object response) {
        this.handleSuccessCallback(statusCode, headers, rawJsonResponse, (BaseResponseData) response);
    }

    public void handleFailure(int statusCode, Header[] headers, Throwable throwable,
            String rawJsonData, BaseResponseData response) {
        // The row is marked with send_state 4 before any toast or callback, whatever the cause of
        // the failure, using the same uri-then-draftId precedence as on success.
        UnsentNoticeDao dbHelper = new UnsentNoticeDao(this.service);
        ContentValues values = new ContentValues();
        values.put("send_state", Integer.valueOf(4));
        if (uri != null) {
            dbHelper.updateNoticeByUri(uri, values);
        } else if (draftId != -1) {
            dbHelper.updateNotice(values, draftId);
        }
        if (rawJsonData == null) {
            if (response != null && !TextUtils.isEmpty(response.getErr_msg())) {
                ToastHelper.showToast(service, response.getErr_msg());
            } else {
                ToastHelper.showToast(service, service.getResources().getString(R.string.network_not_avaliable));
            }
            this.service.executeCallback(1060, 1008);
        } else {
            this.service.executeCallback(1060, -1);
        }
        // Only the draft list is refreshed on failure, since the history list is not changed.
        Intent intent = new Intent("com.edugate.client.action.noti.refresh.draft");
        this.service.sendBroadcast(intent);
    }

    /**
     * Success and failure bodies are parsed the same way, whatever isFailure says.
     */
    protected BaseResponseData parseBaseResponse(String rawJsonData, boolean isFailure) {
        return JSON.parseObject(rawJsonData, BaseResponseData.class);
    }

    @Override
    protected Object parseResponse(String rawJsonData, boolean isFailure) {
        return parseBaseResponse(rawJsonData, isFailure);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
            Object response) {
        this.handleFailure(statusCode, headers, throwable, rawJsonData, (BaseResponseData) response);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
        this.handleSuccess(statusCode, headers, rawJsonResponse, (BaseResponseData) response);
    }
}
