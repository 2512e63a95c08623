package com.mirotec.client.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * Schema steps for the database. DatabaseHelper calls them one by one to build a new database, and
 * calls upgradeSchema to bring an existing file up to the current version. Each method works
 * directly on the database it is given.
 */
public interface SchemaCallback {
    /**
     * The numeric suffixes do not set the run order. DatabaseHelper calls all tables, then all
     * views, then the trigger, each group in its own fixed sequence.
     */
    void createView15(SQLiteDatabase db);

    void createView17(SQLiteDatabase db);

    void createTable19(SQLiteDatabase db);

    void createTable20(SQLiteDatabase db);

    void createView08(SQLiteDatabase db);

    void createView09(SQLiteDatabase db);

    void createView10(SQLiteDatabase db);

    void createTable21(SQLiteDatabase db);

    void createTable22(SQLiteDatabase db);

    void createView11(SQLiteDatabase db);

    void createView12(SQLiteDatabase db);

    void createView13(SQLiteDatabase db);

    void createTable23(SQLiteDatabase db);

    void createTable24(SQLiteDatabase db);

    void createTable25(SQLiteDatabase db);

    void createView14(SQLiteDatabase db);

    void createTable26(SQLiteDatabase db);

    void createTable27(SQLiteDatabase db);

    void createView16(SQLiteDatabase db);

    void createView18(SQLiteDatabase db);

    void createTable28(SQLiteDatabase db);

    void createTable29(SQLiteDatabase db);

    void createTable30(SQLiteDatabase db);

    void createTable31(SQLiteDatabase db);

    void createView19(SQLiteDatabase db);

    void createView20(SQLiteDatabase db);

    void createTable01(SQLiteDatabase db);

    /**
     * Called from DatabaseHelper.onUpgrade with the version stored in the file and the helper's
     * current version, 29. Creation methods do not run for an existing file, so this must leave
     * every table, view and trigger as they would build them.
     */
    void upgradeSchema(SQLiteDatabase db, int oldVersion, int newVersion);

    void createTable58(SQLiteDatabase db);

    void createTable59(SQLiteDatabase db);

    void createTable60(SQLiteDatabase db);

    void createTable61(SQLiteDatabase db);

    void createTable32(SQLiteDatabase db);

    void createTable33(SQLiteDatabase db);

    void createTable34(SQLiteDatabase db);

    void createTable35(SQLiteDatabase db);

    void createTable36(SQLiteDatabase db);

    void createTable37(SQLiteDatabase db);

    void createTable38(SQLiteDatabase db);

    void createTable39(SQLiteDatabase db);

    void createTable40(SQLiteDatabase db);

    void createTable41(SQLiteDatabase db);

    void createTable42(SQLiteDatabase db);

    void createTable43(SQLiteDatabase db);

    void createTable44(SQLiteDatabase db);

    void createTable45(SQLiteDatabase db);

    void createTable46(SQLiteDatabase db);

    void createTable47(SQLiteDatabase db);

    void createTable48(SQLiteDatabase db);

    void createTable49(SQLiteDatabase db);

    void createTable50(SQLiteDatabase db);

    void createTable51(SQLiteDatabase db);

    void createTable52(SQLiteDatabase db);

    void createTable53(SQLiteDatabase db);

    void createTable54(SQLiteDatabase db);

    void createTable55(SQLiteDatabase db);

    void createTable56(SQLiteDatabase db);

    void createTable57(SQLiteDatabase db);

    void createTable02(SQLiteDatabase db);

    void createTable03(SQLiteDatabase db);

    void createTable04(SQLiteDatabase db);

    void createTable05(SQLiteDatabase db);

    void createTable06(SQLiteDatabase db);

    void createTable07(SQLiteDatabase db);

    void createTable12(SQLiteDatabase db);

    void createTable11(SQLiteDatabase db);

    void createTable10(SQLiteDatabase db);

    void createTable09(SQLiteDatabase db);

    void createTable08(SQLiteDatabase db);

    void createTable13(SQLiteDatabase db);

    void createTable15(SQLiteDatabase db);

    void createTable16(SQLiteDatabase db);

    void createTable17(SQLiteDatabase db);

    void createTable18(SQLiteDatabase db);

    /**
     * Called last, after every table and view has been created.
     */
    void createTrigger(SQLiteDatabase db);

    void createView04(SQLiteDatabase db);

    void createView05(SQLiteDatabase db);

    void createView06(SQLiteDatabase db);

    void createView02(SQLiteDatabase db);

    void createView03(SQLiteDatabase db);

    void createView01(SQLiteDatabase db);

    void createView07(SQLiteDatabase db);

    void createTable14(SQLiteDatabase db);
}
