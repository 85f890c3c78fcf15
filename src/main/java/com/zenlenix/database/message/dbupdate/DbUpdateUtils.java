/*
 * Helpers for database upgrades. They check for and delete a plain file at a path, resolve a
 * greenDAO DAO class to its table name through a DaoConfig, and list every table name stored in an
 * SQLCipher database's sqlite_master.
 */
package com.zenlenix.database.message.dbupdate;

import android.database.Cursor;

import com.zenlenix.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

public class DbUpdateUtils {
    public static boolean deleteFileIfNotDir(String filePath) {
        File file = new File(filePath);
        // Deletion is tried only for an existing path that is not a directory, and the outcome of
        // delete is not checked.
        if (!file.isDirectory() && file.exists()) {
            file.delete();
        }
        return false;
    }

    public static String getTableName(Database db, Class<? extends AbstractDao<?, ?>> daoClass) {
        return new DaoConfig(db, daoClass).tablename;
    }

    public static List<String> getTableNames(SQLiteDatabase db) {
        List<String> tableNames = new ArrayList<String>();
        Cursor cursor = null;
        try {
            // Names come back sorted. A failed query is logged, and the names read so far are
            // returned, so the result may be empty but is never null.
            cursor = db.rawQuery("select name from sqlite_master where type='table' order by name", null);
            while (cursor.moveToNext()) {
                tableNames.add(cursor.getString(0));
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }finally {
            if(null != cursor){
                cursor.close();
            }
        }

        return tableNames;
    }

    public static boolean isExistingFile(String filePath) {
        File file = new File(filePath);
        return !file.isDirectory() && file.exists();
    }
}
