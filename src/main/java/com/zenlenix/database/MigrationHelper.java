/*
 * Wraps the Android SQLiteDatabase in greenDAO's StandardDatabase and hands it, with the DAO
 * classes, to DaoMigrator.migrate, which does all the work.
 */
package com.zenlenix.database;

import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.StandardDatabase;

/**
 * DaoMigrator for a plain (unencrypted) Android database.
 */
public final class MigrationHelper {

    private MigrationHelper() {
    }

    @SafeVarargs
    public static void migrate(SQLiteDatabase db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        DaoMigrator.migrate(new StandardDatabase(db), daoClasses);
    }
}
