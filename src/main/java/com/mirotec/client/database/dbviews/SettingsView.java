package com.mirotec.client.database.dbviews;

/**
 * Name of the settings view; "*" selects every column of its query.
 */
public class SettingsView extends DatabaseViewBase
{
	/** The view name in database */
    public static final String view_name   = "settings_view";

    /** The column included in the view */
    public static final String view_column = "*";

}
