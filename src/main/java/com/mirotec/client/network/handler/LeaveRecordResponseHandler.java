/*
 * Handles a leave-record reply for one user. On success it replaces that user's stored
 * TeacherLeaveInfo rows with today's entry followed by the history list, then hands the data
 * object to the service under id 1077. The userId and userName given at construction key both the
 * delete and every inserted row. Failures report id 1077 with null data, and a failure with no raw
 * body also shows a toast.
 */
package com.mirotec.client.network.handler;

import android.text.TextUtils;

import com.mirotec.client.database.dao.TeacherLeaveDao;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.LeaveRecordDay;
import com.mirotec.client.framework.object.response.LeaveRecordResponseData;
import com.mirotec.client.framework.object.teacher.TeacherLeaveInfo;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.ui.util.ToastHelper;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class LeaveRecordResponseHandler extends
		BaseJsonHttpResponseHandler<LeaveRecordResponseData> {
	private CommunicationService service;
	private int userId;
	private String userName;

	public LeaveRecordResponseHandler(CommunicationService service, int userId, String userName) {
		super(service);
		this.service = service;
		this.userId = userId;
		this.userName = userName;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			String rawJsonResponse, LeaveRecordResponseData response) {
		// Only a parsed reply with err_code 0 and a data object touches the database; in every
		// other case the stored rows are left as they were.
		if (response != null && response.getErr_code() == 0
				&& response.getData() != null) {
			TeacherLeaveDao teacherLeaveDao = new TeacherLeaveDao(service);
			// Deleting before inserting keeps repeated fetches from piling up copies of the same
			// days. If the reply has neither today nor history, the rows are still deleted and an
			// empty list is passed to insert.
			teacherLeaveDao.deleteTeacherLeaves(userId, userName);
			List<TeacherLeaveInfo> leaveInfos = new ArrayList<TeacherLeaveInfo>();
			
			LeaveRecordDay today = response.getData().getDay();
			if (today != null) {
				// A missing start or end becomes empty strings for both its time and its region.
				// For example, a day with a start of 08:00 and no end is stored with "" for both
				// end fields.
				leaveInfos.add(new TeacherLeaveInfo(userId, today.getDk_date(),
						today.getStart() == null ? "" : today.getStart().getTime_hi(),
						today.getStart() == null ? "" : today.getStart().getTime_region(),
						today.getEnd() == null ? "" : today.getEnd().getTime_hi(),
						today.getEnd() == null ? "" : today.getEnd().getTime_region(),
						userName));
			}
			
			if (response.getData().getHistory() != null) {
				// History days are added after today's entry, in the order the server sent them,
				// with the same empty-string rule for a missing start or end.
				for (LeaveRecordDay day : response.getData().getHistory()) {
					leaveInfos.add(new TeacherLeaveInfo(userId, day.getDk_date(),
							day.getStart() == null ? "" : day.getStart().getTime_hi(),
							day.getStart() == null ? "" : day.getStart().getTime_region(),
							day.getEnd() == null ? "" : day.getEnd().getTime_hi(),
							day.getEnd() == null ? "" : day.getEnd().getTime_region(),
									userName));
				}
			}
			
			teacherLeaveDao.insertTeacherLeaves(leaveInfos);
		}
	}

	@Override
	public void onSuccessCallback(int statusCode, Header[] headers,
			String rawJsonResponse, LeaveRecordResponseData response) {
		if (response != null && response.getErr_code() == 0) {
			// On success the data object itself is passed on, not only the code.
			service.handleObjectResult(1077,
					response.getErr_code(), response != null ? response.getData() : null);
		} else {
			// A non-zero err_code is forwarded with null data, and a reply that could not be
			// parsed sends -1.
			service.handleObjectResult(1077,
					response != null ? response.getErr_code() : -1, null);
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, String rawJsonData,
			LeaveRecordResponseData errorResponse) {
		// Unlike the showToast flag in LatestVersionResponseHandler, this toast is unconditional:
		// the server's message is shown if the parsed error has one, otherwise the network string,
		// and then 1008 is reported.
		if (rawJsonData == null) {
			if (errorResponse != null
					&& !TextUtils.isEmpty(errorResponse.getErr_msg())) {
				ToastHelper.showToast(service, errorResponse.getErr_msg());
			} else {
				ToastHelper.showToast(service,
						service.getResources().getString(R.string.network_not_avaliable));
			}
			service.handleObjectResult(1077,
					1008, null);
		} else {
			service.handleObjectResult(1077, -1, null);
		}
	}

	@Override
	protected LeaveRecordResponseData parseResponse(String rawJsonData,
			boolean isFailure) {
		return parseLeaveRecordResponse(rawJsonData, isFailure);
	}

	/**
	 * fastjson builds the typed reply, including the day and history objects, from the raw JSON
	 * text.
	 */
	protected LeaveRecordResponseData parseLeaveRecordResponse(
			String rawJsonData, boolean isFailure) {
		return JSON.parseObject(rawJsonData, LeaveRecordResponseData.class);
	}
}
