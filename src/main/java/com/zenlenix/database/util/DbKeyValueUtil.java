/*
 * Provides static helpers over greenDAO's key-value table, where each row is addressed by a prefix
 * joined to a caller key. Every call takes the DAO from the default session of the keyValue
 * category. Insert, query and the key-based delete rebuild the same joined key, while update and
 * the row-based delete need a row obtained earlier.
 */
package com.zenlenix.database.util;

import com.zenlenix.database.DatabaseHelper;
import com.zenlenix.database.KeyValueRow;
import com.zenlenix.greendaogen.RowKeyValueDao;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DbKeyValueUtil {

    @Retention(RetentionPolicy.SOURCE)
    public @interface Prefix {
    }

    public static final String PREFIX_PAPER_KEY = "paper_key_";

    private static RowKeyValueDao getKeyValueDao() {
        return DatabaseHelper.getDefaultSession(DatabaseHelper.DBCategory.keyValue.name()).getRowKeyValueDao();
    }

    public static KeyValueRow insert(@Prefix String prefix, String key, Object value) throws Exception {
        KeyValueRow keyValueRow = new KeyValueRow();
        // No separator is added: prefix "paper_key_" plus key "42" stores "paper_key_42".
        keyValueRow.setKey(prefix + key);
        // Strings fill value and byte arrays fill data; any other type, null included, throws
        // before anything is written.
        if (value instanceof String) {
            keyValueRow.setValue((String) value);
        } else if (value instanceof byte[]) {
            keyValueRow.setData((byte[]) value);
        } else {
            throw new Exception("This type of value is not support!");
        }
        long tp = getKeyValueDao().insert(keyValueRow);
        if (tp < 0) {
            throw new Exception("insert error!");
        }
        return keyValueRow;
    }

    public static KeyValueRow query(@Prefix String prefix, String key) {
        return getKeyValueDao().queryBuilder().where(RowKeyValueDao.Properties.Key.eq(prefix + key)).unique();
    }

    public static void update(KeyValueRow keyValueRow) {
        getKeyValueDao().update(keyValueRow);
    }

    public static void delete(KeyValueRow keyValueRow) {
        getKeyValueDao().delete(keyValueRow);
    }

    public static void delete(@Prefix String prefix, String key) {
        // Deletes directly in the database without detaching, so entities already loaded in the
        // session may stay cached.
        getKeyValueDao().queryBuilder().where(RowKeyValueDao.Properties.Key.eq(prefix + key))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }
}
