/*
 * Caches tree-house comments in the tree_house_comments table of the edugate.family provider. A
 * list of CommentInfo becomes rows of eight columns written with one bulkInsert. Rows are removed
 * through BaseTable's delete, either one at a time by the feed_id and comment_id pair or all at
 * once for one feed.
 */
package com.mirotec.client.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.mirotec.client.framework.object.CommentInfo;

import java.util.List;

public class TreeHouseCommentDao extends BaseTable {

	public TreeHouseCommentDao(Context context) {
		super(context);
	}

	public boolean insertComments(List<CommentInfo> comments) {
		ContentValues[] arrayValue = new ContentValues[comments.size()];
		ContentValues values;
		for (int i = 0; i < comments.size(); i++) {
			values = new ContentValues();
			CommentInfo comment = comments.get(i);
			values.put("feed_id",
					comment.getFeed_id());
			values.put("comment_id",
					comment.getComment_id());
			values.put("content",
					comment.getContent());
			values.put("to_user",
					comment.getTo_user());
			values.put("ctime",
					comment.getCtime());
			values.put("uid",
					comment.getUid());
			values.put("name",
					comment.getName());
			values.put("head",
					comment.getHead());
			arrayValue[i] = values;
		}
		final Uri uri = Uri.parse("content://edugate.family/tree_house_comments");
		return super.bulkInsert(uri, arrayValue);
	}
	
	public boolean deleteComment(int feedId, int commentId){
		Uri uri = Uri.parse("content://edugate.family/tree_house_comments");
		// Both ids must match: feedId 5 and commentId 9 give feed_id=5 and comment_id=9, so the
		// same comment id under another feed is left alone.
		final String selection = "feed_id"
				+ "=" + feedId
				+ " and "
				+ "comment_id"
				+ "=" + commentId;
		return super.delete(uri, selection);
	}
	
	public boolean deleteCommentsByFeed(int feedId){
		Uri uri = Uri.parse("content://edugate.family/tree_house_comments");
		final String selection = "feed_id"
				+ "=" + feedId;
		return super.delete(uri, selection);
	}
}
