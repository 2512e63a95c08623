/*
 * Writes and removes cached chat-group rows under the provider's chat_group URI by delegating to
 * BaseTable.
 */
package com.mirotec.client.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.mirotec.client.framework.object.teacher.ChatGroupInfo;

import java.util.List;

public class ChatGroupTable extends BaseTable {

    public ChatGroupTable(Context context) {
        super(context);
    }


    /**
     * Maps each ChatGroupInfo to one six-column row in list order and submits them in one
     * bulkInsert; true only if the provider reports at least one inserted row.
     */
    public boolean insertChatGroups(List<ChatGroupInfo> list){
        ContentValues[] values = new ContentValues[list.size()];
        for (int i = 0; i < list.size(); i++) {
            ContentValues value = new ContentValues();

            ChatGroupInfo item   = list.get(i);

            value.put("user_id", item.getUserId());
            value.put("school_id", item.getSchoolId());
            value.put("group_id", item.getGroupId());
            value.put("group_name", item.getName());
            value.put("group_logo", item.getLogo());
            value.put("in_group", item.getInGroup());

            values[i] = value;
        }

        Uri mUri = Uri.parse("content://edugate.family/chat_group");
        return super.bulkInsert(mUri, values);
    }


    /**
     * Removes every group row for one user in one school; the ints are concatenated straight into
     * the selection, e.g. userId 7 and schoolId 3 give "user_id=7 and school_id=3".
     */
    public boolean deleteChatGroup(int userId, int schoolId){
        String params = "user_id=" + userId;
        params += " and school_id=" + schoolId;
        Uri mUri = Uri.parse("content://edugate.family/chat_group");
        return super.delete(mUri, params);
    }

}
