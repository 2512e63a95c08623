/*
 * Handles the reply to deleting one comment from a feed. parseData stamps the feed and comment ids
 * onto the parsed response, so the object passed to handleObjectResult carries them. On err_code
 * 0, handleSuccess deletes the comment from CommentTable when type is 0, or from
 * TreeHouseCommentDao otherwise. handleCallback then reports code 1054 with the response, or with
 * null when the server rejected the delete. Failures report 1008 after a toast when no body
 * arrived, and -1 otherwise.
 */
package com.mirotec.client.network.handler;

import android.text.TextUtils;

import com.mirotec.client.database.dao.CommentTable;
import com.mirotec.client.database.dao.TreeHouseCommentDao;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.response.DeleteCommentResponseData;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.ui.util.ToastHelper;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import org.apache.http.Header;

public class DeleteCommentHandler extends BaseJsonHttpResponseHandler<DeleteCommentResponseData> {

    private CommunicationService service;
    private int feedId;
    private int commentId;
    /**
     * Copied from the feedProvider argument. 0 selects CommentTable, and any other value selects
     * the tree-house DAO.
     */
    private int type;

    public DeleteCommentHandler(CommunicationService service, int feedId, int commentId, int feedProvider) {
        super(service);
        this.service = service;
        this.feedId = feedId;
        this.commentId = commentId;
        this.type = feedProvider;
    }

    @Override
    public void onSuccess(int statusCode,
                          Header[] headers,
                          String rawJsonResponse,
                          DeleteCommentResponseData response) {
        handleSuccess(statusCode, headers, rawJsonResponse, response);
    }

    @Override
    public void onSuccessCallback(int statusCode,
                                  Header[] headers,
                                  String rawJsonResponse,
                                  DeleteCommentResponseData response) {
        handleCallback(statusCode, headers, rawJsonResponse, response);
    }

    @Override
    public void onFailure(int statusCode,
                          Header[] headers,
                          Throwable throwable,
                          String rawJsonData,
                          DeleteCommentResponseData response) {
        handleFailure(statusCode, headers, throwable, rawJsonData, response);
    }

    @Override
    protected DeleteCommentResponseData parseResponse(String s, boolean b) throws Throwable {
        return parseData(s, b);
    }

    public void handleSuccess(int statusCode,
                              Header[] headers,
                              String rawJsonResponse,
                              DeleteCommentResponseData response) {

        // The local delete happens only after the server reports err_code 0. Both stores are given
        // the same feed id and comment id pair.
        if (response.getErr_code() == 0) {
            // 删除成功，同时删除数据中的comment
            if( this.type == 0 ) {
                CommentTable ct = new CommentTable(service);

                ct.deleteComments(feedId, commentId);
            } else {
                TreeHouseCommentDao ctDao = new TreeHouseCommentDao(service);

                ctDao.deleteComment(feedId, commentId);
            }
        }

    }

    public void handleCallback(int statusCode,
                               Header[] headers,
                               String rawJsonResponse,
                               DeleteCommentResponseData response) {

        int err = response.getErr_code();

        // Only a successful reply hands over the response object. On a non-zero err_code,
        // listeners get null and cannot read err_msg from this call.
        if(err == 0){
            service.handleObjectResult(1054, err, response);
        }
        else{
            service.handleObjectResult(1054, err, null);
        }
    }

    public void handleFailure(int statusCode,
                              Header[] headers,
                              Throwable throwable,
                              String rawJsonData,
                              DeleteCommentResponseData response) {

        if (rawJsonData == null) {
            if(response != null && !TextUtils.isEmpty(response.getErr_msg())){
                ToastHelper.showToast(service, response.getErr_msg());
            } else {
                ToastHelper.showToast(service, service.getResources().getString(R.string.network_not_avaliable));
            }
            service.executeCallback(1054, 1008);
        } else {
            // A failure that carried a body reports -1 and shows no toast.
            service.executeCallback(1054, -1);
        }

    }

    /**
     * The ids set here come from the constructor, not from the JSON.
     */
    protected DeleteCommentResponseData parseData(String rawJsonData, boolean isFailure) {

        DeleteCommentResponseData res =
               JSON.parseObject(rawJsonData, DeleteCommentResponseData.class);


        // These setters overwrite whatever the body held; for example, a handler built with feedId
        // 7 and commentId 3 always returns a response carrying 7 and 3.
        res.setFeedId(feedId);
        res.setCommentId(commentId);

        return res;
    }
}
