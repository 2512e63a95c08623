/*
 * Processes the server's reply for one exercise and its AnswerInfo, parsing each body into a
 * BaseResponseData with fastjson. When the parsed err_code is zero, the cached exercise row for
 * the action target given by EdugateApplication.getActionTarget() is replaced by a copy holding
 * the answer serialized as JSON, and a success toast follows. Each path shown ends in a service
 * callback under code 1102, carrying the server's err_code on a parsed reply or 1008 or -1 on
 * failure. The service also acts as the Android context for toasts, database access and callbacks.
 */
package com.mirotec.client.network.handler;

import android.text.TextUtils;
import android.widget.Toast;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.AnswerInfo;
import com.mirotec.client.framework.object.ExercisesInfo;
import com.mirotec.client.framework.object.response.BaseResponseData;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.ui.util.ToastHelper;
import com.mirotec.client.database.dao.ExercisesTable;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import org.apache.http.Header;

public class AnswerResponseHandler extends BaseJsonHttpResponseHandler {
    private CommunicationService service;
    /**
     * Kept from construction and serialized into the cached exercise only after the server accepts
     * it; a rejected reply never writes it.
     */
    private AnswerInfo answer;
    private int exerciseId;

    public AnswerResponseHandler(CommunicationService service, int exerciseId, AnswerInfo answer) {
        super(service);
        this.service = service;
        this.answer = answer;
        this.exerciseId = exerciseId;
    }

    public void handleSuccess(int statusCode, Header[] headers, String response,
            BaseResponseData data) {
    }

    public void handleSuccessCallback(int statusCode, Header[] headers, String response,
            BaseResponseData data) {
        int err_code = data.getErr_code();
        if (err_code == 0) {
            // Store the sent answer with the locally cached exercise
            ExercisesInfo info = EdugateApplication.getDatabase(this.service)
                    .loadSentExercise(EdugateApplication.getActionTarget(), exerciseId);
            // The exercise is loaded above before deleteByExercisesId runs, because the delete
            // removes that row; the in-memory copy then gains the answer and is inserted back, so
            // the table ends with the answered version in place of the old one.
            ExercisesTable exercisesTable = new ExercisesTable(this.service);
            exercisesTable.deleteByExercisesId(exerciseId);
            info.setS_answer(JSON.toJSONString(answer));
            exercisesTable.insertExercise(info);
            Toast.makeText(this.service, R.string.send_successful, Toast.LENGTH_SHORT).show();
        }
        // Reached on any parsed reply, so a nonzero err_code is passed through unchanged, with no
        // toast and no database change.
        this.service.executeCallback(1102, err_code);
    }

    @Override
    public void onSuccessCallback(int statusCode, Header[] headers, String rawJsonResponse,
            Object response) {
        this.handleSuccessCallback(statusCode, headers, rawJsonResponse, (BaseResponseData) response);
    }

    /**
     * With no raw body, the toast shows the parsed err_msg when it is non-empty and the network
     * string otherwise, then 1008 is reported; if a raw body exists, -1 is reported without a
     * toast.
     */
    public void handleFailure(int statusCode, Header[] headers, Throwable throwable,
            String rawJsonData, BaseResponseData response) {
        if (rawJsonData == null) {
            if (response == null || TextUtils.isEmpty(response.getErr_msg())) {
                ToastHelper.showToast(service,service.getResources().getString(R.string.network_not_avaliable));
            } else {
                ToastHelper.showToast(service,response.getErr_msg());
            }
            this.service.executeCallback(1102, 1008);
        } else {
            this.service.executeCallback(1102, -1);
        }
    }

    /**
     * Failure bodies go through the same fastjson mapping as success bodies.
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
