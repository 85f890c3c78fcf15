/*
 * Handles schema upgrades for an encrypted greenDAO database. When the stored version is older
 * than the code's, onUpgrade records the old version, empties selected cached tables according to
 * version thresholds and resets the matching sync offsets in shared preferences. It then hands the
 * database and a list of DAO classes to DaoMigrator. After migration it reports the upgrade for
 * real accounts and, for very old databases, resets the group permission column. The raw database
 * is cast to the SQLCipher type and the wrapper to EncryptedDatabase, so the helper expects an
 * encrypted database.
 */
package com.zenlenix.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zenlenix.BaseApplication;
import com.zenlenix.greendaogen.ConversationDao;
import com.zenlenix.greendaogen.DaoMaster;
import com.zenlenix.greendaogen.ExceptionMentionDao;
import com.zenlenix.greendaogen.LabelDialogRelationDao;
import com.zenlenix.greendaogen.ProxyAddressBeanDao;
import com.zenlenix.greendaogen.RowAttachmentDao;
import com.zenlenix.greendaogen.RowConfigDao;
import com.zenlenix.greendaogen.RowContactDao;
import com.zenlenix.greendaogen.RowCustomEmojiPackDao;
import com.zenlenix.greendaogen.RowCustomToneDao;
import com.zenlenix.greendaogen.RowDialogKeyStoreDao;
import com.zenlenix.greendaogen.RowDialogPinMsgDao;
import com.zenlenix.greendaogen.RowDiscussionDao;
import com.zenlenix.greendaogen.RowDiscussionMapperDao;
import com.zenlenix.greendaogen.RowDriveNodeBeanDao;
import com.zenlenix.greendaogen.RowDriveSyncBeanDao;
import com.zenlenix.greendaogen.RowDriveTransferDao;
import com.zenlenix.greendaogen.RowEmotRecentDao;
import com.zenlenix.greendaogen.RowFavoriteStickerDao;
import com.zenlenix.greendaogen.RowFileAttachmentDao;
import com.zenlenix.greendaogen.RowFileDownloadDao;
import com.zenlenix.greendaogen.RowFileInfoDao;
import com.zenlenix.greendaogen.RowFileUploadDao;
import com.zenlenix.greendaogen.RowFileUploadRecordDao;
import com.zenlenix.greendaogen.RowGifHistoryDao;
import com.zenlenix.greendaogen.RowGroupDao;
import com.zenlenix.greendaogen.RowGroupMemberDao;
import com.zenlenix.greendaogen.RowGroupMyPermissionsDao;
import com.zenlenix.greendaogen.RowGroupPendingMemberDao;
import com.zenlenix.greendaogen.RowHashTagDao;
import com.zenlenix.greendaogen.RowIdentityKeyStoreDao;
import com.zenlenix.greendaogen.RowKeyPairDao;
import com.zenlenix.greendaogen.RowLastSeenDao;
import com.zenlenix.greendaogen.RowLotteryDao;
import com.zenlenix.greendaogen.RowManualDownloadDao;
import com.zenlenix.greendaogen.RowMeetingDao;
import com.zenlenix.greendaogen.RowMessageDraftDao;
import com.zenlenix.greendaogen.RowMsgKeyRangeDao;
import com.zenlenix.greendaogen.RowNoteAttachmentDao;
import com.zenlenix.greendaogen.RowNoteDao;
import com.zenlenix.greendaogen.RowNotificationSettingDao;
import com.zenlenix.greendaogen.RowOldReportBeanDao;
import com.zenlenix.greendaogen.RowPinBlackEntityDao;
import com.zenlenix.greendaogen.RowPollDao;
import com.zenlenix.greendaogen.RowPreKeyDao;
import com.zenlenix.greendaogen.RowPreKeyStoreDao;
import com.zenlenix.greendaogen.RowReactionDao;
import com.zenlenix.greendaogen.RowReceiptDao;
import com.zenlenix.greendaogen.RowRecentUseFileDao;
import com.zenlenix.greendaogen.RowRegistrationIdDao;
import com.zenlenix.greendaogen.RowReminderDao;
import com.zenlenix.greendaogen.RowReportBeanDao;
import com.zenlenix.greendaogen.RowRequestInfoStoreDao;
import com.zenlenix.greendaogen.RowSecureKeyDao;
import com.zenlenix.greendaogen.RowSessionKeyStoreDao;
import com.zenlenix.greendaogen.RowSignedPreKeyStoreDao;
import com.zenlenix.greendaogen.RowStickerDao;
import com.zenlenix.greendaogen.RowStickerPacketDao;
import com.zenlenix.greendaogen.RowStrangerDao;
import com.zenlenix.greendaogen.RowUserAttachmentDao;
import com.zenlenix.greendaogen.RowUserDao;
import com.zenlenix.greendaogen.RowUserRemarkDao;
import com.zenlenix.greendaogen.RowWallPaperDao;
import com.zenlenix.greendaogen.SendingMessageRecordDao;
import com.zenlenix.utils.LogUtils;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.EncryptedDatabase;

