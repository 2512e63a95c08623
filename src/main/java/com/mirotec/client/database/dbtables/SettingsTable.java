package com.mirotec.client.database.dbtables;

/**
 * Names of the settings table and its columns. Each value is the literal SQL name. Changing one
 * changes the SQL built from it, so it must still match the table that already exists in the
 * database.
 */
public class SettingsTable
{

	/** The table name in database */
	public static final String table_name = "settings";
	
	/** The settings_id column */
    public static final String settings_id = "settings_id";
    /** The settings_user_id column */
    public static final String settings_user_id = "settings_user_id";
	/** the saveData column */
	public static final String is_save_data = "is_save_data";
	/** the onlyWifi column */
	public static final String is_only_wifi = "is_only_wifi";
    /** the notificationIcon column */
    public static final String is_notification_icon = "is_notification_icon";
    /** the vibrateRemind column */
	public static final String is_vibrate_remind = "is_vibrate_remind";
	/** the soundRemind column */
	public static final String is_sound_remind = "is_sound_remind";
	/** the earMode column */
	public static final String is_ear_mode = "is_ear_mode";
    /** the dnd column */
	public static final String is_dnd = "is_dnd";
	/** the dnd start time column */
	public static final String dnd_start_time = "dnd_start_time";
	/** the dnd end time column */
	public static final String dnd_end_time = "dnd_end_time";

}
