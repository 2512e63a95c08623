/*
 * Stores growth-tree entries in the growtree content URI and lets callers delete or update them.
 * Inserts write one entry at a time. Deletes take either a caller-built clause or a child and
 * entry id pair. Updates pass caller values and clause through to BaseTable.
 */
package com.mirotec.client.database.family;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.mirotec.client.database.dao.BaseTable;
import com.mirotec.client.framework.object.family.GrowTreeInfo;

public class GrowTreeTable extends BaseTable {

	public GrowTreeTable(Context context) {
		super(context);
	}

	/**
	 * Writes a single row of sixteen columns from gi: thirteen growtree_ prefixed fields plus
	 * position, longitude and latitude. The method returns BaseTable's insert result.
	 */
	public boolean insertGrowTree(GrowTreeInfo gi) {
		boolean result = false;
		ContentValues cv;

		cv = new ContentValues();
		
		cv.put("growtree_can_edit", gi.getGrowtree_can_edit());
		cv.put("growtree_child_id", gi.getGrowtree_child_id());
		cv.put("growtree_comment", gi.getGrowtree_comment());
		cv.put("growtree_id", gi.getGrowtree_id());
		cv.put("growtree_image_id", gi.getGrowtree_image_id());
		cv.put("growtree_mark", gi.getGrowtree_mark());
		cv.put("growtree_submiter_id", gi.getGrowtree_submiter_id());
		cv.put("growtree_submiter_logo", gi.getGrowtree_submiter_logo());
		cv.put("growtree_submiter_relation", gi.getGrowtree_submiter_relation());
		cv.put("growtree_submiter_time", gi.getGrowtree_submiter_time());
		cv.put("growtree_time_ago", gi.getGrowtree_time_ago());
		cv.put("growtree_submiter_name", gi.getGrowtree_submiter_name());
		cv.put("growtree_voice_id", gi.getGrowtree_voice_id());
		
		cv.put("position", gi.getPosition());
		cv.put("longitude", gi.getLongitude());
		cv.put("latitude", gi.getLatitude());
		result = super.insert(Uri.parse("content://edugate.family/growtree"), cv);
		return result;
	}
	
	/**
	 * Deletes whatever rows the caller's clause selects. The clause is handed on unchanged, so its
	 * scope is entirely the caller's.
	 */
	public boolean deleteGrowTrees(String where){
		boolean result = false;
		Uri uri = Uri.parse("content://edugate.family/growtree");
		result = super.delete(uri, where);
		return result;
	}
	
	public boolean deleteGrowTree(int childId,int growTreeId){
		boolean result = false;
		// Example: childId 4 and growTreeId 17 give growtree_child_id=4 and growtree_id=17, so one
		// child's single entry is removed.
		String where = "growtree_child_id=" + childId +
						" and " + "growtree_id=" + growTreeId;
		result = super.delete(Uri.parse("content://edugate.family/growtree"), where);
		return result;
	}
	
	/**
	 * Both the new values and the row selection come from the caller and go to BaseTable's update
	 * unchanged.
	 */
	public boolean updateGrowTree(ContentValues cv, String where) {
		boolean result = false;
		result = super.update(Uri.parse("content://edugate.family/growtree"), cv, where);
		return result;
	}
}
