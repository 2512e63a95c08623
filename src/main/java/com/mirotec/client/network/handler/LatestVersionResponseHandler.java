/*
 * Handles the reply to a latest-version check by comparing the server's version string with the
 * installed app's versionName. When the server's version is newer, it records the offer in the
 * status table and opens an optional update dialog. The showToast flag, fixed at construction,
 * decides whether the up-to-date, server-error and network-failure cases are shown to the user.
 * Both the success and the failure paths end by reporting through callback id 1041.
 */
package com.mirotec.client.network.handler;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.text.TextUtils;
import android.widget.Toast;

import com.mirotec.client.database.dao.StatusDao;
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

public class LatestVersionResponseHandler extends
		BaseJsonHttpResponseHandler<LatestVersionResponseData> {
	private CommunicationService service;
	/**
	 * When false, the user sees nothing for the up-to-date or error outcomes, but the update
	 * dialog still appears when a newer version exists.
	 */
	private boolean showToast = false;

	public LatestVersionResponseHandler(CommunicationService service, boolean showToast) {
		super(service);
		this.service = service;
		this.showToast = showToast;
	}

	/**
	 * Left empty; the version comparison, storage and UI steps all run in onSuccessCallback.
	 */
	@Override
	public void onSuccess(int statusCode, Header[] headers,
			String rawJsonResponse, LatestVersionResponseData response) {
	}

	@Override
	public void onSuccessCallback(int statusCode, Header[] headers,
			String rawJsonResponse, LatestVersionResponseData response) {
		if (response != null && response.getErr_code() == 0) {
			LatestVersionData latestVersion = response.getData();
			if (latestVersion != null) {
				PackageManager manager = service.getPackageManager();
				try {
					// Flags 0 requests no extra package details, since only versionName is read. A
					// NameNotFoundException is caught below, after which the callback at the end
					// of this method still runs.
					PackageInfo info = manager.getPackageInfo(service.getPackageName(), 0);
					String currentVerStr = info.versionName;
					String latestVerStr = latestVersion.getVersion();
					// Argument order matters: the server's version comes first and the installed
					// one second. If the check is false, meaning the versions are equal or the
					// server's is not newer, the toast branch is reached.
					if (CommonUtils.isVersionNewer(latestVerStr, currentVerStr)) {
						StatusDao statusDao = new StatusDao(service);
						// Saves the offered version, its download address and is_latest_version=1
						// to the status row before the dialog opens.
						ContentValues values = new ContentValues();
				    	values.put("current_version", latestVersion.getVersion());
				    	values.put("current_version_addr", latestVersion.getUrl());
				    	values.put("is_latest_version", 1);
						statusDao.updateStatus(values);
						Intent intent = new Intent();
						
						// The dialog receives the version string, the URL and the release note
						// exactly as they arrived in the reply.
						UpdateVersionDialog.showOptionalUpdate(service, latestVerStr, latestVersion.getUrl(), latestVersion.getNote());
					} else if (showToast){
						Toast.makeText(service, 
								service.getResources().getString(R.string.alread_newest_version), Toast.LENGTH_LONG).show();
					}
				} catch (NameNotFoundException e) {
					e.printStackTrace();
				}
			}
		} else if (response != null && showToast) {
			// A server-side error shows err_msg as given, but only when showToast is set.
			Toast.makeText(service, response.getErr_msg(), Toast.LENGTH_LONG).show();
		}
		// Runs after every branch above, including when data is null or the package lookup failed;
		// a null response yields the code -1.
		service.executeCallback(1041,
				response != null ? response.getErr_code() : -1);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, String rawJsonData,
			LatestVersionResponseData errorResponse) {
		// With no raw body, an optional toast shows the parsed error message if there is one, or
		// else the generic network string, and then 1008 is reported. With a body, -1 is reported
		// without any toast.
		if (rawJsonData == null) {
			if (showToast) {
				if (errorResponse != null
						&& !TextUtils.isEmpty(errorResponse.getErr_msg())) {
					ToastHelper.showToast(service, errorResponse.getErr_msg());
				} else {
					ToastHelper.showToast(service,
							service.getResources().getString(R.string.network_not_avaliable));
				}
			}
			service.executeCallback(1041,
					1008);
		} else {
			service.executeCallback(1041, -1);
		}
	}

	@Override
	protected LatestVersionResponseData parseResponse(String rawJsonData,
			boolean isFailure) {
		return parseLatestVersionResponse(rawJsonData, isFailure);
	}

	/**
	 * fastjson builds the typed reply from the raw JSON text.
	 */
	protected LatestVersionResponseData parseLatestVersionResponse(
			String rawJsonData, boolean isFailure) {
		return JSON.parseObject(rawJsonData, LatestVersionResponseData.class);
	}
}
