/*
 * Handles the server reply to submitting a locally stored exercise draft, which is identified by a
 * content Uri or by a numeric row id. When the reply has err_code 0, onSuccess deletes the stored
 * draft and onSuccessCallback reports callback 1101 to the CommunicationService. On failure the
 * draft row is kept with its status column set to 4, a toast may be shown, and 1101 is reported
 * with 1008 or -1.
 */
package com.mirotec.client.network.handler;

import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;

import com.mirotec.client.database.dao.UnsendExercisesDao;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.response.BaseResponseData;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.ui.util.Logger;
import com.mirotec.client.ui.util.ToastHelper;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import org.apache.http.Header;

public class DraftSubmitHandler extends BaseJsonHttpResponseHandler {
    private CommunicationService service;
    /**
     * When non-null, this Uri takes priority over draftId for both the delete and the status
     * update.
     */
    private Uri uri = null;
    /**
     * -1 means no id was given. It is read only when uri is null, so a null uri with -1 leaves the
     * database untouched on every path.
     */
    private int draftId = -1;

    public DraftSubmitHandler(CommunicationService service, int draftId, Uri uri) {
        super(service);
        this.service = service;
        this.uri = uri;
        this.draftId = draftId;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
        // The cast holds because parseResponse returns a BaseResponseData from parseData.
        clearDraft(statusCode, headers, rawJsonResponse, (BaseResponseData) response);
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

    /**
     * 在提交返回成功之后需要清除本地缓存
     */
    public void clearDraft(int statusCode, Header[] headers, String rawJsonResponse, BaseResponseData jsonObject) {
        // Only err_code 0 removes the draft. Any other code leaves the draft stored with its
        // status unchanged, unlike handleFailure, which marks it.
        if (jsonObject.getErr_code() == 0) { // 请求成功
            if (uri != null) {
                UnsendExercisesDao unsendExercisesDao = new UnsendExercisesDao(service);
                unsendExercisesDao.deleteExercisesByUri(uri);
            } else if (draftId != -1) {
                UnsendExercisesDao unsendExercisesDao = new UnsendExercisesDao(service);
                unsendExercisesDao.deleteExercise(draftId);
            }
        }
    }

    public void notifySuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseResponseData jsonObject) {
        // The callback carries err_code, which is 0 whenever it is sent. A non-zero err_code
        // inside a successful HTTP reply sends no callback at all.
        if (jsonObject.getErr_code() == 0) { // 请求成功
            service.executeCallback(1101, jsonObject.getErr_code());
        }
    }

    public void handleFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse, BaseResponseData errorResponseData) {
        // 更新数据库中的状态
        UnsendExercisesDao exercisesDao = new UnsendExercisesDao(service);
        // The status update runs before any toast or callback, so the draft stays in the table
        // marked with status 4 whatever the reply body was.
        ContentValues values = new ContentValues();
        values.put("status", 4);
        if (uri != null) {
            exercisesDao.updateExercisesByUri(uri, values);
        } else if (draftId != -1) {
            exercisesDao.updateExercise(values, draftId);
        }

        Logger.getInstance().debug("jd errorResponse=" + errorResponseData);
        // errorResponse is the raw body text. When it is null, a non-empty err_msg from the parsed
        // object is toasted, otherwise the network-unavailable string is, and 1008 is reported.
        if (errorResponse == null) { // 无返回数据
            if (errorResponseData != null && !TextUtils.isEmpty(errorResponseData.getErr_msg())) {
                ToastHelper.showToast(service, errorResponseData.getErr_msg());
            } else {
                ToastHelper.showToast(service, service.getResources().getString(R.string.network_not_avaliable));
            }
            service.executeCallback(1101, 1008);
        } else { // 有返回数据
            // A body was received, so -1 is reported without a toast.
            service.executeCallback(1101, -1);
        }
    }

    protected BaseResponseData parseData(String rawJsonResponse, boolean isFailure) {
        // isFailure is ignored: success and failure bodies are both parsed with fastjson into
        // BaseResponseData.
        return JSON.parseObject(rawJsonResponse, BaseResponseData.class);
    }
}
