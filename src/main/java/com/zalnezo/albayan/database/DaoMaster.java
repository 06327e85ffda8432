/*
 * Builds the greenDAO schema at version 2 over five DAOs. createAllTables makes their tables, and
 * the constructor registers each DAO class so the base class holds one config per DAO in
 * daoConfigMap. newSession hands that map to a DaoSession. DaoOpenHelper ties table creation to
 * Android's open-helper lifecycle and leaves upgrades to subclasses.
 */
package com.zalnezo.albayan.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Creates the database schema version and defines which DAOs are used in the application.
 */
public class DaoMaster extends AbstractDaoMaster {

    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        UserDao.createTable(db, ifNotExists);
        AliasDao.createTable(db, ifNotExists);
        NotificationsDao.createTable(db, ifNotExists);
        TransactionsDao.createTable(db, ifNotExists);
        PendingPaymentRequestDao.createTable(db, ifNotExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        // Schema version 2 is the same number DaoOpenHelper passes to SQLiteOpenHelper, so the two
        // have to change together.
        super(db, 2);
        registerDaoClass(UserDao.class);
        registerDaoClass(AliasDao.class);
        registerDaoClass(NotificationsDao.class);
        registerDaoClass(TransactionsDao.class);
        registerDaoClass(PendingPaymentRequestDao.class);
    }

    public DaoSession newSession() {
        // Session scope caches loaded entities per session, so loading the same key again within
        // it returns the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    public static abstract class DaoOpenHelper extends SQLiteOpenHelper {
        public DaoOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, 2);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version 2");
            createAllTables(db, false);
        }
    }

}
