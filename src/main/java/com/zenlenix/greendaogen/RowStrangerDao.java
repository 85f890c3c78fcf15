/*
 * Maps Stranger entities to rows of the stranger_info_store SQLite table for greenDAO's
 * AbstractDao, keyed by a Long record id. Properties, createTable, both bindValues overloads and
 * both readEntity overloads share one order of 25 columns. A property's ordinal is therefore its
 * cursor column (plus offset), and its statement parameter is the ordinal plus one. Writes go from
 * entity getters through bindValues into an insert or update statement, and updateKeyAfterInsert
 * then stores the generated row id back. Reads go from a cursor through readEntity and then
 * attachEntity, which gives the entity the session. The sticker column passes through a converter
 * held by this DAO in both directions.
 */
package com.zenlenix.greendaogen;

import java.util.List;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenlenix.database.Stranger;
import com.zenlenix.database.AnimatedSticker;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "stranger_info_store".
*/
public class RowStrangerDao extends AbstractDao<Stranger, Long> {

    /**
     * Names the table, but createTable and dropTable repeat the same literal instead of reading
     * this constant, so a rename must touch all three.
     */
    public static final String TABLENAME = "stranger_info_store";

    /**
     * Properties of entity Stranger.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 24 follow the column order in createTable. Each Property carries three
         * separate strings: the constant name, the entity field name and the column name. So
         * UserId refers to the rank field and RANK column, and IsUserDeleted refers to blocked and
         * BLOCKED. Only Id is flagged as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "recordId", true, "RECORD_ID");
        public final static Property UserId = new Property(1, int.class, "rank", false, "RANK");
        public final static Property Nickname = new Property(2, String.class, "nickname", false, "NICKNAME");
        public final static Property AvatarUrl = new Property(3, String.class, "avatarUrl", false, "AVATAR_URL");
        public final static Property Signature = new Property(4, String.class, "signature", false, "SIGNATURE");
        public final static Property LastActive = new Property(5, long.class, "lastActive", false, "LAST_ACTIVE");
        public final static Property IsUserDeleted = new Property(6, boolean.class, "blocked", false, "BLOCKED");
        public final static Property Remark = new Property(7, String.class, "remark", false, "REMARK");
        public final static Property Gender = new Property(8, int.class, "gender", false, "GENDER");
        public final static Property Age = new Property(9, int.class, "age", false, "AGE");
        public final static Property City = new Property(10, String.class, "city", false, "CITY");
        public final static Property Province = new Property(11, String.class, "province", false, "PROVINCE");
        public final static Property Country = new Property(12, String.class, "country", false, "COUNTRY");
        public final static Property AddTime = new Property(13, long.class, "addTime", false, "ADD_TIME");
        public final static Property Starred = new Property(14, boolean.class, "starred", false, "STARRED");
        /**
         * GROUP is an SQL keyword; it works as a column name here because createTable wraps every
         * identifier in double quotes.
         */
        public final static Property Group = new Property(15, String.class, "group", false, "GROUP");
        public final static Property TagLine = new Property(16, String.class, "tagLine", false, "TAG_LINE");
        public final static Property Source = new Property(17, String.class, "source", false, "SOURCE");
        public final static Property Note = new Property(18, String.class, "note", false, "NOTE");
        public final static Property Relation = new Property(19, int.class, "relation", false, "RELATION");
        public final static Property AvatarSticker = new Property(20, String.class, "avatarSticker", false, "AVATAR_STICKER");
        /**
         * Stored as a BLOB; the byte array passes unchanged through bindBlob on write and getBlob
         * on read.
         */
        public final static Property AvatarData = new Property(21, byte[].class, "avatarData", false, "AVATAR_DATA");
        public final static Property Alias = new Property(22, String.class, "alias", false, "ALIAS");
        public final static Property UpdateTime = new Property(23, long.class, "updateTime", false, "UPDATE_TIME");
        public final static Property Score = new Property(24, long.class, "score", false, "SCORE");
    }

    /**
     * One converter instance serves both bindValues overloads and both readEntity overloads. It
     * turns an AnimatedSticker into the String stored in the AVATAR_STICKER TEXT column, and turns
     * that String back into a sticker.
     */
    private final com.zenlenix.database.StickerRow.StickerConverter avatarStickerConverter = new com.zenlenix.database.StickerRow.StickerConverter();
    /**
     * Stays null when the one-argument constructor is used, and attachEntity then passes null to
     * each entity.
     */
    private DaoSession daoSession;

    public RowStrangerDao(DaoConfig config) {
        super(config);
    }

    public RowStrangerDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing schema does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Primitive fields map to INTEGER NOT NULL columns, and reference fields map to nullable
        // TEXT or BLOB columns. BLOCKED and STARRED hold booleans as INTEGER 1 or 0. AUTOINCREMENT
        // on RECORD_ID stops SQLite from reusing ids of deleted rows.
        db.execSQL("CREATE TABLE " + constraint + "\"stranger_info_store\" (" + //
                "\"RECORD_ID\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: recordId
                "\"RANK\" INTEGER NOT NULL," + // 1: rank
                "\"NICKNAME\" TEXT," + // 2: nickname
                "\"AVATAR_URL\" TEXT," + // 3: avatarUrl
                "\"SIGNATURE\" TEXT," + // 4: signature
                "\"LAST_ACTIVE\" INTEGER NOT NULL," + // 5: lastActive
                "\"BLOCKED\" INTEGER NOT NULL," + // 6: blocked
                "\"REMARK\" TEXT," + // 7: remark
                "\"GENDER\" INTEGER NOT NULL," + // 8: gender
                "\"AGE\" INTEGER NOT NULL," + // 9: age
                "\"CITY\" TEXT," + // 10: city
                "\"PROVINCE\" TEXT," + // 11: province
                "\"COUNTRY\" TEXT," + // 12: country
                "\"ADD_TIME\" INTEGER NOT NULL," + // 13: addTime
                "\"STARRED\" INTEGER NOT NULL," + // 14: starred
                "\"GROUP\" TEXT," + // 15: group
                "\"TAG_LINE\" TEXT," + // 16: tagLine
                "\"SOURCE\" TEXT," + // 17: source
                "\"NOTE\" TEXT," + // 18: note
                "\"RELATION\" INTEGER NOT NULL," + // 19: relation
                "\"AVATAR_STICKER\" TEXT," + // 20: avatarSticker
                "\"AVATAR_DATA\" BLOB," + // 21: avatarData
                "\"ALIAS\" TEXT," + // 22: alias
                "\"UPDATE_TIME\" INTEGER NOT NULL," + // 23: updateTime
                "\"SCORE\" INTEGER NOT NULL);"); // 24: score
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists true avoids an SQL error when the table is absent; dropping discards every
        // stored row.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"stranger_info_store\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Stranger entity) {
        // Clearing comes first because a null field skips its bind. On a reused statement, that
        // parameter would otherwise keep the previous entity's value instead of becoming NULL.
        stmt.clearBindings();
        Long recordId = entity.getRecordId();
        // A null record id leaves parameter 1 NULL, so SQLite assigns the next AUTOINCREMENT id on
        // insert; updateKeyAfterInsert copies that id back into the entity.
        if (recordId != null) {
            stmt.bindLong(1, recordId);
        }
        // Parameters are 1-based, so a column with ordinal n binds at n + 1: rank (ordinal 1)
        // binds at 2 and score (ordinal 24) at 25.
        stmt.bindLong(2, entity.getRank());
        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(3, nickname);
        }
        String avatarUrl = entity.getAvatarUrl();
        if (avatarUrl != null) {
            stmt.bindString(4, avatarUrl);
        }
        String signature = entity.getSignature();
        if (signature != null) {
            stmt.bindString(5, signature);
        }
        stmt.bindLong(6, entity.getLastActive());
        // Booleans are written as 1L or 0L; readEntity turns any nonzero value back into true.
        stmt.bindLong(7, entity.getBlocked() ? 1L : 0L);
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(8, remark);
        }
        stmt.bindLong(9, entity.getGender());
        stmt.bindLong(10, entity.getAge());
        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(11, city);
        }
        String province = entity.getProvince();
        if (province != null) {
            stmt.bindString(12, province);
        }
        String country = entity.getCountry();
        if (country != null) {
            stmt.bindString(13, country);
        }
        stmt.bindLong(14, entity.getAddTime());
        stmt.bindLong(15, entity.getStarred() ? 1L : 0L);
        String group = entity.getGroup();
        if (group != null) {
            stmt.bindString(16, group);
        }
        String tagLine = entity.getTagLine();
        if (tagLine != null) {
            stmt.bindString(17, tagLine);
        }
        String source = entity.getSource();
        if (source != null) {
            stmt.bindString(18, source);
        }
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(19, note);
        }
        stmt.bindLong(20, entity.getRelation());
        AnimatedSticker avatarSticker = entity.getAvatarSticker();
        // The converter runs only for a non-null sticker. A null sticker leaves AVATAR_STICKER
        // NULL, and readEntity maps that NULL back to null without calling the converter.
        if (avatarSticker != null) {
            stmt.bindString(21, avatarStickerConverter.convertToDatabaseValue(avatarSticker));
        }
        byte[] avatarData = entity.getAvatarData();
        if (avatarData != null) {
            stmt.bindBlob(22, avatarData);
        }
        String alias = entity.getAlias();
        if (alias != null) {
            stmt.bindString(23, alias);
        }
        stmt.bindLong(24, entity.getUpdateTime());
        stmt.bindLong(25, entity.getScore());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Stranger entity) {
        // Runs the same binding sequence as the DatabaseStatement overload, but on a raw Android
        // SQLiteStatement. The two must change together so both statement types write identical
        // rows.
        stmt.clearBindings();
        Long recordId = entity.getRecordId();
        if (recordId != null) {
            stmt.bindLong(1, recordId);
        }
        stmt.bindLong(2, entity.getRank());
        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(3, nickname);
        }
        String avatarUrl = entity.getAvatarUrl();
        if (avatarUrl != null) {
            stmt.bindString(4, avatarUrl);
        }
        String signature = entity.getSignature();
        if (signature != null) {
            stmt.bindString(5, signature);
        }
        stmt.bindLong(6, entity.getLastActive());
        stmt.bindLong(7, entity.getBlocked() ? 1L : 0L);
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(8, remark);
        }
        stmt.bindLong(9, entity.getGender());
        stmt.bindLong(10, entity.getAge());
        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(11, city);
        }
        String province = entity.getProvince();
        if (province != null) {
            stmt.bindString(12, province);
        }
        String country = entity.getCountry();
        if (country != null) {
            stmt.bindString(13, country);
        }
        stmt.bindLong(14, entity.getAddTime());
        stmt.bindLong(15, entity.getStarred() ? 1L : 0L);
        String group = entity.getGroup();
        if (group != null) {
            stmt.bindString(16, group);
        }
        String tagLine = entity.getTagLine();
        if (tagLine != null) {
            stmt.bindString(17, tagLine);
        }
        String source = entity.getSource();
        if (source != null) {
            stmt.bindString(18, source);
        }
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(19, note);
        }
        stmt.bindLong(20, entity.getRelation());
        AnimatedSticker avatarSticker = entity.getAvatarSticker();
        if (avatarSticker != null) {
            stmt.bindString(21, avatarStickerConverter.convertToDatabaseValue(avatarSticker));
        }
        byte[] avatarData = entity.getAvatarData();
        if (avatarData != null) {
            stmt.bindBlob(22, avatarData);
        }
        String alias = entity.getAlias();
        if (alias != null) {
            stmt.bindString(23, alias);
        }
        stmt.bindLong(24, entity.getUpdateTime());
        stmt.bindLong(25, entity.getScore());
    }

    @Override
    protected final void attachEntity(Stranger entity) {
        // The superclass step runs first, then the entity receives the session stored at
        // construction (null with the one-argument constructor).
        super.attachEntity(entity);
        entity.attach(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so the key is at offset +
        // 0; a NULL key reads as null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Stranger readEntity(Cursor cursor, int offset) {
        // Builds a new instance through the all-fields constructor, whose argument order must
        // match the column order. Nullable columns are checked with isNull first so that NULL
        // becomes null; primitive columns are read directly. With offset 3, for example, nickname
        // comes from column 5 and score from column 27.
        Stranger entity = new Stranger( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // recordId
            cursor.getInt(offset + 1), // rank
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // nickname
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // avatarUrl
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // signature
            cursor.getLong(offset + 5), // lastActive
            cursor.getShort(offset + 6) != 0, // blocked
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // remark
            cursor.getInt(offset + 8), // gender
            cursor.getInt(offset + 9), // age
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // city
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // province
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // country
            cursor.getLong(offset + 13), // addTime
            cursor.getShort(offset + 14) != 0, // starred
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // group
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // tagLine
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // source
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // note
            cursor.getInt(offset + 19), // relation
            cursor.isNull(offset + 20) ? null : avatarStickerConverter.convertToEntityProperty(cursor.getString(offset + 20)), // avatarSticker
            cursor.isNull(offset + 21) ? null : cursor.getBlob(offset + 21), // avatarData
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // alias
            cursor.getLong(offset + 23), // updateTime
            cursor.getLong(offset + 24) // score
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Stranger entity, int offset) {
        // Overwrites every field of an existing instance in place, from the same columns the
        // constructor path reads, so an object already in memory can be refreshed without creating
        // a new one.
        entity.setRecordId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRank(cursor.getInt(offset + 1));
        entity.setNickname(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAvatarUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSignature(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLastActive(cursor.getLong(offset + 5));
        entity.setBlocked(cursor.getShort(offset + 6) != 0);
        entity.setRemark(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setGender(cursor.getInt(offset + 8));
        entity.setAge(cursor.getInt(offset + 9));
        entity.setCity(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setProvince(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setCountry(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setAddTime(cursor.getLong(offset + 13));
        entity.setStarred(cursor.getShort(offset + 14) != 0);
        entity.setGroup(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setTagLine(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setSource(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setNote(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setRelation(cursor.getInt(offset + 19));
        entity.setAvatarSticker(cursor.isNull(offset + 20) ? null : avatarStickerConverter.convertToEntityProperty(cursor.getString(offset + 20)));
        entity.setAvatarData(cursor.isNull(offset + 21) ? null : cursor.getBlob(offset + 21));
        entity.setAlias(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setUpdateTime(cursor.getLong(offset + 23));
        entity.setScore(cursor.getLong(offset + 24));
    }

    @Override
    protected final Long updateKeyAfterInsert(Stranger entity, long rowId) {
        // Receives the row id SQLite produced for the insert. Writing it into recordId makes
        // getKey and hasKey report it, so later updates or deletes of this object target the
        // inserted row.
        entity.setRecordId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Stranger entity) {
        // Tolerates a null entity and returns null; hasKey below has no such check and needs a
        // non-null entity.
        if (entity != null) {
            return entity.getRecordId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Stranger entity) {
        // True once a record id is set, either by the caller before insert or by
        // updateKeyAfterInsert afterwards.
        return entity.getRecordId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells AbstractDao that entity fields may be changed in place, which the
        // setter-based readEntity and updateKeyAfterInsert both do.
        return true;
    }

}
