package com.mirotec.client.database.dbtables;

/**
 * Holds the same field names as ApplicationBoxTable, but for the class_app table, whose column
 * names differ: app_name, app_icon, app_url.
 */
public class ApplicationBoxTableRedundant
{

  /** The table name in database */
  public static final String table_name = "class_app";

  /** The delete trigger name */
  public static final String trigger_delete_table = "class_app_delete_trigger";

  /** The id column */
  public static final String id = "id";
  /** The app_id column */
  public static final String app_id = "app_id";
  /** The app name column */
  public static final String app_name = "app_name";
  /** The icon column */
  public static final String app_icon = "app_icon";
  /** The url column */
  public static final String app_url = "app_url";
  /**
   * The field name matches ApplicationBoxTable, but here it names the child_id column.
   */
  public static final String schoolId_childId = "child_id";
}
