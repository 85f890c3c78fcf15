/*
 * Maps CustomToneEntity objects to rows of the custom_tone table for greenDAO's AbstractDao, keyed
 * by the string fileId that the entity itself supplies. createTable and dropTable issue the DDL.
 * On writes the base class calls one of the two bindValues overloads to copy fields into a
 * prepared statement by position. On reads it calls readKey and readEntity with a cursor offset to
 * rebuild the entity. The column order in createTable, the Property ordinals, the bind positions
 * and the cursor indices all describe the same seven columns, so they must change together.
 */
package com.zenlenix.greendaogen;

import java.util.List;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenlenix.database.CustomToneEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "custom_tone".
*/
public class RowCustomToneDao extends AbstractDao<CustomToneEntity, String> {

    /**
     * Unquoted table name; the SQL in createTable and dropTable repeats it literally, so a rename
     * must touch all three places.
     */
    public static final String TABLENAME = "custom_tone";

    /**
     * Properties of entity CustomToneEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives ordinal, Java type, field name, primary-key flag and column name.
         * The ordinal is the cursor index relative to offset and one less than the bind position:
         * Timestamp has ordinal 3, is read at offset + 3 and is bound at position 4.
         */
        public final static Property FileId = new Property(0, String.class, "fileId", true, "FILE_ID");
        public final static Property Type = new Property(1, int.class, "type", false, "TYPE");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Timestamp = new Property(3, long.class, "timestamp", false, "TIMESTAMP");
        public final static Property AesKey = new Property(4, String.class, "aesKey", false, "AES_KEY");
        public final static Property Path = new Property(5, String.class, "path", false, "PATH");
        public final static Property UriString = new Property(6, String.class, "uriString", false, "URI_STRING");
    }

    public RowCustomToneDao(DaoConfig config) {
        super(config);
    }

    public RowCustomToneDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing schema does nothing instead of raising an SQL error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"custom_tone\" (" + //
                "\"FILE_ID\" TEXT PRIMARY KEY NOT NULL," + // 0: fileId
                "\"TYPE\" INTEGER NOT NULL," + // 1: type
                "\"NAME\" TEXT," + // 2: name
                "\"TIMESTAMP\" INTEGER NOT NULL," + // 3: timestamp
                "\"AES_KEY\" TEXT," + // 4: aesKey
                "\"PATH\" TEXT," + // 5: path
                "\"URI_STRING\" TEXT);"); // 6: uriString
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"custom_tone\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CustomToneEntity entity) {
        // Statements are reused across entities, so bindings are cleared first. A null field is
        // then skipped and its position stays NULL instead of keeping the previous entity's value.
        // A null fileId leaves position 1 NULL, which the NOT NULL primary key rejects.
        stmt.clearBindings();
        String fileId = entity.getFileId();
        if (fileId != null) {
            stmt.bindString(1, fileId);
        }
        // Primitive fields are bound unconditionally, which matches the NOT NULL type and
        // timestamp columns.
        stmt.bindLong(2, entity.getType());
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
        stmt.bindLong(4, entity.getTimestamp());
        String aesKey = entity.getAesKey();
        if (aesKey != null) {
            stmt.bindString(5, aesKey);
        }
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(6, path);
        }
        String uriString = entity.getUriString();
        if (uriString != null) {
            stmt.bindString(7, uriString);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CustomToneEntity entity) {
        // Performs the same binding as the DatabaseStatement overload, but for the platform
        // SQLiteStatement; both bodies must keep identical order and positions.
        stmt.clearBindings();
        String fileId = entity.getFileId();
        if (fileId != null) {
            stmt.bindString(1, fileId);
        }
        stmt.bindLong(2, entity.getType());
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
        stmt.bindLong(4, entity.getTimestamp());
        String aesKey = entity.getAesKey();
        if (aesKey != null) {
            stmt.bindString(5, aesKey);
        }
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(6, path);
        }
        String uriString = entity.getUriString();
        if (uriString != null) {
            stmt.bindString(7, uriString);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block, and offset lets the same mapping
        // read a block that does not start at index 0.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public CustomToneEntity readEntity(Cursor cursor, int offset) {
        // Nullable TEXT columns are checked with isNull so that SQL NULL becomes Java null; the
        // NOT NULL integer columns are read directly.
        CustomToneEntity entity = new CustomToneEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // fileId
            cursor.getInt(offset + 1), // type
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.getLong(offset + 3), // timestamp
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // aesKey
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // path
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // uriString
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CustomToneEntity entity, int offset) {
        entity.setFileId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setType(cursor.getInt(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTimestamp(cursor.getLong(offset + 3));
        entity.setAesKey(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPath(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUriString(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    }

    @Override
    protected final String updateKeyAfterInsert(CustomToneEntity entity, long rowId) {
        // The SQLite rowId is ignored because the key is the entity's own fileId, so an insert
        // leaves the entity unchanged.
        return entity.getFileId();
    }

    @Override
    public String getKey(CustomToneEntity entity) {
        if (entity != null) {
            return entity.getFileId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CustomToneEntity entity) {
        // Always throws for this string-keyed entity, so any caller relying on hasKey fails with
        // UnsupportedOperationException.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
