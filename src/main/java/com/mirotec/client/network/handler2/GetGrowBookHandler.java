/*
 * Handles the response to a request for one child's grow-book records for a class and month, given
 * at construction. On success, saveGrowBookRecords converts each record into a GrowBookInfo
 * stamped with the current user id and the requested month, deletes the stored records for that
 * child, class and month, and inserts the new ones. notifyGrowBookSuccess passes the err_code and
 * data to the CommunicationService under id 1037, using -1 and null when nothing was parsed.
 * Failures report -1, or show a toast and report 1008.
 */
package com.mirotec.client.network.handler2;

import android.text.TextUtils;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.database.dao.GrowBookTable;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.RecordListData;
import com.mirotec.client.framework.object.response.GetRecordListResponseData;
import com.mirotec.client.framework.object.teacher.GrowBookInfo;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.ui.util.ToastHelper;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class GetGrowBookHandler extends BaseJsonHttpResponseHandler {
	private CommunicationService service;
	private int classId;
	private int childId;
	private String month;

	/**
	 * The argument order is child then class, the reverse of the field declarations.
	 */
	public GetGrowBookHandler(CommunicationService service, int childId,
			int classId, String month) {
		super(service);
		this.service = service;
		this.childId = childId;
		this.classId = classId;
		this.month = month;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, String rawJsonData,
			Object errorResponse) {
		handleGrowBookFailure(statusCode, headers, throwable,
				rawJsonData, (GetRecordListResponseData) errorResponse);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			String rawJsonResponse, Object response) {
		saveGrowBookRecords(statusCode, headers, rawJsonResponse,
				(GetRecordListResponseData) response);
	}

	@Override
	public void onSuccessCallback(int statusCode, Header[] headers,
			String rawJsonData, Object response) {
		notifyGrowBookSuccess(statusCode, headers, rawJsonData,
				(GetRecordListResponseData) response);
	}

	@Override
	protected Object parseResponse(
			String rawJsonData, boolean isFailure) {
		return parseGrowBookResponse(rawJsonData, isFailure);
	}
	
	public void saveGrowBookRecords(int statusCode, Header[] headers, String rawJsonResponse, GetRecordListResponseData response){
		// A null response, a non-zero err_code, missing data or an empty list stores nothing, so
		// the previously stored records for that month stay.
		if(response != null && response.getErr_code() == 0 && response.getData() != null){
			List<RecordListData> recordListDatas = response.getData()
					.getList();
			if (recordListDatas != null && !recordListDatas.isEmpty()) {
				GrowBookTable growBookTable = new GrowBookTable(service);
				List<GrowBookInfo> growBookInfoList = new ArrayList<GrowBookInfo>();
				// The owning user id is taken from EdugateApplication once, before the loop, and
				// applied to every record.
				int user_id = EdugateApplication.getUserId(service);
				for (RecordListData recordListData : recordListDatas) {
					GrowBookInfo growBookInfo = new GrowBookInfo();
					growBookInfo.setGrowBookId(recordListData.getId());
					growBookInfo.setGrowBookUserId(user_id);
					growBookInfo.setChildId(recordListData.getChild_id());
					growBookInfo.setGrowBookClassId(recordListData
							.getClass_id());
					// getTeacher() is read several times without a check, so every record must
					// include a teacher.
					growBookInfo.setGrowBookLogo(recordListData.getTeacher()
							.getHead());
					growBookInfo.setGrowBookName(recordListData.getTeacher()
							.getName());
					growBookInfo.setGrowBookSex(recordListData.getTeacher()
							.getSex());
					growBookInfo.setGrowBookMood(recordListData.getMood());
					growBookInfo
							.setGrowBookStool(recordListData.getStool_num());
					growBookInfo.setGrowBookTemperature(recordListData
							.getTemperature());
					growBookInfo.setGrowBookWater(recordListData.getWater());
					growBookInfo.setGrowBookNap(recordListData.getSleep());
					growBookInfo.setGrowBookComment(recordListData.getWords());
					growBookInfo.setDate(recordListData.getDate());
					growBookInfo.setTime(recordListData.getTime());
					growBookInfo.setTimeStr(recordListData.getTime_str());
					growBookInfo.setTeacherId(recordListData.getTeacher()
							.getId());
					// Rows are tagged with the requested month, which is the same value later
					// passed to deleteGrowBooksByChildDate.
					growBookInfo.setMonth(month);
					growBookInfoList.add(growBookInfo);
				}
				// The delete uses the constructor's child and class ids, while the inserted rows
				// take child and class from each record. Because it runs only after the whole list
				// is built, a record that throws during conversion leaves the old rows in place.
				growBookTable.deleteGrowBooksByChildDate(childId,
						classId, month);
				growBookTable.insertGrowBooks(growBookInfoList);

			}
		}
	}
	
	/**
	 * A null response reports -1 with null data instead of throwing.
	 */
	public void notifyGrowBookSuccess(int statusCode, Header[] headers, String rawJsonResponse, GetRecordListResponseData response){
		service.handleObjectResult(1037,
				response != null ? response.getErr_code() : -1, response != null ? response.getData() : null);
	}
	
	/**
	 * A raw body gives -1 and no toast. Without a body, the parsed err_msg or the
	 * network-unavailable string is toasted, and 1008 is reported.
	 */
	public void handleGrowBookFailure(int statusCode, Header[] headers,
			Throwable throwable, String rawJsonData,
			GetRecordListResponseData errorResponse){
		if (rawJsonData != null) {
			service.executeCallback(1037,
					-1);
		} else {
			if (errorResponse != null
					&& !TextUtils.isEmpty(errorResponse.getErr_msg())) {
				ToastHelper.showToast(service, errorResponse.getErr_msg());
			} else {
				ToastHelper.showToast(service,
						service.getResources().getString(
								R.string.network_not_avaliable));
			}
			service.executeCallback(1037,
					1008);
		}

	}

	/**
	 * isFailure is ignored; every body parses as GetRecordListResponseData.
	 */
	protected GetRecordListResponseData parseGrowBookResponse(String rawJsonData, boolean isFailure) {
		return JSON.parseObject(rawJsonData, GetRecordListResponseData.class);
	}

}
