/*
 * Records which students belong to which class by bulk-inserting class_id and student_id pairs
 * under the provider's class_student URI.
 */
package com.mirotec.client.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.mirotec.client.framework.object.teacher.ClassStudentInfo;

import java.util.List;

public class ClassStudentTable extends BaseTable {

    public ClassStudentTable(Context context) {
        super(context);
    }

    // insert class_student
    public boolean insertClassStudents(List<ClassStudentInfo> list){
        ContentValues[] values = new ContentValues[list.size()];
        for (int i = 0; i < list.size(); i++) {
            ContentValues value = new ContentValues();

            ClassStudentInfo item = list.get(i);
            value.put("class_id", item.getClass_id());
            value.put("student_id", item.getStudent_id());

            values[i] = value;
        }

        Uri mUri = Uri.parse("content://edugate.family/class_student");
        return super.bulkInsert(mUri, values);
    }

}
