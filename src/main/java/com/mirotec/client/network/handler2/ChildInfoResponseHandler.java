/*
 * Applies a child-info reply from the server to local storage: parseBody reads the JSON into
 * ChildInfoResponseData, and handleSuccess copies the child's profile fields into ChildTable and a
 * subset of them into ClassmateTable. The callback paths report to the CommunicationService with
 * 1043. handleCallback passes the server's err_code, while handleFailure passes 1008 when there is
 * no body text and -1 otherwise. The service doubles as the Context for the table helpers and for
 * toasts.
 */
package com.mirotec.client.network.handler2;

import android.content.ContentValues;
import android.text.TextUtils;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.ChildrenData;
import com.mirotec.client.framework.object.response.family.ChildInfoResponseData;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.database.family.ChildTable;
import com.mirotec.client.database.dao.ClassmateTable;
import com.mirotec.client.ui.util.ToastHelper;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import org.apache.http.Header;

/**
 * a handler for the response of child info.
 */
public class ChildInfoResponseHandler extends BaseJsonHttpResponseHandler<ChildInfoResponseData> {
	private CommunicationService service;

	@Override
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, String rawJsonData,
			ChildInfoResponseData response) {
		handleFailure(statusCode, headers, throwable, rawJsonData, response);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String rawJsonData,
			ChildInfoResponseData response) {
		handleSuccess(statusCode, headers, rawJsonData, response);
	}

	@Override
	public void onSuccessCallback(int statusCode, Header[] headers,
			String rawJsonResponse, ChildInfoResponseData response) {
		handleCallback(statusCode, headers, rawJsonResponse, response);
	}

	@Override
	protected ChildInfoResponseData parseResponse(String rawJsonData,
			boolean isFailure) {
		return parseBody(rawJsonData, isFailure);
	}

	public ChildInfoResponseHandler(CommunicationService service) {
		super(service);
		this.service = service;
	}

	public void handleSuccess(int statusCode, Header[] headers,
			String rawJsonResponse, ChildInfoResponseData response) {
		// Expects a non-null response, since err_code is read without a check. The writes happen
		// only for err_code 0 with both data and child present.
		if ((response.getErr_code() == 0)
				&& (response.getData() != null)
				&& (response.getData().getChild() != null)) {
			ChildrenData data = response.getData().getChild();
			// Built by string concatenation, so a child id of 42 yields the clause child_id=42.
			String whereClause = "child_id="
					+ data.getId();
			ChildTable childTable = new ChildTable(this.service);
			// Holds the eight profile columns written to the row that whereClause selects.
			ContentValues cv = new ContentValues();
			cv.put("child_name", data.getName());
			cv.put("child_nick", data.getNick());
			cv.put("child_logo", data.getHead());
			cv.put("child_sex", data.getSex());
			cv.put("child_height", data.getHeight());
			cv.put("child_weight", data.getWeight());
			cv.put("child_birthday", data.getBirthday());
			cv.put("child_constellation", data.getConstellation());
			childTable.updateChild(cv, whereClause);
			// The same child's sex, name and head are written to the classmate rows that the where
			// clause on the next line selects.
			ClassmateTable st = new ClassmateTable(this.service);
			String where = "school_id=" + data.getId();
			ContentValues scv = new ContentValues();
			scv.put("sex", data.getSex());
			scv.put("name", data.getName());
			scv.put("head", data.getHead());
			st.updateClassmate(scv, where);
			// Set only after both tables have been written.
			EdugateApplication.setUpdating(true);
		}
	}

	public void handleCallback(int statusCode, Header[] headers,
			String rawJsonResponse, ChildInfoResponseData response) {
		// Reads err_code without a null check, so the reply must have parsed into a non-null
		// object for this call.
		this.service
				.executeCallback(1043, response.getErr_code());
	}

	public void handleFailure(int statusCode, Header[] headers,
			Throwable error, String responseString, ChildInfoResponseData response) {
		// Without body text the toast prefers a non-empty err_msg and the code is 1008.
		if (responseString == null) {
			if (response != null
					&& !TextUtils.isEmpty(response.getErr_msg())) {
				ToastHelper.showToast(this.service, response.getErr_msg());
			} else {
				ToastHelper.showToast(
						this.service,
						this.service.getResources().getString(
								R.string.network_not_avaliable));
			}
			this.service.executeCallback(1043,
					1008);
		} else {
			// Any body text leads to -1 with no toast, whether or not it parsed.
			this.service.executeCallback(1043,
					-1);
		}
	}

	protected ChildInfoResponseData parseBody(String rawJsonData,
			boolean isFailure) {
		ChildInfoResponseData data = JSON.parseObject(rawJsonData,
				ChildInfoResponseData.class);
		return data;
	}
}
