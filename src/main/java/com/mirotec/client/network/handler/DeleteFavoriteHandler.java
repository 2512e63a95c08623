/*
 * Handles the reply to removing one favorite. On err_code 0, handleSuccess deletes the favorite
 * for the current user from FavoriteTable when type is 0, or from TreeHouseFavoriteDao otherwise.
 * handleCallback then reports code 1056 with the err_code and the favorite id. When the request
 * fails, a toast is shown and 1008 is reported if no body arrived; if a body did arrive, -1 is
 * reported instead.
 */
package com.mirotec.client.network.handler;

import android.text.TextUtils;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.database.dao.FavoriteTable;
import com.mirotec.client.database.dao.TreeHouseFavoriteDao;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.response.DeleteFavoriteResponseData;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.ui.util.ToastHelper;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import org.apache.http.Header;

public class DeleteFavoriteHandler extends BaseJsonHttpResponseHandler<DeleteFavoriteResponseData> {

    private CommunicationService service;
    /**
     * Key for the local delete, and the payload sent back through handleObjectResult so listeners
     * know which favorite the result refers to.
     */
    private int favoriteId;
    /**
     * Taken from feedProvider. 0 picks FavoriteTable, and any other value picks the tree-house
     * DAO.
     */
    private int type;

    public DeleteFavoriteHandler(CommunicationService service, int favoriteId, int feedProvider) {
        super(service);
        this.service = service;
        this.favoriteId = favoriteId;
        this.type = feedProvider;
    }

    @Override
    public void onSuccess(int statusCode,
                          Header[] headers,
                          String rawJsonResponse,
                          DeleteFavoriteResponseData response) {
        handleSuccess(statusCode, headers, rawJsonResponse, response);
    }

    @Override
    public void onSuccessCallback(int statusCode,
                                  Header[] headers,
                                  String rawJsonResponse,
                                  DeleteFavoriteResponseData response) {
        handleCallback(statusCode, headers, rawJsonResponse, response);
    }

    @Override
    public void onFailure(int statusCode,
                          Header[] headers,
                          Throwable throwable,
                          String rawJsonData,
                          DeleteFavoriteResponseData response) {
        handleFailure(statusCode, headers, throwable, rawJsonData, response);
    }

    @Override
    protected DeleteFavoriteResponseData parseResponse(String s, boolean b) throws Throwable {
        return parseData(s, b);
    }

    public void handleSuccess(int statusCode,
                              Header[] headers,
                              String rawJsonResponse,
                              DeleteFavoriteResponseData response) {

        // Nothing is deleted locally unless the server returned err_code 0.
        if (response.getErr_code() == 0) {
            // 删除成功，同时删除数据中的favorite

            if( this.type == 0 ) {
                FavoriteTable ft = new FavoriteTable(service);

                // Both the favorite id and the current user id from getUserId are passed to the
                // delete, and the same pair goes to either store.
                ft.deleteFavorites(favoriteId, EdugateApplication.getUserId(service));
            } else {
                TreeHouseFavoriteDao mFavoriteDao = new TreeHouseFavoriteDao(service);

                mFavoriteDao.deleteFavorite(favoriteId, EdugateApplication.getUserId(service));
            }
        }

    }

    public void handleCallback(int statusCode,
                               Header[] headers,
                               String rawJsonResponse,
                               DeleteFavoriteResponseData response) {

        // Both branches make the same call, so listeners receive the favorite id whether or not
        // the delete succeeded and must check the err_code to tell the cases apart.
        if (response.getErr_code() == 0) {
            service.handleObjectResult(1056, response.getErr_code(), favoriteId);
        }
        else{
            service.handleObjectResult(1056, response.getErr_code(), favoriteId);
        }

    }

    public void handleFailure(int statusCode,
                              Header[] headers,
                              Throwable throwable,
                              String rawJsonData,
                              DeleteFavoriteResponseData response) {
        // With no body text, the toast shows a non-empty parsed err_msg or else the
        // network-unavailable string, and 1008 is reported.
        if (rawJsonData == null) {
            if(response != null && !TextUtils.isEmpty(response.getErr_msg())){
                ToastHelper.showToast(service, response.getErr_msg());
            } else {
                ToastHelper.showToast(service, service.getResources().getString(R.string.network_not_avaliable));
            }
            service.executeCallback(1056, 1008);
        } else {
            // -1 is reported with no toast when the failure carried a body.
            service.executeCallback(1056, -1);
        }

    }

    /**
     * Plain fastjson parse with isFailure unused. Unlike the comment handler, nothing is added to
     * the result.
     */
    protected DeleteFavoriteResponseData parseData(String rawJsonData, boolean isFailure) {

        DeleteFavoriteResponseData res =
               JSON.parseObject(rawJsonData, DeleteFavoriteResponseData.class);

        return res;
    }
}
