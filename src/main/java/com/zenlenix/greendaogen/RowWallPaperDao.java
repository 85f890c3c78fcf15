/*
 * Maps RowWallPaper objects to the wall_paper table for greenDAO's AbstractDao, which calls these
 * methods when it creates the table, binds an entity into an insert or update statement, or builds
 * entities from cursor rows. The key is the PAPER_ID text column, so unlike an integer key it is
 * never produced by the database and must already be set on the entity before insert. The five
 * boolean fields are kept as 0 or 1 in INTEGER columns and turned back into booleans on read.
 * Property ordinals, column order, bind indexes (ordinal plus one) and cursor offsets must change
 * together.
 */
package com.zenlenix.greendaogen;

import java.util.List;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenlenix.database.RowWallPaper;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "wall_paper".
*/
public class RowWallPaperDao extends AbstractDao<RowWallPaper, String> {

    public static final String TABLENAME = "wall_paper";

    /**
     * Properties of entity RowWallPaper.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the true flag make paperId the primary key; each ordinal equals the cursor
         * offset that readEntity uses for that field.
         */
        public final static Property PaperId = new Property(0, String.class, "paperId", true, "PAPER_ID");
        public final static Property UpdateTime = new Property(1, long.class, "updateTime", false, "UPDATE_TIME");
        public final static Property BuiltIn = new Property(2, boolean.class, "builtIn", false, "BUILT_IN");
        public final static Property Path = new Property(3, String.class, "path", false, "PATH");
        public final static Property FullScreen = new Property(4, boolean.class, "fullScreen", false, "FULL_SCREEN");
        public final static Property Dark = new Property(5, boolean.class, "dark", false, "DARK");
        public final static Property Blurred = new Property(6, boolean.class, "blurred", false, "BLURRED");
        public final static Property Local = new Property(7, boolean.class, "local", false, "LOCAL");
        public final static Property ThumbUrl = new Property(8, String.class, "thumbUrl", false, "THUMB_URL");
        public final static Property Url = new Property(9, String.class, "url", false, "URL");
        public final static Property Author = new Property(10, String.class, "author", false, "AUTHOR");
    }

    /**
     * Null when built with the config-only constructor; attachEntity hands this value to each
     * entity either way.
     */
    private DaoSession daoSession;

    public RowWallPaperDao(DaoConfig config) {
        super(config);
    }

    public RowWallPaperDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Only the String fields (PATH, THUMB_URL, URL, AUTHOR) get nullable columns; every
        // primitive field is NOT NULL, matching the binds that always set it.
        db.execSQL("CREATE TABLE " + constraint + "\"wall_paper\" (" + //
                "\"PAPER_ID\" TEXT PRIMARY KEY NOT NULL," + // 0: paperId
                "\"UPDATE_TIME\" INTEGER NOT NULL," + // 1: updateTime
                "\"BUILT_IN\" INTEGER NOT NULL," + // 2: builtIn
                "\"PATH\" TEXT," + // 3: path
                "\"FULL_SCREEN\" INTEGER NOT NULL," + // 4: fullScreen
                "\"DARK\" INTEGER NOT NULL," + // 5: dark
                "\"BLURRED\" INTEGER NOT NULL," + // 6: blurred
                "\"LOCAL\" INTEGER NOT NULL," + // 7: local
                "\"THUMB_URL\" TEXT," + // 8: thumbUrl
                "\"URL\" TEXT," + // 9: url
                "\"AUTHOR\" TEXT);"); // 10: author
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"wall_paper\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RowWallPaper entity) {
        // Clears the previous entity's values so that each null string below ends up as SQL NULL
        // rather than a leftover binding.
        stmt.clearBindings();
        String paperId = entity.getPaperId();
        if (paperId != null) {
            // With no paperId the key slot stays NULL, and the NOT NULL primary key makes the
            // insert fail.
            stmt.bindString(1, paperId);
        }
        stmt.bindLong(2, entity.getUpdateTime());
        // Booleans go in as 1 for true and 0 for false.
        stmt.bindLong(3, entity.isBuiltIn() ? 1L : 0L);
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(4, path);
        }
        stmt.bindLong(5, entity.isFullScreen() ? 1L : 0L);
        stmt.bindLong(6, entity.isDark() ? 1L : 0L);
        stmt.bindLong(7, entity.isBlurred() ? 1L : 0L);
        stmt.bindLong(8, entity.isLocal() ? 1L : 0L);
        String thumbUrl = entity.getThumbUrl();
        if (thumbUrl != null) {
            stmt.bindString(9, thumbUrl);
        }
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(10, url);
        }
        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(11, author);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RowWallPaper entity) {
        // Same binding as the DatabaseStatement version, index for index; a change to one must be
        // made to the other.
        stmt.clearBindings();
        String paperId = entity.getPaperId();
        if (paperId != null) {
            stmt.bindString(1, paperId);
        }
        stmt.bindLong(2, entity.getUpdateTime());
        stmt.bindLong(3, entity.isBuiltIn() ? 1L : 0L);
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(4, path);
        }
        stmt.bindLong(5, entity.isFullScreen() ? 1L : 0L);
        stmt.bindLong(6, entity.isDark() ? 1L : 0L);
        stmt.bindLong(7, entity.isBlurred() ? 1L : 0L);
        stmt.bindLong(8, entity.isLocal() ? 1L : 0L);
        String thumbUrl = entity.getThumbUrl();
        if (thumbUrl != null) {
            stmt.bindString(9, thumbUrl);
        }
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(10, url);
        }
        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(11, author);
        }
    }

    @Override
    protected final void attachEntity(RowWallPaper entity) {
        super.attachEntity(entity);
        entity.attach(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public RowWallPaper readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor's parameter order, which here equals the column order;
        // string columns check isNull and yield null, while the NOT NULL primitive columns are
        // read directly.
        RowWallPaper entity = new RowWallPaper( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // paperId
            cursor.getLong(offset + 1), // updateTime
            cursor.getShort(offset + 2) != 0, // builtIn
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // path
            cursor.getShort(offset + 4) != 0, // fullScreen
            cursor.getShort(offset + 5) != 0, // dark
            cursor.getShort(offset + 6) != 0, // blurred
            cursor.getShort(offset + 7) != 0, // local
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // thumbUrl
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // url
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // author
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, RowWallPaper entity, int offset) {
        // Overwrites every field of an existing object from the row, at the same offsets as the
        // constructor-based readEntity; greenDAO uses this form when refreshing an entity it
        // already holds.
        entity.setPaperId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUpdateTime(cursor.getLong(offset + 1));
        entity.setBuiltIn(cursor.getShort(offset + 2) != 0);
        entity.setPath(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFullScreen(cursor.getShort(offset + 4) != 0);
        entity.setDark(cursor.getShort(offset + 5) != 0);
        entity.setBlurred(cursor.getShort(offset + 6) != 0);
        entity.setLocal(cursor.getShort(offset + 7) != 0);
        entity.setThumbUrl(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setUrl(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setAuthor(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
    }

    @Override
    protected final String updateKeyAfterInsert(RowWallPaper entity, long rowId) {
        // The insert's rowId is not the key for a TEXT primary key, so it is ignored and the
        // paperId already on the entity is returned.
        return entity.getPaperId();
    }

    @Override
    public String getKey(RowWallPaper entity) {
        if (entity != null) {
            return entity.getPaperId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(RowWallPaper entity) {
        // Always throws, so nothing can ask this DAO whether an entity has a key; callers must
        // choose insert or update themselves.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
