package com.zenlenix.database.commonseparatetable.realdb;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Opens the encrypted message sync file; its tables are created per dialog by
 * EncryptedMsgSyncDb.createTable, so there is no schema to create or upgrade here.
 */
public class CardHost extends SQLiteOpenHelper {
    public CardHost(Context context, String path, int version) {
        super(context, path, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
