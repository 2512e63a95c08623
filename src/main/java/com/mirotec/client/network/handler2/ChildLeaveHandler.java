/*
 * Fetches a child's leave records, caches them in ChildLeaveTable and reports the result to the
 * CommunicationService under 1080. The constructor captures the user, child and family ids from
 * the caller, and every cached row is tagged with them. onSuccess runs saveChildLeaves to write
 * the cache, and onSuccessCallback runs notifyResult, which passes the parsed data object on
 * together with err_code. Failures report 1008 or -1 with null data.
 */
package com.mirotec.client.network.handler2;

import android.text.TextUtils;

import com.mirotec.client.database.family.ChildLeaveTable;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.family.ChildLeaveInfo;
import com.mirotec.client.framework.object.family.LeaveGetChildLeaveInfo;
import com.mirotec.client.framework.object.response.family.LeaveGetChildLeaveResponseData;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.ui.util.ToastHelper;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ChildLeaveHandler extends BaseJsonHttpResponseHandler<LeaveGetChildLeaveResponseData>{

	private CommunicationService service;
	/**
	 * These ids come from the caller, not the response, and become the child, user and family of
	 * every stored ChildLeaveInfo.
	 */
	private int childId;
	private int familyId;
	private int userId;
	private String startDate;
	private String endDate;
	
	public ChildLeaveHandler(CommunicationService _service, int userId, int childId, int familyId, String startDate, String endDate){
		super(_service);
		service = _service;
		this.userId = userId;
		this.childId = childId;
		this.familyId = familyId;
		this.startDate = startDate;
		this.endDate = endDate;
	}
	
	public void saveChildLeaves(int statusCode, Header[] headers,
			String rawJsonResponse, LeaveGetChildLeaveResponseData response){
		// Nothing is written unless the server reported err_code 0 with a data object; a null
		// leave_info list also leaves the table untouched.
		if(response != null && response.getErr_code() == 0 && response.getData() != null){
			if(response.getData().getLeave_info() != null){
				ChildLeaveTable childLeaveTable = new ChildLeaveTable(service);
				List<ChildLeaveInfo> leaves = new ArrayList<ChildLeaveInfo>();
				for(LeaveGetChildLeaveInfo l : response.getData().getLeave_info()){
					leaves.add(new ChildLeaveInfo(childId, userId, familyId, l.getLeave_date(), l.getArrive_time(), l.getLeave_time(), l.getWords(), l.getStatus()));
					// Each returned date's old row for this user and child is deleted, so a
					// repeated date is replaced rather than duplicated, while dates absent from
					// the response keep their rows. Example: the cache holds the 1st and 2nd, and
					// the response has the 2nd and 3rd; afterwards the table has the old 1st, a
					// new 2nd and a new 3rd.
					childLeaveTable.deleteChildLeave(userId, childId, l.getLeave_date());
				}
				// One insert covers the whole list, and it runs only after all the deletes.
				childLeaveTable.insertChildLeaves(leaves);
			}
		}
	}
	
	public void notifyResult(int statusCode, Header[] headers,
			String rawJsonResponse, LeaveGetChildLeaveResponseData response){
		
		if(response.getErr_code() == 0){
			// On success the receiver gets the response's data object itself; on a server error it
			// gets null along with the server's code.
			service.handleObjectResult(1080, response.getErr_code(), response!=null ? response.getData() : null);
		}else{
			service.handleObjectResult(1080, response.getErr_code(), null);
		}
		
	}

	public void handleFailure(int statusCode, Header[] headers,
			Throwable throwable, String rawJsonData,
			LeaveGetChildLeaveResponseData errorResponse) {
		// no body: network failure (1008); a body that failed to parse: -1
		if (rawJsonData == null) {
			if(errorResponse != null && !TextUtils.isEmpty(errorResponse.getErr_msg())){
				ToastHelper.showToast(service, errorResponse.getErr_msg());
			}else{
				ToastHelper.showToast(service, service.getResources().getString(R.string.network_not_avaliable));
			}	
			// Both failure branches send null data, matching the error branch of notifyResult.
			service.handleObjectResult(1080,1008, null);
		} else {
			service.handleObjectResult(1080,-1, null);
		}
	}

	@Override
	protected LeaveGetChildLeaveResponseData parseResponse(String rawBody,
			boolean isFailure) {
		// isFailure is not used, so success and error bodies parse into the same type.
		return JSON.parseObject(rawBody, LeaveGetChildLeaveResponseData.class);

	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String rawResBody,
			LeaveGetChildLeaveResponseData response) {
		saveChildLeaves(statusCode, headers, rawResBody, response);
	}

	@Override
	public void onSuccessCallback(int statusCode, Header[] headers,
			String rawBody, LeaveGetChildLeaveResponseData body) {
		notifyResult(statusCode, headers, rawBody, body);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			String rawJsonData, LeaveGetChildLeaveResponseData errorResponse) {
		handleFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
	}

}
