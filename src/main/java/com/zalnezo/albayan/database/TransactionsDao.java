/*
 * Stores Transaction objects in the seven-column TRANSACTIONS table through greenDAO's
 * AbstractDao. createTable and dropTable run DDL directly on the given database. bindValues fills
 * an insert statement from an entity, the two readEntity methods build or refill an entity from a
 * cursor row, and updateKeyAfterInsert copies the new row id back. Column ordinal, CREATE TABLE
 * position and cursor offset coincide, and the bind position is one higher, so all four places
 * change together.
 */
package com.zalnezo.albayan.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table 'TRANSACTIONS': wallet and delivery transactions.
 */
public class TransactionsDao extends AbstractDao<Transaction, Long> {

    public static final String TABLENAME = "TRANSACTIONS";

    /**
     * Properties of entity Transaction.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * amount is a Double and the only REAL column here, unlike the Integer amount of the
         * pending payment table.
         */
        public final static Property Amount = new Property(1, Double.class, "amount", false, "AMOUNT");
        public final static Property TotalCount = new Property(2, Integer.class, "totalCount", false, "TOTAL_COUNT");
        public final static Property TransactionType = new Property(3, Integer.class, "transactionType", false, "TRANSACTION_TYPE");
        public final static Property Quantity = new Property(4, Integer.class, "quantity", false, "QUANTITY");
        /**
         * Posting dates and transaction ids are kept as TEXT, so ordering by POSTING_DATE compares
         * strings, not times.
         */
        public final static Property PostingDate = new Property(5, String.class, "postingDate", false, "POSTING_DATE");
        public final static Property TransactionId = new Property(6, String.class, "transactionId", false, "TRANSACTION_ID");
    }

    public TransactionsDao(DaoConfig config) {
        super(config);
    }

    public TransactionsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // No column carries NOT NULL, so any field but the key may be stored as NULL.
        db.execSQL("CREATE TABLE " + constraint + "'TRANSACTIONS' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'AMOUNT' REAL," + // 1: amount
                "'TOTAL_COUNT' INTEGER," + // 2: totalCount
                "'TRANSACTION_TYPE' INTEGER," + // 3: transactionType
                "'QUANTITY' INTEGER," + // 4: quantity
                "'POSTING_DATE' TEXT," + // 5: postingDate
                "'TRANSACTION_ID' TEXT);"); // 6: transactionId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TRANSACTIONS'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Transaction entity) {
        // Needed because the statement may be reused: a null field below is skipped, and only a
        // cleared binding turns it into NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // An unbound id lets SQLite assign the row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Double amount = entity.getAmount();
        if (amount != null) {
            // bindDouble keeps the fractional part of amount, matching the REAL column.
            stmt.bindDouble(2, amount);
        }

        Integer totalCount = entity.getTotalCount();
        if (totalCount != null) {
            stmt.bindLong(3, totalCount);
        }

        Integer transactionType = entity.getTransactionType();
        if (transactionType != null) {
            // Integer fields such as transactionType are widened to long for bindLong.
            stmt.bindLong(4, transactionType);
        }

        Integer quantity = entity.getQuantity();
        if (quantity != null) {
            stmt.bindLong(5, quantity);
        }

        String postingDate = entity.getPostingDate();
        if (postingDate != null) {
            stmt.bindString(6, postingDate);
        }

        String transactionId = entity.getTransactionId();
        if (transactionId != null) {
            // Position 7 is the last of seven; the positions run one ahead of the ordinals.
            stmt.bindString(7, transactionId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Null when _id is NULL, otherwise the long key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Transaction readEntity(Cursor cursor, int offset) {
        // Arguments follow the ordinals; with offset 0, column 1 is read as a double for amount
        // and column 5 as the posting date string.
        Transaction entity = new Transaction( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getDouble(offset + 1), // amount
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // totalCount
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // transactionType
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // quantity
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // postingDate
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // transactionId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Transaction entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // The isNull test keeps a missing amount null instead of depending on what getDouble
        // returns for NULL.
        entity.setAmount(cursor.isNull(offset + 1) ? null : cursor.getDouble(offset + 1));
        entity.setTotalCount(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setTransactionType(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setQuantity(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setPostingDate(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTransactionId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    }

    @Override
    protected Long updateKeyAfterInsert(Transaction entity, long rowId) {
        // Called with the row id from the insert; sets it on the entity and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Transaction entity) {
        // A null entity yields a null key instead of an exception.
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
