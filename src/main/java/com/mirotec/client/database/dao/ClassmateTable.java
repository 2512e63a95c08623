/*
 * Caches classmates under the provider's classmate URI: bulk inserts from ClassmateInfo, deletes
 * keyed by class and child, and updates by a caller-built selection, all through BaseTable.
 */
package com.mirotec.client.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.mirotec.client.framework.object.ClassmateInfo;

import java.util.List;

public class ClassmateTable extends BaseTable {

    public ClassmateTable(Context context) {
        super(context);
    }

    // insert classmate
    public boolean insertClassmates(List<ClassmateInfo> list){
        ContentValues[] values = new ContentValues[list.size()];
        for (int i = 0; i < list.size(); i++) {
            ContentValues value = new ContentValues();

            ClassmateInfo item = list.get(i);
            value.put("child_id", item.getChildId());
            value.put("class_id", item.getClassId());
            value.put("school_id", item.getStudentId());
            value.put("name", item.getName());
            value.put("sex", item.getSex());
            value.put("head", item.getHead());
            value.put("parent_ids", item.getParentIds());
            value.put("actived", item.getActived());

            values[i] = value;
        }

        Uri mUri = Uri.parse("content://edugate.family/classmate");
        return super.bulkInsert(mUri, values);
    }

    // delete classmate
    public boolean deleteClassmate(int class_id, int child_id){
        String params = "class_id=" + class_id;
        params += " and child_id=" + child_id;

        Uri mUri = Uri.parse("content://edugate.family/classmate");
        return super.delete(mUri, params);
    }


    // update classmate
    public boolean updateClassmate(ContentValues values, String params){
        Uri mUri = Uri.parse("content://edugate.family/classmate");
        return super.update(mUri, values, params);
    }

}
