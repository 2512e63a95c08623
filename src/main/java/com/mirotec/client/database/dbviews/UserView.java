package com.mirotec.client.database.dbviews;

/**
 * Name of the user view; "*" selects every column of its query.
 */
public class UserView extends DatabaseViewBase
{
	/** The view name in database */
    public static final String view_name   = "user_view";

    /** The column included in the view */
    public static final String view_column = "*";

}
