/*
 * Compares the server's latest-version reply with the installed app. When err_code is 0, data is
 * present and CommonUtils.isVersionNewer accepts the server version over the local versionName,
 * the version and its download url are saved in the status table and an update dialog is shown.
 * Each parsed reply ends with service.executeCallback(1041, err_code); failed requests report 1008
 * or -1 instead. The success hook does nothing, so all the work happens in showVersionCheckResult.
 */
package com.mirotec.client.network.handler2;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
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

public class VersionCheckHandler extends BaseJsonHttpResponseHandler {

	private CommunicationService service;

	public VersionCheckHandler(CommunicationService service) {
		super(service);
		this.service = service;
	}

	@Override
	protected Object parseResponse(String rawJsonData, boolean isFailure) {
		return parseLatestVersionResponse(rawJsonData, isFailure);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
		onVersionCheckSuccess(statusCode, headers, rawJsonResponse, (LatestVersionResponseData) response);
	}

	@Override
	public void onSuccessCallback(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
		showVersionCheckResult(statusCode, headers, rawJsonResponse, (LatestVersionResponseData) response);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonResponse, Object response) {
		onVersionCheckFailure(statusCode, headers, throwable, rawJsonResponse, (LatestVersionResponseData) response);
	}

	public void onVersionCheckSuccess(int statusCode, Header[] headers, String rawJsonData, LatestVersionResponseData response) {
	}

	public void showVersionCheckResult(int statusCode, Header[] headers, String rawJsonResponse, LatestVersionResponseData response) {

		// Both conditions must hold; a reply without a data object skips the comparison but still
		// reaches the callback.
		if ( response.getErr_code() == 0 && response.getData() != null) {

			PackageManager lPackageManager = service.getPackageManager();

			try {
				// Flag 0 asks for no extra package details; only versionName is used.
				PackageInfo lPackageInfo = lPackageManager.getPackageInfo(service.getPackageName(), 0);

				String localAppVersion = lPackageInfo.versionName;
				String latestVersion = response.getData().getVersion();

				// The server version is passed first and the installed version second.
				if (CommonUtils.isVersionNewer(latestVersion, localAppVersion)) {
					StatusTable2 statusTable = new StatusTable2(service);
					ContentValues cv = new ContentValues();
					cv.put("current_version", response.getData().getVersion());
					cv.put("current_version_addr", response.getData().getUrl());
					// is_latest_version is written as 1 together with the newer version's number
					// and address.
					cv.put("is_latest_version", 1);

					statusTable.updateStatus(cv);

					Intent intent = new Intent();
					UpdateVersionDialog.showUpdate(service, latestVersion, response.getData().getUrl(), response.getData().getNote(), true);
				}
			} catch (PackageManager.NameNotFoundException e) {
				// If the app's own package cannot be found, the comparison is skipped and the
				// callback below still runs.
				e.printStackTrace();
			}
		}
		service.executeCallback(1041, response.getErr_code());
	}

	public void onVersionCheckFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, LatestVersionResponseData response) {
		// With no body, the user sees the parsed message or the network text and 1008 is reported;
		// with a body, -1 is reported without a toast.
		if (rawJsonData == null) {
			if (response != null && !TextUtils.isEmpty(response.getErr_msg())) {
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
	 * use <code>com.alibaba.fastjson.JSON</code> to parse the response content
	 */
	protected LatestVersionResponseData parseLatestVersionResponse(String content, boolean error) {
		return JSON.parseObject(content, LatestVersionResponseData.class);
	}
}
