/*
 * Compares the server's newest app version with the installed one and offers an update.
 * onSuccessCallback runs checkVersion. When the server's version is newer, it records that version
 * in StatusTable2 and shows UpdateVersionDialog; otherwise, when displayMessage was set, it toasts
 * that the app is already current. checkVersion then reports err_code under 1041. onSuccess does
 * nothing, and failures report 1008 or -1, toasting only when displayMessage is set.
 */
package com.mirotec.client.network.handler2;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.text.TextUtils;
import android.widget.Toast;

import com.mirotec.client.database.family.StatusTable2;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.LatestVersionData;
import com.mirotec.client.framework.object.response.LatestVersionResponseData;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.ui.util.CommonUtils;
import com.mirotec.client.ui.util.ToastHelper;
import com.mirotec.client.ui.widget.UpdateVersionDialog;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import org.apache.http.Header;

public class LatestVersionHandler extends BaseJsonHttpResponseHandler<LatestVersionResponseData> {
	private CommunicationService service;
	/**
	 * False hides both the "already newest" toast and the network failure toasts; the update
	 * dialog shows either way.
	 */
	private boolean showMessage = false;
	public LatestVersionHandler(CommunicationService _service, boolean displayMessage){
		super(_service);
		service = _service;
		showMessage = displayMessage;
	}

	public void handleSuccess(int statusCode, Header[] headers,
			String rawJsonResponse, LatestVersionResponseData response){

	}

	public void checkVersion(int statusCode, Header[] headers,
			String rawJsonResponse, LatestVersionResponseData response){
		if(response != null && response.getErr_code() == 0){
			final LatestVersionData data = response.getData();
			if(data != null){
				PackageManager manager = service.getPackageManager();
				String version = "";
				try {
					// The installed versionName is read through the PackageManager for this app's
					// own package.
					PackageInfo info = manager.getPackageInfo(service.getPackageName(), 0);
					version = info.versionName;

					// The server version is passed first and the installed one second; a true
					// result leads to storing the version and showing the dialog.
					boolean isNeedUpdate = CommonUtils.isVersionNewer(data.getVersion(), version);
					if(isNeedUpdate){
						StatusTable2 statusTable = new StatusTable2(service);
						ContentValues cv = new ContentValues();
						// The new version number and download address are stored with
						// is_latest_version set to 1 before the dialog appears.
						cv.put("current_version", data.getVersion());
						cv.put("current_version_addr", data.getUrl());
						cv.put("is_latest_version", 1);
						statusTable.updateStatus(cv);
						Intent intent = new Intent();
						// Version, url and note for the optional update come straight from the
						// response.
						UpdateVersionDialog.showOptionalUpdate(service, data.getVersion(), data.getUrl(), data.getNote());
					}else{
						if(showMessage){
							Toast.makeText(service, service.getResources().getString(R.string.alread_newest_version), Toast.LENGTH_LONG).show();
						}
					}
				} catch (NameNotFoundException e) {
					// If the package lookup fails, nothing is stored or shown, but the callback
					// below still runs.
					e.printStackTrace();
				}
			}
		}
		// Runs on every path: a null response reports -1, while an app that is already current or
		// a successful update offer reports err_code 0.
		service.executeCallback(1041, response != null ? response.getErr_code() : -1);
	}

	public void handleFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, LatestVersionResponseData errorResponse){

		// no body: network failure (1008); a body that failed to parse: -1
		if (rawJsonData == null) {
			// With displayMessage false, a failed check shows no toast at all and only the
			// callback reports it.
			if(showMessage){
				if(errorResponse != null && !TextUtils.isEmpty(errorResponse.getErr_msg())){
					ToastHelper.showToast(service, errorResponse.getErr_msg());
				}else{
					ToastHelper.showToast(service, service.getResources().getString(R.string.network_not_avaliable));
				}
			}
			service.executeCallback(1041,
					1008);
		} else {
			service.executeCallback(1041,
					-1);
		}

	}

	@Override
	protected LatestVersionResponseData parseResponse(String rawBody, boolean isFailure) {
		// isFailure is ignored, so both kinds of body become LatestVersionResponseData.
		return JSON.parseObject(rawBody, LatestVersionResponseData.class);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String rawResBody,
			LatestVersionResponseData response) {
		handleSuccess(statusCode, headers, rawResBody, response);
	}

	@Override
	public void onSuccessCallback(int statusCode, Header[] headers,
			String rawBody, LatestVersionResponseData body) {
		checkVersion(statusCode, headers, rawBody, body);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			String rawJsonData, LatestVersionResponseData errorResponse) {
		handleFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
	}
}
