/*
 * Defines the local chat schema at version 2 and opens it. createAllTables and dropAllTables cover
 * the conversation, message and mute contact tables; OpenHelper creates them for a new database
 * file, and DevOpenHelper recreates them on an upgrade. The constructor registers the three DAO
 * classes so that newSession can hand their configurations to a DaoSession.
 */
package com.mirotec.client.database.im;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 2): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper, so raising it sends an existing file through onUpgrade on its
     * next open.
     */
    public static final int SCHEMA_VERSION = 2;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        ConversationsDao.createTable(db, ifNotExists);
        MessagesDao.createTable(db, ifNotExists);
        MuteContactDao.createTable(db,ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        ConversationsDao.dropTable(db, ifExists);
        MessagesDao.dropTable(db, ifExists);
        MuteContactDao.dropTable(db,ifExists);
    }
    
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false issues CREATE TABLE without IF NOT EXISTS, which suits onCreate since it only
            // runs for a new database.
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all table on Upgrade! */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    /**
     * Registration fills daoConfigMap; DaoSession looks up each DAO's config there, so a DAO
     * missing here has no entry to clone.
     */
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(ConversationsDao.class);
        registerDaoClass(MessagesDao.class);
        registerDaoClass(MuteContactDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        // The default session uses the session identity scope, so loading the same key twice in it
        // yields the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
