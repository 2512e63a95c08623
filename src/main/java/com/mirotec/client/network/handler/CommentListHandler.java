/*
 * Handles the comment-list response for a single feed. The parsed GetCommentListResponseData page
 * is cached in one of two comment stores, and the outcome goes to the CommunicationService under
 * code 1058. Which store is used, and whether the feed's earlier comments are cleared first, are
 * both fixed by constructor arguments. onSuccess stores through saveComments, onSuccessCallback
 * reports through reportResult, and onFailure goes to handleFailure.
 */
package com.mirotec.client.network.handler;

import android.text.TextUtils;

import com.mirotec.client.database.dao.CommentTable;
import com.mirotec.client.database.dao.TreeHouseCommentDao;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.CommentContentData;
import com.mirotec.client.framework.object.CommentInfo;
import com.mirotec.client.framework.object.CommentItemsData;
import com.mirotec.client.framework.object.CommentUserData;
import com.mirotec.client.framework.object.response.GetCommentListResponseData;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.ui.util.ToastHelper;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class CommentListHandler extends BaseJsonHttpResponseHandler {

  private CommunicationService service;
  /**
   * Every stored comment is tagged with this id rather than with a value from the reply.
   */
  private int feedId;
  /**
   * A value of 0 deletes the feed's stored comments before inserting, so the page replaces them.
   * Any other value adds to what is already stored.
   */
  private int commentSource;
  /**
   * A value of 0 selects CommentTable and any other value selects TreeHouseCommentDao. The choice
   * applies to both the delete and the insert.
   */
  private int commentTarget;

  @Override
  public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseBody,
                        Object obj) {
    handleFailure(statusCode, headers, throwable, responseBody, (GetCommentListResponseData) obj);

  }

  @Override
  public void onSuccess(int statusCode, Header[] headers, String responseBody,
                        Object obj) {
    saveComments(statusCode, headers, responseBody, (GetCommentListResponseData) obj);
  }

  @Override
  public void onSuccessCallback(int statusCode, Header[] headers, String responseBody, Object obj) {
    reportResult(statusCode, headers, responseBody, (GetCommentListResponseData) obj);
  }

  @Override
  protected Object parseResponse(String rawJsonData, boolean isFailure) {
    return parseCommentList(rawJsonData, isFailure);
  }

  /**
   * The parameter order is target, feedId, source. Swapping target and source changes which table
   * is written and whether old rows are removed.
   */
  public CommentListHandler(CommunicationService service, int target, int feedId, int source) {
    super(service);
    this.service = service;
    this.commentSource = source;
    this.commentTarget = target;
    this.feedId = feedId;
  }

  public void saveComments(int statusCode, Header[] headers, String responseBody, GetCommentListResponseData response) {
    if (response.getErr_code() == 0) {
      // An empty or missing item list returns before any delete. As a result, an empty page never
      // wipes the cached comments, even when commentSource is 0.
      List<CommentItemsData> datas = response.getData().getItems();
      if (datas == null || datas.isEmpty()) {
        return;
      }
      CommentTable commentTable = new CommentTable(service);
      TreeHouseCommentDao commentDao = new TreeHouseCommentDao(service);
      List<CommentInfo> infos = new ArrayList<CommentInfo>();
      // The delete runs before the list is built, so the batch insert below lands in an emptied
      // feed.
      if (commentSource == 0) {
        if (commentTarget == 0) {
          commentTable.deleteCommentsByFeed(feedId);
        } else {
          commentDao.deleteCommentsByFeed(feedId);
        }
      }
      // Each item contributes its comment fields plus the author's id, name and head.
      for (CommentItemsData itemsData : datas) {
        CommentContentData commentData = itemsData.getComment();
        CommentUserData userData = itemsData.getUser();
        CommentInfo info = new CommentInfo();
        info.setFeed_id(feedId);
        info.setComment_id(commentData.getId());
        info.setContent(commentData.getContent());
        info.setTo_user(commentData.getTo_user());
        info.setCtime(commentData.getCtime());
        info.setUid(userData.getId());
        info.setName(userData.getName());
        info.setHead(userData.getHead());
        infos.add(info);
      }
      if (commentTarget == 0) {
        // All rows go in one batch call after the loop.
        commentTable.insertComments(infos);
      } else {
        commentDao.insertComments(infos);
      }
    }
  }

  public void reportResult(int statusCode, Header[] headers, String responseBody, GetCommentListResponseData response) {
    if (response.getErr_code() == 0) {
      // On success the parsed data object is the payload. On error the payload is Integer -1, so a
      // receiver must check the code before casting.
      service.handleObjectResult(1058, response.getErr_code(), response.getData());
    } else {
      service.handleObjectResult(1058, response.getErr_code(), Integer.valueOf(-1));
    }
  }

  public void handleFailure(int statusCode, Header[] headers, Throwable throwable, String responseBody, GetCommentListResponseData response) {
    // no response body: report a connection error
    if (responseBody == null) {
      // A non-empty parsed err_msg wins over the generic network-unavailable text.
      if (response != null && !TextUtils.isEmpty(response.getErr_msg())) {
        ToastHelper.showToast(service, response.getErr_msg());
      } else {
        ToastHelper.showToast(service, service.getResources().getString(R.string.network_not_avaliable));
      }
      service.executeCallback(1058, 1008);
    } else {
      // A failure that has a body goes through executeCallback with -1, so no payload is sent.
      service.executeCallback(1058, -1);
    }
  }

  protected GetCommentListResponseData parseCommentList(String responseData, boolean isMsgResponse) {
    return JSON.parseObject(responseData, GetCommentListResponseData.class);
  }
}
