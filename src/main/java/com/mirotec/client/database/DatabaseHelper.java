/*
 * Opens the app's SQLite database as one process-wide helper and builds its schema. It does not
 * hold any SQL itself: every table, view, trigger and upgrade step is delegated to a
 * SchemaCallback, which the constructor sets to a SqliteDatabaseSchema. SQLiteOpenHelper decides
 * which hook runs. A database with no schema version gets onCreate, which creates tables, then
 * views, then triggers. A database stored at a lower version gets onUpgrade. The static name set
 * records which table and view names DatabaseProvider accepts in a URI.
 */
package com.mirotec.client.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mirotec.client.database.schema.SqliteDatabaseSchema;
import com.mirotec.client.ui.util.Logger;

import java.util.HashSet;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Created lazily by getInstance and shared by every caller. DatabaseProvider also uses this
     * same object as the lock around each of its operations.
     */
    private static DatabaseHelper instance = null;
    /**
     * Static and filled by the first constructor run, then reused. Every create and upgrade step
     * goes through it; while it is null, those steps only log an error.
     */
    private static SchemaCallback callbacks = null;
    /**
     * Names accepted as the first URI path segment by DatabaseProvider.QueryParams. Any other name
     * throws IllegalArgumentException before SQL runs; for example, "students" is rejected while
     * "student" passes. Views are listed as well as tables, so views can be read through the
     * provider. A newly created table or view must also be added here to be reachable through the
     * provider.
     */
    private static final HashSet<String> knownTables = new HashSet<String>();
    static {
        knownTables.add("user");
        knownTables.add("student");
        knownTables.add("settings");
        knownTables.add("school");
        knownTables.add("parent");
        knownTables.add("notification");
        knownTables.add("notify_item");
        knownTables.add("growbook");
        knownTables.add("colleague");
        knownTables.add("status");
        knownTables.add("classzone");
        knownTables.add("class");
        knownTables.add("classalbum");
        knownTables.add("classapp");
        knownTables.add("classapp");
        knownTables.add("class_view");
        knownTables.add("colleague_view");
        knownTables.add("school_view");
        knownTables.add("settings_view");
        knownTables.add("student_view");
        knownTables.add("user_view");
        knownTables.add("parent_view");
        knownTables.add("classzone_view");
        knownTables.add("notification_view");
        knownTables.add("classalbum_view");
        knownTables.add("notification_item_view");
        knownTables.add("pictures_view");
        knownTables.add("pictures");
        knownTables.add("voice");
        knownTables.add("child");
        knownTables.add("contact");
        knownTables.add("growtree");
        knownTables.add("class_student");
        knownTables.add("student_parent");
        knownTables.add("child_view");
        knownTables.add("growtree_view");
        knownTables.add("treealbum_view");
        knownTables.add("treealbum");
        knownTables.add("child_parent");
        knownTables.add("child_school");
        knownTables.add("child_class");
        knownTables.add("contact_view");
        knownTables.add("tag");
        knownTables.add("subtag");
        knownTables.add("tag_view");
        knownTables.add("alert_view");
        knownTables.add("device");
        knownTables.add("unsend_tree");
        knownTables.add("unsend_classzone");
        knownTables.add("unshared_picture");
        knownTables.add("unsend_classzone_view");
        knownTables.add("unsend_tree_view");
        knownTables.add("functionstype");
        knownTables.add("subfunctionstype");
        knownTables.add("app_box");
        knownTables.add("class_app");
        knownTables.add("favorites");
        knownTables.add("comments");
        knownTables.add("tree_house_favorites");
        knownTables.add("tree_house_comments");
        knownTables.add("sent_notice");
        knownTables.add("classmate");
        knownTables.add("classmate_parent");
        knownTables.add("chat_group");
        knownTables.add("group_member");
        knownTables.add("notice_group");
        knownTables.add("notice_group_members");
        knownTables.add("discovery");
        knownTables.add("practice_history");
        knownTables.add("teacher_leave");
        knownTables.add("class_leave");
        knownTables.add("student_leave");
        knownTables.add("child_leave");
        knownTables.add("user_coin");
        knownTables.add("video");
        knownTables.add("unsent_notice");
        knownTables.add("sent_notice_datail");
        knownTables.add("teacher_info");
        knownTables.add("parent_info");
        knownTables.add("unsend_exercises");
        knownTables.add("sent_exercises");
        knownTables.add("exercises");

    }

    private DatabaseHelper(Context context) {
        // SQLiteOpenHelper compares 29 with the version stored in edugate.db. With no version yet
        // it calls onCreate; with a lower one, e.g. 28, it calls onUpgrade(db, 28, 29). Raising
        // this number is what makes upgradeSchema run.
        super(context, "edugate.db",
                null, 29);
        // Only assigns when still null, so the callback object is built once even if the
        // constructor ran again.
        if (DatabaseHelper.callbacks == null) {
            DatabaseHelper.callbacks = new SqliteDatabaseSchema();
        }
    }

    /**
     * Synchronized so two threads calling first at the same moment still get a single helper. Only
     * the first call's context is used; later calls return the existing instance and ignore their
     * argument.
     */
    public synchronized static DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs onCreate inside a transaction and records version 29 only after it
        // returns. An exception in any of these three steps therefore rolls back everything
        // created so far, and the next open tries onCreate again.
        createTables(db);
        createViews(db);
        createTriggers(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if(!db.isReadOnly()){
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The error branch returns normally. SQLiteOpenHelper then still stores the new version,
        // so the next open does not call onUpgrade for this step again.
        if (callbacks == null) {
            Logger.getInstance().error("DatabaseHelper onUpgrade null point exception, mDatabaseHelperInterface==null");
        } else {
        	DatabaseHelper.callbacks.upgradeSchema(db, oldVersion, newVersion);
        }
    }

    /**
     * This is the run order for a new database, e.g. classzone runs before classalbum, and
     * child_class before child_parent and child_school. Keep this order when adding a table.
     */
    private void createTables(SQLiteDatabase db) {
        // If callbacks is null, no table is created and the creation still counts as done once
        // onCreate returns.
        if (callbacks == null) {
            Logger.getInstance().error("DatabaseHelper createDB null point exception, mDatabaseHelperInterface==null");
        } else {
        	DatabaseHelper.callbacks.createTableStatus(db);
        	DatabaseHelper.callbacks.createTableUser(db);
        	DatabaseHelper.callbacks.createTableSchool(db);
        	DatabaseHelper.callbacks.createTableClass(db);
        	DatabaseHelper.callbacks.createTableColleague(db);
        	DatabaseHelper.callbacks.createTableParent(db);
        	DatabaseHelper.callbacks.createTableStudent(db);
        	DatabaseHelper.callbacks.createTableClasszone(db);
        	DatabaseHelper.callbacks.createTableClassalbum(db);
        	DatabaseHelper.callbacks.createTableClassapp(db);
        	DatabaseHelper.callbacks.createTableGrowbook(db);
        	DatabaseHelper.callbacks.createTableSettings(db);
        	DatabaseHelper.callbacks.createTableNotification(db);
        	DatabaseHelper.callbacks.createTableChild(db);
        	DatabaseHelper.callbacks.createTableContact(db);
        	DatabaseHelper.callbacks.createTableGrowtree(db);
        	DatabaseHelper.callbacks.createTableTreealbum(db);
        	DatabaseHelper.callbacks.createTableNotifyItem(db);
        	DatabaseHelper.callbacks.createTablePictures(db);
        	DatabaseHelper.callbacks.createTableVoice(db);
        	DatabaseHelper.callbacks.createTableClassStudent(db);
        	DatabaseHelper.callbacks.createTableChatGroup(db);
        	DatabaseHelper.callbacks.createTableChildClass(db);
        	DatabaseHelper.callbacks.createTableChildParent(db);
        	DatabaseHelper.callbacks.createTableChildSchool(db);
        	DatabaseHelper.callbacks.createTableTag(db);
        	DatabaseHelper.callbacks.createTableSubtag(db);
        	DatabaseHelper.callbacks.createTableDevice(db);
        	DatabaseHelper.callbacks.createTableUnsendTree(db);
        	DatabaseHelper.callbacks.createTableGroupMember(db);
        	DatabaseHelper.callbacks.createTableNoticeGroup(db);
        	DatabaseHelper.callbacks.createTableFunctionstype(db);
        	DatabaseHelper.callbacks.createTableSubfunctionstype(db);
        	DatabaseHelper.callbacks.createTableFavorites(db);
        	DatabaseHelper.callbacks.createTableComments(db);
        	DatabaseHelper.callbacks.createTableNoticeGroupMembers(db);
        	DatabaseHelper.callbacks.createTableTreeHouseFavorites(db);
        	DatabaseHelper.callbacks.createTableTreeHouseComments(db);
        	DatabaseHelper.callbacks.createTableSentNotice(db);
        	DatabaseHelper.callbacks.createTableClassmate(db);
        	DatabaseHelper.callbacks.createTableClassmateParent(db);
        	DatabaseHelper.callbacks.createTableSentNoticeDatail(db);
        	DatabaseHelper.callbacks.createTableUnsentNotice(db);
        	DatabaseHelper.callbacks.createTableSentExercises(db);
        	DatabaseHelper.callbacks.createTableUnsendExercises(db);
        	// A separate callback from createTableClassapp, which was called earlier in this
        	// sequence; both run on a new database.
        	DatabaseHelper.callbacks.createTableClassApp(db);
        	DatabaseHelper.callbacks.createTableDiscovery(db);
        	DatabaseHelper.callbacks.createTablePracticeHistory(db);
        	DatabaseHelper.callbacks.createTableTeacherLeave(db);
        	DatabaseHelper.callbacks.createTableUnsendClasszone(db);
        	DatabaseHelper.callbacks.createTableUnsharedPicture(db);
        	DatabaseHelper.callbacks.createTableChildLeave(db);
        	DatabaseHelper.callbacks.createTableUserCoin(db);
        	DatabaseHelper.callbacks.createTableVideo(db);
        	DatabaseHelper.callbacks.createTable55(db);
        	DatabaseHelper.callbacks.createTable56(db);
        	DatabaseHelper.callbacks.createTableTeacherInfo(db);
        	DatabaseHelper.callbacks.createTableParentInfo(db);
        	DatabaseHelper.callbacks.createTable59(db);
        	DatabaseHelper.callbacks.createTable60(db);
        	DatabaseHelper.callbacks.createTableExercises(db);
        }
    }

    /**
     * Views follow the same rule: classzone_view and classalbum_view run straight after
     * parent_view, ahead of notification_view.
     */
    private void createViews(SQLiteDatabase db) {
        if (callbacks == null) {
            Logger.getInstance().error("DatabaseHelper createView null point exception, mDatabaseHelperInterface==null");
        } else {
        	DatabaseHelper.callbacks.createViewUser(db);
        	DatabaseHelper.callbacks.createViewClass(db);
        	DatabaseHelper.callbacks.createViewColleague(db);
        	DatabaseHelper.callbacks.createViewSchool(db);
        	DatabaseHelper.callbacks.createViewSettings(db);
        	DatabaseHelper.callbacks.createViewStudent(db);
        	DatabaseHelper.callbacks.createViewParent(db);
        	DatabaseHelper.callbacks.createViewClasszone(db);
        	DatabaseHelper.callbacks.createViewClassalbum(db);
        	DatabaseHelper.callbacks.createViewNotification(db);
        	DatabaseHelper.callbacks.createViewNotificationItem(db);
        	DatabaseHelper.callbacks.createViewPictures(db);
        	DatabaseHelper.callbacks.createViewChild(db);
        	DatabaseHelper.callbacks.createViewGrowtree(db);
        	DatabaseHelper.callbacks.createViewTreealbum(db);
        	DatabaseHelper.callbacks.createViewContact(db);
        	DatabaseHelper.callbacks.createViewTag(db);
        	DatabaseHelper.callbacks.createViewAlert(db);
        	DatabaseHelper.callbacks.createView19(db);
        	DatabaseHelper.callbacks.createViewUnsendTree(db);
        }
    }

    private void createTriggers(SQLiteDatabase db) {
        if (callbacks == null) {
            Logger.getInstance().error("DatabaseHelper createTrigger null point exception, mDatabaseHelperInterface==null");
        } else {
        	// Runs last in onCreate, after every table and view call above has completed.
        	DatabaseHelper.callbacks.createTrigger(db);
        }
    }

    /**
     * An exact, case-sensitive match against the set, so "Student" returns false. A null name also
     * returns false. QueryParams calls this for every provider operation.
     */
    public static boolean isKnownTable(String table) {
        return DatabaseHelper.knownTables.contains(table);
    }


}
