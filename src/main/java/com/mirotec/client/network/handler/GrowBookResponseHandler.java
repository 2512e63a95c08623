/*
 * Turns a JSON record-list response into grow-book rows cached in the local database and passes
 * the outcome to the CommunicationService under 1039. parseResponse hands the raw body to fastjson
 * as a GetRecordListResponseData. onSuccess rebuilds the cached rows for the queryId/queryKey pair
 * from the parsed list. onSuccessCallback forwards the error code and data through
 * handleObjectResult, while failures go through handleFailure, which reports 1008 or -1 through
 * executeCallback. The service given to the constructor is used by every path; queryId and
 * queryKey matter only when saving.
 */
package com.mirotec.client.network.handler;

import android.text.TextUtils;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.database.dao.GrowBookTable;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.RecordListData;
import com.mirotec.client.framework.object.response.GetRecordListResponseData;
import com.mirotec.client.framework.object.teacher.GrowBookInfo;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.ui.util.ToastHelper;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class GrowBookResponseHandler extends BaseJsonHttpResponseHandler {
    private CommunicationService service;
    /**
     * queryId and queryKey are read only as the arguments to deleteGrowBooksByDate, where they
     * select which cached rows a successful load removes before inserting.
     */
    private int queryId;
    private String queryKey;

    public GrowBookResponseHandler(CommunicationService service, int queryId, String queryKey) {
        super(service);
        this.service = service;
        this.queryId = queryId;
        this.queryKey = queryKey;
    }

    @Override
    protected Object parseResponse(String rawJsonData, boolean isFailure) {
        return parseJson(rawJsonData, isFailure);
    }

    @Override
    public void onSuccessCallback(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
        GetRecordListResponseData responseData = (GetRecordListResponseData) response;
        notifyListLoaded(statusCode, headers, rawJsonResponse, responseData);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Object errorResponse) {
        GetRecordListResponseData responseData = (GetRecordListResponseData) errorResponse;
        handleFailure(statusCode, headers, throwable, rawJsonData, responseData);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
        GetRecordListResponseData responseData = (GetRecordListResponseData) response;
        saveGrowBookList(statusCode, headers, rawJsonResponse, responseData);
    }

    /**
     * Writes only for a parsed response with err_code 0, a data block and a non-empty list. In
     * every other case the method returns before the delete below, so the existing cached rows
     * stay untouched.
     */
    public void saveGrowBookList(int statusCode, Header[] headers, String rawJsonResponse, GetRecordListResponseData response) {
        if (response == null || response.getErr_code() != 0 || response.getData() == null) {
            return;
        }

        List<RecordListData> recordListDatas = response.getData().getList();
        if (recordListDatas == null || recordListDatas.isEmpty()) {
            return;
        }
        GrowBookTable growBookTable = new GrowBookTable(service);
        List<GrowBookInfo> growBookInfoList = new ArrayList<GrowBookInfo>();
        // Every row is stamped with the signed-in user's id from EdugateApplication, not with a
        // value from the response.
        int userId = EdugateApplication.getUserId(service);
        for (RecordListData info : recordListDatas) {
            GrowBookInfo growBookInfo = new GrowBookInfo();
            growBookInfo.setGrowBookId(info.getId());
            growBookInfo.setGrowBookUserId(userId);
            // Student id, head image, name and sex all come from info.getStudent(), so each record
            // must carry a student object.
            growBookInfo.setGrowBookStudentId(info.getStudent().getId());
            growBookInfo.setGrowBookClassId(info.getClass_id());
            growBookInfo.setGrowBookLogo(info.getStudent().getHead());
            growBookInfo.setGrowBookName(info.getStudent().getName());
            growBookInfo.setGrowBookSex(info.getStudent().getSex());
            growBookInfo.setGrowBookMood(info.getMood());
            growBookInfo.setGrowBookStool(info.getStool_num());
            growBookInfo.setGrowBookTemperature(info.getTemperature());
            growBookInfo.setGrowBookWater(info.getWater());
            growBookInfo.setGrowBookNap(info.getSleep());
            growBookInfo.setGrowBookComment(info.getWords());
            growBookInfo.setDate(info.getDate());
            growBookInfo.setTime(info.getTime());
            growBookInfo.setTimeStr(info.getTime_str());
            growBookInfo.setTeacherId(info.getTeacher_id());
            growBookInfoList.add(growBookInfo);
        }
        // Old rows selected by queryId and queryKey are removed first, and then the whole newly
        // built list is inserted in one call.
        growBookTable.deleteGrowBooksByDate(queryId, queryKey);
        growBookTable.insertGrowBooks(growBookInfoList);
    }

    /**
     * Passes err_code and the data block on unchanged, so listeners see non-zero codes too. The
     * response must be non-null here.
     */
    public void notifyListLoaded(int statusCode, Header[] headers, String rawJsonResponse, GetRecordListResponseData response) {
        service.handleObjectResult(1039, response.getErr_code(), response.getData());
    }

    /**
     * A null rawJsonData means no body arrived. In that case the server's err_msg is toasted when
     * the parsed response has one, otherwise the generic network string is shown, and then 1008 is
     * reported. When a body is present, no toast is shown and -1 is reported.
     */
    public void handleFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, GetRecordListResponseData response) {
        if (rawJsonData == null) {
            if (response != null && !TextUtils.isEmpty(response.getErr_msg())) {
                ToastHelper.showToast(service, response.getErr_msg());
            } else {
                ToastHelper.showToast(service, service.getResources().getString(R.string.network_not_avaliable));
            }
            service.executeCallback(1039, 1008);
        } else {
            service.executeCallback(1039, -1);
        }
    }

    /**
     * isFailure plays no part here; fastjson maps the body straight to GetRecordListResponseData.
     */
    protected GetRecordListResponseData parseJson(String rawJsonResponse, boolean isFailure) {
        return JSON.parseObject(rawJsonResponse, GetRecordListResponseData.class);
    }
}
