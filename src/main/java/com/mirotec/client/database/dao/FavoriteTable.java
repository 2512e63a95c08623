/*
 * Keeps favorite marks at the favorites content URI, each a feed_id and uid pair plus a head
 * value. Inserts go in one bulk call. Deletes remove either one user's mark on a feed or all marks
 * on a feed.
 */
package com.mirotec.client.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.mirotec.client.framework.object.FavoriteInfo;

import java.util.List;

public class FavoriteTable extends BaseTable{
	public FavoriteTable(Context context) {
		super(context);
	}
	
	/**
	 * Builds one ContentValues per favorite, in list order, for a single bulkInsert; a null list
	 * throws at size().
	 */
	public boolean insertFavorites(List<FavoriteInfo> favoriteInfos) {
		ContentValues[] valuesArray=new ContentValues[favoriteInfos.size()];
		for (int i=0; i<favoriteInfos.size(); i++) {
			ContentValues values=new ContentValues();
			FavoriteInfo favoriteInfo=favoriteInfos.get(i);
			values.put("feed_id", favoriteInfo.getFeed_id());
			values.put("uid", favoriteInfo.getUid());
			values.put("head", favoriteInfo.getHead());
			
			valuesArray[i]=values;
		}
		Uri insertUri=Uri.parse("content://edugate.family/favorites");
		return super.bulkInsert(insertUri, valuesArray);
	}
	
	public boolean deleteFavorites(int feed_id, int uid) {
		Uri deleteUri=Uri.parse("content://edugate.family/favorites");
		// For example, feed_id=12 and uid=40 removes only user 40's favorite on feed 12 and leaves
		// the other users' marks.
		String selection="feed_id=" + feed_id + " and uid=" + uid;
		return super.delete(deleteUri, selection);
	}
	
	public boolean deleteFavoritesByFeed(int feed_id) {
		Uri deleteUri=Uri.parse("content://edugate.family/favorites");
		// Drops every favorite on the feed, whatever the uid.
		String selection="feed_id=" + feed_id;
		return super.delete(deleteUri, selection);
	}
}
