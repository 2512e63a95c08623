/*
 * After a profile update succeeds, copies the user returned by the server into local tables. The
 * UserTable2 row with that user's id gets name, nick, photo, mobile, sex, birthday, mail and
 * constellation. The ColleagueTable row with the same id gets the name and head. The reply code
 * then goes to the service under request code 1023, and failures toast and report 1008 or -1. The
 * callbacks cast the untyped response to SetBasicInfoResponseData and forward it to the typed
 * process methods.
 */
package com.mirotec.client.network.handler;

import android.content.ContentValues;
import android.text.TextUtils;

import com.mirotec.client.database.dao.ColleagueTable;
import com.mirotec.client.database.dao.UserTable2;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.UserInfoData;
import com.mirotec.client.framework.object.response.SetBasicInfoResponseData;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.ui.util.ToastHelper;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import org.apache.http.Header;

public class SetBasicInfoResponseHandler extends
        BaseJsonHttpResponseHandler {
    /**
     * Context for the DAOs, toasts and resources, and receiver of the 1023 reports.
     */
    private CommunicationService service;

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString,
                          Object response) {
        processFailure(statusCode, headers, throwable, responseString,
                (SetBasicInfoResponseData) response);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString,
                          Object response) {
        processSuccess(statusCode, headers, responseString, (SetBasicInfoResponseData) response);
    }

    @Override
    public void onSuccessCallback(int statusCode, Header[] headers, String responseString,
                                  Object response) {
        processSuccessCallback(statusCode, headers, responseString,
                (SetBasicInfoResponseData) response);
    }

    @Override
    protected Object parseResponse(String responseString, boolean isFailure) {
        return parseData(responseString, isFailure);
    }

    public SetBasicInfoResponseHandler(CommunicationService service) {
        super(service);
        this.service = service;
    }

    public void processSuccess(int statusCode, Header[] headers,
                               String responseString, SetBasicInfoResponseData response) {
        // Writes only when err_code is 0 and both data and data.user are present; otherwise
        // nothing changes locally.
        if (response.getErr_code() == 0) {
            if (response.getData() != null
                    && response.getData().getUser() != null) {
                UserTable2 userTable = new UserTable2(service);
                // The id in the reply, not a locally stored current-user id, picks the rows in
                // both tables. For example, id 42 updates user_id=42 and colleague_id=42.
                UserInfoData userInfoData = response.getData().getUser();

                // 1.刷新userTable数据;
                String where = "user_id="
                        + userInfoData.getId();
                ContentValues values = new ContentValues();
                values.put("user_name",
                        userInfoData.getName());
                values.put("user_nick",
                        userInfoData.getNick());
                // head is stored as user_photo here and as colleague_logo below, so both tables
                // get the same value.
                values.put("user_photo",
                        userInfoData.getHead());
                values.put("user_mobile",
                        userInfoData.getMobile());
                values.put("user_sex",
                        userInfoData.getSex());
                values.put("user_birthday",
                        userInfoData.getBirthday());
                values.put("user_mail",
                        userInfoData.getEmail());
                values.put("user_constellation",
                        userInfoData.getConstellation());
                userTable.updateUser(values, where);
                
                // 2.同步同事表中的头像与姓名
                ColleagueTable colleagueTable = new ColleagueTable(service);
                ContentValues col_values = new ContentValues();
                col_values.put("colleague_name",
                		userInfoData.getName());
                col_values.put("colleague_logo",
                		userInfoData.getHead());		
                // Updates only an existing colleague row whose id equals the user's id; nothing in
                // this method inserts one.
                colleagueTable.updateColleague(col_values, "colleague_id"
                                                             + "=" + userInfoData.getId());
            }
        }
    }

    public void processSuccessCallback(int statusCode, Header[] headers,
                                       String responseString, SetBasicInfoResponseData response) {

        // Reports err_code unchanged, including when processSuccess skipped the writes because
        // data or user was missing.
        service.executeCallback(1023,
                response.getErr_code());
    }

    /**
     * With no body, a toast is shown and 1008 is reported. With a parsed error body, a toast is
     * shown and -1 is reported. With a body that did not parse, -1 is reported with no toast.
     */
    public void processFailure(int statusCode, Header[] headers, Throwable throwable,
                               String responseString, SetBasicInfoResponseData response) {
        if (responseString == null) {
            if(response != null && !TextUtils.isEmpty(response.getErr_msg())) {
                ToastHelper.showToast(service, response.getErr_msg());
            }else{
                ToastHelper.showToast(service,
                        service.getResources().getString(
                                R.string.network_not_avaliable));
            }
            service.executeCallback(1023,
                    1008);
        } else {
            if(response != null) {
                if(response != null && !TextUtils.isEmpty(response.getErr_msg())) {
                    ToastHelper.showToast(service, response.getErr_msg());
                }else{
                    ToastHelper.showToast(service,
                            service.getResources().getString(
                                    R.string.network_not_avaliable));
                }
            }
            service.executeCallback(1023,
                    -1);
        }
    }

    protected SetBasicInfoResponseData parseData(String responseString, boolean isFailure) {
        // fastjson maps the body onto SetBasicInfoResponseData; data and its user may come back
        // null, which processSuccess checks.
        SetBasicInfoResponseData response = JSON.parseObject(responseString,
                SetBasicInfoResponseData.class);
        return response;
    }
}
