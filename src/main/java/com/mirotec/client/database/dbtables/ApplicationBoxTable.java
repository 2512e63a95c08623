package com.mirotec.client.database.dbtables;

/**
 * Names of the app_box table, its delete trigger and its columns, kept as constants so that all
 * SQL spells them the same way.
 */
public class ApplicationBoxTable
{

  /** The table name in database */
  public static final String table_name = "app_box";

  /** The delete trigger name */
  public static final String trigger_delete_table = "app_box_delete_trigger";

  /** The id column */
  public static final String   id              = "id";
  /** The app_id column */
  public static final String   app_id          = "app_id";
  /** The app name column */
  public static final String   app_name        = "name";
  /** The icon column */
  public static final String   app_icon        = "icon";
  /** The url column */
  public static final String   app_url         = "url";
  /**
   * The field is named schoolId_childId, but in this table the column it names is school_id.
   */
  public static final String   schoolId_childId = "school_id";
}
