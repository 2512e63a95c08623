/*
 * Fetches class information, stores the returned class logo in the local class table for the class
 * id given at construction, and reports the result to CommunicationService under code 1095.
 * onSuccess writes the logo through saveClassLogo, and onSuccessCallback passes the response data
 * to the caller. A failure shows a toast and reports 1008 when there is no response text, or
 * reports -1 otherwise. Both the raw JSON and the parsed object are logged under the tag STMC.
 */
package com.mirotec.client.network.handler;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Log;

import com.mirotec.client.database.dao.ClassTable;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.response.UpdateClassInfoResponseData;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.ui.util.ToastHelper;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import org.apache.http.Header;

public class ClassInfoResponseHandler extends BaseJsonHttpResponseHandler {
    private CommunicationService service;
    /**
     * Identifies the row that saveClassLogo updates; this id is never taken from the response.
     */
    private int classId;
    public ClassInfoResponseHandler(CommunicationService service, int classId) {
        super(service);
        this.service = service;
        this.classId = classId;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, Object response) {
        handleFailure(statusCode, headers, throwable, responseString, (UpdateClassInfoResponseData) response);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString, Object response) {
        saveClassLogo(statusCode, headers, responseString, (UpdateClassInfoResponseData) response);
    }

    @Override
    public void onSuccessCallback(int statusCode, Header[] headers, String responseString, Object response) {
        notifyClassInfo(statusCode, headers, responseString, (UpdateClassInfoResponseData) response);
    }

    @Override
    protected Object parseResponse(String rawJsonData, boolean isFailure) {
        return parseClassInfo(rawJsonData, isFailure);
    }

    public void saveClassLogo(int statusCode, Header[] headers, String responseString, UpdateClassInfoResponseData response) {
        Log.d("STMC", "response:" + response);
        // A write happens only when err_code is zero and data is non-null.
        if (response.getErr_code() == 0 && response.getData() != null) {
            String classLogo = response.getData().getInfo().getLogo();
            // An empty or missing logo leaves the stored value unchanged rather than clearing it.
            if (!TextUtils.isEmpty(classLogo)) {
                ClassTable classTable = new ClassTable(service);
                ContentValues values = new ContentValues();
                // The where clause is built from the int field, so classId 12 gives class_id=12;
                // only class_logo is set.
                String where = "class_id=" + classId;
                values.put("class_logo", classLogo);
                classTable.updateClass(values, where);
            }
        }
    }

    public void notifyClassInfo(int statusCode, Header[] headers, String responseString, UpdateClassInfoResponseData response) {

        if (response.getErr_code() == 0) {
            // On success the caller receives the data object, not the whole response.
            service.handleObjectResult(1095, response.getErr_code(), response.getData());
        } else {
            // A non-zero server err_code is replaced by -1, so the caller does not receive the
            // original code.
            service.executeCallback(1095, -1);
        }

    }

    public void handleFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, UpdateClassInfoResponseData response) {

        if (responseString == null) {
            if(response !=null && !TextUtils.isEmpty(response.getErr_msg())) {
				ToastHelper.showToast(service, response.getErr_msg());
			}
			else {
				ToastHelper.showToast(service, service.getResources().getString(R.string.network_not_avaliable));
			}
            // not network
            service.executeCallback(1095, 1008);
        } else {
            service.executeCallback(1095, -1);
        }
    }

    protected UpdateClassInfoResponseData parseClassInfo(String rawJsonData, boolean isFailure) {
        UpdateClassInfoResponseData response = JSON.parseObject(rawJsonData, UpdateClassInfoResponseData.class);
        Log.d("STMC", "rawJsonData:" + rawJsonData);
        return response;
    }
}
