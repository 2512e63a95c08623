/*
 * Turns the reply to an application-box list request into local rows and a result code for the
 * service. On a valid response, the app list and the banner list are both mapped to
 * ApplicationBoxInfo records tagged with the schoolIdOrChildId given at construction. The stored
 * rows for that id are then deleted and the new records inserted. Each framework hook only
 * forwards to a public handle method, and both the success and failure paths end in
 * executeCallback with request code 1057.
 */
package com.mirotec.client.network.handler;

import android.text.TextUtils;

import com.mirotec.client.database.dao.ApplicationBoxTable;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.ApplicationBoxInfo;
import com.mirotec.client.framework.object.response.ApplicationBoxBannerData;
import com.mirotec.client.framework.object.response.ApplicationBoxItemData;
import com.mirotec.client.framework.object.response.GetApplicationBoxListResponseData;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.ui.util.Logger;
import com.mirotec.client.ui.util.ToastHelper;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ApplicationBoxListResponseHandler extends BaseJsonHttpResponseHandler<GetApplicationBoxListResponseData> {

    /**
     * Serves as the context for the table, the toasts, the string resources and the callbacks.
     */
    private CommunicationService communicationService = null;
    /**
     * Written into every stored row and used as the key for clearing old rows, so one handler
     * instance serves exactly one id.
     */
    private int schoolIdOrChildId;

    public ApplicationBoxListResponseHandler(CommunicationService communicationService, int schoolIdOrChildId) {
        super(communicationService);
        this.communicationService = communicationService;
        this.schoolIdOrChildId = schoolIdOrChildId;
    }

    /**
     * Forwards to handleSuccess, which writes the database but reports nothing to the service.
     */
    @Override
    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, GetApplicationBoxListResponseData response) {
        handleSuccess(statusCode, headers, rawJsonResponse, response);
    }

    /**
     * Forwards to handleSuccessCallback, which only reports a result code and touches no table.
     */
    @Override
    public void onSuccessCallback(int statusCode, Header[] headers, String rawJsonResponse, GetApplicationBoxListResponseData response) {
        handleSuccessCallback(statusCode, headers, rawJsonResponse, response);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, GetApplicationBoxListResponseData errorResponse) {
        handleFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
    }

    /**
     * Success and failure bodies both go through parseBoxListResponse, so the isFailure flag does
     * not change the target type.
     */
    @Override
    protected GetApplicationBoxListResponseData parseResponse(String rawJsonData, boolean isFailure) {
        return parseBoxListResponse(rawJsonData, isFailure);
    }

    public void handleSuccess(int statusCode, Header[] headers, String rawJsonResponse, GetApplicationBoxListResponseData response) {
        Logger.getInstance().debug("GetApplicationBoxListResponseHandler onSuccess statusCode=" + statusCode + " headers=" + headers + " rawJsonResponse=" + rawJsonResponse + " response=" + response);
        // A null response, a non-zero err_code or missing data returns early, so the previously
        // stored box for this id survives a server error.
        if (response == null || response.getErr_code() != 0 || response.getData() == null) {
            return;
        } else {
            List<ApplicationBoxInfo> boxInfoList = new ArrayList<ApplicationBoxInfo>();
            List<ApplicationBoxItemData> list = response.getData().getList();
            // A null or empty app list is allowed, and banners may still be stored on their own.
            if (list != null && !list.isEmpty()) {
                for (ApplicationBoxItemData applicationItemData : list) {
                    ApplicationBoxInfo applicationBoxInfo = new ApplicationBoxInfo();
                    applicationBoxInfo.setSchoolIdOrChildId(schoolIdOrChildId);
                    applicationBoxInfo.setAppId(applicationItemData.getId());
                    applicationBoxInfo.setAppName(applicationItemData.getName());
                    applicationBoxInfo.setAppIcon(applicationItemData.getIcon());
                    applicationBoxInfo.setAppUrl(applicationItemData.getUrl());
                    boxInfoList.add(applicationBoxInfo);
                }
            }

            // banners are stored with negative app ids
            List<ApplicationBoxBannerData> bannerList = response.getData().getBanner();
            if (bannerList != null && !bannerList.isEmpty()) {
                // Counts down from -1, so the first banner gets id -1 and the third gets -3, and
                // banners within one response never share an id.
                int bannerId = -1;
                for (ApplicationBoxBannerData bannerData : bannerList) {
                    ApplicationBoxInfo bannerBoxInfo = new ApplicationBoxInfo();
                    bannerBoxInfo.setSchoolIdOrChildId(schoolIdOrChildId);
                    bannerBoxInfo.setAppId(bannerId--);
                    // Banners have no name, and their picture goes into the icon column.
                    bannerBoxInfo.setAppName("");
                    bannerBoxInfo.setAppIcon(bannerData.getPic());
                    bannerBoxInfo.setAppUrl(bannerData.getUrl());
                    boxInfoList.add(bannerBoxInfo);
                }
            }
            ApplicationBoxTable applicationBoxTable = new ApplicationBoxTable(communicationService);
            // The delete runs even when both lists were empty, so a valid response with no apps
            // and no banners clears the stored box for this id.
            applicationBoxTable.deleteBySchoolIdOrChildId(schoolIdOrChildId);
            // Only inserts when there is at least one record, and only then logs the success
            // message.
            if (!boxInfoList.isEmpty()) {
                applicationBoxTable.insertList(boxInfoList);
                Logger.getInstance().info("GetApplicationBoxListResponseHandler onSuccess, application box data insert to database ok");
            }
        }
    }

    public void handleSuccessCallback(int statusCode, Header[] headers, String rawJsonResponse, GetApplicationBoxListResponseData response) {
        Logger.getInstance().debug("GetApplicationBoxListResponseHandler onSuccessCallback statusCode=" + statusCode + " headers=" + headers + " rawJsonResponse=" + rawJsonResponse + " response=" + response);
        // A parsed response reports its own err_code whether it is zero or not, while a null
        // response reports 10000.
        if (response != null) {
            communicationService.executeCallback(1057, response.getErr_code());
        } else {
            communicationService.executeCallback(1057, 10000);
        }
    }

    public void handleFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, GetApplicationBoxListResponseData errorResponse) {
        Logger.getInstance().debug("GetApplicationBoxListResponseHandler onFailure statusCode=" + statusCode + " headers=" + headers + " throwable=" + throwable + " rawJsonData=" + rawJsonData + " errorResponse=" + errorResponse);
        // With no body, the server's err_msg is toasted if present, otherwise the
        // network-unavailable text, and then code 1008 is reported. With a body, no toast is shown
        // and -1 is reported.
        if (rawJsonData == null) {
            if (errorResponse != null && !TextUtils.isEmpty(errorResponse.getErr_msg())) {
                ToastHelper.showToast(communicationService, errorResponse.getErr_msg());
            } else {
                ToastHelper.showToast(communicationService, communicationService.getResources().getString(R.string.network_not_avaliable));
            }
            communicationService.executeCallback(1057, 1008);
        } else {
            communicationService.executeCallback(1057, -1);
        }
    }

    protected GetApplicationBoxListResponseData parseBoxListResponse(String rawJsonData, boolean isFailure) {
        // fastjson maps the raw text straight to the response type and ignores isFailure.
        return JSON.parseObject(rawJsonData, GetApplicationBoxListResponseData.class);
    }
}
