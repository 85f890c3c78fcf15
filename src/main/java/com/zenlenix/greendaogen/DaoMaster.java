/*
 * Defines the greenDAO schema for the app's entity tables and builds sessions over it. The static
 * helpers create or drop every table through each DAO's own createTable and dropTable. OpenHelper
 * runs the create step when Android opens a file that has no tables yet, and DevOpenHelper answers
 * a version rise by dropping and recreating everything, so stored rows are lost. A DaoMaster
 * instance registers each DAO class against one Database, and each newSession call hands that
 * database and the shared configuration map to a new DaoSession. The same DAO list appears in
 * createAllTables, dropAllTables and the constructor, and the three must be kept in step.
 */
package com.zenlenix.greendaogen;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 2296): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed through the OpenHelper constructors as the database version. When a file stored at a
     * lower number is opened, Android calls onUpgrade, which for DevOpenHelper wipes all tables.
     * Adding a table or column needs a higher number here. onCreate only runs for a database that
     * does not exist yet, so without a higher number existing installs would never get the new
     * table.
     */
    public static final int SCHEMA_VERSION = 2296;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // Each DAO issues its own CREATE TABLE. With ifNotExists true, tables already present are
        // skipped, while false makes an existing table raise an SQL error. This method opens no
        // transaction of its own; when it is reached from onCreate or onUpgrade, Android's open
        // helper already runs it inside one.
        CombinedMsgTaskDataDao.createTable(db, ifNotExists);
        ConversationDao.createTable(db, ifNotExists);
        ExceptionMentionDao.createTable(db, ifNotExists);
        LabelDialogRelationDao.createTable(db, ifNotExists);
        ProxyAddressBeanDao.createTable(db, ifNotExists);
        RowAttachmentDao.createTable(db, ifNotExists);
        RowConfigDao.createTable(db, ifNotExists);
        RowContactDao.createTable(db, ifNotExists);
        RowCustomEmojiPackDao.createTable(db, ifNotExists);
        RowCustomToneDao.createTable(db, ifNotExists);
        RowDialogKeyStoreDao.createTable(db, ifNotExists);
        RowDialogPinMsgDao.createTable(db, ifNotExists);
        RowDiscussionDao.createTable(db, ifNotExists);
        RowDiscussionMapperDao.createTable(db, ifNotExists);
        RowDriveNodeBeanDao.createTable(db, ifNotExists);
        RowDriveSyncBeanDao.createTable(db, ifNotExists);
        RowDriveTransferDao.createTable(db, ifNotExists);
        RowEmotRecentDao.createTable(db, ifNotExists);
        RowFavoriteStickerDao.createTable(db, ifNotExists);
        RowFileAttachmentDao.createTable(db, ifNotExists);
        RowFileDownloadDao.createTable(db, ifNotExists);
        RowFileInfoDao.createTable(db, ifNotExists);
        RowFileInvalidDao.createTable(db, ifNotExists);
        RowFileUploadDao.createTable(db, ifNotExists);
        RowFileUploadRecordDao.createTable(db, ifNotExists);
        RowGifHistoryDao.createTable(db, ifNotExists);
        RowGroupDao.createTable(db, ifNotExists);
        RowGroupMemberDao.createTable(db, ifNotExists);
        RowGroupMyPermissionsDao.createTable(db, ifNotExists);
        RowGroupPendingMemberDao.createTable(db, ifNotExists);
        RowHashTagDao.createTable(db, ifNotExists);
        RowHistoryNoteDao.createTable(db, ifNotExists);
        RowIdentityKeyStoreDao.createTable(db, ifNotExists);
        RowIndexTaskDao.createTable(db, ifNotExists);
        RowKeyPairDao.createTable(db, ifNotExists);
        RowKeyValueDao.createTable(db, ifNotExists);
        RowLastSeenDao.createTable(db, ifNotExists);
        RowLotteryDao.createTable(db, ifNotExists);
        RowManualDownloadDao.createTable(db, ifNotExists);
        RowMeetingDao.createTable(db, ifNotExists);
        RowMessageDraftDao.createTable(db, ifNotExists);
        RowMsgKeyRangeDao.createTable(db, ifNotExists);
        RowNonShowMsgDeletedUserDao.createTable(db, ifNotExists);
        RowNoteDao.createTable(db, ifNotExists);
        RowNoteAttachmentDao.createTable(db, ifNotExists);
        RowNoteFolderDao.createTable(db, ifNotExists);
        RowNotificationSettingDao.createTable(db, ifNotExists);
        RowOldReportBeanDao.createTable(db, ifNotExists);
        RowPinBlackEntityDao.createTable(db, ifNotExists);
        RowPollDao.createTable(db, ifNotExists);
        RowPreKeyDao.createTable(db, ifNotExists);
        RowPreKeyStoreDao.createTable(db, ifNotExists);
        RowQRCategoryDao.createTable(db, ifNotExists);
        RowQRKeywordDao.createTable(db, ifNotExists);
        RowQRReplyMsgDao.createTable(db, ifNotExists);
        RowReactionDao.createTable(db, ifNotExists);
        RowReceiptDao.createTable(db, ifNotExists);
        RowRecentUseFileDao.createTable(db, ifNotExists);
        RowRegistrationIdDao.createTable(db, ifNotExists);
        RowReminderDao.createTable(db, ifNotExists);
        RowReportBeanDao.createTable(db, ifNotExists);
        RowRequestInfoStoreDao.createTable(db, ifNotExists);
        RowScheduleMsgDao.createTable(db, ifNotExists);
        RowSecureKeyDao.createTable(db, ifNotExists);
        RowSessionKeyStoreDao.createTable(db, ifNotExists);
        RowSignedPreKeyStoreDao.createTable(db, ifNotExists);
        RowStickerDao.createTable(db, ifNotExists);
        RowStickerPacketDao.createTable(db, ifNotExists);
        RowStrangerDao.createTable(db, ifNotExists);
        RowUserDao.createTable(db, ifNotExists);
        RowUserAttachmentDao.createTable(db, ifNotExists);
        RowUserRemarkDao.createTable(db, ifNotExists);
        RowWallPaperDao.createTable(db, ifNotExists);
        SendingMessageRecordDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        // With ifExists true, a table missing from the old schema is skipped instead of raising an
        // error, which is why onUpgrade passes true. Every listed table is removed together with
        // its rows.
        CombinedMsgTaskDataDao.dropTable(db, ifExists);
        ConversationDao.dropTable(db, ifExists);
        ExceptionMentionDao.dropTable(db, ifExists);
        LabelDialogRelationDao.dropTable(db, ifExists);
        ProxyAddressBeanDao.dropTable(db, ifExists);
        RowAttachmentDao.dropTable(db, ifExists);
        RowConfigDao.dropTable(db, ifExists);
        RowContactDao.dropTable(db, ifExists);
        RowCustomEmojiPackDao.dropTable(db, ifExists);
        RowCustomToneDao.dropTable(db, ifExists);
        RowDialogKeyStoreDao.dropTable(db, ifExists);
        RowDialogPinMsgDao.dropTable(db, ifExists);
        RowDiscussionDao.dropTable(db, ifExists);
        RowDiscussionMapperDao.dropTable(db, ifExists);
        RowDriveNodeBeanDao.dropTable(db, ifExists);
        RowDriveSyncBeanDao.dropTable(db, ifExists);
        RowDriveTransferDao.dropTable(db, ifExists);
        RowEmotRecentDao.dropTable(db, ifExists);
        RowFavoriteStickerDao.dropTable(db, ifExists);
        RowFileAttachmentDao.dropTable(db, ifExists);
        RowFileDownloadDao.dropTable(db, ifExists);
        RowFileInfoDao.dropTable(db, ifExists);
        RowFileInvalidDao.dropTable(db, ifExists);
        RowFileUploadDao.dropTable(db, ifExists);
        RowFileUploadRecordDao.dropTable(db, ifExists);
        RowGifHistoryDao.dropTable(db, ifExists);
        RowGroupDao.dropTable(db, ifExists);
        RowGroupMemberDao.dropTable(db, ifExists);
        RowGroupMyPermissionsDao.dropTable(db, ifExists);
        RowGroupPendingMemberDao.dropTable(db, ifExists);
        RowHashTagDao.dropTable(db, ifExists);
        RowHistoryNoteDao.dropTable(db, ifExists);
        RowIdentityKeyStoreDao.dropTable(db, ifExists);
        RowIndexTaskDao.dropTable(db, ifExists);
        RowKeyPairDao.dropTable(db, ifExists);
        RowKeyValueDao.dropTable(db, ifExists);
        RowLastSeenDao.dropTable(db, ifExists);
        RowLotteryDao.dropTable(db, ifExists);
        RowManualDownloadDao.dropTable(db, ifExists);
        RowMeetingDao.dropTable(db, ifExists);
        RowMessageDraftDao.dropTable(db, ifExists);
        RowMsgKeyRangeDao.dropTable(db, ifExists);
        RowNonShowMsgDeletedUserDao.dropTable(db, ifExists);
        RowNoteDao.dropTable(db, ifExists);
        RowNoteAttachmentDao.dropTable(db, ifExists);
        RowNoteFolderDao.dropTable(db, ifExists);
        RowNotificationSettingDao.dropTable(db, ifExists);
        RowOldReportBeanDao.dropTable(db, ifExists);
        RowPinBlackEntityDao.dropTable(db, ifExists);
        RowPollDao.dropTable(db, ifExists);
        RowPreKeyDao.dropTable(db, ifExists);
        RowPreKeyStoreDao.dropTable(db, ifExists);
        RowQRCategoryDao.dropTable(db, ifExists);
        RowQRKeywordDao.dropTable(db, ifExists);
        RowQRReplyMsgDao.dropTable(db, ifExists);
        RowReactionDao.dropTable(db, ifExists);
        RowReceiptDao.dropTable(db, ifExists);
        RowRecentUseFileDao.dropTable(db, ifExists);
        RowRegistrationIdDao.dropTable(db, ifExists);
        RowReminderDao.dropTable(db, ifExists);
        RowReportBeanDao.dropTable(db, ifExists);
        RowRequestInfoStoreDao.dropTable(db, ifExists);
        RowScheduleMsgDao.dropTable(db, ifExists);
        RowSecureKeyDao.dropTable(db, ifExists);
        RowSessionKeyStoreDao.dropTable(db, ifExists);
        RowSignedPreKeyStoreDao.dropTable(db, ifExists);
        RowStickerDao.dropTable(db, ifExists);
        RowStickerPacketDao.dropTable(db, ifExists);
        RowStrangerDao.dropTable(db, ifExists);
        RowUserDao.dropTable(db, ifExists);
        RowUserAttachmentDao.dropTable(db, ifExists);
        RowUserRemarkDao.dropTable(db, ifExists);
        RowWallPaperDao.dropTable(db, ifExists);
        SendingMessageRecordDao.dropTable(db, ifExists);
    }

    /** Opens a writable database through a DevOpenHelper and returns a new session on it. */
    public static DaoSession newDevSession(Context context, String name) {
        // getWritableDb opens or creates the file with this name, and that first open is what
        // triggers onCreate or onUpgrade. A file stored at an older schema version is therefore
        // wiped right here. The helper is not kept, so nothing in this method closes it.
        Database db = new DevOpenHelper(context, name).getWritableDb();
        // A new DaoMaster is built on each call, so every call repeats the DAO registration before
        // returning a session with the default Session identity scope.
        return new DaoMaster(db).newSession();
    }
    
    /**
     * Declared abstract, so it is only instantiated through a subclass such as DevOpenHelper. Both
     * constructors fix the version to SCHEMA_VERSION, so callers cannot open the file at any other
     * version.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Passing false is sound because Android calls onCreate only when the file has no
            // stored version yet. An existing table would therefore mean a conflicting file, and
            // it surfaces as an error rather than being silently kept.
            createAllTables(db, false);
        }
    }
    
    /** Drops all tables on upgrade and recreates them. */
    public static class DevOpenHelper extends OpenHelper {
        /**
         * Using this helper means every rise in SCHEMA_VERSION deletes all stored rows on the
         * device at the next open. Data that must survive an upgrade needs an OpenHelper subclass
         * with its own onUpgrade.
         */
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Worked case: a file stored at version 2295 and opened with SCHEMA_VERSION 2296
            // arrives here as (2295, 2296). Every table is dropped with IF EXISTS, so tables the
            // older schema lacked cause no error. oldVersion is only logged, never used to
            // migrate.
            dropAllTables(db, true);
            // Recreation goes through onCreate, which passes ifNotExists false. That holds because
            // the drop above has just removed every table in the list.
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps the raw Android database in greenDAO's StandardDatabase and delegates, so both
        // constructors end in the same registration.
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        // The superclass keeps db and the schema version; the db and daoConfigMap used by
        // newSession are its fields.
        super(db, SCHEMA_VERSION);
        // registerDaoClass adds one configuration per DAO to daoConfigMap. A DAO left out of this
        // list has no entry there for DaoSession to use, even if its table was created by
        // createAllTables.
        registerDaoClass(CombinedMsgTaskDataDao.class);
        registerDaoClass(ConversationDao.class);
        registerDaoClass(ExceptionMentionDao.class);
        registerDaoClass(LabelDialogRelationDao.class);
        registerDaoClass(ProxyAddressBeanDao.class);
        registerDaoClass(RowAttachmentDao.class);
        registerDaoClass(RowConfigDao.class);
        registerDaoClass(RowContactDao.class);
        registerDaoClass(RowCustomEmojiPackDao.class);
        registerDaoClass(RowCustomToneDao.class);
        registerDaoClass(RowDialogKeyStoreDao.class);
        registerDaoClass(RowDialogPinMsgDao.class);
        registerDaoClass(RowDiscussionDao.class);
        registerDaoClass(RowDiscussionMapperDao.class);
        registerDaoClass(RowDriveNodeBeanDao.class);
        registerDaoClass(RowDriveSyncBeanDao.class);
        registerDaoClass(RowDriveTransferDao.class);
        registerDaoClass(RowEmotRecentDao.class);
        registerDaoClass(RowFavoriteStickerDao.class);
        registerDaoClass(RowFileAttachmentDao.class);
        registerDaoClass(RowFileDownloadDao.class);
        registerDaoClass(RowFileInfoDao.class);
        registerDaoClass(RowFileInvalidDao.class);
        registerDaoClass(RowFileUploadDao.class);
        registerDaoClass(RowFileUploadRecordDao.class);
        registerDaoClass(RowGifHistoryDao.class);
        registerDaoClass(RowGroupDao.class);
        registerDaoClass(RowGroupMemberDao.class);
        registerDaoClass(RowGroupMyPermissionsDao.class);
        registerDaoClass(RowGroupPendingMemberDao.class);
        registerDaoClass(RowHashTagDao.class);
        registerDaoClass(RowHistoryNoteDao.class);
        registerDaoClass(RowIdentityKeyStoreDao.class);
        registerDaoClass(RowIndexTaskDao.class);
        registerDaoClass(RowKeyPairDao.class);
        registerDaoClass(RowKeyValueDao.class);
        registerDaoClass(RowLastSeenDao.class);
        registerDaoClass(RowLotteryDao.class);
        registerDaoClass(RowManualDownloadDao.class);
        registerDaoClass(RowMeetingDao.class);
        registerDaoClass(RowMessageDraftDao.class);
        registerDaoClass(RowMsgKeyRangeDao.class);
        registerDaoClass(RowNonShowMsgDeletedUserDao.class);
        registerDaoClass(RowNoteDao.class);
        registerDaoClass(RowNoteAttachmentDao.class);
        registerDaoClass(RowNoteFolderDao.class);
        registerDaoClass(RowNotificationSettingDao.class);
        registerDaoClass(RowOldReportBeanDao.class);
        registerDaoClass(RowPinBlackEntityDao.class);
        registerDaoClass(RowPollDao.class);
        registerDaoClass(RowPreKeyDao.class);
        registerDaoClass(RowPreKeyStoreDao.class);
        registerDaoClass(RowQRCategoryDao.class);
        registerDaoClass(RowQRKeywordDao.class);
        registerDaoClass(RowQRReplyMsgDao.class);
        registerDaoClass(RowReactionDao.class);
        registerDaoClass(RowReceiptDao.class);
        registerDaoClass(RowRecentUseFileDao.class);
        registerDaoClass(RowRegistrationIdDao.class);
        registerDaoClass(RowReminderDao.class);
        registerDaoClass(RowReportBeanDao.class);
        registerDaoClass(RowRequestInfoStoreDao.class);
        registerDaoClass(RowScheduleMsgDao.class);
        registerDaoClass(RowSecureKeyDao.class);
        registerDaoClass(RowSessionKeyStoreDao.class);
        registerDaoClass(RowSignedPreKeyStoreDao.class);
        registerDaoClass(RowStickerDao.class);
        registerDaoClass(RowStickerPacketDao.class);
        registerDaoClass(RowStrangerDao.class);
        registerDaoClass(RowUserDao.class);
        registerDaoClass(RowUserAttachmentDao.class);
        registerDaoClass(RowUserRemarkDao.class);
        registerDaoClass(RowWallPaperDao.class);
        registerDaoClass(SendingMessageRecordDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        // Session scope keeps one entity object per key within the session, so loading the same
        // row twice through this session yields the same instance. Every session built by this
        // master receives the same daoConfigMap.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        // Lets the caller pick the identity scope, for example IdentityScopeType.None to skip the
        // per-session cache and get a new object on each load.
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
