/*
 * Caches the parents of classmates under the provider's classmate_parent URI: bulk inserts from
 * ClassmateParentInfo, deletes keyed by class and child, and updates by a caller-built selection.
 * Every operation delegates to BaseTable and reports success as a boolean.
 */
package com.mirotec.client.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.mirotec.client.framework.object.ClassmateParentInfo;

import java.util.List;

public class ClassmateParentTable extends BaseTable {

    public ClassmateParentTable(Context context) {
        super(context);
    }

    // insert classmate_parents
    public boolean insertClassmateParents(List<ClassmateParentInfo> list){
        ContentValues[] values = new ContentValues[list.size()];
        for (int i = 0; i < list.size(); i++) {
            ContentValues value = new ContentValues();

            ClassmateParentInfo item = list.get(i);
            value.put("child_id", item.getChildId());
            value.put("student_id", item.getStudentId());
            value.put("class_id", item.getClassId());
            value.put("parent_id", item.getParentId());
            value.put("name", item.getName());
            value.put("head", item.getHead());
            value.put("mobile", item.getMobile());
            value.put("relation", item.getRelation());
            value.put("actived", item.getActived());

            values[i] = value;
        }

        Uri mUri = Uri.parse("content://edugate.family/classmate_parent");
        return super.bulkInsert(mUri, values);
    }

    // delete classmate parent
    public boolean deleteClassmateParent(int class_id, int child_id){
        String params = "class_id=" + class_id;
        params += " and child_id=" + child_id;

        Uri mUri = Uri.parse("content://edugate.family/classmate_parent");
        return super.delete(mUri, params);
    }

    // update classmate parent
    public boolean updateClassmateParent(ContentValues values, String params){
        Uri mUri = Uri.parse("content://edugate.family/classmate_parent");
        return super.update(mUri, values, params);
    }
}
