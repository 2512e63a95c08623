/*
 * Maps comment records onto rows of the comments content URI and removes them through the
 * inherited BaseTable helpers. Inserts go in one bulk call. Deletes build a where clause from
 * integer ids, matching either one comment within a feed or every comment of a feed.
 */
package com.mirotec.client.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.mirotec.client.framework.object.CommentInfo;

import java.util.List;

public class CommentTable extends BaseTable{
	public CommentTable(Context context) {
		super(context);
	}
	
	/**
	 * Builds one ContentValues per comment, in list order, and passes the whole array to a single
	 * bulkInsert. A null list throws NullPointerException at size(), and an empty list passes an
	 * empty array.
	 */
	public boolean insertComments(List<CommentInfo> commentInfos) {
		
		ContentValues[] valuesArray=new ContentValues[commentInfos.size()];
		for (int i=0; i<commentInfos.size(); i++) {
			ContentValues values=new ContentValues();
			CommentInfo commentInfo=commentInfos.get(i);
			values.put("feed_id", commentInfo.getFeed_id());
			values.put("comment_id", commentInfo.getComment_id());
			values.put("content", commentInfo.getContent());
			values.put("to_user", commentInfo.getTo_user());
			values.put("ctime", commentInfo.getCtime());
			values.put("uid", commentInfo.getUid());
			values.put("name", commentInfo.getName());
			values.put("head", commentInfo.getHead());
			
			valuesArray[i]=values;
		}
		
		Uri insertUri=Uri.parse("content://edugate.family/comments");
		return super.bulkInsert(insertUri, valuesArray);
	}
	
	public boolean deleteComments(int feed_id, int comment_id) {
		Uri deleteUri=Uri.parse("content://edugate.family/comments");
		// Both ids are ints, so the clause reads, for example, feed_id=12 and comment_id=3, which
		// matches just that comment of feed 12.
		String selection="feed_id=" + feed_id + " and comment_id=" + comment_id;
		return super.delete(deleteUri, selection);
	}
	
	public boolean deleteCommentsByFeed(int feed_id) {
		Uri deleteUri=Uri.parse("content://edugate.family/comments");
		// Matches every comment stored under the feed, e.g. feed_id=12 removes all of feed 12's
		// comments.
		String selection="feed_id=" + feed_id;
		return super.delete(deleteUri, selection);
	}
}
