/*
 * Caches a school's colleagues under the provider's colleague URI, filling it by bulk insert from
 * ColleagueInfo and changing rows by a caller-built selection.
 */
package com.mirotec.client.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.mirotec.client.framework.object.teacher.ColleagueInfo;

import java.util.List;

public class ColleagueTable extends BaseTable{

    public ColleagueTable(Context context) {
        super(context);
    }

    /**
     * Eight columns per colleague, including the actived flag, one row per list entry in list
     * order; true only if the provider reports at least one inserted row.
     */
    public boolean insertColleagues(List<ColleagueInfo> list){
        ContentValues[] values = new ContentValues[list.size()];
        for (int i = 0; i < list.size(); i++) {
            ContentValues value = new ContentValues();

            ColleagueInfo item = list.get(i);
            value.put("colleague_id", item.getcolleagueId());
            value.put("colleague_logo", item.getcolleagueLogo());
            value.put("colleague_name", item.getcolleagueName());
            value.put("colleague_telephone", item.getcolleagueTelephone());
            value.put("colleague_school_id", item.getColleague_school_id());
            value.put("colleague_duty", item.getcolleagueDuty());
            value.put("colleague_user_id", item.getcolleagueUserId());
            value.put("actived", item.getActived());

            values[i] = value;
        }

        Uri mUri = Uri.parse("content://edugate.family/colleague");
        return super.bulkInsert(mUri, values);
    }


    // update colleague information
    public boolean updateColleague(ContentValues values, String params){
        Uri mUri = Uri.parse("content://edugate.family/colleague");
        return super.update(mUri, values, params);
    }
}
