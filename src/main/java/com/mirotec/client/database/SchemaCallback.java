/*
 * Declares the hooks DatabaseHelper calls to build and migrate the SQLite schema;
 * SqliteDatabaseSchema is the implementation it creates. Each method receives the open database
 * and runs its own statements on it. On a new database, DatabaseHelper.onCreate calls the table
 * methods, then the view methods, then createTrigger. On an older stored version, only
 * upgradeSchema is called. Both paths run inside the transaction SQLiteOpenHelper opens around
 * onCreate and onUpgrade.
 */
package com.mirotec.client.database;

import android.database.sqlite.SQLiteDatabase;

public interface SchemaCallback {
    /**
     * The declaration order does not set the run order. DatabaseHelper calls all tables, then all
     * views, then the trigger, each group in its own fixed sequence.
     */
    void createViewClasszone(SQLiteDatabase db);

    void createViewClassalbum(SQLiteDatabase db);

    void createTablePictures(SQLiteDatabase db);

    void createTableVoice(SQLiteDatabase db);

    void createViewNotification(SQLiteDatabase db);

    void createViewNotificationItem(SQLiteDatabase db);

    void createViewPictures(SQLiteDatabase db);

    void createTableClassStudent(SQLiteDatabase db);

    void createTableChatGroup(SQLiteDatabase db);

    void createViewChild(SQLiteDatabase db);

    void createViewGrowtree(SQLiteDatabase db);

    void createViewTreealbum(SQLiteDatabase db);

    void createTableChildParent(SQLiteDatabase db);

    void createTableChildSchool(SQLiteDatabase db);

    void createTableChildClass(SQLiteDatabase db);

    void createViewContact(SQLiteDatabase db);

    void createTableTag(SQLiteDatabase db);

    void createTableSubtag(SQLiteDatabase db);

    void createViewTag(SQLiteDatabase db);

    void createViewAlert(SQLiteDatabase db);

    void createTableDevice(SQLiteDatabase db);

    void createTableUnsendTree(SQLiteDatabase db);

    void createTableGroupMember(SQLiteDatabase db);

    void createTableNoticeGroup(SQLiteDatabase db);

    void createView19(SQLiteDatabase db);

    void createViewUnsendTree(SQLiteDatabase db);

    /**
     * The first callback DatabaseHelper runs when it creates tables on a new database.
     */
    void createTableStatus(SQLiteDatabase db);

    /**
     * Called only from DatabaseHelper.onUpgrade, with the stored version and the helper's current
     * version 29, e.g. (28, 29). It alone must bring an existing database up to date, because the
     * create methods are not called on that path.
     */
    void upgradeSchema(SQLiteDatabase db, int oldVersion, int newVersion);

    void createTableParentInfo(SQLiteDatabase db);

    void createTable59(SQLiteDatabase db);

    void createTable60(SQLiteDatabase db);

    void createTableExercises(SQLiteDatabase db);

    void createTableFunctionstype(SQLiteDatabase db);

    void createTableSubfunctionstype(SQLiteDatabase db);

    void createTableFavorites(SQLiteDatabase db);

    void createTableComments(SQLiteDatabase db);

    void createTableNoticeGroupMembers(SQLiteDatabase db);

    void createTableTreeHouseFavorites(SQLiteDatabase db);

    void createTableTreeHouseComments(SQLiteDatabase db);

    void createTableSentNotice(SQLiteDatabase db);

    void createTableClassmate(SQLiteDatabase db);

    void createTableClassmateParent(SQLiteDatabase db);

    void createTableSentNoticeDatail(SQLiteDatabase db);

    void createTableUnsentNotice(SQLiteDatabase db);

    void createTableSentExercises(SQLiteDatabase db);

    void createTableUnsendExercises(SQLiteDatabase db);

    /**
     * A separate hook from createTableClassapp; DatabaseHelper calls both, each at its own place
     * in the table sequence.
     */
    void createTableClassApp(SQLiteDatabase db);

    void createTableDiscovery(SQLiteDatabase db);

    void createTablePracticeHistory(SQLiteDatabase db);

    void createTableTeacherLeave(SQLiteDatabase db);

    void createTableUnsendClasszone(SQLiteDatabase db);

    void createTableUnsharedPicture(SQLiteDatabase db);

    void createTableChildLeave(SQLiteDatabase db);

    void createTableUserCoin(SQLiteDatabase db);

    void createTableVideo(SQLiteDatabase db);

    void createTable55(SQLiteDatabase db);

    void createTable56(SQLiteDatabase db);

    void createTableTeacherInfo(SQLiteDatabase db);

    /**
     * Runs second in the table sequence, right after createTableStatus.
     */
    void createTableUser(SQLiteDatabase db);

    void createTableSchool(SQLiteDatabase db);

    void createTableClass(SQLiteDatabase db);

    void createTableColleague(SQLiteDatabase db);

    void createTableParent(SQLiteDatabase db);

    void createTableStudent(SQLiteDatabase db);

    void createTableNotification(SQLiteDatabase db);

    void createTableSettings(SQLiteDatabase db);

    void createTableGrowbook(SQLiteDatabase db);

    /**
     * Called after the classzone and classalbum tables and before the growbook table.
     */
    void createTableClassapp(SQLiteDatabase db);

    void createTableClassalbum(SQLiteDatabase db);

    void createTableClasszone(SQLiteDatabase db);

    void createTableContact(SQLiteDatabase db);

    void createTableGrowtree(SQLiteDatabase db);

    void createTableTreealbum(SQLiteDatabase db);

    void createTableNotifyItem(SQLiteDatabase db);

    /**
     * A single hook for every trigger, run after all table and view methods have returned.
     */
    void createTrigger(SQLiteDatabase db);

    void createViewSchool(SQLiteDatabase db);

    void createViewSettings(SQLiteDatabase db);

    void createViewStudent(SQLiteDatabase db);

    void createViewClass(SQLiteDatabase db);

    void createViewColleague(SQLiteDatabase db);

    /**
     * The first view DatabaseHelper creates; the class and colleague views follow it.
     */
    void createViewUser(SQLiteDatabase db);

    void createViewParent(SQLiteDatabase db);

    /**
     * Runs after the notification table and before the contact, growtree and treealbum tables in
     * DatabaseHelper's sequence.
     */
    void createTableChild(SQLiteDatabase db);
}
