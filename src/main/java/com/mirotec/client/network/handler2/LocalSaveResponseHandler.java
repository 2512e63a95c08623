/*
 * Reacts to the reply for a save request tied to one member and one value. On err_code 0,
 * handleSuccess removes the matching rows through ExercisesTable2.deleteExercisesByChildDate, and
 * every reporting path calls the CommunicationService with 1110 without showing toasts. memberId
 * and value are stored by the constructor and held until the reply arrives, where they select the
 * rows removed.
 */
package com.mirotec.client.network.handler2;

import com.mirotec.client.framework.object.response.CommonResponseData;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.database.dao.ExercisesTable2;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import org.apache.http.Header;

public class LocalSaveResponseHandler extends BaseJsonHttpResponseHandler<CommonResponseData> {
	private CommunicationService service;
	private int type;
	private String value;
	private int memberId;

	@Override
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, String rawJsonData,
			CommonResponseData response) {
		handleFailure(statusCode, headers, throwable, rawJsonData, response);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String rawJsonData,
			CommonResponseData response) {
		handleSuccess(statusCode, headers, rawJsonData, response);
	}

	@Override
	public void onSuccessCallback(int statusCode, Header[] headers,
			String rawJsonResponse, CommonResponseData response) {
		handleCallback(statusCode, headers, rawJsonResponse, response);
	}

	@Override
	protected CommonResponseData parseResponse(String rawJsonData,
			boolean isFailure) {
		return parseBody(rawJsonData, isFailure);
	}

	public LocalSaveResponseHandler(CommunicationService service, int memberId, int type,
			String value) {
		super(service);
		this.service = service;
		this.type = type;
		this.value = value;
		this.memberId = memberId;
	}

	public void handleSuccess(int statusCode, Header[] headers,
			String rawJsonResponse, CommonResponseData response) {
		// Local rows are removed only once the server confirms with err_code 0; any other code
		// leaves them in place.
		if (response.getErr_code() == 0) {
			ExercisesTable2 st = new ExercisesTable2(this.service);
			st.deleteExercisesByChildDate(memberId, value);
		}
	}

	public void handleCallback(int statusCode, Header[] headers,
			String rawJsonResponse, CommonResponseData response) {
		// Reports the server's err_code unchanged, so response must be non-null here.
		this.service.executeCallback(1110, response.getErr_code());
	}

	public void handleFailure(int statusCode, Header[] headers,
			Throwable error, String responseString, CommonResponseData response) {
		// No body text reports 1008, a parsed body reports its own err_code, and body text that
		// did not parse produces no callback.
		if (responseString == null) {
			this.service.executeCallback(1110,
					1008);
		} else if (response != null) {
			this.service.executeCallback(1110,
					response.getErr_code());
		}
	}

	protected CommonResponseData parseBody(String rawJsonData, boolean isFailure) {
		CommonResponseData ur = JSON.parseObject(rawJsonData,
				CommonResponseData.class);
		return ur;
	}
}
