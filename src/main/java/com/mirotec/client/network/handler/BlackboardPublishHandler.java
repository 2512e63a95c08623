/*
 * Stores a published class blackboard and reports the outcome. onSuccess hands the parsed reply to
 * saveBlackboard, which writes the text into the class row when err_code is 0. onSuccessCallback
 * hands the same reply to showPublishResult, which shows a toast and fires callback 1019.
 * onFailure shows an error toast and fires 1019 with a failure code. parseResponse builds the
 * CommonResponseData that every path reads. saveBlackboard may overwrite the blackboardText field
 * with a default text before saving it.
 */
package com.mirotec.client.network.handler;

import android.content.ContentValues;
import android.text.TextUtils;
import android.widget.Toast;

import com.mirotec.client.database.dao.ClassTable;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.response.CommonResponseData;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.ui.util.ToastHelper;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import org.apache.http.Header;

public class BlackboardPublishHandler extends BaseJsonHttpResponseHandler<CommonResponseData>
{
	private CommunicationService communicationService;
	/**
	 * Text to store. It must be non-null, because saveBlackboard calls isEmpty on it; when it is
	 * empty, saveBlackboard replaces it with the default text.
	 */
	private String blackboardText;
	private int classId;
	
	public BlackboardPublishHandler(CommunicationService communicationService, int classId, String blackboardText)
    {
        super(communicationService);
        this.communicationService = communicationService;
        this.blackboardText = blackboardText;
        this.classId = classId;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, CommonResponseData response)
    {
    	saveBlackboard(statusCode, headers, rawJsonResponse, response);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, CommonResponseData errorResponse)
    {
    	handlePublishFailure(statusCode,headers,throwable,rawJsonData,errorResponse);
    }

    @Override
    protected CommonResponseData parseResponse(String rawJsonData, boolean isFailure)
    {
        return parseCommonResponse(rawJsonData,isFailure);
    }
    
    @Override
    public void onSuccessCallback(int statusCode, Header[] headers, String rawJsonResponse, CommonResponseData response) {
    	showPublishResult(statusCode, headers, rawJsonResponse, response);
    }
    
    public void saveBlackboard(int statusCode, Header[] headers, String rawJsonResponse, CommonResponseData response) {
    	// A null reply counts as -1, so the class row changes only when the server explicitly
    	// returns 0.
    	int err_code = response != null ? response.getErr_code() : -1;
        if (err_code == 0)
        {
            ClassTable classTable = new ClassTable(communicationService);
            ContentValues values = new ContentValues();
            // An empty text is stored as the blackboard_default_text string formatted with the
            // class name looked up for classId, so the column is never written empty.
            if (blackboardText.isEmpty()) {
            	String className = classTable.queryClassName(classId);
            	blackboardText = String.format(communicationService.getResources().getString(R.string.blackboard_default_text), className);
            }
            values.put("class_black_board", blackboardText);
            // Only the row whose class_id matches is updated, and values holds just
            // class_black_board, so the class's other columns keep their values.
            String whereClause = "class_id=" + classId;
            classTable.updateClass(values, whereClause);
        }
    }

    public void showPublishResult(int statusCode, Header[] headers, String rawJsonResponse, CommonResponseData response) {
    	// A zero code shows the success string and any other parsed code shows the server's
    	// err_msg; a null reply shows no toast at all.
    	if (response != null && response.getErr_code() == 0) {
            Toast.makeText(communicationService,
            		communicationService.getResources().getString(R.string.classzone_blackboard_publish_success),
                    Toast.LENGTH_LONG).show();
        } else if (response != null) {
            Toast.makeText(communicationService, response.getErr_msg(), Toast.LENGTH_LONG).show();
        }
        // Fired whatever the reply: 0 on success, the server's code on error, or -1 when nothing
        // parsed.
        communicationService.executeCallback(1019, response != null ? response.getErr_code() : -1);
    }
    
    public void handlePublishFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, CommonResponseData errorResponse) {
    	// Both branches pick the toast the same way, preferring a non-empty server err_msg and
    	// falling back to network_not_avaliable. They differ only in the reported code: 1008 when
    	// no body arrived, -1 when one did.
    	if (rawJsonData == null) {
        	if (errorResponse != null && !TextUtils.isEmpty(errorResponse.getErr_msg())) {
        		ToastHelper.showToast(communicationService, errorResponse.getErr_msg());
        	} else {
        		ToastHelper.showToast(communicationService, communicationService.getResources().getString(R.string.network_not_avaliable));
        	}
            communicationService.executeCallback(1019,
            		1008);
        } else {
    		if (errorResponse != null && !TextUtils.isEmpty(errorResponse.getErr_msg())) {
    			ToastHelper.showToast(communicationService, errorResponse.getErr_msg());
        	} else {
    			ToastHelper.showToast(communicationService, communicationService.getResources().getString(R.string.network_not_avaliable));
        	}
            communicationService.executeCallback(1019, -1);
        }
    }
    
    /**
     * isFailure is not used, so success and error bodies are parsed into the same
     * CommonResponseData type.
     */
    protected CommonResponseData parseCommonResponse(String rawJsonData, boolean isFailure) {
        CommonResponseData response = JSON.parseObject(rawJsonData, CommonResponseData.class);
        
        return response;
    }
}
