/*
 * Bulk-inserts notice group members into the notice_group_members content URI through the
 * inherited bulkInsert. Each member becomes one row carrying the owning user, group and school
 * ids.
 */
package com.mirotec.client.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.mirotec.client.framework.object.NoticeGroupsMembersInfo;

import java.util.List;

public class NoticeGroupMembersTable extends BaseTable{

	public NoticeGroupMembersTable(Context context) {
		super(context);
	}
	
	/**
	 * Fills user_id, group_id and school_id to record which user's group a row belongs to.
	 * getMemberId, getName, getHead, getSex, getMobile and getLabel map onto member_-prefixed
	 * columns. Rows keep list order; a null list throws at size().
	 */
	public boolean insertNoticeGroupMembers(List<NoticeGroupsMembersInfo> groupMembers) {
		ContentValues[] valuesArray=new ContentValues[groupMembers.size()];
		for(int i=0;i<groupMembers.size();i++){
			NoticeGroupsMembersInfo groupMember=groupMembers.get(i);
			ContentValues values = new ContentValues();
			values.put("user_id", groupMember.getUserId());
			values.put("group_id", groupMember.getGroupId());
			values.put("school_id", groupMember.getSchoolId());
			values.put("member_id", groupMember.getMemberId());
			values.put("member_name", groupMember.getName());
			values.put("member_head", groupMember.getHead());
			values.put("member_sex", groupMember.getSex());
			values.put("member_mobile", groupMember.getMobile());
			values.put("member_label", groupMember.getLabel());
			values.put("actived", groupMember.getActived());
			valuesArray[i]=values;
		}
		
		Uri insertUri=Uri.parse("content://edugate.family/notice_group_members");
		return super.bulkInsert(insertUri, valuesArray);
	}

}
