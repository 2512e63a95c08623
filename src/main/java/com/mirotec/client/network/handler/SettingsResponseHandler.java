/*
 * Downloads the user's notification and data settings, replaces the stored settings row for the
 * current user, and reports only the error code under 1024. saveSettings copies each server field
 * into a SettingsInfo, taking the user id from StatusDao rather than from the response.
 * notifySettingsLoaded passes err_code alone through executeCallback, so listeners get no settings
 * object. Failures toast when no body came back and report 1008, and report -1 otherwise.
 */
package com.mirotec.client.network.handler;

import android.text.TextUtils;

import com.mirotec.client.database.dao.SettingsTable2;
import com.mirotec.client.database.dao.StatusDao;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.SettingData;
import com.mirotec.client.framework.object.SettingsInfo;
import com.mirotec.client.framework.object.response.SettingResponseData;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.ui.util.ToastHelper;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import org.apache.http.Header;

/**
 * 设置
 */
public class SettingsResponseHandler extends BaseJsonHttpResponseHandler {
    private CommunicationService service;

    public SettingsResponseHandler(CommunicationService service) {
        super(service);
        this.service = service;
    }

    @Override
    protected Object parseResponse(String rawJsonData, boolean isFailure) {
        return parseJson(rawJsonData, isFailure);
    }

    @Override
    public void onSuccessCallback(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
        SettingResponseData responseData = (SettingResponseData) response;
        notifySettingsLoaded(statusCode, headers, rawJsonResponse, responseData);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Object errorResponse) {
        SettingResponseData responseData = (SettingResponseData) errorResponse;
        handleFailure(statusCode, headers, throwable, rawJsonData, responseData);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
        SettingResponseData responseData = (SettingResponseData) response;
        saveSettings(statusCode, headers, rawJsonResponse, responseData);
    }

    /**
     * Nothing is changed unless the response parsed with err_code 0 and a data block. Both checks
     * come before the delete, so a bad response keeps the old row.
     */
    public void saveSettings(int statusCode, Header[] headers, String rawJsonResponse, SettingResponseData response) {
        if (response == null || response.getErr_code() != 0) {
            return;
        }

        SettingData settingData = response.getData();
        if (settingData == null) {
            return;
        }

        SettingsInfo info = new SettingsInfo();
        StatusDao statusDao = new StatusDao(service);
        SettingsTable2 settingsTable = new SettingsTable2(service);
        // The current user id from StatusDao keys both steps: the old row for this id is deleted,
        // and then the new one is inserted.
        int userId = statusDao.getCurrentUserId();
        // Each server field maps to one SettingsInfo field. The start and end of the no-disturbing
        // window are copied as received, with no range check.
        info.setDNDEndTime(settingData.getNo_disturbing_end());
        info.setDNDStartTime(settingData.getNo_disturbing_begin());
        info.setIsDND(settingData.getNo_disturbing());
        info.setIsNotificationIcon(settingData.getNotification_bar());
        info.setIsOnlyWifi(settingData.getOnly_wifi_photo());
        info.setIsSaveData(settingData.getAuto_save());
        info.setIsSoundRemind(settingData.getSound());
        info.setIsVibrateRemind(settingData.getShake());
        info.setSettingsUserId(userId);
        settingsTable.deleteByUserId(userId);
        settingsTable.insertSettings(info);
    }

    /**
     * Only err_code goes out, and no settings object is passed with it. The response must be
     * non-null here.
     */
    public void notifySettingsLoaded(int statusCode, Header[] headers, String rawJsonResponse, SettingResponseData response) {
        service.executeCallback(1024, response.getErr_code());
    }

    /**
     * With no raw body, err_msg or the network string is toasted and 1008 is reported. When a body
     * came back, -1 is reported and no toast is shown.
     */
    public void handleFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, SettingResponseData response) {
        if (rawJsonData == null) {
            if (response != null && !TextUtils.isEmpty(response.getErr_msg())) {
                ToastHelper.showToast(service, response.getErr_msg());
            } else {
                ToastHelper.showToast(service, service.getResources().getString(R.string.network_not_avaliable));
            }
            service.executeCallback(1024, 1008);
        } else {
            service.executeCallback(1024, -1);
        }
    }

    /**
     * isFailure is ignored; any body maps to SettingResponseData.
     */
    protected SettingResponseData parseJson(String rawJsonResponse, boolean isFailure) {
        return JSON.parseObject(rawJsonResponse, SettingResponseData.class);
    }
}
