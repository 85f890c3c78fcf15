/*
 * Maps Poll2 objects to rows of the SQLite table "poll" for greenDAO's AbstractDao, which calls
 * these overrides when it inserts, loads and updates rows. Properties fixes each column's ordinal
 * and name. createTable lays the columns out in that same order, bindValues writes entity values
 * into statement parameters numbered ordinal plus one, and both readEntity forms read cursor
 * columns at offset plus ordinal. Collection fields pass through converter instances held by this
 * DAO: they become TEXT on write and go back to collections on read. After an insert the row id
 * SQLite generated is stored in the entity, and getKey and hasKey then report it.
 */
package com.zenlenix.greendaogen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenlenix.database.Poll2;

import java.util.List;
import java.util.Set;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "poll".
 */
public class RowPollDao extends AbstractDao<Poll2, Long> {

    /**
     * createTable and dropTable quote this same name in their SQL, so renaming the table means
     * changing all three together.
     */
    public static final String TABLENAME = "poll";

    /**
     * Properties of entity Poll2.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first Property argument is the column ordinal, the position used by createTable and,
         * added to the cursor offset, by readEntity. The boolean marks the primary key, which is
         * stored in column _id rather than a column named after the field.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PollId = new Property(1, String.class, "pollId", false, "POLL_ID");
        public final static Property OwnerId = new Property(2, int.class, "ownerId", false, "OWNER_ID");
        public final static Property Desc = new Property(3, String.class, "desc", false, "DESC");
        public final static Property Voted = new Property(4, boolean.class, "voted", false, "VOTED");
        public final static Property Anonymous = new Property(5, boolean.class, "anonymous", false, "ANONYMOUS");
        public final static Property MultipleChoice = new Property(6, boolean.class, "multipleChoice", false, "MULTIPLE_CHOICE");
        public final static Property Ended = new Property(7, boolean.class, "ended", false, "ENDED");
        public final static Property Deleted = new Property(8, boolean.class, "deleted", false, "DELETED");
        public final static Property MsgKeys = new Property(9, String.class, "msgKeys", false, "MSG_KEYS");
        public final static Property AllOptions = new Property(10, String.class, "allOptions", false, "ALL_OPTIONS");
        public final static Property Counts = new Property(11, String.class, "counts", false, "COUNTS");
        public final static Property Voters = new Property(12, String.class, "voters", false, "VOTERS");
        public final static Property LatestVoters = new Property(13, String.class, "latestVoters", false, "LATEST_VOTERS");
        public final static Property MyVoteOptions = new Property(14, String.class, "myVoteOptions", false, "MY_VOTE_OPTIONS");
        public final static Property Quiz = new Property(15, boolean.class, "quiz", false, "QUIZ");
        public final static Property QuizAnswers = new Property(16, String.class, "quizAnswers", false, "QUIZ_ANSWERS");
        public final static Property QuizComment = new Property(17, String.class, "quizComment", false, "QUIZ_COMMENT");
        public final static Property MessageContentFormatVer = new Property(18, int.class, "messageContentFormatVer", false, "MESSAGE_CONTENT_FORMAT_VER");
        public final static Property TotalVoter = new Property(19, int.class, "totalVoter", false, "TOTAL_VOTER");
        /**
         * byte[] properties map to BLOB columns and are read back with getBlob.
         */
        public final static Property PollResultUnknownFields = new Property(20, byte[].class, "pollResultUnknownFields", false, "POLL_RESULT_UNKNOWN_FIELDS");
        public final static Property PollInfoUnknownFields = new Property(21, byte[].class, "pollInfoUnknownFields", false, "POLL_INFO_UNKNOWN_FIELDS");
    }

    /**
     * There is one converter per collection column, each kept for the life of the DAO and reused
     * on every bind and read. The four IntegerListConverter fields share a type but are separate
     * instances.
     */
    private final Poll2.StringSetConverter msgKeysConverter = new Poll2.StringSetConverter();
    private final Poll2.OptionListConverter allOptionsConverter = new Poll2.OptionListConverter();
    private final Poll2.IntegerListConverter countsConverter = new Poll2.IntegerListConverter();
    private final Poll2.VoterListConverter votersConverter = new Poll2.VoterListConverter();
    private final Poll2.IntegerListConverter latestVotersConverter = new Poll2.IntegerListConverter();
    private final Poll2.IntegerListConverter myVoteOptionsConverter = new Poll2.IntegerListConverter();
    private final Poll2.IntegerListConverter quizAnswersConverter = new Poll2.IntegerListConverter();

    /**
     * Only the two-argument constructor sets this field. With the one-argument constructor it
     * stays null, and attachEntity then hands null to every entity.
     */
    private DaoSession daoSession;

    public RowPollDao(DaoConfig config) {
        super(config);
    }

    public RowPollDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the SQL reads CREATE TABLE IF NOT EXISTS "poll", so running it
        // when the table is already there does nothing. With false it fails on an existing table.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Column order must match the Property ordinals, because bindValues parameter n+1 and
        // cursor column offset+n both assume this layout. AUTOINCREMENT lets SQLite assign _id
        // when none is bound. UNIQUE on POLL_ID rejects a second row with the same non-null poll
        // id. The NOT NULL columns hold the primitive int and boolean fields, which bindValues
        // binds on every call.
        db.execSQL("CREATE TABLE " + constraint + "\"poll\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"POLL_ID\" TEXT UNIQUE ," + // 1: pollId
                "\"OWNER_ID\" INTEGER NOT NULL ," + // 2: ownerId
                "\"DESC\" TEXT," + // 3: desc
                "\"VOTED\" INTEGER NOT NULL ," + // 4: voted
                "\"ANONYMOUS\" INTEGER NOT NULL ," + // 5: anonymous
                "\"MULTIPLE_CHOICE\" INTEGER NOT NULL ," + // 6: multipleChoice
                "\"ENDED\" INTEGER NOT NULL ," + // 7: ended
                "\"DELETED\" INTEGER NOT NULL ," + // 8: deleted
                "\"MSG_KEYS\" TEXT," + // 9: msgKeys
                "\"ALL_OPTIONS\" TEXT," + // 10: allOptions
                "\"COUNTS\" TEXT," + // 11: counts
                "\"VOTERS\" TEXT," + // 12: voters
                "\"LATEST_VOTERS\" TEXT," + // 13: latestVoters
                "\"MY_VOTE_OPTIONS\" TEXT," + // 14: myVoteOptions
                "\"QUIZ\" INTEGER NOT NULL ," + // 15: quiz
                "\"QUIZ_ANSWERS\" TEXT," + // 16: quizAnswers
                "\"QUIZ_COMMENT\" TEXT," + // 17: quizComment
                "\"MESSAGE_CONTENT_FORMAT_VER\" INTEGER NOT NULL ," + // 18: messageContentFormatVer
                "\"TOTAL_VOTER\" INTEGER NOT NULL ," + // 19: totalVoter
                "\"POLL_RESULT_UNKNOWN_FIELDS\" BLOB," + // 20: pollResultUnknownFields
                "\"POLL_INFO_UNKNOWN_FIELDS\" BLOB);"); // 21: pollInfoUnknownFields
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // Dropping the table deletes every stored poll. ifExists only suppresses the error when
        // the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"poll\"";
        db.execSQL(sql);
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Poll2 entity) {
        // Clearing resets every parameter to NULL. Any nullable field skipped below is therefore
        // stored as NULL, instead of keeping the value bound for the previous entity when the
        // statement is reused.
        stmt.clearBindings();

        Long id = entity.getRowId();
        // A null row id leaves _id unbound, so on insert SQLite picks the next id and
        // updateKeyAfterInsert copies it into the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String pollId = entity.getPollId();
        if (pollId != null) {
            stmt.bindString(2, pollId);
        }
        // ownerId is a primitive, so it is bound unconditionally, which satisfies the NOT NULL
        // column.
        stmt.bindLong(3, entity.getOwnerId());

        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(4, desc);
        }
        // Booleans are stored as 1 or 0, and readEntity turns any nonzero value back into true.
        stmt.bindLong(5, entity.isVoted() ? 1L: 0L);
        stmt.bindLong(6, entity.isAnonymous() ? 1L: 0L);
        stmt.bindLong(7, entity.isMultipleChoice() ? 1L: 0L);
        // Parameters 8 and 9 are the ENDED and DELETED columns. readEntity reads these two columns
        // back through setEnded and setShowResult.
        stmt.bindLong(8, entity.isClosed() ? 1L: 0L);
        stmt.bindLong(9, entity.isShowResult() ? 1L: 0L);
 
        Set<String> msgKeys = entity.getMsgKeys();
        if (msgKeys != null) {
            // Each collection is serialized to TEXT by its own converter. A null collection leaves
            // the column NULL, which readEntity turns back into null without calling the
            // converter.
            stmt.bindString(10, msgKeysConverter.convertToDatabaseValue(msgKeys));
        }
 
        List<Poll2.Option> allOptions = entity.getAllOptions();
        if (allOptions != null) {
            stmt.bindString(11, allOptionsConverter.convertToDatabaseValue(allOptions));
        }
 
        List<Integer> counts = entity.getCounts();
        if (counts != null) {
            stmt.bindString(12, countsConverter.convertToDatabaseValue(counts));
        }
 
        List<Poll2.Voter> voters = entity.getVoters();
        if (voters != null) {
            stmt.bindString(13, votersConverter.convertToDatabaseValue(voters));
        }
 
        List<Integer> latestVoters = entity.getLatestVoters();
        if (latestVoters != null) {
            stmt.bindString(14, latestVotersConverter.convertToDatabaseValue(latestVoters));
        }
 
        List<Integer> myVoteOptions = entity.getMyVoteOptions();
        if (myVoteOptions != null) {
            stmt.bindString(15, myVoteOptionsConverter.convertToDatabaseValue(myVoteOptions));
        }
        // The quiz flag goes to parameter 16, between the option lists, following its ordinal of
        // 15.
        stmt.bindLong(16, entity.isQuiz() ? 1L: 0L);
 
        // getCorrectOptions fills the QUIZ_ANSWERS column, and readEntity returns it through
        // setCorrectOptions.
        List<Integer> quizAnswers = entity.getCorrectOptions();
        if (quizAnswers != null) {
            stmt.bindString(17, quizAnswersConverter.convertToDatabaseValue(quizAnswers));
        }
 
        String quizComment = entity.getExplanation();
        if (quizComment != null) {
            stmt.bindString(18, quizComment);
        }
        // Parameters 19 and 20 are NOT NULL INTEGER columns, so they are always bound, a value of
        // 0 included. readEntity reads them back with getInt.
        stmt.bindLong(19, entity.getVoteLimit());
        stmt.bindLong(20, entity.getTotalVoter());
 
        byte[] pollResultUnknownFields = entity.getThumbnailBytes();
        if (pollResultUnknownFields != null) {
            // A byte array is bound as a BLOB, and a null array leaves the column NULL.
            stmt.bindBlob(21, pollResultUnknownFields);
        }
 
        byte[] pollInfoUnknownFields = entity.getPreviewBytes();
        if (pollInfoUnknownFields != null) {
            stmt.bindBlob(22, pollInfoUnknownFields);
        }
    }

    /**
     * This overload binds through greenDAO's DatabaseStatement interface instead of the platform
     * SQLiteStatement. Its parameter numbers and null checks must stay identical to the overload
     * above, or rows written by one path would read back differently.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Poll2 entity) {
        // Clearing here has the same role as in the other overload: skipped nullable fields end up
        // NULL, not holding the previous entity's values.
        stmt.clearBindings();

        Long id = entity.getRowId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String pollId = entity.getPollId();
        if (pollId != null) {
            stmt.bindString(2, pollId);
        }
        stmt.bindLong(3, entity.getOwnerId());

        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(4, desc);
        }
        stmt.bindLong(5, entity.isVoted() ? 1L: 0L);
        stmt.bindLong(6, entity.isAnonymous() ? 1L: 0L);
        stmt.bindLong(7, entity.isMultipleChoice() ? 1L: 0L);
        stmt.bindLong(8, entity.isClosed() ? 1L: 0L);
        stmt.bindLong(9, entity.isShowResult() ? 1L: 0L);
 
        Set<String> msgKeys = entity.getMsgKeys();
        if (msgKeys != null) {
            stmt.bindString(10, msgKeysConverter.convertToDatabaseValue(msgKeys));
        }
 
        List<Poll2.Option> allOptions = entity.getAllOptions();
        if (allOptions != null) {
            stmt.bindString(11, allOptionsConverter.convertToDatabaseValue(allOptions));
        }
 
        List<Integer> counts = entity.getCounts();
        if (counts != null) {
            stmt.bindString(12, countsConverter.convertToDatabaseValue(counts));
        }
 
        List<Poll2.Voter> voters = entity.getVoters();
        if (voters != null) {
            stmt.bindString(13, votersConverter.convertToDatabaseValue(voters));
        }
 
        List<Integer> latestVoters = entity.getLatestVoters();
        if (latestVoters != null) {
            stmt.bindString(14, latestVotersConverter.convertToDatabaseValue(latestVoters));
        }
 
        List<Integer> myVoteOptions = entity.getMyVoteOptions();
        if (myVoteOptions != null) {
            stmt.bindString(15, myVoteOptionsConverter.convertToDatabaseValue(myVoteOptions));
        }
        // Parameter 16 is the NOT NULL QUIZ column, stored as 1 or 0.
        stmt.bindLong(16, entity.isQuiz() ? 1L: 0L);
 
        List<Integer> quizAnswers = entity.getCorrectOptions();
        if (quizAnswers != null) {
            stmt.bindString(17, quizAnswersConverter.convertToDatabaseValue(quizAnswers));
        }
 
        String quizComment = entity.getExplanation();
        if (quizComment != null) {
            stmt.bindString(18, quizComment);
        }
        stmt.bindLong(19, entity.getVoteLimit());
        stmt.bindLong(20, entity.getTotalVoter());
 
        // The two blob columns are the last parameters, 21 and 22, matching ordinals 20 and 21.
        byte[] pollResultUnknownFields = entity.getThumbnailBytes();
        if (pollResultUnknownFields != null) {
            stmt.bindBlob(21, pollResultUnknownFields);
        }
 
        byte[] pollInfoUnknownFields = entity.getPreviewBytes();
        if (pollInfoUnknownFields != null) {
            stmt.bindBlob(22, pollInfoUnknownFields);
        }
    }

    /**
     * Besides the base class bookkeeping, this passes the entity this DAO's session, which is null
     * when the DAO was built with the one-argument constructor.
     */
    @Override
    protected final void attachEntity(Poll2 entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The primary key is the first of this entity's columns. A NULL _id yields a null key
        // rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Poll2 readEntity(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column, and it is nonzero when these
        // columns follow others in a wider query. For example, with offset 3, pollId is read from
        // column 4 and the last blob from column 24. The arguments follow the Property ordinal
        // order, so the Poll2 constructor must take them in exactly that order.
        Poll2 entity = new Poll2(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // pollId
            cursor.getInt(offset + 2), // ownerId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // desc
            cursor.getShort(offset + 4) != 0, // voted
            cursor.getShort(offset + 5) != 0, // anonymous
            cursor.getShort(offset + 6) != 0, // multipleChoice
            cursor.getShort(offset + 7) != 0, // ended
            cursor.getShort(offset + 8) != 0, // deleted
            cursor.isNull(offset + 9) ? null : msgKeysConverter.convertToEntityProperty(cursor.getString(offset + 9)), // msgKeys
            cursor.isNull(offset + 10) ? null : allOptionsConverter.convertToEntityProperty(cursor.getString(offset + 10)), // allOptions
            cursor.isNull(offset + 11) ? null : countsConverter.convertToEntityProperty(cursor.getString(offset + 11)), // counts
            cursor.isNull(offset + 12) ? null : votersConverter.convertToEntityProperty(cursor.getString(offset + 12)), // voters
            cursor.isNull(offset + 13) ? null : latestVotersConverter.convertToEntityProperty(cursor.getString(offset + 13)), // latestVoters
            cursor.isNull(offset + 14) ? null : myVoteOptionsConverter.convertToEntityProperty(cursor.getString(offset + 14)), // myVoteOptions
            cursor.getShort(offset + 15) != 0, // quiz
            cursor.isNull(offset + 16) ? null : quizAnswersConverter.convertToEntityProperty(cursor.getString(offset + 16)), // quizAnswers
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // quizComment
            cursor.getInt(offset + 18), // messageContentFormatVer
            cursor.getInt(offset + 19), // totalVoter
            cursor.isNull(offset + 20) ? null : cursor.getBlob(offset + 20), // pollResultUnknownFields
            cursor.isNull(offset + 21) ? null : cursor.getBlob(offset + 21) // pollInfoUnknownFields
        );
        return entity;
    }
     
    /**
     * Refreshes an existing object in place from the current row, overwriting every field. A
     * nullable field whose column is NULL becomes null. The column-to-field pairing is the same as
     * in the constructor call above.
     */
    @Override
    public void readEntity(Cursor cursor, Poll2 entity, int offset) {
        entity.setRowId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPollId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setOwnerId(cursor.getInt(offset + 2));
        entity.setDesc(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setVoted(cursor.getShort(offset + 4) != 0);
        entity.setAnonymous(cursor.getShort(offset + 5) != 0);
        entity.setMultipleChoice(cursor.getShort(offset + 6) != 0);
        entity.setEnded(cursor.getShort(offset + 7) != 0);
        entity.setShowResult(cursor.getShort(offset + 8) != 0);
        entity.setMsgKeys(cursor.isNull(offset + 9) ? null : msgKeysConverter.convertToEntityProperty(cursor.getString(offset + 9)));
        entity.setAllOptions(cursor.isNull(offset + 10) ? null : allOptionsConverter.convertToEntityProperty(cursor.getString(offset + 10)));
        entity.setCounts(cursor.isNull(offset + 11) ? null : countsConverter.convertToEntityProperty(cursor.getString(offset + 11)));
        entity.setVoters(cursor.isNull(offset + 12) ? null : votersConverter.convertToEntityProperty(cursor.getString(offset + 12)));
        entity.setLatestVoters(cursor.isNull(offset + 13) ? null : latestVotersConverter.convertToEntityProperty(cursor.getString(offset + 13)));
        entity.setMyVoteOptions(cursor.isNull(offset + 14) ? null : myVoteOptionsConverter.convertToEntityProperty(cursor.getString(offset + 14)));
        // Any nonzero stored value reads back as true, so a row written as 1 or 0 by bindValues
        // round-trips unchanged.
        entity.setQuiz(cursor.getShort(offset + 15) != 0);
        entity.setCorrectOptions(cursor.isNull(offset + 16) ? null : quizAnswersConverter.convertToEntityProperty(cursor.getString(offset + 16)));
        entity.setExplanation(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setVoteLimit(cursor.getInt(offset + 18));
        entity.setTotalVoter(cursor.getInt(offset + 19));
        entity.setThumbnailBytes(cursor.isNull(offset + 20) ? null : cursor.getBlob(offset + 20));
        entity.setPreviewBytes(cursor.isNull(offset + 21) ? null : cursor.getBlob(offset + 21));
    }
    
    /**
     * Stores the id SQLite generated for the inserted row in the entity and returns it as the key.
     * A later update or delete of this same object then targets that row.
     */
    @Override
    protected final Long updateKeyAfterInsert(Poll2 entity, long rowId) {
        entity.setRowId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Poll2 entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getRowId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Poll2 entity) {
        // True once the entity carries a row id, either from a load or from updateKeyAfterInsert.
        // A Poll2 created without one reports false until it is inserted.
        return entity.getRowId() != null;
    }

}
