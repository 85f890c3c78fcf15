package com.zenlenix.database.commonseparatetable.realdb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the plain message sync file; its tables are created per dialog by
 * PlainMsgSyncDb.createTable, so there is no schema to create or upgrade here.
 */
public class CardDelegate extends SQLiteOpenHelper {
    public CardDelegate(Context context, String path, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, path, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
