/*
 * Fetches a teacher's profile and the schools attached to it. It stores them as one
 * TeacherSchoolDao row and passes the data to CommunicationService with 1094. The raw JSON and the
 * parsed object are both logged under the STMC tag. A reply with err_code 0 is stored through
 * onSuccess and reported through onSuccessCallback. A non-zero err_code is stored nowhere and is
 * reported as a bare status. A transport failure reports 1008 or -1, depending on whether a body
 * arrived.
 */
package com.mirotec.client.network.handler;

import android.text.TextUtils;
import android.util.Log;

import com.mirotec.client.database.dao.TeacherSchoolDao;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.TeacherSchoolInfo;
import com.mirotec.client.framework.object.response.GetTeacherInfoResponseData;
import com.mirotec.client.framework.object.response.TeacherInfoResponseData;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.ui.util.ToastHelper;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import org.apache.http.Header;

public class TeacherInfoResponseHandler extends
		BaseJsonHttpResponseHandler<GetTeacherInfoResponseData> {

	private CommunicationService service;
	private int userId;

	public TeacherInfoResponseHandler(CommunicationService service, int userId) {
		super(service);
		this.service = service;
		this.userId = userId;
	}

	@Override
	protected GetTeacherInfoResponseData parseResponse(String rawJsonData,
			boolean isFailure) {
		GetTeacherInfoResponseData responseData = JSON.parseObject(rawJsonData,
				GetTeacherInfoResponseData.class);
		Log.d("STMC", "rawJsonData:" + rawJsonData);
		return responseData;
	}

	@Override
	public void onSuccessCallback(int statusCode, Header[] headers,
			String rawJsonResponse, GetTeacherInfoResponseData response) {
		notifyResult(statusCode, headers, rawJsonResponse, response);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			String rawJsonResponse, GetTeacherInfoResponseData response) {
		saveTeacherInfo(statusCode, headers, rawJsonResponse, response);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, String rawJsonData,
			GetTeacherInfoResponseData errorResponse) {
		handleFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
	}

	public void saveTeacherInfo(int statusCode, Header[] headers, String rawJsonResponse, GetTeacherInfoResponseData response) {
		Log.d("STMC", "response:" + response);
		// Only err_code 0 writes; other codes leave the stored teacher untouched.
		if (response.getErr_code() == 0) {
			TeacherInfoResponseData data = response.getData();
			TeacherSchoolDao teacherDao = new TeacherSchoolDao(service);
			TeacherSchoolInfo info = new TeacherSchoolInfo();
			info.setUid(data.getId());
			info.setName(data.getName());
			info.setHead(data.getHead());
			// The schools list is kept as one JSON string column rather than as separate rows.
			info.setSchools(JSON.toJSONString(data.getSchools()));
			teacherDao.insertTeacherSchool(info);
		}
	}

	public void notifyResult(int statusCode, Header[] headers, String rawJsonResponse, GetTeacherInfoResponseData response) {
		// Success hands the data object to listeners; any other code sends just the err_code.
		if (response.getErr_code() == 0) {
			service.handleObjectResult(1094, response.getErr_code(), response.getData());
		} else {
			service.executeCallback(1094, response.getErr_code());
		}
	}

	public void handleFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, GetTeacherInfoResponseData errorResponse) {
		// With no body, the parsed err_msg is shown, or else the network-unavailable text, and
		// 1008 is sent. With a body, only -1 is sent.
		if (rawJsonData == null) {
			if(errorResponse != null && !TextUtils.isEmpty(errorResponse.getErr_msg())) {
				ToastHelper.showToast(service, errorResponse.getErr_msg());
			} else {
				ToastHelper.showToast(service, service.getResources().getString(R.string.network_not_avaliable));
			}
			service.executeCallback(1094, 1008);
		} else {
			service.executeCallback(1094, -1);
		}
	}
}
