/*
 * Maps RowGifHistory objects to and from the gif_history SQLite table for greenDAO's AbstractDao,
 * which drives inserts, queries and updates through the overrides below. Properties gives each
 * column an ordinal, and createTable lays out the columns in that same order. So bindValues uses
 * ordinal + 1 as the statement parameter index, and readEntity reads cursor position offset +
 * ordinal. The _id column is an AUTOINCREMENT key: updateKeyAfterInsert copies the new row id into
 * an inserted entity, and hasKey reports whether an id is present. attachEntity hands the
 * DaoSession to entities through __setDaoSession.
 */
package com.zenlenix.greendaogen;

import java.util.List;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenlenix.database.RowGifHistory;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "gif_history".
*/
public class RowGifHistoryDao extends AbstractDao<RowGifHistory, Long> {

    /**
     * Must match the quoted table name written out in createTable and dropTable; the three strings
     * are separate literals, so a rename has to change all of them.
     */
    public static final String TABLENAME = "gif_history";

    /**
     * Properties of entity RowGifHistory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the key; it is Long rather than long so an entity that has not been stored
         * can carry null and let SQLite assign the row id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property FileId = new Property(1, String.class, "fileId", false, "FILE_ID");
        public final static Property AesKey = new Property(2, String.class, "aesKey", false, "AES_KEY");
        /**
         * Primitive-typed properties (long, int) correspond to NOT NULL columns in createTable and
         * are bound without a null check; String and byte[] properties are nullable and are left
         * unbound when null.
         */
        public final static Property Size = new Property(3, long.class, "size", false, "SIZE");
        public final static Property Width = new Property(4, int.class, "width", false, "WIDTH");
        public final static Property Height = new Property(5, int.class, "height", false, "HEIGHT");
        public final static Property Md5 = new Property(6, String.class, "md5", false, "MD5");
        public final static Property Name = new Property(7, String.class, "name", false, "NAME");
        public final static Property Path = new Property(8, String.class, "path", false, "PATH");
        public final static Property ThumbId = new Property(9, String.class, "thumbId", false, "THUMB_ID");
        public final static Property ThumbAeskey = new Property(10, String.class, "thumbAeskey", false, "THUMB_AESKEY");
        public final static Property ThumbMd5 = new Property(11, String.class, "thumbMd5", false, "THUMB_MD5");
        public final static Property ThumbSize = new Property(12, long.class, "thumbSize", false, "THUMB_SIZE");
        public final static Property ThumbW = new Property(13, int.class, "thumbW", false, "THUMB_W");
        public final static Property ThumbH = new Property(14, int.class, "thumbH", false, "THUMB_H");
        /**
         * The only BLOB column, bound with bindBlob and read with getBlob; it is separate from the
         * TEXT column THUMB_NAIL_STR at ordinal 16.
         */
        public final static Property ThumbNail = new Property(15, byte[].class, "thumbNail", false, "THUMB_NAIL");
        public final static Property ThumbNailStr = new Property(16, String.class, "thumbNailStr", false, "THUMB_NAIL_STR");
        public final static Property Source = new Property(17, int.class, "source", false, "SOURCE");
    }

    /**
     * Set only by the two-argument constructor; with the one-argument constructor it stays null
     * and attachEntity passes null to the entity.
     */
    private DaoSession daoSession;

    public RowGifHistoryDao(DaoConfig config) {
        super(config);
    }

    public RowGifHistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "gif_history"
        // (...), so a repeated call on an existing table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The column order here fixes the cursor positions readEntity relies on: _id is position 0
        // and SOURCE is position 17, matching the Properties ordinals.
        db.execSQL("CREATE TABLE " + constraint + "\"gif_history\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"FILE_ID\" TEXT," + // 1: fileId
                "\"AES_KEY\" TEXT," + // 2: aesKey
                "\"SIZE\" INTEGER NOT NULL," + // 3: size
                "\"WIDTH\" INTEGER NOT NULL," + // 4: width
                "\"HEIGHT\" INTEGER NOT NULL," + // 5: height
                "\"MD5\" TEXT," + // 6: md5
                "\"NAME\" TEXT," + // 7: name
                "\"PATH\" TEXT," + // 8: path
                "\"THUMB_ID\" TEXT," + // 9: thumbId
                "\"THUMB_AESKEY\" TEXT," + // 10: thumbAeskey
                "\"THUMB_MD5\" TEXT," + // 11: thumbMd5
                "\"THUMB_SIZE\" INTEGER NOT NULL," + // 12: thumbSize
                "\"THUMB_W\" INTEGER NOT NULL," + // 13: thumbW
                "\"THUMB_H\" INTEGER NOT NULL," + // 14: thumbH
                "\"THUMB_NAIL\" BLOB," + // 15: thumbNail
                "\"THUMB_NAIL_STR\" TEXT," + // 16: thumbNailStr
                "\"SOURCE\" INTEGER NOT NULL);"); // 17: source
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL fail; with true it
        // is a no-op.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"gif_history\"";
        db.execSQL(sql);
    }

    /**
     * Fills a prepared insert or update statement for one entity, with parameter index = property
     * ordinal + 1; for example md5 (ordinal 6) goes to parameter 7 and source (ordinal 17) goes to
     * parameter 18.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, RowGifHistory entity) {
        // The statement can be reused for several entities, and null fields are skipped rather
        // than bound; clearing first stops a previous entity's value from staying in a skipped
        // slot.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves parameter 1 as NULL, which for an INTEGER PRIMARY KEY column makes
        // SQLite choose the new row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String fileId = entity.getFileId();
        if (fileId != null) {
            stmt.bindString(2, fileId);
        }
        String aesKey = entity.getAesKey();
        if (aesKey != null) {
            stmt.bindString(3, aesKey);
        }
        // Primitive getters cannot return null, so these NOT NULL columns are bound
        // unconditionally.
        stmt.bindLong(4, entity.getSize());
        stmt.bindLong(5, entity.getWidth());
        stmt.bindLong(6, entity.getHeight());
        String md5 = entity.getMd5();
        if (md5 != null) {
            stmt.bindString(7, md5);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(8, name);
        }
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(9, path);
        }
        String thumbId = entity.getThumbId();
        if (thumbId != null) {
            stmt.bindString(10, thumbId);
        }
        String thumbAeskey = entity.getThumbAeskey();
        if (thumbAeskey != null) {
            stmt.bindString(11, thumbAeskey);
        }
        String thumbMd5 = entity.getThumbMd5();
        if (thumbMd5 != null) {
            stmt.bindString(12, thumbMd5);
        }
        stmt.bindLong(13, entity.getThumbSize());
        stmt.bindLong(14, entity.getThumbW());
        stmt.bindLong(15, entity.getThumbH());
        byte[] thumbNail = entity.getThumbNail();
        if (thumbNail != null) {
            stmt.bindBlob(16, thumbNail);
        }
        String thumbNailStr = entity.getThumbNailStr();
        if (thumbNailStr != null) {
            stmt.bindString(17, thumbNailStr);
        }
        stmt.bindLong(18, entity.getSource());
    }

    /**
     * Same binding as the DatabaseStatement overload, but for Android's SQLiteStatement; when a
     * column changes, both overloads must change the same way.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, RowGifHistory entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String fileId = entity.getFileId();
        if (fileId != null) {
            stmt.bindString(2, fileId);
        }
        String aesKey = entity.getAesKey();
        if (aesKey != null) {
            stmt.bindString(3, aesKey);
        }
        stmt.bindLong(4, entity.getSize());
        stmt.bindLong(5, entity.getWidth());
        stmt.bindLong(6, entity.getHeight());
        String md5 = entity.getMd5();
        if (md5 != null) {
            stmt.bindString(7, md5);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(8, name);
        }
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(9, path);
        }
        String thumbId = entity.getThumbId();
        if (thumbId != null) {
            stmt.bindString(10, thumbId);
        }
        String thumbAeskey = entity.getThumbAeskey();
        if (thumbAeskey != null) {
            stmt.bindString(11, thumbAeskey);
        }
        String thumbMd5 = entity.getThumbMd5();
        if (thumbMd5 != null) {
            stmt.bindString(12, thumbMd5);
        }
        stmt.bindLong(13, entity.getThumbSize());
        stmt.bindLong(14, entity.getThumbW());
        stmt.bindLong(15, entity.getThumbH());
        byte[] thumbNail = entity.getThumbNail();
        if (thumbNail != null) {
            stmt.bindBlob(16, thumbNail);
        }
        String thumbNailStr = entity.getThumbNailStr();
        if (thumbNailStr != null) {
            stmt.bindString(17, thumbNailStr);
        }
        stmt.bindLong(18, entity.getSource());
    }

    /**
     * Runs the base class handling first, then gives the entity this DAO's session.
     */
    @Override
    protected final void attachEntity(RowGifHistory entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /**
     * offset is the cursor index of this table's first column, which is not 0 when the row comes
     * from a join; position offset + 0 holds _id.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Builds a new entity in ordinal order through the all-field constructor. Nullable columns are
     * checked with isNull first so the entity receives null, while primitive columns are read
     * directly because their NOT NULL constraint guarantees a value. For example, with offset 0,
     * cursor column 15 becomes the thumbNail byte array, or null.
     */
    @Override
    public RowGifHistory readEntity(Cursor cursor, int offset) {
        RowGifHistory entity = new RowGifHistory( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // fileId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // aesKey
            cursor.getLong(offset + 3), // size
            cursor.getInt(offset + 4), // width
            cursor.getInt(offset + 5), // height
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // md5
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // name
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // path
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // thumbId
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // thumbAeskey
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // thumbMd5
            cursor.getLong(offset + 12), // thumbSize
            cursor.getInt(offset + 13), // thumbW
            cursor.getInt(offset + 14), // thumbH
            cursor.isNull(offset + 15) ? null : cursor.getBlob(offset + 15), // thumbNail
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // thumbNailStr
            cursor.getInt(offset + 17) // source
        );
        return entity;
    }

    /**
     * Overwrites every field of an existing entity from the row instead of creating a new one,
     * using the same offsets as the constructor path above.
     */
    @Override
    public void readEntity(Cursor cursor, RowGifHistory entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFileId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAesKey(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSize(cursor.getLong(offset + 3));
        entity.setWidth(cursor.getInt(offset + 4));
        entity.setHeight(cursor.getInt(offset + 5));
        entity.setMd5(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setPath(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setThumbId(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setThumbAeskey(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setThumbMd5(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setThumbSize(cursor.getLong(offset + 12));
        entity.setThumbW(cursor.getInt(offset + 13));
        entity.setThumbH(cursor.getInt(offset + 14));
        entity.setThumbNail(cursor.isNull(offset + 15) ? null : cursor.getBlob(offset + 15));
        entity.setThumbNailStr(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setSource(cursor.getInt(offset + 17));
    }

    /**
     * Called after an insert with the new SQLite row id. Storing it in the entity gives the object
     * the key that getKey and hasKey report, and the returned value is the key the base class
     * keeps.
     */
    @Override
    protected final Long updateKeyAfterInsert(RowGifHistory entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * A null entity yields null instead of throwing; a non-null entity whose id is still null also
     * yields null.
     */
    @Override
    public Long getKey(RowGifHistory entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Unlike getKey, a null entity here throws a NullPointerException.
     */
    @Override
    public boolean hasKey(RowGifHistory entity) {
        return entity.getId() != null;
    }

    /**
     * Returning true tells the base class that entities have setters, so rows can be read into
     * existing instances through the three-argument readEntity.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
