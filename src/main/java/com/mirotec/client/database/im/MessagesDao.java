/*
 * Maps Messages entities to and from the MESSAGES table for greenDAO. createTable and dropTable
 * manage the schema. bindValues writes an entity into an insert or update statement, readEntity
 * and readKey read a cursor row back, and attachEntity gives each entity the session its
 * conversation link needs. All of these share column positions: the Properties ordinals, the
 * CREATE TABLE order, statement parameters (ordinal plus one) and cursor offsets (offset plus
 * ordinal) must stay in step whenever a column is added or moved.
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
 * DAO for table "MESSAGES".
*/
public class MessagesDao extends AbstractDao<Messages, Long> {

    public static final String TABLENAME = "MESSAGES";

    /**
     * Properties of entity Messages.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0, Id, is the primary key (the true flag) and maps to the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Conversation_ID = new Property(1, Long.class, "conversation_ID", false, "CONVERSATION_ID");
        public final static Property Message_type = new Property(2, int.class, "message_type", false, "MESSAGE_TYPE");
        public final static Property Content = new Property(3, String.class, "content", false, "CONTENT");
        public final static Property Direct = new Property(4, int.class, "direct", false, "DIRECT");
        public final static Property Date = new Property(5, java.util.Date.class, "date", false, "DATE");
        public final static Property Remote_id = new Property(6, Long.class, "remote_id", false, "REMOTE_ID");
        public final static Property Status = new Property(7, int.class, "status", false, "STATUS");
        public final static Property Readed = new Property(8, Boolean.class, "readed", false, "READED");
        public final static Property Ext_info = new Property(9, String.class, "ext_info", false, "EXT_INFO");
        public final static Property From_contact_id = new Property(10, Integer.class, "from_contact_id", false, "FROM_CONTACT_ID");
        public final static Property Opposite_id = new Property(11, int.class, "opposite_id", false, "OPPOSITE_ID");
        public final static Property Chat_type = new Property(12, int.class, "chat_type", false, "CHAT_TYPE");
        public final static Property Remote_path = new Property(13, String.class, "remote_path", false, "REMOTE_PATH");
        public final static Property Small_remote_path = new Property(14, String.class, "small_remote_path", false, "SMALL_REMOTE_PATH");
    };

    /**
     * Kept so that attachEntity can pass it to every Messages this DAO loads or inserts.
     */
    private DaoSession daoSession;

    public MessagesDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left as it is instead of the statement
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns without NOT NULL hold the entity's boxed fields, and the NOT NULL ones hold its
        // primitive ints.
        db.execSQL("CREATE TABLE " + constraint + "'MESSAGES' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'CONVERSATION_ID' INTEGER," + // 1: conversation_ID
                "'MESSAGE_TYPE' INTEGER NOT NULL ," + // 2: message_type
                "'CONTENT' TEXT," + // 3: content
                "'DIRECT' INTEGER NOT NULL ," + // 4: direct
                "'DATE' INTEGER," + // 5: date
                "'REMOTE_ID' INTEGER," + // 6: remote_id
                "'STATUS' INTEGER NOT NULL ," + // 7: status
                "'READED' INTEGER," + // 8: readed
                "'EXT_INFO' TEXT," + // 9: ext_info
                "'FROM_CONTACT_ID' INTEGER," + // 10: from_contact_id
                "'OPPOSITE_ID' INTEGER NOT NULL ," + // 11: opposite_id
                "'CHAT_TYPE' INTEGER NOT NULL ," + // 12: chat_type
                "'REMOTE_PATH' TEXT," + // 13: remote_path
                "'SMALL_REMOTE_PATH' TEXT);"); // 14: small_remote_path
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, SQLite fails when the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MESSAGES'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Messages entity) {
        // Clearing first makes every parameter skipped below bind as NULL, so a reused statement
        // never keeps a value from the previous entity.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves _id NULL, so SQLite assigns the next row id on insert.
            stmt.bindLong(1, id);
        }
        Long conversation_ID = entity.getConversation_ID();
        if (conversation_ID != null) {
            stmt.bindLong(2, conversation_ID);
        }
        // Primitive fields are bound every time, which matches their NOT NULL columns.
        stmt.bindLong(3, entity.getMessage_type());
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(4, content);
        }
        stmt.bindLong(5, entity.getDirect());
        Date date = entity.getDate();
        if (date != null) {
            // Stored as epoch milliseconds; readEntity turns the value back into a date with new
            // Date(long).
            stmt.bindLong(6, date.getTime());
        }
        Long remote_id = entity.getRemote_id();
        if (remote_id != null) {
            stmt.bindLong(7, remote_id);
        }
        stmt.bindLong(8, entity.getStatus());
        Boolean readed = entity.getReaded();
        if (readed != null) {
            // true binds 1 and false binds 0, and readEntity reads any nonzero value as true.
            stmt.bindLong(9, readed ? 1l: 0l);
        }
        String ext_info = entity.getExt_info();
        if (ext_info != null) {
            stmt.bindString(10, ext_info);
        }
        Integer from_contact_id = entity.getFrom_contact_id();
        if (from_contact_id != null) {
            stmt.bindLong(11, from_contact_id);
        }
        stmt.bindLong(12, entity.getOpposite_id());
        stmt.bindLong(13, entity.getChat_type());
        String remote_path = entity.getRemote_path();
        if (remote_path != null) {
            stmt.bindString(14, remote_path);
        }
        String small_remote_path = entity.getSmall_remote_path();
        if (small_remote_path != null) {
            stmt.bindString(15, small_remote_path);
        }
    }

    @Override
    protected void attachEntity(Messages entity) {
        super.attachEntity(entity);
        // Without this step, getConversations on the entity throws because it has no session.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column 0 counted from offset, and it is null when the row has no id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Messages readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, so a joined query can place
        // them after other columns. Each column is read at offset plus its ordinal, and nullable
        // columns become null rather than 0.
        Messages entity = new Messages( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // conversation_ID
            cursor.getInt(offset + 2), // message_type
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // content
            cursor.getInt(offset + 4), // direct
            cursor.isNull(offset + 5) ? null : new Date(cursor.getLong(offset + 5)), // date
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // remote_id
            cursor.getInt(offset + 7), // status
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0, // readed
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // ext_info
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // from_contact_id
            cursor.getInt(offset + 11), // opposite_id
            cursor.getInt(offset + 12), // chat_type
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // remote_path
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14) // small_remote_path
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Messages entity, int offset) {
        // Refreshes an existing instance in place, using the same column mapping as the readEntity
        // that constructs one, so the object and its session are kept.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setConversation_ID(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setMessage_type(cursor.getInt(offset + 2));
        entity.setContent(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDirect(cursor.getInt(offset + 4));
        entity.setDate(cursor.isNull(offset + 5) ? null : new Date(cursor.getLong(offset + 5)));
        entity.setRemote_id(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setStatus(cursor.getInt(offset + 7));
        entity.setReaded(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
        entity.setExt_info(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setFrom_contact_id(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setOpposite_id(cursor.getInt(offset + 11));
        entity.setChat_type(cursor.getInt(offset + 12));
        entity.setRemote_path(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setSmall_remote_path(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Messages entity, long rowId) {
        // Writes the SQLite row id back so the entity knows its key after insert.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Messages entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Lets rows that are already stored be updated through this DAO.
        return true;
    }
    
}
