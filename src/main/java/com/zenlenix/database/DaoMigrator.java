/*
 * Upgrades the given greenDAO tables in three passes: copy each existing table to a temporary
 * table, call each DAO class's static dropTable and createTable by reflection, then insert the
 * shared columns back and drop the copies. The saved list carries which tables were copied from
 * the first pass to the third.
 */
package com.zenlenix.database;

import android.database.Cursor;
import android.text.TextUtils;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Schema migration for a greenDAO upgrade: the rows of each listed table are kept in a temporary
 * copy, the tables are dropped and created in their current form, and the columns that both forms
 * share are copied back. Columns that are new get their defaults; columns that are gone are lost.
 */
public final class DaoMigrator {

    private DaoMigrator() {
    }

    @SafeVarargs
    public static void migrate(Database db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        List<String> saved = new ArrayList<>();
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            String table = new DaoConfig(db, daoClass).tablename;
            String temp = table + "_TEMP";
            // Classes sharing one table copy it once; a second entry would make the restore loop
            // drop the copy twice and fail.
            if (saved.contains(table)) {
                continue;
            }
            // Clears a leftover copy so the CREATE below cannot meet an existing name.
            db.execSQL("DROP TABLE IF EXISTS \"" + temp + "\"");
            if (tableExists(db, table)) {
                db.execSQL("CREATE TEMPORARY TABLE \"" + temp + "\" AS SELECT * FROM \"" + table + "\"");
                saved.add(table);
            }
        }
        // All tables are dropped before any is created; dropTable gets true and createTable false
        // as their boolean argument.
        invoke(db, "dropTable", true, daoClasses);
        invoke(db, "createTable", false, daoClasses);
        for (String table : saved) {
            String temp = table + "_TEMP";
            // Example: old columns A,B,C and new columns A,B,D give A,B; D takes its default and C
            // is lost.
            List<String> common = columns(db, table);
            common.retainAll(columns(db, temp));
            // Without shared columns no rows come back; the copy is dropped either way.
            if (!common.isEmpty()) {
                String list = "\"" + TextUtils.join("\",\"", common) + "\"";
                db.execSQL("INSERT INTO \"" + table + "\" (" + list + ") SELECT " + list + " FROM \"" + temp + "\"");
            }
            db.execSQL("DROP TABLE \"" + temp + "\"");
        }
    }

    @SafeVarargs
    private static void invoke(Database db, String name, boolean flag, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        List<Class<?>> done = new ArrayList<>();
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            if (done.contains(daoClass)) {
                continue;
            }
            done.add(daoClass);
            try {
                // getDeclaredMethod sees only methods declared on that class itself, and the null
                // target needs the method to be static.
                Method method = daoClass.getDeclaredMethod(name, Database.class, boolean.class);
                method.invoke(null, db, flag);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(name + " failed for " + daoClass.getSimpleName(), e);
            }
        }
    }

    private static boolean tableExists(Database db, String table) {
        Cursor cursor = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{table});
        try {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    private static List<String> columns(Database db, String table) {
        // LIMIT 0 returns no rows, but the cursor still names every column.
        Cursor cursor = db.rawQuery("SELECT * FROM \"" + table + "\" LIMIT 0", null);
        try {
            // Copied into an ArrayList because the list from Arrays.asList is fixed-size and
            // retainAll would throw when removing.
            return new ArrayList<>(Arrays.asList(cursor.getColumnNames()));
        } finally {
            cursor.close();
        }
    }
}
