/*
 * Deletes and encrypts the app's SQLite database files, each resolved by name through
 * Context.getDatabasePath. encryptDatabase copies a plain database into a keyed SQLCipher file and
 * carries over its schema version. It removes the plain file only after both steps have finished.
 */
package com.zenlenix.database;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import net.sqlcipher.database.SQLiteDatabase;

public class DatabaseFileUtils {

    public static void deleteDatabase(Context context, String databaseName) {
        // A null context or a null name makes the call a no-op instead of throwing.
        if (context == null || databaseName == null) {
            return;
        }
        File file = context.getDatabasePath(databaseName);
        // An absent file is skipped, and the boolean result of delete is ignored.
        if (file.exists()) {
            file.delete();
        }
    }

    public static void deleteAllDatabases(Context context) {
        deleteDatabase(context, "db");
        deleteDatabase(context, "endb");
        deleteDatabase(context, "userdb");
        deleteDatabase(context, "enuserdb");
        deleteDatabase(context, "eventdb");
        deleteDatabase(context, "eneventdb");
        deleteDatabase(context, "eventdb");
        deleteDatabase(context, "eneventdb");
        deleteDatabase(context, "ftsdbsingle");
        deleteDatabase(context, "ftsdbensingle");
    }

    public static void encryptDatabase(Context context, String plainDatabaseName, String encryptedDatabaseName, String keyStr) throws IOException {
        File sourceDatabaseFile = context.getDatabasePath(plainDatabaseName);
        if (!sourceDatabaseFile.exists()) {
            return;
        }

        File targetDatabaseFile = context.getDatabasePath(encryptedDatabaseName);
        // Makes sure the target file exists before ATTACH opens it with the key.
        targetDatabaseFile.createNewFile();
        SQLiteDatabase targetDatabase = SQLiteDatabase.openDatabase(sourceDatabaseFile.getAbsolutePath(),
                "", null, SQLiteDatabase.OPEN_READWRITE);
        int version;
        try {
            String sqlCommand = String.format("ATTACH DATABASE '%s' AS encrypted KEY '%s';", targetDatabaseFile.getAbsolutePath(), keyStr);
            targetDatabase.rawExecSQL(sqlCommand);
            // sqlcipher_export copies the source schema and data into the attached, keyed
            // database.
            targetDatabase.rawExecSQL("SELECT sqlcipher_export('encrypted')");
            targetDatabase.rawExecSQL("DETACH DATABASE encrypted;");
            // The version is read here and written to the target after it is reopened with the
            // key, so both files report the same schema version.
            version = targetDatabase.getVersion();
        } finally {
            targetDatabase.close();
        }
        targetDatabase = SQLiteDatabase.openDatabase(targetDatabaseFile.getAbsolutePath(), keyStr, null, SQLiteDatabase.OPEN_READWRITE);
        try {
            targetDatabase.setVersion(version);
        } finally {
            targetDatabase.close();
        }
        // Any exception above propagates before this line is reached, so the plain file survives a
        // failed encryption.
        sourceDatabaseFile.delete();
    }

}
