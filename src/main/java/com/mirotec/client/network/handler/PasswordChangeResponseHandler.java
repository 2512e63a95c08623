/*
 * Handles the JSON reply to a password change and reports the result to the owning
 * CommunicationService under the fixed code 1026. The base handler builds a CommonResponseData
 * through parseResponse and then calls the on* overrides, which cast it and forward to the typed
 * handle* methods. When err_code is 0, handleSuccess clears the stored verify value, stops
 * FamilyCommunicationService and starts the app's launch activity, while handleCallback toasts the
 * outcome and reports the code. Failures toast a message and report either 1008 or the server's
 * err_code.
 */
package com.mirotec.client.network.handler;

import android.content.ContentValues;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.database.dao.StatusDao;
import com.mirotec.client.database.dao.UserTable2;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.response.CommonResponseData;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.network.FamilyCommunicationService;
import com.mirotec.client.ui.util.ToastHelper;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import org.apache.http.Header;

public class PasswordChangeResponseHandler extends BaseJsonHttpResponseHandler {

    /**
     * Used as the Context for the database helpers, toasts, intents and stopService, as well as
     * for executeCallback.
     */
    private CommunicationService service = null;

    public PasswordChangeResponseHandler(CommunicationService service) {
        super(service);
        this.service = service;
    }

    public void handleSuccess(int statusCode, Header[] headers, String rawJsonResponse, CommonResponseData response) {
        // Only a parsed reply with err_code 0 triggers the logout and relaunch; any other result
        // leaves the stored state untouched.
        if(response != null && response.getErr_code() == 0) {
            // clear the stored verify token, then relaunch the app
            UserTable2 userTable = new UserTable2(service);
            StatusDao statusDao = new StatusDao(service);
            ContentValues cv = new ContentValues();
            // Targets only the current user's row; for example, a current id of 42 gives
            // "user_id=42".
            String whereClause = "user_id=" + statusDao.getCurrentUserId();
            cv.put("verify", "");
            userTable.updateUser(cv, whereClause);
            // The in-memory copy is cleared too, so neither the table nor EdugateApplication keeps
            // the old verify value after the relaunch.
            EdugateApplication.setVerify("");

            // Stops the background service before the new launch intent is started.
            restartApp();

            Intent mStartActivity = service.getPackageManager().
                    getLaunchIntentForPackage(service.getPackageName());
            // FLAG_ACTIVITY_CLEAR_TASK clears the existing task before the launch activity starts.
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            EdugateApplication.reset();
            service.startActivity(mStartActivity);
        }
    }

    /**
     * Shows either the success text or the server's err_msg. A null response shows no toast and
     * reports 1008. For example, err_code 0 toasts password_modify_complete and reports 0, while
     * err_code 3 toasts the server message and reports 3.
     */
    public void handleCallback(int statusCode, Header[] headers, String res, CommonResponseData response) {
        if(response != null && response.getErr_code() == 0) {
            Toast.makeText(service, service.getResources().getString(R.string.password_modify_complete), Toast.LENGTH_LONG).show();
        } else if(response != null) {
            Toast.makeText(service, response.getErr_msg(), Toast.LENGTH_LONG).show();
        }
        service.executeCallback(1026, response != null ? response.getErr_code() : 1008);
    }

    /**
     * Despite its name, only stops FamilyCommunicationService; handleSuccess performs the relaunch
     * itself.
     */
    private void restartApp() {
        Intent intent = new Intent(service, FamilyCommunicationService.class);
        service.stopService(intent);
    }


    public void handleFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, CommonResponseData errorResponse) {
        // A null raw body means no reply text. The toast prefers err_msg and falls back to the
        // network_not_avaliable string, and 1008 is reported.
        if (rawJsonData == null) {
            if (errorResponse == null || TextUtils.isEmpty(errorResponse.getErr_msg())) {
                ToastHelper.showToast(service,
                        service.getResources().getString(R.string.network_not_avaliable));
            } else {
                ToastHelper.showToast(service, errorResponse.getErr_msg());
            }
            service.executeCallback(1026, 1008);
        } else if (errorResponse != null) {
            if (errorResponse == null || TextUtils.isEmpty(errorResponse.getErr_msg())) {
                ToastHelper.showToast(service,
                        service.getResources().getString(R.string.network_not_avaliable));
            } else {
                ToastHelper.showToast(service, errorResponse.getErr_msg());
            }
            service.executeCallback(1026, errorResponse.getErr_code());
        }
    }

    /**
     * fastjson maps the body into CommonResponseData for success and error alike; isFailure is
     * ignored.
     */
    protected CommonResponseData parseData(String rawJsonData, boolean isFailure) {
        return JSON.parseObject(rawJsonData, CommonResponseData.class);
    }

    @Override
    protected Object parseResponse(String rawJsonData, boolean isFailure) {
        return parseData(rawJsonData, isFailure);
    }

    @Override
    public void onSuccessCallback(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
        handleCallback(statusCode, headers, rawJsonResponse, (CommonResponseData)response);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
        handleSuccess(statusCode, headers, rawJsonResponse, (CommonResponseData)response);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Object errorResponse) {
        handleFailure(statusCode, headers, throwable, rawJsonData, (CommonResponseData)errorResponse);
    }
}
