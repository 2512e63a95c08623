/*
 * Saves notification settings locally once the server accepts them. When err_code is 0, the eight
 * values given to the constructor are written to the current user's SettingsTable2 row. The reply
 * code is reported under request code 1025, and failures toast err_msg or the
 * network_not_avaliable string. Nothing from the server body is stored; what is written is exactly
 * what the constructor received.
 */
package com.mirotec.client.network.handler;

import android.content.ContentValues;
import android.text.TextUtils;

import com.mirotec.client.database.dao.SettingsTable2;
import com.mirotec.client.database.dao.StatusDao;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.response.CommonResponseData;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.ui.util.ToastHelper;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import org.apache.http.Header;

/**
 * @ClassName: NotificationSettingsResponseHandler
 * @Description: 通知设置处理
 */
public class NotificationSettingsResponseHandler extends
        BaseJsonHttpResponseHandler {

    /**
     * Context for the DAOs, toasts and resources, and receiver of the 1025 reports.
     */
    private CommunicationService service;
    private int isOnlyWifi;             //仅WIFI
    private int isSaveData;             //开启省流量模式：
    private int isSoundRemind;          //消息提示音
    private int isVibrateRemind;        //消息提升震动
    private int isNotificationIcon;      //通知栏图标
    private int isDnd;                  //勿扰时间设定
    /**
     * Both times are stored as given, with no parsing or range check, in dnd_start_time and
     * dnd_end_time.
     */
    private String dndStartTime;
    private String dndEndTime;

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


    /**
     * Only captures the values; nothing is written until a reply with err_code 0 arrives.
     */
    public NotificationSettingsResponseHandler(CommunicationService service,
                                               int isOnlyWifi,
                                               int isSaveData,
                                               int isSoundRemind,
                                               int isVibrateRemind,
                                               int isNotificationIcon,
                                               int isDnd,
                                               String dndStartTime,
                                               String dndEndTime) {
        super(service);

        this.service = service;
        this.isOnlyWifi = isOnlyWifi;
        this.isSaveData = isSaveData;
        this.isSoundRemind = isSoundRemind;
        this.isVibrateRemind = isVibrateRemind;
        this.isNotificationIcon = isNotificationIcon;
        this.isDnd = isDnd;
        this.dndStartTime = dndStartTime;
        this.dndEndTime = dndEndTime;
    }

    public void processSuccess(int statusCode, Header[] headers,
                               String responseString, CommonResponseData response) {
        // Any err_code other than 0 leaves the settings row untouched.
        if (response.getErr_code() == 0) {
            SettingsTable2 settingsTable2 = new SettingsTable2(service);
            StatusDao statusDao = new StatusDao(service);
            // All eight columns are collected here and written together in one updateSettings
            // call.
            ContentValues values = new ContentValues();
            values.put("dnd_end_time", dndEndTime);
            values.put("is_only_wifi", isOnlyWifi);
            values.put("is_save_data", isSaveData);
            values.put("is_sound_remind", isSoundRemind);
            values.put("is_vibrate_remind", isVibrateRemind);
            values.put("is_notification_icon", isNotificationIcon);
            values.put("is_dnd", isDnd);
            values.put("dnd_start_time", dndStartTime);
            // The row is chosen by settings_user_id equal to StatusDao's current user id; for
            // example, id 42 gives settings_user_id=42.
            settingsTable2.updateSettings(values,
                    "settings_user_id" + "=" + statusDao.getCurrentUserId());
        }
    }

    public void processSuccessCallback(int statusCode, Header[] headers,
                                       String responseString, CommonResponseData response) {
        // Reports err_code unchanged, whatever its value.
        service.executeCallback(1025,
                response.getErr_code());
    }

    /**
     * A null body toasts and reports 1008. A non-null body with a parsed reply toasts and reports
     * its err_code. A non-null body that parsed to null shows nothing and reports nothing.
     */
    public void processFailure(int statusCode, Header[] headers, Throwable throwable,
                               String responseString, CommonResponseData response) {
        if (responseString == null) {
            if(response != null && !TextUtils.isEmpty(response.getErr_msg())) {
                ToastHelper.showToast(service, response.getErr_msg());
            }else{
                ToastHelper.showToast(service,
                        service.getResources().getString(
                                R.string.network_not_avaliable));
            }
            service.executeCallback(1025,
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
                service.executeCallback(1025,
                        response.getErr_code());
            }
        }
    }

    protected CommonResponseData parseData(String responseString, boolean isFailure) {
        // fastjson maps the body onto CommonResponseData; only err_code and err_msg are read from
        // it.
        CommonResponseData response = JSON.parseObject(responseString,
                CommonResponseData.class);
        return response;
    }
}
