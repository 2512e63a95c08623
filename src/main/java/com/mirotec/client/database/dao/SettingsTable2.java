package com.mirotec.client.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.mirotec.client.framework.object.SettingsInfo;

public class SettingsTable2 extends BaseTable {

    private static final String URI_SETTINGS = "content://edugate.family/settings";

    public SettingsTable2(Context context) {
        super(context);
    }

    public boolean insertSettings(SettingsInfo settingsInfo) {
        // Each getter's value is stored under its column as returned, with no conversion of the
        // do-not-disturb times or the flags.
        ContentValues values = new ContentValues();
        values.put("dnd_end_time", settingsInfo.getDNDEndTime());
        values.put("dnd_start_time", settingsInfo.getDNDStartTime());
        values.put("is_dnd", settingsInfo.getIsDND());
        values.put("is_notification_icon", settingsInfo.getIsNotificationIcon());
        values.put("is_only_wifi", settingsInfo.getIsOnlyWifi());
        values.put("is_save_data", settingsInfo.getIsSaveData());
        values.put("is_sound_remind", settingsInfo.getIsSoundRemind());
        values.put("is_vibrate_remind", settingsInfo.getIsVibrateRemind());
        values.put("settings_id", settingsInfo.getSettingsId());
        values.put("settings_user_id", settingsInfo.getSettingsUserId());
        return super.insert(Uri.parse(URI_SETTINGS), values);
    }

    public boolean deleteByUserId(int userId) {
        // Example: user 5 deletes every row with settings_user_id=5, so calling this before
        // insertSettings leaves that user with a single row.
        return super.delete(Uri.parse(URI_SETTINGS), "settings_user_id=" + userId);
    }

    public boolean updateSettings(ContentValues values, String where) {
        // where is raw SQL; only the keys present in values change, in every matching row.
        return super.update(Uri.parse(URI_SETTINGS), values, where);
    }
}
