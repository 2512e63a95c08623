package com.mirotec.client.database.dbviews;

/**
 * The base class for database views
 */
public abstract class DatabaseViewBase
{
}