public class AppDatabaseHelper extends DaoMaster.OpenHelper {

    /**
     * Log tag passed to LogUtils.error when the final group update fails.
     */
    private static final String TAG = "h";
    /**
     * Account the database belongs to; it is -1 when the helper is built with the constructor that
     * takes no account, and only values above 0 trigger the upgrade event in onUpgrade.
     */
    private long accountId;

    /**
     * Use this constructor when the database is tied to an account, so that the upgrade can be
     * reported with its id.
     */
    public AppDatabaseHelper(long accountId, Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
        this.accountId = accountId;
    }

    /**
     * Marks the account as unknown with -1, which makes onUpgrade skip logEvent.
     */
    public AppDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
        accountId = -1;
    }

    /**
     * The blocks run in order, each gated by its own threshold, and some use < while others use
     * <=. For oldVersion 2200: both < 2254 blocks run, 2200 <= 2114 fails so stranger data stays,
     * 2200 <= 2234 clears both group tables, and 2200 <= 2155 fails so the final group update is
     * skipped. For oldVersion 2254 no clearing block runs, and only the migration and reporting
     * happen. newVersion is used only for logEvent.
     */
    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // Exposes the pre-upgrade version through a static field on DatabaseHelper; it is set
        // before any other step, so the value stays recorded even if a later step throws.
        DatabaseHelper.lastDBVersion = oldVersion;
        // Clears every row of request_info_store, since a null where clause matches all rows. It
        // also resets contact_request_offset to 0 in the contact_offset_config preferences so the
        // offset starts again alongside the emptied table. commit writes synchronously before the
        // upgrade continues.
        if(oldVersion < 2254){
            LogUtils.error("BF109","delete request_info_store");
            ((net.sqlcipher.database.SQLiteDatabase) db.getRawDatabase()).delete("request_info_store",null,null);
            BaseApplication.getInstance().getSharedPreferences("contact_offset_config",Context.MODE_PRIVATE)
                    .edit().putLong("contact_request_offset",0).commit();
        }
        // Same threshold as the block above, but this one empties user_info_store and resets
        // contacts_offset instead.
        if(oldVersion < 2254){
            LogUtils.error("BF109","delete user_info_store");
            ((net.sqlcipher.database.SQLiteDatabase) db.getRawDatabase()).delete("user_info_store",null,null);
            BaseApplication.getInstance().getSharedPreferences("contact_offset_config",Context.MODE_PRIVATE)
                    .edit().putLong("contacts_offset",0).commit();
        }
        // Inclusive bound: a database at exactly 2114 is cleared here, unlike the strict < 2254
        // checks, where exactly 2254 is left alone.
        if(oldVersion<=2114){
            ((net.sqlcipher.database.SQLiteDatabase) db.getRawDatabase()).delete("stranger_info_store",null,null);
        }
        // Clears the group table and the group member table in one step, both on the same
        // threshold.
        if(oldVersion<=2234){
            ((net.sqlcipher.database.SQLiteDatabase) db.getRawDatabase()).delete("group_info_store",null,null);
            ((net.sqlcipher.database.SQLiteDatabase) db.getRawDatabase()).delete("group_member_info_store",null,null);
        }
        if (oldVersion <= 2239) {
            String urcNum = "";
            String accountName  = this.getDatabaseName();

            if (!TextUtils.isEmpty(urcNum)) {
                if(accountName!=null && accountName.contains(DatabaseHelper.DBCategory.contact.name())) {
                    ((net.sqlcipher.database.SQLiteDatabase) db.getRawDatabase()).execSQL("ALTER TABLE stranger_info_store RENAME COLUMN " + urcNum + " TO USERNAME;");
                }
            }
        }
        // Runs after the clearing steps, so those deletes act on the tables as the old version
        // left them. A DAO class is given to DaoMigrator only if it is listed here.
        DaoMigrator.migrate((EncryptedDatabase) db,
                ConversationDao.class,
                RowConfigDao.class,
                RowContactDao.class,
                RowDialogKeyStoreDao.class,
                RowEmotRecentDao.class,
                RowFavoriteStickerDao.class,
                RowFileDownloadDao.class,
                RowFileUploadDao.class,
                RowFileInfoDao.class,
                RowGroupDao.class,
                RowGroupMemberDao.class,
                RowIdentityKeyStoreDao.class,
                RowKeyPairDao.class,
                RowMsgKeyRangeDao.class,
                RowPreKeyDao.class,
                RowPreKeyStoreDao.class,
                RowRecentUseFileDao.class,
                RowRegistrationIdDao.class,
                RowRequestInfoStoreDao.class,
                RowSessionKeyStoreDao.class,
                RowSignedPreKeyStoreDao.class,
                RowStickerDao.class,
                RowStickerPacketDao.class,
                RowUserDao.class,
                RowFileUploadRecordDao.class,
                RowStrangerDao.class,
                RowMessageDraftDao.class,
                RowLastSeenDao.class,
                RowHashTagDao.class,
                RowFileDownloadDao.class,
                RowDialogPinMsgDao.class,
                RowFileAttachmentDao.class,
                RowGroupMyPermissionsDao.class,
                RowPinBlackEntityDao.class,
                RowNoteDao.class,
                RowReminderDao.class,
                RowSecureKeyDao.class,
                RowAttachmentDao.class,
                RowMeetingDao.class,
                RowGroupPendingMemberDao.class,
                RowUserRemarkDao.class,
                RowPollDao.class,
                RowDiscussionDao.class,
                RowDiscussionMapperDao.class,
                RowReceiptDao.class,
                RowNoteAttachmentDao.class,
                SendingMessageRecordDao.class,
                RowLotteryDao.class,
                RowWallPaperDao.class,
                RowReportBeanDao.class,
                RowOldReportBeanDao.class,
                RowReactionDao.class,
                RowDriveNodeBeanDao.class,
                RowDriveSyncBeanDao.class,
                RowDriveTransferDao.class,
                RowGifHistoryDao.class,
                RowCustomToneDao.class,
                RowCustomEmojiPackDao.class,
                RowNotificationSettingDao.class,
                LabelDialogRelationDao.class,
                RowManualDownloadDao.class,
                ExceptionMentionDao.class,
                ProxyAddressBeanDao.class,
                RowUserAttachmentDao.class
                );
        // Skips reporting both for the -1 set by the constructor without an account and for 0.
        if (accountId > 0) {
            BaseApplication.getInstance().logEvent(accountId, oldVersion, newVersion);
        }
        LogUtils.debug("upgrade run success");
        // Sets GlobalPermissions to -1 on every group row. The column name is read from the
        // generated RowGroupDao properties rather than written as a literal. Any exception is
        // caught and logged under TAG, so a failure here does not abort the upgrade after
        // migration has already run.
        if(oldVersion<=2155){
            try {
                StringBuilder sql = new StringBuilder("update group_info_store set ");
                sql.append(RowGroupDao.Properties.GlobalPermissions.columnName).append("=-1");
                ((net.sqlcipher.database.SQLiteDatabase) db.getRawDatabase()).execSQL(sql.toString());
            }catch (Exception e){
                LogUtils.error(TAG, "onUpgrade: error exception "+e.getMessage() );
            }
        }
    }
}
