/*
 * Stores RowCustomEmojiPack objects in the custom_emoji_pack table, keyed by an int packId that
 * the entity supplies. Two fields are not plain columns. The cover emoji and the emoji list are
 * turned into TEXT by the two converter instances this DAO holds, on write in bindValues and back
 * on read in readEntity. Boolean flags are stored as 1 or 0 integers, and UNKNOWN_FIELDS keeps a
 * byte array unchanged. The key is never generated, so an insert leaves packId as set.
 */
package com.zenlenix.greendaogen;

import java.util.List;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenlenix.database.RowCustomEmojiPack;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "custom_emoji_pack".
*/
public class RowCustomEmojiPackDao extends AbstractDao<RowCustomEmojiPack, Integer> {

    public static final String TABLENAME = "custom_emoji_pack";

    /**
     * Properties of entity RowCustomEmojiPack.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key is a primitive int with no null state; a pack never given an id is bound with 0.
         */
        public final static Property PackId = new Property(0, int.class, "packId", true, "PACK_ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Link = new Property(2, String.class, "link", false, "LINK");
        public final static Property Count = new Property(3, int.class, "count", false, "COUNT");
        public final static Property Cover = new Property(4, String.class, "cover", false, "COVER");
        public final static Property Emojis = new Property(5, String.class, "emojis", false, "EMOJIS");
        public final static Property Remove = new Property(6, boolean.class, "remove", false, "REMOVE");
        /**
         * The SHARE column is written from the entity's isAdd() and read back with setAdd.
         */
        public final static Property Share = new Property(7, boolean.class, "share", false, "SHARE");
        public final static Property LastUpdate = new Property(8, long.class, "lastUpdate", false, "LAST_UPDATE");
        public final static Property PackLastUpdate = new Property(9, long.class, "packLastUpdate", false, "PACK_LAST_UPDATE");
        /**
         * Raw bytes kept in a nullable BLOB column and passed through unchanged.
         */
        public final static Property UnknownFields = new Property(10, byte[].class, "unknownFields", false, "UNKNOWN_FIELDS");
    }

    /**
     * One converter of each kind is created per DAO and reused for every row bound or read.
     */
    private final RowCustomEmojiPack.EmojiConverter coverConverter = new RowCustomEmojiPack.EmojiConverter();
    private final RowCustomEmojiPack.EmojiListConverter emojisConverter = new RowCustomEmojiPack.EmojiListConverter();
    private DaoSession daoSession;

    public RowCustomEmojiPackDao(DaoConfig config) {
        super(config);
    }

