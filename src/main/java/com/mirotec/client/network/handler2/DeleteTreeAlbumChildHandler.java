/*
 * Handles the reply to removing a tree album from a child. On err_code 0 the matching album rows
 * are deleted locally and the child's stored album count is lowered by one. A toast and
 * service.executeCallback with 1034 then report the result. On failure, a server or network
 * message is toasted and 1008 is reported when no body arrived; when a body parsed, the server's
 * err_code is reported instead.
 */
package com.mirotec.client.network.handler2;

import android.content.ContentValues;
import android.text.TextUtils;
import android.widget.Toast;

import com.mirotec.client.database.family.ChildTable;
import com.mirotec.client.database.family.TreeAlbumDao;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.response.CommonResponseData;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.ui.util.ToastHelper;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import org.apache.http.Header;

public class DeleteTreeAlbumChildHandler extends BaseJsonHttpResponseHandler {

	private CommunicationService service;
	/**
	 * Both ids are combined in the delete filter; childId also selects the child row whose count
	 * is updated.
	 */
	private int treeAlbumId, childId;

	/**
	 * Takes the child id before the album id, the reverse of the field declaration order.
	 */
	public DeleteTreeAlbumChildHandler(CommunicationService service, int childId, int treeAlbumId) {
		super(service);
		this.service = service;
		this.childId = childId;
		this.treeAlbumId = treeAlbumId;
	}

	@Override
	protected Object parseResponse(String rawJsonData, boolean isFailure) {
		return parseCommonResponse(rawJsonData, isFailure);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
		onTreeAlbumDeleteSuccess(statusCode, headers, rawJsonResponse, (CommonResponseData) response);
	}

	@Override
	public void onSuccessCallback(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
		showTreeAlbumDeleteResult(statusCode, headers, rawJsonResponse, (CommonResponseData) response);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonResponse, Object response) {
		onTreeAlbumDeleteFailure(statusCode, headers, throwable, rawJsonResponse, (CommonResponseData) response);
	}

	public void onTreeAlbumDeleteSuccess(int statusCode, Header[] headers, String rawJsonData, CommonResponseData response) {

		if (response != null && response.getErr_code() == 0) {
			TreeAlbumDao treeAlbumDao = new TreeAlbumDao(service);

			// Removes only rows that match both ids; child 4 and album 10 give
			// treealbum_child_id=4 AND treealbum_id = 10.
			treeAlbumDao.deleteTreeAlbums("treealbum_child_id=" + childId + " AND treealbum_id = " + treeAlbumId);
			
			ChildTable childTable = new ChildTable(service);
			
			// The new count comes from the value stored on the child row, not from recounting
			// albums, so it is only as current as that stored value.
			int count = childTable.getChildTreeAlbumCount(childId);
			
			//更新树册数
			String where = "child_id=" + childId;
			
			ContentValues cv = new ContentValues();
			
			// A stored count of 3 is written back as 2; the decrement does not check how many rows
			// the delete removed.
			cv.put("child_tree_album_count", count-1);
			
			childTable.updateChild(cv, where);
		}
	}

	public void showTreeAlbumDeleteResult(int statusCode, Header[] headers, String rawJsonResponse, CommonResponseData response) {

		if (response != null && response.getErr_code() == 0) {
			Toast.makeText(service, service.getResources().getString(R.string.delete_success_toast), Toast.LENGTH_LONG).show();
		} else {
			if (response != null) {
				Toast.makeText(service, response.getErr_msg(), Toast.LENGTH_LONG).show();
			}
		}
		// A null response is reported as 1008.
		service.executeCallback(1034, response != null ? response.getErr_code() : 1008);
	}

	public void onTreeAlbumDeleteFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, CommonResponseData response) {
		if (rawJsonData == null) {
			if (response != null && !TextUtils.isEmpty(response.getErr_msg())) {
				ToastHelper.showToast(service, response.getErr_msg());
			} else {
				ToastHelper.showToast(service, service.getResources().getString(R.string.network_not_avaliable));
			}
			service.executeCallback(1034, 1008);
		} else {
			// A body that failed to parse leads to no toast and no callback.
			if (response != null) {
				if (response != null && !TextUtils.isEmpty(response.getErr_msg())) {
					ToastHelper.showToast(service, response.getErr_msg());
				} else {
					ToastHelper.showToast(service, service.getResources().getString(R.string.network_not_avaliable));
				}
				service.executeCallback(1034, response.getErr_code());
			}
		}
	}

	/**
	 * use <code>com.alibaba.fastjson.JSON</code> to parse the response content
	 */
	protected CommonResponseData parseCommonResponse(String content, boolean error) {
		return JSON.parseObject(content, CommonResponseData.class);
	}
}
