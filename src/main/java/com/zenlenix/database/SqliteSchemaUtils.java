/*
 * Changes table layouts on a SQLCipher database at run time by adding a column, dropping one, or
 * creating an index. Each public method takes the database as Object and casts it to
 * SQLiteDatabase, so any other type fails with ClassCastException. addColumn and dropColumn first
 * list every table through getTableNames and act on each one whose name contains the given table
 * string. dropColumn also uses getColumnNames to rebuild the table without the column.
 */
package com.zenlenix.database;

import com.zenlenix.utils.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class SqliteSchemaUtils {

    public static void addColumn(Object database, String table, String columnName, String type) {
        List<String> tables = getTableNames(database);
        if (tables == null || tables.isEmpty()) {
            return;
        }
        for (String t : tables) {
            // This is a substring match, so table "msg" also alters "msg_old" and "chat_msg".
            if (!t.contains(table)) {
                continue;
            }
            ((SQLiteDatabase) database).execSQL("alter table '" + t + "' add " + columnName + " " + type);
        }
    }

    /**
     * Joins fields with commas into one index named table_name: table "t", name "idx" and fields
     * {"a","b"} give index 't_idx' on 't'( a,b). An empty fields array makes the substring call
     * throw StringIndexOutOfBoundsException.
     */
    public static void createIndex(Object database, String table, String name, String[] fields) {
        StringBuilder sb = new StringBuilder();
        for (String field : fields) {
            sb.append(field + ",");
        }
        String fieldsSql = sb.substring(0, sb.length() - 1);
        ((SQLiteDatabase) database).execSQL("create index if not exists '" + table + "_" + name + "' on '" + table + "'( " + fieldsSql + ")");
    }

    public static void dropColumn(Object database, String table, String columnName) {
        List<String> tables = getTableNames(database);
        if (tables == null || tables.isEmpty()) {
            return;
        }
        for (String t : tables) {
            if (!t.contains(table)) {
                continue;
            }
            List<String> columnNames = getColumnNames(database, t);
            boolean hasColumn = false;
            StringBuilder fields = new StringBuilder();
            for (String fieldEntry : columnNames) {
                // Column names are compared ignoring case; every other column is collected into
                // the comma list used by the copy.
                if (fieldEntry.equalsIgnoreCase(columnName)) {
                    hasColumn = true;
                } else if (fields.length() == 0) {
                    fields.append(fieldEntry);
                } else {
                    fields.append(", " + fieldEntry);
                }
            }
            // Tables without the column are left alone, so repeating the call does nothing.
            if (!hasColumn) {
                continue;
            }
            // SQLite cannot drop a column directly: copy the remaining columns into a temp table and swap it in
            ((SQLiteDatabase) database).execSQL("create table '" + table + "_temp' as select " + fields + " from '" + t + "' where 1 = 1");
            ((SQLiteDatabase) database).execSQL("drop table '" + t + "'");
            ((SQLiteDatabase) database).execSQL("alter table '" + table + "_temp' rename to '" + t + "'");
        }
    }

    private static List<String> getColumnNames(Object database, String table) {
        Cursor cursor = null;
        List<String> columnNames = null;
        try {
            // limit 0 returns no rows but still reports the column names; any error is logged and
            // an empty list is returned.
            cursor = ((SQLiteDatabase) database).rawQuery("SELECT * FROM '" + table + "' limit 0", null);
            if (cursor != null && cursor.getColumnCount() > 0) {
                columnNames = Arrays.asList(cursor.getColumnNames());
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (null == columnNames) {
            columnNames = new ArrayList();
        }
        return columnNames;
    }

    public static List<String> getTableNames(Object database) {
        List<String> tables = new ArrayList();
        Cursor cursor = null;
        try {
            // Unlike getColumnNames, query errors here propagate to the caller; names come back
            // sorted.
            cursor = ((SQLiteDatabase) database).rawQuery("select name from sqlite_master where type='table' order by name", null);
            while (cursor.moveToNext()) {
                tables.add(cursor.getString(0));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return tables;
    }

}
