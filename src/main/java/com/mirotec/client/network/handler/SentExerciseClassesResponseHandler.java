/*
 * Fetches the class breakdown for one sent exercise and caches it. On a reply with err_code 0, the
 * data is serialized back to JSON and written into the classes_data column of the ExercisesTable
 * row for exerciseId. The same data is then handed to CommunicationService with 1100. A transport
 * failure reports 1100 with 1008 when there was no body, and with -1 when there was one.
 * SentExercisesListResponseHandler carries this cached column over when it rebuilds the table on
 * page 0.
 */
package com.mirotec.client.network.handler;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Log;

import com.mirotec.client.database.dao.ExercisesTable;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.response.GetSentExerciseClassesResponseData;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.ui.util.ToastHelper;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import org.apache.http.Header;

public class SentExerciseClassesResponseHandler extends BaseJsonHttpResponseHandler<GetSentExerciseClassesResponseData> {

	private CommunicationService service;
	/**
	 * Key of the ExercisesTable row that receives the classes JSON.
	 */
	private int exerciseId;
	private int childId;

	public SentExerciseClassesResponseHandler(CommunicationService service, int exerciseId, int childId) {
		super(service);
		this.service = service;
		this.childId = childId;
		this.exerciseId = exerciseId;
	}

	@Override
	protected GetSentExerciseClassesResponseData parseResponse(String rawJsonData, boolean isFailure) {
		return JSON.parseObject(rawJsonData, GetSentExerciseClassesResponseData.class);
	}

	@Override
	public void onSuccessCallback(int statusCode, Header[] headers, String rawJsonResponse, GetSentExerciseClassesResponseData response) {
		notifySuccess(statusCode, headers, rawJsonResponse, response);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, GetSentExerciseClassesResponseData response) {
		saveClasses(statusCode, headers, rawJsonResponse, response);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, GetSentExerciseClassesResponseData errorResponse) {
		handleFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
	}

	public void saveClasses(int statusCode, Header[] headers, String rawJsonResponse, GetSentExerciseClassesResponseData response) {
		// Only err_code 0 writes; any other code leaves the cached classes_data untouched.
		if(response.getErr_code() == 0) {
			String classData = JSON.toJSONString(response.getData());
			ExercisesTable exercisesTable = new ExercisesTable(service);
			ContentValues cv = new ContentValues();
			cv.put("classes_data", classData);
			// The where clause is built from the int id, e.g. exerciseId 42 gives "eid=42". Only
			// the classes_data column is set.
			exercisesTable.updateExercises(cv, "eid=" + this.exerciseId);
			Log.d("STMC", "GetSentExercisesClassesResponseHandler :" + classData);
		}
	}

	public void notifySuccess(int statusCode, Header[] headers, String rawJsonResponse, GetSentExerciseClassesResponseData response) {
		// A non-zero err_code sends no callback at all, unlike the failure path, so listeners hear
		// nothing for a server-side error here.
		if(response.getErr_code() == 0) {
			service.handleObjectResult(1100, response.getErr_code(), response.getData());
		}
	}
	
	public void handleFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, GetSentExerciseClassesResponseData errorResponse) {
		if (rawJsonData == null) {
			if(errorResponse != null && !TextUtils.isEmpty(errorResponse.getErr_msg())) {
				ToastHelper.showToast(service, errorResponse.getErr_msg());
			} else {
				ToastHelper.showToast(service, service.getResources().getString(R.string.network_not_avaliable));
			}
			service.executeCallback(1100, 1008);
		} else {
			service.executeCallback(1100, -1);
		}
	}
}
