/*
 * Deletes a notice locally once the server confirms it. onSuccess runs deleteNotify, which removes
 * the notify row for notifyId when err_code is 0. onSuccessCallback then shows a toast and reports
 * through callback 1009. onFailure shows an error toast and reports 1009 with the server's code or
 * 1008. parseResponse builds the CommonResponseData that all these paths read.
 */
package com.mirotec.client.network.handler;

import android.text.TextUtils;
import android.widget.Toast;

import com.mirotec.client.database.dao.NotifyTable;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.response.CommonResponseData;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.ui.util.ToastHelper;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import org.apache.http.Header;

public class NoticeDeleteHandler extends BaseJsonHttpResponseHandler<CommonResponseData> {
	private CommunicationService communicationService;
	/**
	 * Id of the notice to delete, fixed at construction and used only in the local delete.
	 */
	private int notifyId;
	
	public NoticeDeleteHandler(CommunicationService communicationService, int notifyId) {
        super(communicationService);
        this.communicationService = communicationService;
        this.notifyId = notifyId;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, CommonResponseData response) {
    	deleteNotify(statusCode, headers, rawJsonResponse, response);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, CommonResponseData errorResponse) {
    	handleDeleteFailure(statusCode,headers,throwable,rawJsonData,errorResponse);
    }

    @Override
    protected CommonResponseData parseResponse(String rawJsonData, boolean isFailure) {
        return parseCommonResponse(rawJsonData,isFailure);
    }
    
    @Override
    public void onSuccessCallback(int statusCode, Header[] headers, String rawJsonResponse, CommonResponseData response) {
    	showDeleteResult(statusCode, headers, rawJsonResponse, response);
    }
    
    public void deleteNotify(int statusCode, Header[] headers, String rawJsonResponse, CommonResponseData response) {
    	// With no parsed body nothing changes locally; the row stays until a reply with err_code 0
    	// arrives.
    	if (response == null) {
    		return;
    	}
    	int err_code = response.getErr_code();
        if (err_code == 0) {
            NotifyTable table = new NotifyTable(communicationService);
            // Deletes only rows whose notify_id matches, leaving other notices in place.
            table.deleteNotify("notify_id=" + notifyId);
        }
    }

    public void showDeleteResult(int statusCode, Header[] headers, String rawJsonResponse, CommonResponseData response) {
    	// A zero code shows delete_success_toast and any other parsed code shows the server's
    	// err_msg; a null reply shows no toast.
    	if (response != null && response.getErr_code() == 0) {
            Toast.makeText(communicationService,
            		communicationService.getResources().getString(R.string.delete_success_toast),
                    Toast.LENGTH_LONG).show();
        } else if (response != null) {
            Toast.makeText(communicationService, response.getErr_msg(), Toast.LENGTH_LONG).show();
        }
    	// Reports 1008 when the reply is null, otherwise the server's err_code, for example 0
    	// after a successful delete.
    	communicationService.executeCallback(1009, response != null ? response.getErr_code() : 1008);
    }
    
    public void handleDeleteFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, CommonResponseData errorResponse) {
    	// Both branches pick the toast the same way, preferring a non-empty server err_msg. The
    	// codes differ: 1008 when no body arrived, otherwise errorResponse's err_code, or 1008 if
    	// the body did not parse.
    	if (rawJsonData == null) {
        	if (errorResponse != null && !TextUtils.isEmpty(errorResponse.getErr_msg())) {
        		ToastHelper.showToast(communicationService, errorResponse.getErr_msg());
        	} else {
        		ToastHelper.showToast(communicationService, communicationService.getResources().getString(R.string.network_not_avaliable));
        	}
        	communicationService.executeCallback(1009,
            		1008);
        } else {
    		if (errorResponse != null && !TextUtils.isEmpty(errorResponse.getErr_msg())) {
    			ToastHelper.showToast(communicationService, errorResponse.getErr_msg());
        	} else {
    			ToastHelper.showToast(communicationService, communicationService.getResources().getString(R.string.network_not_avaliable));
        	}
            communicationService.executeCallback(1009, errorResponse != null ? errorResponse.getErr_code() : 1008);
        }
    }
    
    /**
     * isFailure is not used, so success and error bodies are parsed into the same type.
     */
    protected CommonResponseData parseCommonResponse(String rawJsonData, boolean isFailure) {
        CommonResponseData response = JSON.parseObject(rawJsonData, CommonResponseData.class);
        
        return response;
    }
}
