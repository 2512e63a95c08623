/*
 * Keeps the cached class list under the provider's class URI: bulk insertion from ClassInfo
 * objects, updates by a caller-built selection, and a lookup of one class's name by id. Writes go
 * through BaseTable, while queryClassName calls the resolver directly so it can read a single
 * column and close the cursor itself.
 */
package com.mirotec.client.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.mirotec.client.framework.object.teacher.ClassInfo;

import java.util.List;

public class ClassTable extends BaseTable {

    public ClassTable(Context context) {
        super(context);
    }


    /**
     * Thirteen columns per ClassInfo, including the is_charger and is_head flags; the array is
     * sized to the list, so every slot is filled before bulkInsert.
     */
    public boolean insertClasses(List<ClassInfo> list){
        ContentValues[] values = new ContentValues[list.size()];
        for (int i = 0; i < list.size(); i++) {
            ContentValues value = new ContentValues();

            ClassInfo item = list.get(i);
            value.put("class_black_board", item.getClassBlackBoard());
            value.put("class_id", item.getClassId());
            value.put("class_logo", item.getClassLogo());
            value.put("class_name", item.getClassName());
            value.put("class_school_id", item.getClassSchoolId());
            value.put("class_user_id", item.getClassUserId());
            value.put("is_class_teacher", item.getIsClassTeacher());
            value.put("is_kindergarten", item.getIsKinderGarten() );
            value.put("class_type", item.getClassType());
            value.put("class_album_num", item.getClass_album_num());
            value.put("grade", item.getGrade());

            value.put("is_charger", item.getIsCharger());
            value.put("is_head", item.getIsHead());

            values[i] = value;
        }

        Uri mUri = Uri.parse("content://edugate.family/class");
        return super.bulkInsert(mUri, values);

    }

    // update class information
    public boolean updateClass(ContentValues values, String params){
        Uri mUri = Uri.parse("content://edugate.family/class");
        return super.update(mUri, values, params);
    }


    /**
     * Reads only the first matching row, so if several rows share a class_id the provider's first
     * one wins; returns null when the cursor is null or has no rows.
     */
    public String queryClassName(int class_id){
        String className = null;

        Uri mUri = Uri.parse("content://edugate.family/class");
        String params = "class_id=" + class_id;

        Cursor cursor = resolver.query(mUri, null, params, null, null);

        try {
            if(cursor != null && cursor.getCount() != 0){
                if(cursor.moveToNext()){
                    className = cursor.getString(cursor.getColumnIndex("class_name"));
                }
            }
        } finally {
            // Runs in finally so the cursor is released even if reading the column throws.
            if(cursor != null){
                cursor.close();
            }
        }

        return className;
    }



}
