/*
 * Handles a reply carrying the comments of one feed. parseData stamps feedId onto the parsed
 * response, and onSuccess caches the comments in the table chosen by feedType. onSuccessCallback
 * then hands the whole response to the service under code 1053. A feedType of 0 uses CommentTable
 * and any other value uses TreeHouseCommentDao, for both deleting and inserting.
 */
package com.mirotec.client.network.handler;

import android.text.TextUtils;

import com.mirotec.client.database.dao.CommentTable;
import com.mirotec.client.database.dao.TreeHouseCommentDao;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.CommentContentData;
import com.mirotec.client.framework.object.CommentInfo;
import com.mirotec.client.framework.object.CommentUserData;
import com.mirotec.client.framework.object.response.AddCommentResponseData;
import com.mirotec.client.framework.object.response.CommentResponseData;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.ui.util.ToastHelper;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 
 * 评论处理器
 * 
 */
public class CommentHandler extends BaseJsonHttpResponseHandler<AddCommentResponseData> {

	private CommunicationService service;
	/**
	 * feedId is set on every stored comment and on the parsed response. feedType picks the table
	 * for the delete and insert calls.
	 */
	private int feedId;
	private int feedType;

	public CommentHandler(CommunicationService mainService, int feedId, int feedType) {
		super(mainService);
		this.service = mainService;
		this.feedId = feedId;
		this.feedType = feedType;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler#onFailure(
	 * int, org.apache.http.Header[], java.lang.Throwable, java.lang.String,
	 * java.lang.Object)
	 */
	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, AddCommentResponseData responseData) {
		handleFailure(statusCode, headers, throwable, rawJsonData, responseData);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler#onSuccess(
	 * int, org.apache.http.Header[], java.lang.String, java.lang.Object)
	 */
	@Override
	public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, AddCommentResponseData responseData) {
		saveComments(statusCode, headers, rawJsonResponse, responseData);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler#
	 * onSuccessCallback(int, org.apache.http.Header[], java.lang.String,
	 * java.lang.Object)
	 */
	@Override
	public void onSuccessCallback(int statusCode, Header[] headers, String rawJsonData, AddCommentResponseData response) {
		notifyCommentResult(statusCode, headers, rawJsonData, response);
	}

	/**
	 * Delegates to parseData, so every parsed body gets feedId attached.
	 */
	@Override
	protected AddCommentResponseData parseResponse(String rawJsonData, boolean isFailure) {
		return parseData(rawJsonData, isFailure);
	}

	/**
	 * Writes only on err_code 0 with a non-empty comment list. Otherwise no table is touched.
	 */
	public void saveComments(int statusCode, Header[] headers, String rawJsonResponse, AddCommentResponseData response) {

		if (response.getErr_code() == 0) {
			List<CommentResponseData> comments = response.getData();

			if (comments != null && !comments.isEmpty()) {

				CommentTable commentTable = new CommentTable(service);
				TreeHouseCommentDao treeHouseCommentDao = new TreeHouseCommentDao(service);
				List<CommentInfo> commentList = new ArrayList<CommentInfo>();
				CommentContentData commentContentData = null;
				CommentUserData commentUserData = null;
				// Each entry pairs a content block (id, text, target user, time) with a user block
				// (id, name, head) to build one CommentInfo.
				for (CommentResponseData data : comments) {
					commentContentData = data.getComment();
					commentUserData = data.getUser();
					CommentInfo comment = new CommentInfo();
					comment.setFeed_id(feedId);
					comment.setComment_id(commentContentData.getId());
					comment.setContent(commentContentData.getContent());
					comment.setTo_user(commentContentData.getTo_user());
					comment.setCtime(commentContentData.getCtime());
					comment.setUid(commentUserData.getId());
					comment.setName(commentUserData.getName());
					comment.setHead(commentUserData.getHead());
					commentList.add(comment);
					// Inside the loop, a row matching this feed and comment id is deleted before
					// the single batch insert below. For example, comment 7 on feed 40 is removed
					// and then written again from the reply.
					if (feedType == 0) {
						commentTable.deleteComments(feedId, commentContentData.getId());
					} else {
						treeHouseCommentDao.deleteComment(feedId, commentContentData.getId());
					}
				}
				if (feedType == 0) {
					commentTable.insertComments(commentList);
				} else {
					treeHouseCommentDao.insertComments(commentList);
				}
			}

		}

	}

	/**
	 * On success the full response, which carries feedId from parseData, is passed. Any other code
	 * passes null.
	 */
	public void notifyCommentResult(int statusCode, Header[] headers, String rawJsonResponse, AddCommentResponseData response) {
		if (response.getErr_code() == 0) {
			service.handleObjectResult(1053, response.getErr_code(), response);
		} else {
			service.handleObjectResult(1053, response.getErr_code(), null);
		}

	}

	/**
	 * When the raw body is null, a toast shows the server message or the network string, and 1008
	 * is reported. A non-null body is reported as -1 with no toast.
	 */
	public void handleFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, AddCommentResponseData response) {
		if (rawJsonData == null) {
			if (response != null && !TextUtils.isEmpty(response.getErr_msg())) {
				ToastHelper.showToast(service, response.getErr_msg());
			} else {
				ToastHelper.showToast(service, service.getResources().getString(R.string.network_not_avaliable));
			}
			service.executeCallback(1053, 1008);
		} else {
			service.executeCallback(1053, -1);
		}

	}

	/**
	 * fastjson parses the body, then feedId is copied onto the result, so the object later passed
	 * under code 1053 carries the feed id.
	 */
	protected AddCommentResponseData parseData(String rawJsonData, boolean isFailure) {
		AddCommentResponseData data = JSON.parseObject(rawJsonData, AddCommentResponseData.class);
		data.setFeedId(feedId);
		return data;
	}

}
