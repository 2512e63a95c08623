package com.mirotec.client.database.dbtables;

/**
 * Names of the status table and its columns. Each value is the literal SQL name. Changing one
 * changes the SQL built from it, so it must still match the table that already exists in the
 * database. The current_user_id, current_school_id and current_child_id columns sit beside the
 * notice, version and new-feed columns in this one table. Each app_practice, app_exercises and
 * app_leave column has a matching _str column.
 */
public class StatusTable
{

	/** The table name in database */
	public static final String table_name = "status";
	
	/** The status_id column */
	public static final String status_id = "status_id";
    /** the current_user_id column */
    public static final String current_user_id = "current_user_id";
    /** the current_school_id column */
    public static final String current_school_id = "current_school_id";
    /** the current_child_id column */
    public static final String current_child_id = "current_child_id";
	/** the notice column */
	public static final String notice = "notice";
	/** the around column */
	public static final String around = "around";
    /** the found column */
    public static final String found = "found";
    /** the faq column */
    public static final String faq = "faq";
    /** the mission_msg column */
	public static final String mission_msg = "mission_msg";
	/** the current_version column */
	public static final String current_version = "current_version";
    /** the current_version_addr column */
    public static final String current_version_addr = "current_version_addr";
    /** the is_latest_version column */
	public static final String is_latest_version = "is_latest_version";
    /** the new_tree_feed column */
    public static final String new_tree_feed = "new_tree_feed";
    /** the new_tree_fc column */
    public static final String new_tree_fc = "new_tree_fc";
    /** the new_class_feed column */
    public static final String new_class_feed = "new_class_feed";
    /** the new_class_fc column */
    public static final String new_class_fc = "new_class_fc";
    /** the new_class_record column */
    public static final String new_class_record = "new_class_record";
    /** the app_practice column */
    public static final String app_practice = "app_practice";
    /** the app_practice_str column */
    public static final String app_practice_str = "app_practice_str";
    /** the app_exercises column */
    public static final String app_exercises = "app_exercises";
    /** the app_exercises_str column */
    public static final String app_exercises_str = "app_exercises_str";
    /** the app_leave column */
    public static final String app_leave = "app_leave";
    /** the app_leave_str column */
    public static final String app_leave_str = "app_leave_str";

}
