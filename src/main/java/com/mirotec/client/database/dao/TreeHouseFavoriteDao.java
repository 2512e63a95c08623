/*
 * Caches which users favorited tree-house feeds in the tree_house_favorites table of the
 * edugate.family provider, one row of feed_id, uid and head per entry. Inserts go through one
 * bulkInsert. Deletes remove either one user's mark on one feed or every mark that user made
 * across all feeds.
 */
package com.mirotec.client.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.mirotec.client.framework.object.FavoriteInfo;

import java.util.List;

public class TreeHouseFavoriteDao extends BaseTable {

	public TreeHouseFavoriteDao(Context context) {
		super(context);
	}

	public boolean insertFavorites(List<FavoriteInfo> favorites) {
		ContentValues[] arrayValue = new ContentValues[favorites.size()];
		ContentValues values;
		for (int i = 0; i < favorites.size(); i++) {
			values = new ContentValues();
			FavoriteInfo favorite = favorites.get(i);
			values.put("feed_id",
					favorite.getFeed_id());
			values.put("uid",
					favorite.getUid());
			values.put("head",
					favorite.getHead());
			arrayValue[i] = values;
		}
		final Uri uri = Uri.parse("content://edugate.family/tree_house_favorites");
		return super.bulkInsert(uri, arrayValue);
	}
	
	public boolean deleteFavorite(int feedId, int uid){
		Uri uri = Uri.parse("content://edugate.family/tree_house_favorites");
		// Matching on both columns removes a single mark; for example, feedId 5 and uid 3 give
		// feed_id=5 and uid=3.
		final String selection = "feed_id"
				+ "=" + feedId
				+ " and "
				+ "uid"
				+ "=" + uid;
		return super.delete(uri, selection);
	}
	
	public boolean deleteFavoritesByUser(int uid){
		Uri uri = Uri.parse("content://edugate.family/tree_house_favorites");
		final String selection = "uid"
				+ "=" + uid;
		return super.delete(uri, selection);
	}
}
