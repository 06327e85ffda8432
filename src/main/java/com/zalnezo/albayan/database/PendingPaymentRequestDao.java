/*
 * Keeps PendingPaymentRequest objects in a five-column table using greenDAO's AbstractDao. The
 * static createTable and dropTable run DDL on the database passed in. bindValues, the readEntity
 * pair and updateKeyAfterInsert move one entity in and out of a statement or cursor row. A
 * column's Properties ordinal, its position in CREATE TABLE and its cursor offset are the same
 * number, and its bind position is that number plus one.
 */
package com.zalnezo.albayan.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table 'PENDING_PAYMENT_REQUEST': card payments whose recharge is still to be sent.
 */
public class PendingPaymentRequestDao extends AbstractDao<PendingPaymentRequest, Long> {

    public static final String TABLENAME = "PENDING_PAYMENT_REQUEST";

    /**
     * Properties of entity PendingPaymentRequest.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal is both the CREATE TABLE position and the cursor offset; IrtawiCardNo, with
         * ordinal 3, is read from offset + 3 and bound at position 4.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Amount = new Property(1, Integer.class, "amount", false, "AMOUNT");
        public final static Property MwTopUpNo = new Property(2, Integer.class, "mwTopUpNo", false, "MW_TOP_UP_NO");
        public final static Property IrtawiCardNo = new Property(3, String.class, "irtawiCardNo", false, "IRTAWI_CARD_NO");
        public final static Property PaymentDescription = new Property(4, String.class, "paymentDescription", false, "PAYMENT_DESCRIPTION");
    }

    public PendingPaymentRequestDao(DaoConfig config) {
        super(config);
    }

    public PendingPaymentRequestDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // No column is NOT NULL, so a request may be stored with any field missing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'PENDING_PAYMENT_REQUEST' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'AMOUNT' INTEGER," + // 1: amount
                "'MW_TOP_UP_NO' INTEGER," + // 2: mwTopUpNo
                "'IRTAWI_CARD_NO' TEXT," + // 3: irtawiCardNo
                "'PAYMENT_DESCRIPTION' TEXT);"); // 4: paymentDescription
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PENDING_PAYMENT_REQUEST'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, PendingPaymentRequest entity) {
        // Without this, old bindings on a reused statement would survive into the next insert
        // wherever a field below is null.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id is left unbound so SQLite assigns one; updateKeyAfterInsert then writes it
        // back.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer amount = entity.getAmount();
        // amount is an Integer, stored in an INTEGER column through bindLong.
        if (amount != null) {
            stmt.bindLong(2, amount);
        }

        Integer mwTopUpNo = entity.getMwTopUpNo();
        if (mwTopUpNo != null) {
            stmt.bindLong(3, mwTopUpNo);
        }

        String irtawiCardNo = entity.getIrtawiCardNo();
        if (irtawiCardNo != null) {
            // The card number is kept as TEXT, so leading zeros or non-digits are stored as given.
            stmt.bindString(4, irtawiCardNo);
        }

        String paymentDescription = entity.getPaymentDescription();
        if (paymentDescription != null) {
            stmt.bindString(5, paymentDescription);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Null for a row whose _id is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public PendingPaymentRequest readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow the ordinals exactly; swapping two would load each value
        // into the other field.
        PendingPaymentRequest entity = new PendingPaymentRequest( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // amount
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // mwTopUpNo
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // irtawiCardNo
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // paymentDescription
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, PendingPaymentRequest entity, int offset) {
        // Refills an existing instance field by field, putting null wherever the row has NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAmount(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setMwTopUpNo(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setIrtawiCardNo(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPaymentDescription(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    protected Long updateKeyAfterInsert(PendingPaymentRequest entity, long rowId) {
        // Writes the row id SQLite assigned into the entity and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(PendingPaymentRequest entity) {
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
