/*
 * Handles generic replies parsed into CommonResponseData and reports their err_code to
 * CommunicationService through executeCallback with code 1001. When err_code is non-zero,
 * onSuccessCallback shows the server's err_msg as a long toast before reporting. onSuccess reaches
 * a hook whose body does nothing. A failure with no response text shows a toast and reports 1008;
 * a failure with text reports -1 only when the body parsed into an object.
 */
package com.mirotec.client.network.handler;

import android.text.TextUtils;
import android.widget.Toast;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.response.CommonResponseData;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.ui.util.ToastHelper;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import org.apache.http.Header;

public class CommonResponseHandler2 extends BaseJsonHttpResponseHandler {
    private CommunicationService service;

    public CommonResponseHandler2(CommunicationService service) {
        super(service);
        this.service = service;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, Object response) {
        handleFailure(statusCode, headers, throwable, responseString, (CommonResponseData) response);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString, Object response) {
        onCommonData(statusCode, headers, responseString, (CommonResponseData) response);
    }

    @Override
    public void onSuccessCallback(int statusCode, Header[] headers, String responseString, Object response) {
        notifyCommon(statusCode, headers, responseString, (CommonResponseData) response);
    }

    @Override
    protected Object parseResponse(String rawJsonData, boolean isFailure) {
        return parseCommon(rawJsonData, isFailure);
    }

    public void notifyCommon(int statusCode, Header[] headers, String responseString, CommonResponseData response) {
        // A reply with a non-zero err_code still arrives here as a success; its message is shown
        // with Toast directly, not through ToastHelper.
        if(response != null && response.getErr_code() != 0){
            Toast.makeText(service,response.getErr_msg(), Toast.LENGTH_LONG).show();
            
        }
        // A null parsed response is reported as -1 instead of calling getErr_code on it.
        service.executeCallback(1001, response != null ? response.getErr_code() : -1);

    }

    public void onCommonData(int statusCode, Header[] headers, String responseString, CommonResponseData response) {
        // The branch is empty, so onSuccess has no effect for any input.
        if (response == null || response.getErr_code() == 0) {
            
        }
    }

    public void handleFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, CommonResponseData response) {

        if (responseString == null) {
        	
            if(response !=null && !TextUtils.isEmpty(response.getErr_msg())) {
				ToastHelper.showToast(service, response.getErr_msg());
			}
			else {
				ToastHelper.showToast(service, service.getResources().getString(R.string.network_not_avaliable));
			}
            // not network
            service.executeCallback(1001, 1008);
        } else {
            // When the failure body did not parse into an object, no toast is shown and
            // executeCallback is not called, so the caller gets no result for this request.
            if (response != null) {
            	if(response !=null && !TextUtils.isEmpty(response.getErr_msg())) {
				ToastHelper.showToast(service, response.getErr_msg());
    			}
    			else {
    				// response is already known to be non-null here, so this runs only when the
    				// parsed body has no err_msg.
    				ToastHelper.showToast(service, service.getResources().getString(R.string.network_not_avaliable));
    			}
                service.executeCallback(1001, -1);
            }
        }

    }

    protected CommonResponseData parseCommon(String rawJsonData, boolean isFailure) {
        return JSON.parseObject(rawJsonData, CommonResponseData.class);
    }
}
