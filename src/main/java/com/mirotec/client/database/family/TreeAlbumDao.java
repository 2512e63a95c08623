package com.mirotec.client.database.family;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.mirotec.client.database.dao.BaseTable;
import com.mirotec.client.framework.object.family.TreeAlbumInfo;

import java.util.List;

public class TreeAlbumDao extends BaseTable {

	public TreeAlbumDao(Context context) {
		super(context);
	}
	
	/**
	 * The where string reaches BaseTable.delete unchanged, so it must be valid SQL over the
	 * treealbum columns.
	 */
	public boolean deleteTreeAlbums(String where) {
		return super.delete(Uri.parse("content://edugate.family/treealbum"), where);
	}
	
	

	public boolean saveTreeAlbums(List<TreeAlbumInfo> treeAlbums) {
		
		// One ContentValues per album at its list index. treealbum_time_str is stored as given
		// next to treealbum_submiter_time, not derived from it.
		ContentValues[] values = new ContentValues[treeAlbums.size()];

		for (int i = 0; i < treeAlbums.size(); ++i) {
			TreeAlbumInfo treeAlbum = treeAlbums.get(i);
			ContentValues value = new ContentValues();

			value.put("treealbum_can_edit", treeAlbum.getTreealbum_can_edit());
			value.put("treealbum_child_id", treeAlbum.getTreealbum_child_id());
			value.put("treealbum_comment", treeAlbum.getTreealbum_comment());
			value.put("treealbum_id", treeAlbum.getTreealbum_id());
			value.put("treealbum_image_id", treeAlbum.getTreealbum_image_id());
			value.put("treealbum_mark", treeAlbum.getTreealbum_mark());
			value.put("treealbum_submiter_id", treeAlbum.getTreealbum_submiter_id());
			value.put("treealbum_submiter_logo", treeAlbum.getTreealbum_submiter_logo());
			value.put("treealbum_submiter_mobile", treeAlbum.getTreealbum_submiter_mobile());
			value.put("treealbum_submiter_name", treeAlbum.getTreealbum_submiter_name());
			value.put("treealbum_submiter_nick", treeAlbum.getTreealbum_submiter_nick());
			value.put("treealbum_submiter_sex", treeAlbum.getTreealbum_submiter_sex());
			value.put("treealbum_submiter_time", treeAlbum.getTreealbum_submiter_time());
			value.put("treealbum_submiter_title", treeAlbum.getTreealbum_submiter_title());
			value.put("treealbum_time_str", treeAlbum.getTreealbum_time_str());
			
			values[i] = value;
		}

		return super.bulkInsert(Uri.parse("content://edugate.family/treealbum"), values);
	}
}
