/*
 * Handles the reply to a latest-version query. fastjson parses the JSON body into a
 * LatestVersionResponseData. handleSuccess does nothing, and handleCallback compares the reported
 * version with the installed package's versionName. When the reported version is judged newer, the
 * status table gets the version, its URL and a flag of 1, and an update dialog is shown.
 * handleCallback and handleFailure both end by calling executeCallback with code 1041, carrying
 * the reply's err_code, 1008 when no body arrived, or -1 when a failed request did carry a body.
 */
package com.mirotec.client.network.handler;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.mirotec.client.database.family.StatusTable2;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.response.LatestVersionResponseData;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.ui.util.CommonUtils;
import com.mirotec.client.ui.util.ToastHelper;
import com.mirotec.client.ui.widget.UpdateVersionDialog;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import org.apache.http.Header;

public class CheckLatestVersionHandler extends BaseJsonHttpResponseHandler<LatestVersionResponseData> {

    /**
     * Used as the Android context for the package lookup, the status table, the dialog and the
     * toasts, and as the target of every executeCallback.
     */
    private CommunicationService service;

    public CheckLatestVersionHandler(CommunicationService service) {
        super(service);
        this.service = service;
    }

    @Override
    public void onSuccess(int statusCode,
                          Header[] headers,
                          String rawJsonResponse,
                          LatestVersionResponseData response) {
        handleSuccess(statusCode, headers, rawJsonResponse, response);
    }

    @Override
    public void onSuccessCallback(int statusCode,
                          Header[] headers,
                          String rawJsonResponse,
                          LatestVersionResponseData response) {
        handleCallback(statusCode, headers, rawJsonResponse, response);
    }

    @Override
    public void onFailure(int statusCode,
                          Header[] headers,
                          Throwable throwable,
                          String rawJsonData,
                          LatestVersionResponseData response) {
        handleFailure(statusCode, headers, throwable, rawJsonData, response);
    }

    /**
     * The base handler calls this to turn the raw body into the typed response; both arguments go
     * straight to parseData.
     */
    @Override
    protected LatestVersionResponseData parseResponse(String s, boolean b) throws Throwable {
        return parseData(s, b);
    }

    /**
     * Left empty, so all work for a successful reply happens in handleCallback.
     */
    public void handleSuccess(int statusCode,
                              Header[] headers,
                              String rawJsonResponse,
                              LatestVersionResponseData response) {


    }

    public void handleCallback(int statusCode,
                              Header[] headers,
                              String rawJsonResponse,
                              LatestVersionResponseData response) {

        // Only a zero err_code with a data block starts the version check; any other reply goes
        // straight to the callback at the end.
        if (response.getErr_code() == 0 && response.getData() != null) {
            try {
                PackageManager pm = service.getPackageManager();

                // getPackageInfo with flags 0 looks up this app's own package. A
                // NameNotFoundException lands in the catch below, which only prints the trace, so
                // the callback still runs.
                String srvVersion = (pm.getPackageInfo(service.getPackageName(), 0)).versionName;
                String clntVersion = response.getData().getVersion();

                // isVersionNewer receives the reported version first and the installed one second.
                // The table update and the dialog happen only when it returns true.
                boolean isCloudVersionIsNewer = CommonUtils.isVersionNewer(clntVersion, srvVersion);
                if(isCloudVersionIsNewer) {

                    // 更新最新版本状态为1且增加版本信息
                    StatusTable2  st = new StatusTable2(service);
                    // The three values store the reported version, its download URL and a flag of
                    // 1 through StatusTable2.updateStatus.
                    ContentValues values = new ContentValues();
                    values.put("current_version", response.getData().getVersion());
                    values.put("current_version_addr", response.getData().getUrl());
                    values.put("is_latest_version", 1);

                    st.updateStatus(values);


                    Intent intent = new Intent();

                    // The dialog is given the reported version, the same URL that was stored, and
                    // the release note from the reply.
                    UpdateVersionDialog.showUpdate(service, clntVersion, response.getData().getUrl(), response.getData().getNote(),true);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        }

        // Runs whether or not a newer version was found, reporting the server's err_code under
        // 1041.
        service.executeCallback(1041, response.getErr_code());

    }

    public void handleFailure(int statusCode,
                              Header[] headers,
                              Throwable throwable,
                              String rawJsonData,
                              LatestVersionResponseData response) {

        // A null raw body means no reply text reached the handler. The toast then shows the parsed
        // err_msg when one exists, or else the network-unavailable string, and 1008 is reported. A
        // failure that did carry a body reports -1 without a toast.
        if (rawJsonData == null) {
            if(response != null && !TextUtils.isEmpty(response.getErr_msg())){
                ToastHelper.showToast(service, response.getErr_msg());
            } else {
                ToastHelper.showToast(service, service.getResources().getString(R.string.network_not_avaliable));
            }
            service.executeCallback(1041, 1008);

        } else {
            service.executeCallback(1041, -1);

        }

    }

    /**
     * isFailure is ignored, so failure bodies are parsed exactly like success bodies.
     */
    protected LatestVersionResponseData parseData(String rawJsonData, boolean isFailure) {
        return JSON.parseObject(rawJsonData, LatestVersionResponseData.class);
    }


}
