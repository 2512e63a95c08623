/*
 * Handles a reply that carries both a code field and an err_code field. processSuccess logs the
 * status and body. When code is 100 it only logs that code; for any other code it reports err_code
 * under request code 2000. processSuccessCallback is empty, so any success report comes from
 * processSuccess. Failures toast only when there is no body and report 1008 then, or -1 otherwise.
 */
package com.mirotec.client.network.handler;

import android.text.TextUtils;
import android.util.Log;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.response.ShowProjectionResponseData;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.ui.util.ToastHelper;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import org.apache.http.Header;

/**
 * @ClassName: ShowProjectionResponseHandler
 */
public class ShowProjectionResponseHandler extends
        BaseJsonHttpResponseHandler {
    /**
     * Context for toasts and resources, and receiver of the 2000 reports.
     */
    private CommunicationService service;

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString,
                          Object response) {
        processFailure(statusCode, headers, throwable, responseString,
                (ShowProjectionResponseData) response);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString,
                          Object response) {
        processSuccess(statusCode, headers, responseString, (ShowProjectionResponseData) response);
    }

    @Override
    public void onSuccessCallback(int statusCode, Header[] headers, String responseString,
                                  Object response) {
        processSuccessCallback(statusCode, headers, responseString,
                (ShowProjectionResponseData) response);
    }

    @Override
    protected Object parseResponse(String responseString, boolean isFailure) {
        return parseData(responseString, isFailure);
    }

    //构造函数    
    public ShowProjectionResponseHandler(CommunicationService service) {
        super(service);
        this.service = service;
    }

    //请求成功    
    public void processSuccess(int statusCode, Header[] headers,
                               String responseString, ShowProjectionResponseData response) {
        Log.e("onSuccess---------->", "" + statusCode);
        Log.e("onSuccess---------->", responseString);
        // A code of 100 sends no report to the service. Any other value reports err_code, not
        // code, so the receiver sees the server's err_code.
        if (response.getCode() == 100) {
            Log.e("错误码----------》", "" + response.getCode());

        } else {
            service.executeCallback(2000,
                    response.getErr_code());

        }
    }

    /**
     * Empty, since processSuccess already makes the success report.
     */
    public void processSuccessCallback(int statusCode, Header[] headers,
                                       String responseString, ShowProjectionResponseData response) {

    }

    public void processFailure(int statusCode, Header[] headers, Throwable throwable,
                               String responseString, ShowProjectionResponseData response) {
        // Only this no-body path toasts, using err_msg or the network_not_avaliable string; a
        // non-null body reports -1 silently.
        if (responseString == null) {
            if (response != null && !TextUtils.isEmpty(response.getErr_msg())) {
                ToastHelper.showToast(service, response.getErr_msg());
            } else {
                ToastHelper.showToast(service,
                        service.getResources().getString(
                                R.string.network_not_avaliable));
            }
            service.executeCallback(2000,
                    1008);
        } else {
            service.executeCallback(2000,
                    -1);

        }
    }

    protected ShowProjectionResponseData parseData(String responseString, boolean isFailure) {
        // fastjson maps the body onto ShowProjectionResponseData, whose code and err_code fields
        // are read separately.
        ShowProjectionResponseData response = JSON.parseObject(responseString,
                ShowProjectionResponseData.class);
        return response;
    }
}
