package com.mirotec.client.database.dbtables;

/**
 * Names of the user table, its delete trigger and its columns. trigger_delete_table is kept among
 * the column names but names a trigger, not a column. Each value is the literal SQL name. Changing
 * one changes the SQL built from it, so it must still match the table that already exists in the
 * database. It must also match the trigger of that name.
 */
public class UserTable
{

	/** The table name in database */
    public static final String table_name = "user";
	
	/** The user id column */
    public static final String user_id = "user_id";
    /** The user name column */
    public static final String user_name = "user_name";
    /** The password column */
    public static final String user_password = "user_password";
    /** The photo column */
    public static final String user_photo = "user_photo";
    /** The current user flag column */
    public static final String is_current_user = "is_current_user";
    /** The serial column */
    public static final String user_serial = "user_serial";
    /** The sex column */
    public static final String user_sex = "user_sex";
    /** The birthday column */
    public static final String user_birthday = "user_birthday";
	/** The constellation column */
    public static final String user_constellation = "user_constellation";
    /** The mail column */
    public static final String user_mail = "user_mail";
    /** The mobile column */
    public static final String user_mobile = "user_mobile";
    /** The nick column */
    public static final String user_nick = "user_nick";
    /** The first login column */
    public static final String first_login = "first_login";
    /** The association ship column */
    public static final String association_ship = "association_ship";
    /** The user_status column */
    public static final String user_status = "user_status";
    /** The delete trigger name */
    public static final String trigger_delete_table = "user_delete_trigger";
    /** The intro url column */
    public static final String intro_url = "intro_url";
    /** The help url column */
    public static final String help_url = "help_url";
    /** The about url column */
    public static final String about_url = "about_url";
    /** The faq url column */
    public static final String faq_url = "faq_url";
    /** The find url column */
    public static final String find_url = "find_url";
    /** The verify column */
    public static final String verify = "verify";
    /** The new_find column */
    public static final String new_find = "new_find";
    /** The device token column */
    public static final String device_token = "device_token";

}
