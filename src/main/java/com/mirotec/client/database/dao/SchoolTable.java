package com.mirotec.client.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.mirotec.client.framework.object.teacher.SchoolInfo;

import java.util.List;

public class SchoolTable extends BaseTable {

    private static final String URI_SCHOOL = "content://edugate.family/school";
    private static final String KEY_SCHOOL_ID = "school_id";

    public SchoolTable(Context context) {
        super(context);
    }

    public boolean insertSchools(List<SchoolInfo> schoolInfoList) {
        // One row per school in list order; a null list throws on size(), and an empty one sends
        // an empty array.
        ContentValues[] valuesArray = new ContentValues[schoolInfoList.size()];
        for (int i = 0; i < schoolInfoList.size(); i++) {
            ContentValues values = new ContentValues();
            values.put(KEY_SCHOOL_ID, schoolInfoList.get(i).getSchoolId());
            values.put("school_logo", schoolInfoList.get(i).getSchoolLogo());
            values.put("school_name", schoolInfoList.get(i).getSchoolName());
            values.put("school_user_id", schoolInfoList.get(i).getSchoolUserId());
            // The getter and column names differ here, is_educate_teacher against
            // is_education_teacher, and getUrl feeds school_url.
            values.put("is_education_teacher", schoolInfoList.get(i).getIs_educate_teacher());
            values.put("school_url", schoolInfoList.get(i).getUrl());
            valuesArray[i] = values;
        }
        return super.bulkInsert(Uri.parse(URI_SCHOOL), valuesArray);
    }


    public boolean updateSchools(ContentValues values, String where) {
        // values and where go through unchanged; where is raw SQL.
        return super.update(Uri.parse(URI_SCHOOL), values, where);
    }
}
