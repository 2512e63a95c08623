/*
 * Handles the response to a request for the user's notification settings. On success, saveSettings
 * maps the returned SettingData into a SettingsInfo for the current user from StatusDao, removes
 * that user's stored settings and inserts the new row. notifySettingsSuccess passes only the
 * err_code to the CommunicationService under id 1024, or -1 when nothing was parsed. Failures
 * report -1 when a body came back, or show a toast and report 1008 when none did.
 */
package com.mirotec.client.network.handler2;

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

public class GetSettingsHandler extends BaseJsonHttpResponseHandler {
	private CommunicationService service;

	public GetSettingsHandler(CommunicationService service) {
		super(service);
		this.service = service;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, String rawJsonData,
			final Object response) {
		handleSettingsFailure(statusCode, headers, throwable, rawJsonData, (SettingResponseData) response);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			String rawJsonResponse, Object response) {
		saveSettings(statusCode, headers, rawJsonResponse, (SettingResponseData) response);
	}

	@Override
	public void onSuccessCallback(int statusCode, Header[] headers,
			String rawJsonData, Object response) {
		notifySettingsSuccess(statusCode, headers, rawJsonData, (SettingResponseData) response);
	}

	@Override
	protected Object parseResponse(String rawJsonData,
			boolean isFailure) {
		return parseSettingsResponse(rawJsonData, isFailure);
	}
	
	public void saveSettings(int statusCode, Header[] headers, String rawJsonResponse, SettingResponseData response){
		// A null response, a non-zero err_code or missing data leaves the stored settings
		// unchanged.
		if(response != null && response.getErr_code() == 0){
    		SettingData settingData = response.getData();
    		if(settingData != null){
    			SettingsInfo settingsInfo = new SettingsInfo();
    			StatusDao statusDao = new StatusDao(service);
    			SettingsTable2 settingsTable = new SettingsTable2(service);
    			// The user id comes from StatusDao rather than the response, and it scopes both
    			// the delete and the new row below.
    			int user_id = statusDao.getCurrentUserId();
    			settingsInfo.setDNDEndTime(settingData.getNo_disturbing_end());
    			settingsInfo.setDNDStartTime(settingData.getNo_disturbing_begin());
    			settingsInfo.setIsDND(settingData.getNo_disturbing());
    			settingsInfo.setIsNotificationIcon(settingData.getNotification_bar());
    			settingsInfo.setIsOnlyWifi(settingData.getOnly_wifi_photo());
    			settingsInfo.setIsSaveData(settingData.getAuto_save());
    			settingsInfo.setIsSoundRemind(settingData.getSound());
    			settingsInfo.setIsVibrateRemind(settingData.getShake());
    			settingsInfo.setSettingsUserId(user_id);
    			// The delete runs before the insert so the new row replaces the user's settings
    			// instead of being added next to them.
    			settingsTable.deleteByUserId(user_id);
    			settingsTable.insertSettings(settingsInfo);
    		}
    	}
	}
	
	/**
	 * Only the code is reported, never the settings data; a null response gives -1.
	 */
	public void notifySettingsSuccess(int statusCode, Header[] headers, String rawJsonResponse, SettingResponseData response){
		service.executeCallback(1024, response != null ? response.getErr_code() : -1); 
	}
	
	/**
	 * A raw body gives -1 and no toast. Without a body, a toast shows the parsed err_msg or the
	 * network-unavailable string, and 1008 is reported.
	 */
	public void handleSettingsFailure(int statusCode, Header[] headers,
			Throwable throwable, String rawJsonData,
			final SettingResponseData response){
		if (rawJsonData != null) {
			service.executeCallback(1024, -1);
		} else {
			if (response != null
					&& !TextUtils.isEmpty(response.getErr_msg())) {
				ToastHelper.showToast(service, response.getErr_msg());
			} else {
				ToastHelper
						.showToast(service, service.getResources().getString(R.string.network_not_avaliable));
			}
			service.executeCallback(1024, 1008);
		}
	}

	/**
	 * isFailure is ignored; every body parses as SettingResponseData.
	 */
	protected SettingResponseData parseSettingsResponse(String rawJsonData,
			boolean isFailure) {
		return JSON.parseObject(rawJsonData, SettingResponseData.class);
	}

}
