/*
 * Stores and removes app-box entries through BaseTable. The table uri comes from
 * DbTools.tableUri(1000), and each column name comes from DbTools.getTableItemName with the same
 * 1000. Rows are keyed for deletion by a combined school-or-child id.
 */
package com.mirotec.client.database.dao;

import android.content.ContentValues;
import android.content.Context;

import com.mirotec.client.framework.object.ApplicationBoxInfo;
import com.mirotec.client.ui.util.DbTools;
import com.mirotec.client.ui.util.Logger;

import java.util.List;

public class ApplicationBoxTable extends BaseTable {

    public ApplicationBoxTable(Context context) {
        super(context);
        // Never reassigned in this class; insertList and deleteWhere both refuse to act while it
        // is null.
        uri = DbTools.tableUri(1000);
    }

    /**
     * 封装ApplicationBoxInfo到ContentValues
     */
    private ContentValues toContentValues(ApplicationBoxInfo info) {
        ContentValues values = new ContentValues();
        values.put(DbTools.getTableItemName(1000, "schoolId_childId"), info.getSchoolIdOrChildId());
        values.put(DbTools.getTableItemName(1000, "app_id"), info.getAppId());
        values.put(DbTools.getTableItemName(1000, "app_name"), info.getAppName());
        values.put(DbTools.getTableItemName(1000, "app_icon"), info.getAppIcon());
        values.put(DbTools.getTableItemName(1000, "app_url"), info.getAppUrl());

        return values;
    }

    /**
     * 插入ApplicationBoxInfo列表
     */
    public boolean insertList(List<ApplicationBoxInfo> infoList) {

        // Logs and returns false without touching the table for a null or empty list or a null
        // uri.
        if (null == infoList || infoList.isEmpty() || uri == null) {
            Logger.getInstance().error("ApplicationBoxDB bulkInsert null point exception, uri=" + uri + " infoList=" + infoList);
            return false;
        }

        // One ContentValues per item in list order, sent as a single bulk insert whose boolean
        // result is returned unchanged.
        ContentValues[] valuesArray = new ContentValues[infoList.size()];
        // 封装提交给数据库的ContentValues
        for (int i = 0; i < infoList.size(); i++) {
            valuesArray[i] = toContentValues(infoList.get(i));
        }
        return super.bulkInsert(uri, valuesArray);
    }

    public boolean deleteWhere(String where) {
        if (uri == null) {
            Logger.getInstance().error("ApplicationBoxDB delete null point exception, uri=" + uri);
        } else {

            return super.delete(uri, where);
        }
        return false;
    }

    public boolean deleteBySchoolIdOrChildId(int id) {
        // Example: id 42 gives the raw condition <mapped column>=42, with no quoting or bound
        // argument.
        String where = DbTools.getTableItemName(1000, "schoolId_childId") + "=" + id;
        return deleteWhere(where);
    }

}
