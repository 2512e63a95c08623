/*
 * Maps MuteContact entities to the MUTE_CONTACT table for greenDAO. createTable and dropTable
 * manage the schema, bindValues fills insert and update statements, and readEntity and readKey
 * turn a cursor row back into an entity. The Properties ordinals, the CREATE TABLE column order,
 * statement parameters (ordinal plus one) and cursor offsets must stay aligned. Unlike MessagesDao
 * it keeps no session, since MuteContact has no relation to resolve.
 */
package com.mirotec.client.database.im;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "MUTE_CONTACT".
*/
public class MuteContactDao extends AbstractDao<MuteContact, Long> {

    public static final String TABLENAME = "MUTE_CONTACT";

    /**
     * Properties of entity MuteContact.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Contact_id = new Property(1, int.class, "contact_id", false, "CONTACT_ID");
        public final static Property Local_id = new Property(2, int.class, "local_id", false, "LOCAL_ID");
        public final static Property Type = new Property(3, int.class, "type", false, "TYPE");
    };

    public MuteContactDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left as it is instead of the statement
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'MUTE_CONTACT' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'CONTACT_ID' INTEGER NOT NULL ," + // 1: contact_id
                "'LOCAL_ID' INTEGER NOT NULL ," + // 2: local_id
                "'TYPE' INTEGER NOT NULL );"); // 3: type
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, SQLite fails when the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MUTE_CONTACT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MuteContact entity) {
        // Clearing first stops a skipped id from carrying over the previous entity's value; a null
        // id binds NULL, so SQLite assigns a row id.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // The three ints are always bound, which matches their NOT NULL columns.
        stmt.bindLong(2, entity.getContact_id());
        stmt.bindLong(3, entity.getLocal_id());
        stmt.bindLong(4, entity.getType());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column 0 counted from offset, and it is null when the row has no id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MuteContact readEntity(Cursor cursor, int offset) {
        // Columns are read at offset plus ordinal, and only id can come back null.
        return new MuteContact( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // contact_id
            cursor.getInt(offset + 2), // local_id
            cursor.getInt(offset + 3) // type
        );
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MuteContact entity, int offset) {
        // Overwrites every field of an existing instance from the same columns.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setContact_id(cursor.getInt(offset + 1));
        entity.setLocal_id(cursor.getInt(offset + 2));
        entity.setType(cursor.getInt(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(MuteContact entity, long rowId) {
        // Stores the new row id on the entity after insert.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MuteContact entity) {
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
        return true;
    }
    
}
