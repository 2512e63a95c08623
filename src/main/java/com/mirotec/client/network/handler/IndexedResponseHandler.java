/*
 * Parses a reply into BaseResponseData with fastjson and reports the outcome to the
 * CommunicationService under id 1064. The constructor stores the service and an int passed in as
 * notice_id. Each overridden callback casts the parsed Object and forwards it to a typed handle
 * method, so parseResponse decides the type that every other method receives. A success sends the
 * server err_code along with the stored id. A failure sends 1008 after a toast when no body
 * arrived, and -1 when any body arrived.
 */
package com.mirotec.client.network.handler;

import android.text.TextUtils;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.response.BaseResponseData;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.ui.util.ToastHelper;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import org.apache.http.Header;

public class IndexedResponseHandler extends BaseJsonHttpResponseHandler{

	private CommunicationService service;
	/**
	 * Holds the caller's notice_id; it is read only as the third argument of handleObjectResult on
	 * success.
	 */
	private int payload;
    
	public IndexedResponseHandler(CommunicationService svc, int notice_id)
	{
		super(svc);
		this.service = svc;
		this.payload = notice_id;
	}
	
    @Override
    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
        handleSuccess(statusCode, headers, rawJsonResponse, (BaseResponseData) response);
    }

    @Override
    public void onSuccessCallback(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
        handleSuccessCallback(statusCode, headers, rawJsonResponse, (BaseResponseData) response);
    }
    
	public void handleSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseResponseData response){
		if(response.getErr_code() == 0){
		}
	}
	
    public void handleSuccessCallback(int statusCode, Header[] headers, String rawJsonResponse, BaseResponseData response){
        // Success goes through handleObjectResult rather than executeCallback, so the stored
        // payload id reaches the service together with the server err_code, zero included.
        service.handleObjectResult(1064, response.getErr_code(), payload);
   }
	
    @Override
    public void onFailure(int statusCode, Header[] headers,
            Throwable throwable, String rawJsonData, Object response) {
        handleFailure(statusCode, headers, throwable, rawJsonData, (BaseResponseData) response);
    }

    public void handleFailure(int statusCode, Header[] headers,
            Throwable throwable, String rawJsonData, BaseResponseData response) {
        // A null body is taken as no reply read. A parsed response may still carry an err_msg, and
        // that message is shown in place of the generic network-unavailable text.
        if(null == rawJsonData){
            if(null != response && !TextUtils.isEmpty(response.getErr_msg())){
                ToastHelper.showToast(service, response.getErr_msg());
            } else {
                ToastHelper.showToast(service, service.getResources()
                    .getString(R.string.network_not_avaliable));
            }
            
            service.executeCallback(1064, 1008);
        }else{
            // A body that arrived is reduced to -1 here, whatever err_code it held, and no toast
            // is shown.
            service.executeCallback(1064, -1);
        }

    }

    @Override
    protected Object parseResponse(String rawJsonData, boolean isFailure) {
        return parseBaseResponse(rawJsonData, isFailure);
    }

    protected BaseResponseData parseBaseResponse(String rawJsonData, boolean isFailure) {
        return JSON.parseObject(rawJsonData, BaseResponseData.class);
    }

}
