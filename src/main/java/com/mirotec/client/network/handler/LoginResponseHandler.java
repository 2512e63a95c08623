/*
 * Handles the login reply: it turns an empty teacher list into a proper empty array, parses the
 * reply into LoginResponseData, and reports the outcome to CommunicationService under code 1002.
 * On success, the data's verify value is passed on as the access token. A non-zero err_code shows
 * the server message and reports that code with no token. A failure shows a toast and reports 1008
 * when there is no response text, or reports -1 otherwise.
 */
package com.mirotec.client.network.handler;

import android.text.TextUtils;
import android.widget.Toast;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.response.LoginResponseData;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.ui.util.ToastHelper;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import org.apache.http.Header;

public class LoginResponseHandler extends BaseJsonHttpResponseHandler {
    private CommunicationService service;

    public LoginResponseHandler(CommunicationService service) {
        super(service);
        this.service = service;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, Object response) {
        handleFailure(statusCode, headers, throwable, responseString, (LoginResponseData) response);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString, Object response) {
        onLoginData(statusCode, headers, responseString, (LoginResponseData) response);
    }

    @Override
    public void onSuccessCallback(int statusCode, Header[] headers, String responseString, Object response) {
        notifyLogin(statusCode, headers, responseString, (LoginResponseData) response);
    }

    @Override
    protected Object parseResponse(String rawJsonData, boolean isFailure) {
        return parseLogin(rawJsonData, isFailure);
    }

    public void notifyLogin(int statusCode, Header[] headers, String responseString, LoginResponseData response) {
        String accessToken = null;
        // The early return below is the only path that delivers a token; every other case falls
        // through to the final handleObjectResult with null.
        if (response != null && response.getErr_code() == 0) {
            if (response.getData() != null) {
                accessToken = response.getData().getVerify();
                // The token is the data's verify value: a reply with err_code 0 and data.verify
                // set sends that string with code 0.
                service.handleObjectResult(1002, response.getErr_code(), accessToken);
                return;
            }
        }
        else {
            if (response != null) {
                // A non-zero err_code shows the server's message, then falls through to report
                // that code.
                Toast.makeText(service, response.getErr_msg(), Toast.LENGTH_LONG).show();
            }
        }
        // Three cases reach this line: a null response reports -1, a non-zero err_code reports
        // that code, and err_code 0 with null data reports 0 with a null token.
        service.handleObjectResult(1002, response != null ? response.getErr_code() : -1, null);
    }

    public void onLoginData(int statusCode, Header[] headers, String responseString, LoginResponseData response) {
    }

    public void handleFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, LoginResponseData response) {
        if (responseString == null) {
            if(response !=null && !TextUtils.isEmpty(response.getErr_msg())) {
				ToastHelper.showToast(service, response.getErr_msg());
			}
			else {
				ToastHelper.showToast(service, service.getResources().getString(R.string.network_not_avaliable));
			}
            // not network
            service.handleObjectResult(1002, 1008, null);
        } else {
            // A failure body that parsed into an object is shown as a toast, but -1 is reported
            // whether or not it parsed.
            if (response != null) {
            	if(response !=null && !TextUtils.isEmpty(response.getErr_msg())) {
                     ToastHelper.showToast(service, response.getErr_msg());
    			}
    			else {
    				ToastHelper.showToast(service, service.getResources().getString(R.string.network_not_avaliable));
    			}
                
            }
            service.handleObjectResult(1002, -1, null);
        }
    }

    protected LoginResponseData parseLogin(String rawJsonData, boolean isFailure) {
        // an empty teacher list may arrive as [""]; turn it into [] before parsing
        String rawJsonString = null;
        if (rawJsonData != null) {
            // The pattern allows no whitespace, so only the exact text "teachers":[""] is
            // rewritten; the escaped brackets in the replacement produce a plain [].
            rawJsonString = rawJsonData.replaceAll("\"teachers\":\\[\"\"\\]", "\"teachers\":\\[\\]");
        }
        // A null rawJsonData leaves rawJsonString null, and it is passed to the parser as is.
        return JSON.parseObject(rawJsonString, LoginResponseData.class);
    }
}
