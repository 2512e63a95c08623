/*
 * Settles one local UnsharedPictureDao row, identified by recordId, once the server answers.
 * err_code 0 deletes the row, while any other code, a null parse or a transport failure calls
 * updateSending(recordId, 0). Outcomes are reported under request code 1013 and shown as toasts.
 * The callbacks cast the untyped response to CommonResponseData and forward it to the typed
 * process methods.
 */
package com.mirotec.client.network.handler;

import android.text.TextUtils;
import android.widget.Toast;

import com.mirotec.client.database.dao.UnsharedPictureDao;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.response.CommonResponseData;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.ui.util.ToastHelper;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import org.apache.http.Header;

/**
 * @ClassName: DeleteRecordResponseHandler
 */
public class DeleteRecordResponseHandler extends
        BaseJsonHttpResponseHandler{
    /**
     * Id of the local picture row this request concerns; used in the delete filter and in
     * updateSending.
     */
    private int recordId;
    private CommunicationService service;
    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonResponse,
                          Object response) {
        processFailure(statusCode, headers, throwable, rawJsonResponse,
                (CommonResponseData) response);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
                          Object response) {
        processSuccess(statusCode, headers, rawJsonResponse, (CommonResponseData) response);
    }

    @Override
    public void onSuccessCallback(int statusCode, Header[] headers, String rawJsonResponse,
                                  Object response) {
        processSuccessCallback(statusCode, headers, rawJsonResponse,
                (CommonResponseData) response);
    }

    @Override
    protected Object parseResponse(String rawJsonData, boolean isFailure) {
        return parseData(rawJsonData, isFailure);
    }

    public DeleteRecordResponseHandler(CommunicationService service, int recordId) {
        super(service);
        this.service = service;
        this.recordId = recordId;
    }

    public void processSuccess(int statusCode, Header[] headers,
                               String rawJsonResponse, CommonResponseData response) {
        if (response != null && response.getErr_code() == 0) {
            UnsharedPictureDao customPictureDao = new UnsharedPictureDao(service);
            // The filter is built by concatenation; for example, recordId 15 gives id=15.
            customPictureDao.deletePictures("id=" + recordId);
        }else{
            // This test holds whenever the else branch runs, so every reply that is null or
            // non-zero resets the sending state.
            if(response == null || response.getErr_code() != 0) {
                UnsharedPictureDao customPictureDao = new UnsharedPictureDao(service);
                customPictureDao.updateSending(recordId, 0);
            }
        }
    }

    public void processSuccessCallback(int statusCode, Header[] headers,
                                       String rawJsonResponse, CommonResponseData response) {
        // Toasts send_successful on code 0, the server's err_msg on any other code, and nothing
        // for a null reply. It then reports the code, or -1 when the reply is null.
        if (response != null && response.getErr_code() == 0) {
            Toast.makeText(service, service.getResources().getString(R.string.send_successful), Toast.LENGTH_LONG).show();
        }else{
            if(response != null) {
                Toast.makeText(service, response.getErr_msg(), Toast.LENGTH_LONG).show();
            }
        }
        service.executeCallback(1013,
                response != null ? response.getErr_code() : -1);
    }

    /**
     * Resets the sending state first on every failure path. A null body toasts err_msg or the
     * network_not_avaliable string and reports 1008. A non-null body with a parsed reply toasts
     * the same way and reports -1, not the server's err_code. A non-null body that parsed to null
     * shows nothing and reports nothing.
     */
    public void processFailure(int statusCode, Header[] headers, Throwable e,
                               String rawJsonData, CommonResponseData response) {
        UnsharedPictureDao customPictureDao = new UnsharedPictureDao(service);
        customPictureDao.updateSending(recordId, 0);
        if (rawJsonData == null) {
            if(response != null && !TextUtils.isEmpty(response.getErr_msg())) {
                ToastHelper.showToast(service, response.getErr_msg());
            }else{
                ToastHelper.showToast(service,
                        service.getResources().getString(
                                R.string.network_not_avaliable));
            }
            service.executeCallback(1013, 1008);
        } else {
            if(response != null) {
                if(response != null && !TextUtils.isEmpty(response.getErr_msg())) {
                    ToastHelper.showToast(service, response.getErr_msg());
                }else{
                    ToastHelper.showToast(service,
                            service.getResources().getString(
                                    R.string.network_not_avaliable));
                }
                service.executeCallback(1013, -1);
            }
        }
    }

    protected CommonResponseData parseData(String rawJsonData, boolean isFailure) {
        // Returns whatever fastjson yields; processSuccess and processSuccessCallback both test
        // the result for null.
        return JSON.parseObject(rawJsonData, CommonResponseData.class);
    }
}
