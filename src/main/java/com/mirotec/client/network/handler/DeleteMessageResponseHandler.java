/*
 * Settles one local UnsharedPictureDao row, identified by recordId, once the server answers.
 * err_code 0 deletes the row. Any other code, a null parse or a transport failure calls
 * updateSending(recordId, 0) on it instead. Outcomes are reported under request code 1014 and
 * shown as toasts. The callbacks cast the untyped response to CommonResponseData and forward it to
 * the typed process methods.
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
 * @ClassName: DeleteMessageResponseHandler
 */
public class DeleteMessageResponseHandler extends
        BaseJsonHttpResponseHandler {
    /**
     * Id of the local picture row this request concerns; used in the delete filter and in
     * updateSending.
     */
    private int recordId;
    private CommunicationService service;
    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable e, String responseString,
                          Object response) {
        processFailure(statusCode, headers, e, responseString,
                (CommonResponseData) response);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString,
                          Object response) {
        processSuccess(statusCode, headers, responseString, (CommonResponseData) response);
    }

    @Override
    public void onSuccessCallback(int statusCode, Header[] headers, String responseString,
                                  Object response) {
        processSuccessCallback(statusCode, headers, responseString,
                (CommonResponseData) response);
    }

    @Override
    protected Object parseResponse(String responseString, boolean isFailure) {
        return parseData(responseString, isFailure);
    }

    public DeleteMessageResponseHandler(CommunicationService service, int recordId) {
        super(service);
        this.service = service;
        this.recordId = recordId;
    }

    public void processSuccess(int statusCode, Header[] headers,
                               String responseString, CommonResponseData response) {
        // A null reply fails this test and takes the else branch, so it resets the sending state
        // rather than deleting.
        if (response != null && response.getErr_code() == 0) {
            UnsharedPictureDao customPictureDao = new UnsharedPictureDao(service);
            // The filter is built by concatenation; for example, recordId 15 gives id=15.
            customPictureDao.deletePictures("id=" + recordId);
        }else{
            UnsharedPictureDao customPictureDao = new UnsharedPictureDao(service);
            customPictureDao.updateSending(recordId, 0);
        }
    }

    public void processSuccessCallback(int statusCode, Header[] headers,
                                       String responseString, CommonResponseData response) {
        // Toasts send_successful on code 0, the server's err_msg on any other code, and nothing
        // for a null reply. It then reports the code, or -1 when the reply is null.
        if (response != null && response.getErr_code() == 0) {
            Toast.makeText(service, service.getResources().getString(R.string.send_successful), Toast.LENGTH_LONG).show();
        }else{
            if(response != null) {
                Toast.makeText(service, response.getErr_msg(), Toast.LENGTH_LONG).show();
            }
        }
        service.executeCallback(1014,
                response != null ? response.getErr_code() : -1);
    }

    /**
     * Resets the sending state first on every failure path. A null body toasts err_msg or the
     * network_not_avaliable string and reports 1008. A non-null body with a parsed reply toasts
     * the same way and reports its err_code. A non-null body that parsed to null shows nothing and
     * reports nothing.
     */
    public void processFailure(int statusCode, Header[] headers, Throwable e,
                               String responseString, CommonResponseData response) {
        UnsharedPictureDao customPictureDao = new UnsharedPictureDao(service);
        customPictureDao.updateSending(recordId, 0);
        if (responseString == null) {
            if(response != null && !TextUtils.isEmpty(response.getErr_msg())) {
                ToastHelper.showToast(service, response.getErr_msg());
            }else{
                ToastHelper.showToast(service,
                        service.getResources().getString(
                                R.string.network_not_avaliable));
            }
            service.executeCallback(
                    1014, 1008);
        } else {
            if(response != null) {
                // response is already known to be non-null here, so only the err_msg test decides
                // which toast appears.
                if(response != null && !TextUtils.isEmpty(response.getErr_msg())) {
                    ToastHelper.showToast(service, response.getErr_msg());
                }else{
                    ToastHelper.showToast(service,
                            service.getResources().getString(
                                    R.string.network_not_avaliable));
                }
                service.executeCallback(
                        1014,
                        response.getErr_code());
            }
        }
    }

    protected CommonResponseData parseData(String responseString, boolean isFailure) {
        // Returns whatever fastjson yields; processSuccess and processSuccessCallback both test
        // the result for null.
        return JSON.parseObject(responseString, CommonResponseData.class);
    }
}
