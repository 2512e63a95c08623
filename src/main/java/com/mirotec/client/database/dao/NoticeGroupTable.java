/*
 * Bulk-inserts notice groups into the notice_group content URI, one row per group keyed by
 * user_id, group_id and school_id.
 */
package com.mirotec.client.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.mirotec.client.framework.object.NoticeGroupsInfo;

import java.util.List;

public class NoticeGroupTable extends BaseTable{
	
	public NoticeGroupTable(Context context) {
		super(context);
	}

	/**
	 * Each group's name, logo, orgid, num, logo URL, notice flag and members go to group_-prefixed
	 * columns. getMembers is stored as a single column value per group, not as separate rows. A
	 * null list throws at size().
	 */
	public boolean insertNoticeGroups(List<NoticeGroupsInfo> groups) {
		ContentValues[] valuesArray=new ContentValues[groups.size()];
		for(int i=0;i<groups.size();i++){
			NoticeGroupsInfo group=groups.get(i);
			ContentValues values = new ContentValues();
			values.put("user_id", group.getUserId());
			values.put("group_id", group.getGroupId());
			values.put("school_id", group.getSchoolId());
			values.put("group_name", group.getName());
			values.put("group_logo", group.getLogo());
			values.put("group_orgid", group.getOrgid());
			values.put("group_num", group.getNum());
			values.put("group_logourl", group.getLogoUrl());
			values.put("group_can_notice", group.getCanNotice());
			values.put("group_members", group.getMembers());
			valuesArray[i]=values;
		}
		
		Uri insertUri=Uri.parse("content://edugate.family/notice_group");
		return super.bulkInsert(insertUri, valuesArray);
	}

}
