/*
 * Opens the app database at schema version 2. A new file gets every table from
 * DaoMaster.createAllTables, and an older file is brought up one version at a time through
 * migrate.
 */
package com.zalnezo.albayan.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zalnezo.albayan.AppLogger;

/**
 * Class containing the information necessary to create/upgrade the local database model.
 */
public class DatabaseOpenHelper extends DaoMaster.DaoOpenHelper {

    public DatabaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        AppLogger.info("greenDAO", "Creating tables for schema version 2");
        DaoMaster.createAllTables(db, false);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AppLogger.info("greenDAO", "migrating schema from version "
                + oldVersion + " to " + newVersion);

        // Each step runs in order, so a file at version 1 opened at version 2 calls migrate(db, 2)
        // exactly once.
        for (int migrateVersion = oldVersion + 1; migrateVersion <= newVersion; migrateVersion++) {
            migrate(db, migrateVersion);
        }
    }


    private void migrate(SQLiteDatabase db, int migrateVersion) {
        switch (migrateVersion) {
            case 2:
                addUserSchema2Fields(db);
                break;

            // A version with no case changes nothing, so each future schema bump needs its own
            // case here.
            default:
                break;


        }
    }

    /**
     * A database created fresh never passes through here, since onCreate builds its tables at
     * version 2 directly.
     */
    private void addUserSchema2Fields(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE USER ADD COLUMN 'CARD_NAME' TEXT;");
        db.execSQL("ALTER TABLE USER ADD COLUMN 'ARABIC_CARD_NAME' TEXT;");
        db.execSQL("ALTER TABLE USER ADD COLUMN 'CARD_TYPE' INTEGER;");
        db.execSQL("ALTER TABLE USER ADD COLUMN 'MEMBER_ID' TEXT;");
    }

}
