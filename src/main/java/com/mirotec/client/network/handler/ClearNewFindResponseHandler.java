/*
 * On a reply with err_code 0, sets new_find to 0 on the current user's UserTable2 row, then
 * reports the reply code under request code 1044. Failures only report a code: 1008 when there is
 * no body and -1 otherwise, with no toast. The callbacks cast the untyped response to
 * CommonResponseData and forward it to the typed process methods.
 */
package com.mirotec.client.network.handler;

import android.content.ContentValues;

import com.mirotec.client.database.dao.StatusDao;
import com.mirotec.client.database.dao.UserTable2;
import com.mirotec.client.framework.object.response.CommonResponseData;
import com.mirotec.client.network.CommunicationService;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import org.apache.http.Header;

/**
 * @ClassName: ClearNewFindResponseHandler
 * @Description: 处理设置发现页新信息已读的回调
 */
public class ClearNewFindResponseHandler extends
        BaseJsonHttpResponseHandler {
    /**
     * Context for the DAOs and receiver of the 1044 reports.
     */
    private CommunicationService service;

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString,
                          Object response) {
        processFailure(statusCode, headers, throwable, responseString,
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

    public ClearNewFindResponseHandler(CommunicationService service) {
        super(service);
        this.service = service;
    }

    /**
     * Any err_code other than 0 leaves the user row untouched.
     */
    public void processSuccess(int statusCode, Header[] headers,
                               String responseString, CommonResponseData response) {
        if (response.getErr_code() == 0) {
            UserTable2 userTable2 = new UserTable2(service);
            StatusDao statusDao = new StatusDao(service);
            // The where clause joins the column name to StatusDao's current user id, so only that
            // user's row changes. For example, id 42 gives user_id=42.
            String where = "user_id" + "=" + statusDao.getCurrentUserId();
            ContentValues values = new ContentValues();
            values.put("new_find", 0);
            userTable2.updateUser(values, where);
        }
    }

    /**
     * Passes err_code through unchanged, whether the request succeeded or not.
     */
    public void processSuccessCallback(int statusCode, Header[] headers,
                                       String responseString, CommonResponseData response) {
        service.executeCallback(1044,
                response.getErr_code());
    }

    /**
     * Neither path shows a toast; only the code differs, 1008 for no body and -1 for any body.
     */
    public void processFailure(int statusCode, Header[] headers, Throwable throwable,
                               String responseString, CommonResponseData response) {
        if (responseString == null) {
            service.executeCallback(1044, 1008);
        } else {
            service.executeCallback(1044,
                    -1);
        }
    }

    protected CommonResponseData parseData(String responseString, boolean isFailure) {
        CommonResponseData response = JSON.parseObject(responseString,
                CommonResponseData.class);
        return response;
    }
}
