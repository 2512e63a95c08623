/*
 * Maps Conversations objects to the CONVERSATIONS SQLite table through greenDAO's AbstractDao.
 * createTable and dropTable manage the schema. bindValues copies an entity into a prepared
 * statement, and the two readEntity methods and readKey rebuild entities and keys from a cursor.
 * All of these rely on one fixed column order, 0 for _id through 13 for LAST_READ_MSG, shared by
 * the Properties ordinals, the CREATE TABLE statement and the cursor offsets. Statement bind
 * positions are that ordinal plus one, so adding or moving a column means updating every one of
 * these places together.
 */
package com.mirotec.client.database.im;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/** 
 * DAO for table "CONVERSATIONS".
*/
public class ConversationsDao extends AbstractDao<Conversations, Long> {

    public static final String TABLENAME = "CONVERSATIONS";

    /**
     * Properties of entity Conversations.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column ordinal, which must match the column's position in
         * createTable; the last is the SQL column name used by query builders, here the primary
         * key _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Local_id = new Property(1, int.class, "local_id", false, "LOCAL_ID");
        public final static Property Opposite_id = new Property(2, int.class, "opposite_id", false, "OPPOSITE_ID");
        public final static Property Chat_type = new Property(3, int.class, "chat_type", false, "CHAT_TYPE");
        public final static Property New_message_count = new Property(4, int.class, "new_message_count", false, "NEW_MESSAGE_COUNT");
        /**
         * A Date field, stored as an INTEGER holding epoch milliseconds, as bindValues and
         * readEntity show.
         */
        public final static Property Update_time = new Property(5, Date.class, "update_time", false, "UPDATE_TIME");
        public final static Property Draft = new Property(6, String.class, "draft", false, "DRAFT");
        public final static Property ChildId = new Property(7, Integer.class, "childId", false, "CHILD_ID");
        public final static Property SchoolId = new Property(8, Integer.class, "schoolId", false, "SCHOOL_ID");
        public final static Property To_objid = new Property(9, Integer.class, "to_objid", false, "TO_OBJID");
        public final static Property ClassName = new Property(10, String.class, "className", false, "CLASS_NAME");
        public final static Property Duty = new Property(11, String.class, "duty", false, "DUTY");
        public final static Property Conversation_type = new Property(12, int.class, "conversation_type", false, "CONVERSATION_TYPE");
        public final static Property LastReadMsg = new Property(13, Long.class, "lastReadMsg", false, "LAST_READ_MSG");
    };


    public ConversationsDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Also takes the session, which AbstractDao keeps for use by session-aware operations.
     */
    public ConversationsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement starts "CREATE TABLE IF NOT EXISTS 'CONVERSATIONS'
        // (", so calling it on an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is declared INTEGER PRIMARY KEY, which makes it an alias of SQLite's rowid;
        // inserting with the key unbound therefore gets a new id assigned. The columns marked NOT
        // NULL are the ones backed by primitives or update_time.
        db.execSQL("CREATE TABLE " + constraint + "'CONVERSATIONS' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'LOCAL_ID' INTEGER NOT NULL ," + // 1: local_id
                "'OPPOSITE_ID' INTEGER NOT NULL ," + // 2: opposite_id
                "'CHAT_TYPE' INTEGER NOT NULL ," + // 3: chat_type
                "'NEW_MESSAGE_COUNT' INTEGER NOT NULL ," + // 4: new_message_count
                "'UPDATE_TIME' INTEGER NOT NULL ," + // 5: update_time
                "'DRAFT' TEXT," + // 6: draft
                "'CHILD_ID' INTEGER," + // 7: childId
                "'SCHOOL_ID' INTEGER," + // 8: schoolId
                "'TO_OBJID' INTEGER," + // 9: to_objid
                "'CLASS_NAME' TEXT," + // 10: className
                "'DUTY' TEXT," + // 11: duty
                "'CONVERSATION_TYPE' INTEGER NOT NULL ," + // 12: conversation_type
                "'LAST_READ_MSG' INTEGER);"); // 13: lastReadMsg
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // For example, ifExists true gives "DROP TABLE IF EXISTS 'CONVERSATIONS'", which does not
        // fail when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CONVERSATIONS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Conversations entity) {
        // Resets every parameter to NULL, so a value skipped below because it is null is stored as
        // NULL and not as a value bound for an earlier entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Position 1 is column 0; when the id is null it stays unbound, so SQLite assigns the
            // row id.
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getLocal_id());
        stmt.bindLong(3, entity.getOpposite_id());
        stmt.bindLong(4, entity.getChat_type());
        stmt.bindLong(5, entity.getNew_message_count());
        // Stored as epoch milliseconds; a null update_time throws a NullPointerException here and
        // the write does not happen.
        stmt.bindLong(6, entity.getUpdate_time().getTime());
 
        String draft = entity.getDraft();
        if (draft != null) {
            stmt.bindString(7, draft);
        }
 
        Integer childId = entity.getChildId();
        if (childId != null) {
            stmt.bindLong(8, childId);
        }
 
        Integer schoolId = entity.getSchoolId();
        if (schoolId != null) {
            stmt.bindLong(9, schoolId);
        }
 
        Integer to_objid = entity.getTo_objid();
        if (to_objid != null) {
            stmt.bindLong(10, to_objid);
        }
 
        String className = entity.getClassName();
        if (className != null) {
            stmt.bindString(11, className);
        }
 
        String duty = entity.getDuty();
        if (duty != null) {
            stmt.bindString(12, duty);
        }
        // Always bound, since conversation_type is a primitive and the column is NOT NULL.
        stmt.bindLong(13, entity.getConversation_type());
 
        Long lastReadMsg = entity.getLastReadMsg();
        if (lastReadMsg != null) {
            stmt.bindLong(14, lastReadMsg);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index where this entity's columns start; a NULL key gives null
        // rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Conversations readEntity(Cursor cursor, int offset) {
        // Each column is read at offset plus its ordinal. Nullable columns are tested with isNull
        // first so that NULL becomes null, while primitive columns are read directly.
        Conversations entity = new Conversations( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // local_id
            cursor.getInt(offset + 2), // opposite_id
            cursor.getInt(offset + 3), // chat_type
            cursor.getInt(offset + 4), // new_message_count
            new Date(cursor.getLong(offset + 5)), // update_time
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // draft
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // childId
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // schoolId
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // to_objid
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // className
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // duty
            cursor.getInt(offset + 12), // conversation_type
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13) // lastReadMsg
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Conversations entity, int offset) {
        // Refills an existing instance in place using the same index layout as the
        // constructor-based readEntity, so the two must be changed together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLocal_id(cursor.getInt(offset + 1));
        entity.setOpposite_id(cursor.getInt(offset + 2));
        entity.setChat_type(cursor.getInt(offset + 3));
        entity.setNew_message_count(cursor.getInt(offset + 4));
        entity.setUpdate_time(new Date(cursor.getLong(offset + 5)));
        entity.setDraft(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setChildId(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setSchoolId(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setTo_objid(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setClassName(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setDuty(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setConversation_type(cursor.getInt(offset + 12));
        entity.setLastReadMsg(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Conversations entity, long rowId) {
        // Since _id is an alias of the rowid, the rowId returned by the insert is the new primary
        // key, and it is copied onto the entity.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Conversations entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets AbstractDao run update statements for this entity, using the same
        // bindValues layout.
        return true;
    }
    
}
