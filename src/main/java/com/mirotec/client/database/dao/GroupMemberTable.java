/*
 * Stores group members for a given user and school at the group_member content URI. Every inserted
 * row carries user_id and school_id, the two keys deleteGroupMembers matches. One delete call
 * therefore clears the members of every group saved for that user at that school.
 */
package com.mirotec.client.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.mirotec.client.framework.object.teacher.GroupMemberInfo;

import java.util.List;

public class GroupMemberTable extends BaseTable{

	public GroupMemberTable(Context context) {
		super(context);
	}

	public boolean insertGroupMembers(List<GroupMemberInfo> groupmembers) {
		ContentValues[] valuesArray=new ContentValues[groupmembers.size()];
		// getId fills member_id, and getName and getHead fill member_name and member_head; the
		// other getters map to columns of matching names. A null list throws at size().
		for(int i=0;i<groupmembers.size();i++){
			GroupMemberInfo groupMemberInfo=groupmembers.get(i);
			ContentValues values = new ContentValues();
			values.put("user_id", groupMemberInfo.getUserId());
			values.put("school_id", groupMemberInfo.getSchoolId());
			values.put("group_id", groupMemberInfo.getGroupId());
			values.put("member_id", groupMemberInfo.getId());
			values.put("member_name", groupMemberInfo.getName());
			values.put("member_head", groupMemberInfo.getHead());
			values.put("mobile", groupMemberInfo.getMobile());
			values.put("letter", groupMemberInfo.getLetter());
			values.put("title", groupMemberInfo.getTitle());
			values.put("actived", groupMemberInfo.getActived());
			valuesArray[i]=values;
		}		
		Uri insertUri=Uri.parse("content://edugate.family/group_member");
		return super.bulkInsert(insertUri, valuesArray);
	}

	public boolean deleteGroupMembers(int user_id,int schoolId){
		// For example, user 40 at school 3 gives user_id=40 and school_id=3, which matches rows
		// across every group_id.
		String selection="user_id="+user_id+" and school_id="+schoolId;
		Uri deleteUri=Uri.parse("content://edugate.family/group_member");
		return super.delete(deleteUri,selection);
	}
}