    public RowCustomEmojiPackDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // PACK_ID is INTEGER PRIMARY KEY and so doubles as the rowid; a plain insert of a packId
        // already present violates the key.
        db.execSQL("CREATE TABLE " + constraint + "\"custom_emoji_pack\" (" + //
                "\"PACK_ID\" INTEGER PRIMARY KEY NOT NULL," + // 0: packId
                "\"NAME\" TEXT," + // 1: name
                "\"LINK\" TEXT," + // 2: link
                "\"COUNT\" INTEGER NOT NULL," + // 3: count
                "\"COVER\" TEXT," + // 4: cover
                "\"EMOJIS\" TEXT," + // 5: emojis
                "\"REMOVE\" INTEGER NOT NULL," + // 6: remove
                "\"SHARE\" INTEGER NOT NULL," + // 7: share
                "\"LAST_UPDATE\" INTEGER NOT NULL," + // 8: lastUpdate
                "\"PACK_LAST_UPDATE\" INTEGER NOT NULL," + // 9: packLastUpdate
                "\"UNKNOWN_FIELDS\" BLOB);"); // 10: unknownFields
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"custom_emoji_pack\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RowCustomEmojiPack entity) {
        // Clearing first makes each skipped null field a stored NULL instead of a leftover
        // binding.
        stmt.clearBindings();
        // packId is bound without a check because it is a primitive; it is always parameter 1.
        stmt.bindLong(1, entity.getPackId());
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        String link = entity.getLink();
        if (link != null) {
            stmt.bindString(3, link);
        }
        stmt.bindLong(4, entity.getCount());
        RowCustomEmojiPack.RowCustomEmoji cover = entity.getCover();
        if (cover != null) {
            // The converter runs only for a non-null cover; a null cover never reaches it and the
            // column stays NULL.
            stmt.bindString(5, coverConverter.convertToDatabaseValue(cover));
        }
        List<RowCustomEmojiPack.RowCustomEmoji> emojis = entity.getEmojis();
        if (emojis != null) {
            // emojisConverter turns the whole list into one string; an empty list is still
            // non-null and still goes through the converter.
            stmt.bindString(6, emojisConverter.convertToDatabaseValue(emojis));
        }
        stmt.bindLong(7, entity.getRemove() ? 1L : 0L);
        // Parameter 8 is the SHARE column, ordinal 7.
        stmt.bindLong(8, entity.isAdd() ? 1L : 0L);
        stmt.bindLong(9, entity.getLastUpdate());
        stmt.bindLong(10, entity.getPackLastUpdate());
        byte[] unknownFields = entity.getUnknownFields();
        if (unknownFields != null) {
            stmt.bindBlob(11, unknownFields);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RowCustomEmojiPack entity) {
        // Mirrors the DatabaseStatement overload index for index; both must change together.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getPackId());
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        String link = entity.getLink();
        if (link != null) {
            stmt.bindString(3, link);
        }
        stmt.bindLong(4, entity.getCount());
        RowCustomEmojiPack.RowCustomEmoji cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(5, coverConverter.convertToDatabaseValue(cover));
        }
        List<RowCustomEmojiPack.RowCustomEmoji> emojis = entity.getEmojis();
        if (emojis != null) {
            stmt.bindString(6, emojisConverter.convertToDatabaseValue(emojis));
        }
        stmt.bindLong(7, entity.getRemove() ? 1L : 0L);
        stmt.bindLong(8, entity.isAdd() ? 1L : 0L);
        stmt.bindLong(9, entity.getLastUpdate());
        stmt.bindLong(10, entity.getPackLastUpdate());
        byte[] unknownFields = entity.getUnknownFields();
        if (unknownFields != null) {
            stmt.bindBlob(11, unknownFields);
        }
    }

    @Override
    protected final void attachEntity(RowCustomEmojiPack entity) {
        super.attachEntity(entity);
        // Gives the pack the session held here, which is null when only a DaoConfig was passed in.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Integer readKey(Cursor cursor, int offset) {
        // No null check, because PACK_ID is the NOT NULL key.
        return cursor.getInt(offset + 0);
    }

    @Override
    public RowCustomEmojiPack readEntity(Cursor cursor, int offset) {
        // For cover and emojis, a NULL column becomes null without calling the converter;
        // otherwise the stored string goes back through the same converter that produced it.
        // getShort(...) != 0 turns the stored 1 or 0 back into a boolean.
        RowCustomEmojiPack entity = new RowCustomEmojiPack( //
            cursor.getInt(offset + 0), // packId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // link
            cursor.getInt(offset + 3), // count
            cursor.isNull(offset + 4) ? null : coverConverter.convertToEntityProperty(cursor.getString(offset + 4)), // cover
            cursor.isNull(offset + 5) ? null : emojisConverter.convertToEntityProperty(cursor.getString(offset + 5)), // emojis
            cursor.getShort(offset + 6) != 0, // remove
            cursor.getShort(offset + 7) != 0, // share
            cursor.getLong(offset + 8), // lastUpdate
            cursor.getLong(offset + 9), // packLastUpdate
            cursor.isNull(offset + 10) ? null : cursor.getBlob(offset + 10) // unknownFields
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, RowCustomEmojiPack entity, int offset) {
        // Overwrites every field of the given pack, including its key.
        entity.setPackId(cursor.getInt(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLink(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCount(cursor.getInt(offset + 3));
        entity.setCover(cursor.isNull(offset + 4) ? null : coverConverter.convertToEntityProperty(cursor.getString(offset + 4)));
        entity.setEmojis(cursor.isNull(offset + 5) ? null : emojisConverter.convertToEntityProperty(cursor.getString(offset + 5)));
        entity.setRemove(cursor.getShort(offset + 6) != 0);
        entity.setAdd(cursor.getShort(offset + 7) != 0);
        entity.setLastUpdate(cursor.getLong(offset + 8));
        entity.setPackLastUpdate(cursor.getLong(offset + 9));
        entity.setUnknownFields(cursor.isNull(offset + 10) ? null : cursor.getBlob(offset + 10));
    }

    @Override
    protected final Integer updateKeyAfterInsert(RowCustomEmojiPack entity, long rowId) {
        // The int key is not generated, so rowId is discarded and the entity's own packId is
        // returned.
        return entity.getPackId();
    }

    @Override
    public Integer getKey(RowCustomEmojiPack entity) {
        if (entity != null) {
            // Boxes the int packId; only a null entity gives a null key.
            return entity.getPackId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(RowCustomEmojiPack entity) {
        // Every call throws, whatever the pack's packId.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
