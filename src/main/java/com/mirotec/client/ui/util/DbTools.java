/*
 * Maps numeric table and view ids to schema classes and reads their public static name fields by
 * reflection. It uses those names to build content URIs under the edugate.family authority.
 * getTableClass holds the single id switch that tableUri, viewUri and getTableItemName all depend
 * on. It also provides the external-storage data folder and date formatting from string resources.
 */
package com.mirotec.client.ui.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.mirotec.client.database.dbtables.ApplicationBoxTableRedundant;
import com.mirotec.client.database.dbtables.SettingsTable;
import com.mirotec.client.database.dbtables.StatusTable;
import com.mirotec.client.database.dbtables.UserTable;
import com.mirotec.client.database.dbviews.SettingsView;
import com.mirotec.client.database.dbviews.UserView;
import com.mirotec.client.family.R;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DbTools {
	private static File dataDir = null;
	
	public static Uri tableUri(int tid) {
		String table_name = getTableItemName(tid, "table_name");
		return Uri.parse("content://edugate.family/"+table_name);
	}
	
	public static Uri viewUri(int tid) {
		String view_name = getTableItemName(tid, "view_name");
		return Uri.parse("content://edugate.family/" + view_name);
	}

	/**
	 * Ids 1000 to 1003 map to table classes and 2000 to 2001 to view classes. Any other id gives
	 * null and logs an error. Every call also logs the result at info level.
	 */
	public static Class<?> getTableClass(int tableOrTableView) {
		Class<?> tableClass = null;
		
		switch (tableOrTableView) {
    	case 1003:
    		tableClass = SettingsTable.class;
    		break;
    		
    	case 1001:
    		tableClass = StatusTable.class;
    		break;
    		
    	case 1002:
    		tableClass = UserTable.class;
    		break;
    		
    	case 1000:
    		tableClass = ApplicationBoxTableRedundant.class;
    		break;
    	
    	case 2000:
    		tableClass = SettingsView.class;
    		break;
    		
    	case 2001:
    		tableClass = UserView.class;
    		break;
    		
    	default:
    		tableClass = null;
    		break;
		}
		
		if (null == tableClass) {
			// Logger.getInstance() returns null until Logger.init has run, so this method needs
			// init to have been called first.
			Logger.getInstance().error("Tools getTableClass null point exception, tableOrTableView=" + tableOrTableView);
		}
		
		Logger.getInstance().info("Tools getTableClass tableClass=" 
				                + ((tableClass != null) ? tableClass.getSimpleName() : "null"));
		return tableClass;
	}
	/**
	 * The id must be one that getTableClass maps. f.get receives the Class object as its receiver,
	 * which reflection ignores only for static fields. For an instance field that argument is
	 * rejected with IllegalArgumentException and "" is returned.
	 */
	public static String getTableItemName(int tableOrTableView, String item) {
		Class<?> tableClass = DbTools.getTableClass(tableOrTableView);
		
		try {
			Field f = tableClass.getField(item);
			return (String)f.get(tableClass);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
			Logger.getInstance().error("Tools getTableItemName NoSuchFieldException class=" + tableClass.getSimpleName() + " field=" + item);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			Logger.getInstance().error("Tools getTableItemName IllegalAccessException class=" + tableClass.getSimpleName() + " field=" + item);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			Logger.getInstance().error("Tools getTableItemName IllegalArgumentException class=" + tableClass.getSimpleName() + " field=" + item);
		}
		
		return "";	
	}
	
	/**
	 * The File is built once and cached. Existence is checked on every call. mkdir creates only
	 * the last folder level, so the storage root must already exist.
	 */
	public static File getDataDir() {
		if (dataDir == null) {
			String sdUrl = Environment.getExternalStorageDirectory().toString();
			dataDir = new File(sdUrl + "/edugateF");
		}
		if (!dataDir.exists()) {
			dataDir.mkdir();
		}
		return dataDir;
	}
	
	public static String currentDateString(Context context) {
		return formatDate(context, new Date(), R.string.handbook_date_format_current);
	}
	
	/**
	 * Locale.CHINA fixes the language of locale-dependent pattern fields, such as month or weekday
	 * names, whatever the device locale is.
	 */
	public static String formatDate(Context context, Date date, int dateFormat) {
		SimpleDateFormat format = new SimpleDateFormat(context.getString(dateFormat), Locale.CHINA);
		return format.format(date);
	}
}
