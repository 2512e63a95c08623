/*
 * Response type holding a CommentListResponseData payload that is imported from the object package
 * rather than this response package.
 */
package com.mirotec.client.framework.object.response;

import com.mirotec.client.framework.object.CommentListResponseData;

public class GetCommentListResponseData extends BaseResponseData{

	public GetCommentListResponseData() {
		super();
	}
	private CommentListResponseData data;

	public CommentListResponseData getData() {
		return data;
	}

	public void setData(CommentListResponseData data) {
		this.data = data;
	}
	
}
