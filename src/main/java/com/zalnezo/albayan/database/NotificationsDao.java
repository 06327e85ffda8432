/*
 * Maps Notification objects to the six-column NOTIFICATIONS table through greenDAO's AbstractDao.
 * createTable and dropTable issue DDL directly. bindValues writes an entity into an insert
 * statement, the two readEntity methods rebuild or refill one from a cursor row, and
 * updateKeyAfterInsert copies the row id back. Every column has the same index in Properties, in
 * the CREATE TABLE list and as a cursor offset, and that index plus one as a bind position, so
 * adding or reordering a column means editing all of them together.
 */
package com.zalnezo.albayan.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table 'NOTIFICATIONS': notifications received from the server.
 */
public class NotificationsDao extends AbstractDao<Notification, Long> {

    public static final String TABLENAME = "NOTIFICATIONS";

    /**
     * Properties of entity Notification.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal equals the column's place in CREATE TABLE and its cursor offset; the
         * statement position is the ordinal plus one, so LocKey (3) binds at 4.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Code = new Property(1, Integer.class, "code", false, "CODE");
        public final static Property TotalCount = new Property(2, Integer.class, "totalCount", false, "TOTAL_COUNT");
        public final static Property LocKey = new Property(3, String.class, "locKey", false, "LOC_KEY");
        public final static Property LocArgs = new Property(4, String.class, "locArgs", false, "LOC_ARGS");
        public final static Property LastUpdate = new Property(5, String.class, "lastUpdate", false, "LAST_UPDATE");
    }

    public NotificationsDao(DaoConfig config) {
        super(config);
    }

    public NotificationsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // No column but _id has a constraint, so a notification with only some fields set is still
        // stored, with NULL in the rest.
        db.execSQL("CREATE TABLE " + constraint + "'NOTIFICATIONS' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'CODE' INTEGER," + // 1: code
                "'TOTAL_COUNT' INTEGER," + // 2: totalCount
                "'LOC_KEY' TEXT," + // 3: locKey
                "'LOC_ARGS' TEXT," + // 4: locArgs
                "'LAST_UPDATE' TEXT);"); // 5: lastUpdate
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'NOTIFICATIONS'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Notification entity) {
        // Clearing first matters because a reused statement keeps earlier bindings; the null
        // checks below skip binding, and that yields NULL only after clearBindings.
        stmt.clearBindings();

        Long id = entity.getId();
        // Left unbound when null, so SQLite picks the row id for the INTEGER PRIMARY KEY column.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer code = entity.getCode();
        if (code != null) {
            // The Integer code is widened to long for bindLong; the column is declared INTEGER.
            stmt.bindLong(2, code);
        }

        Integer totalCount = entity.getTotalCount();
        if (totalCount != null) {
            stmt.bindLong(3, totalCount);
        }

        String locKey = entity.getLocKey();
        if (locKey != null) {
            stmt.bindString(4, locKey);
        }

        String locArgs = entity.getLocArgs();
        if (locArgs != null) {
            stmt.bindString(5, locArgs);
        }

        String lastUpdate = entity.getLastUpdate();
        if (lastUpdate != null) {
            stmt.bindString(6, lastUpdate);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null for a NULL _id instead of a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Notification readEntity(Cursor cursor, int offset) {
        // Argument order must follow the ordinals; with offset 0, column 3 supplies locKey, while
        // a larger offset shifts the whole block of six columns.
        Notification entity = new Notification( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // code
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // totalCount
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // locKey
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // locArgs
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // lastUpdate
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Notification entity, int offset) {
        // Overwrites every field of the given instance, so values missing from the row become null
        // rather than keeping the old contents.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCode(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setTotalCount(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setLocKey(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLocArgs(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLastUpdate(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    @Override
    protected Long updateKeyAfterInsert(Notification entity, long rowId) {
        // Returns the same row id so AbstractDao can use it as the key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Notification entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
