/*
 * Loads the parent profile, stores it as one ParentChildTable row and reports the outcome under
 * 1096. onSuccess saves a row only when err_code is 0, keeping the children list as a JSON string.
 * onSuccessCallback sends the data block through handleObjectResult on success, and only the error
 * code through executeCallback otherwise. Failures toast and report 1008 when no raw body came
 * back, and report -1 when one did.
 */
package com.mirotec.client.network.handler;

import android.text.TextUtils;
import android.util.Log;

import com.mirotec.client.database.dao.ParentChildTable;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.ParentChildInfo;
import com.mirotec.client.framework.object.response.GetParentInfoResponseData;
import com.mirotec.client.framework.object.response.ParentInfoResponseData;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.ui.util.ToastHelper;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import org.apache.http.Header;

public class ParentInfoResponseHandler extends BaseJsonHttpResponseHandler {

    private CommunicationService service;
    private int userId;

    public ParentInfoResponseHandler(CommunicationService s, int userId) {
        super(s);
        service = s;
        this.userId = userId;
    }

    @Override
    protected Object parseResponse(String rawJsonData, boolean isFailure) {
        return parseJson(rawJsonData, isFailure);
    }

    @Override
    public void onSuccessCallback(int rspStatusCode, Header[] rspHeaders, String rawJsonResponse, Object rspObj) {
        GetParentInfoResponseData responseData = (GetParentInfoResponseData) rspObj;
        notifyParentInfoLoaded(rspStatusCode, rspHeaders, rawJsonResponse, responseData);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String msg, Object rspObj) {
        GetParentInfoResponseData responseData = (GetParentInfoResponseData) rspObj;
        handleFailure(statusCode, headers, throwable, msg, responseData);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
        GetParentInfoResponseData responseData = (GetParentInfoResponseData) response;
        saveParentInfo(statusCode, headers, rawJsonResponse, responseData);
    }

    /**
     * Only err_code 0 is persisted, and the response and its data block must be non-null. The data
     * block's id becomes the row's uid. The children are serialized with JSON.toJSONString so the
     * whole list fits in a single field of ParentChildInfo.
     */
    public void saveParentInfo(int statusCode, Header[] headers, String rawJsonResponse, GetParentInfoResponseData response) {
        Log.d("STMC", "response:" + response);
        if (response.getErr_code() == 0) {
            ParentInfoResponseData data = response.getData();
            ParentChildTable parentChildTable = new ParentChildTable(service);
            ParentChildInfo parentChildInfo = new ParentChildInfo();
            parentChildInfo.setUid(data.getId());
            parentChildInfo.setName(data.getName());
            parentChildInfo.setHead(data.getHead());
            parentChildInfo.setChildren(JSON.toJSONString(data.getChildren()));
            parentChildTable.insertParentChild(parentChildInfo);
        }
    }

    /**
     * On success the data object goes to listeners. Any non-zero err_code goes through
     * executeCallback carrying only the code, so no data reaches listeners on errors.
     */
    public void notifyParentInfoLoaded(int statusCode, Header[] headers, String rawJsonResponse, GetParentInfoResponseData response) {
        if (response.getErr_code() == 0) {
            service.handleObjectResult(1096, response.getErr_code(), response.getData());
        } else {
            service.executeCallback(1096, response.getErr_code());
        }
    }

    /**
     * A null msg is treated as no body: err_msg is toasted if present, otherwise the network
     * string, and 1008 is reported. With a body present, -1 is reported without a toast.
     */
    public void handleFailure(int statusCode, Header[] headers, Throwable throwable, String msg, GetParentInfoResponseData response) {
        if (msg == null) {
            if (response != null && !TextUtils.isEmpty(response.getErr_msg())) {
                ToastHelper.showToast(service, response.getErr_msg());
            } else {
                ToastHelper.showToast(service, service.getResources().getString(R.string.network_not_avaliable));
            }
            service.executeCallback(1096, 1008);
        } else {
            service.executeCallback(1096, -1);
        }
    }

    /**
     * The raw body is logged under the STMC tag after fastjson has parsed it; isFailure plays no
     * part.
     */
    protected GetParentInfoResponseData parseJson(String rawJsonResponse, boolean isFailure) {
        GetParentInfoResponseData data = JSON.parseObject(rawJsonResponse, GetParentInfoResponseData.class);
        Log.d("STMC", "rawJsonData:" + rawJsonResponse);

        return data;
    }

}
