/*
 * Opens the app's greenDAO database through DaoMaster.OpenHelper and, when the schema version goes
 * up, hands a fixed list of generated DAO classes to MigrationHelper so their tables are migrated
 * to the new schema. Creating the schema on a fresh install is left to the parent helper. This
 * class overrides only the upgrade step, and the version numbers it receives play no part in what
 * it does.
 */
package com.zenlenix.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zenlenix.greendaogen.ConversationDao;
import com.zenlenix.greendaogen.DaoMaster;
import com.zenlenix.greendaogen.RowConfigDao;
import com.zenlenix.greendaogen.RowContactDao;
import com.zenlenix.greendaogen.RowDialogKeyStoreDao;
import com.zenlenix.greendaogen.RowEmotRecentDao;
import com.zenlenix.greendaogen.RowFavoriteStickerDao;
import com.zenlenix.greendaogen.RowFileDownloadDao;
import com.zenlenix.greendaogen.RowFileInfoDao;
import com.zenlenix.greendaogen.RowFileUploadDao;
import com.zenlenix.greendaogen.RowFileUploadRecordDao;
import com.zenlenix.greendaogen.RowGroupDao;
import com.zenlenix.greendaogen.RowGroupMemberDao;
import com.zenlenix.greendaogen.RowHashTagDao;
import com.zenlenix.greendaogen.RowIdentityKeyStoreDao;
import com.zenlenix.greendaogen.RowKeyPairDao;
import com.zenlenix.greendaogen.RowKeyValueDao;
import com.zenlenix.greendaogen.RowLastSeenDao;
import com.zenlenix.greendaogen.RowManualDownloadDao;
import com.zenlenix.greendaogen.RowMsgKeyRangeDao;
import com.zenlenix.greendaogen.RowPreKeyDao;
import com.zenlenix.greendaogen.RowPreKeyStoreDao;
import com.zenlenix.greendaogen.RowRecentUseFileDao;
import com.zenlenix.greendaogen.RowRegistrationIdDao;
import com.zenlenix.greendaogen.RowRequestInfoStoreDao;
import com.zenlenix.greendaogen.RowSessionKeyStoreDao;
import com.zenlenix.greendaogen.RowSignedPreKeyStoreDao;
import com.zenlenix.greendaogen.RowStickerDao;
import com.zenlenix.greendaogen.RowStickerPacketDao;
import com.zenlenix.greendaogen.RowStrangerDao;
import com.zenlenix.greendaogen.RowUserDao;

/**
 * Keeps lint from asking for narrower visibility on the class and its members.
 */
@SuppressWarnings("WeakerAccess")
public class DatabaseUpgradeHelper extends DaoMaster.OpenHelper {
    /**
     * Passes the context, database file name and cursor factory unchanged to the parent helper,
     * which uses them when it opens the database.
     */
    public DatabaseUpgradeHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    /**
     * 升级时迁移以下各表
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Makes the same single migration call for every upgrade, whatever oldVersion and
        // newVersion are, so a jump across several versions is handled exactly like a jump of one.
        // Only the DAO classes named in this argument list are passed to MigrationHelper.
        MigrationHelper.migrate(db, ConversationDao.class, RowConfigDao.class, RowContactDao.class,
                RowDialogKeyStoreDao.class, RowEmotRecentDao.class, RowFavoriteStickerDao.class, RowFileDownloadDao.class,
                RowFileInfoDao.class, RowFileUploadDao.class,RowFileInfoDao.class, RowGroupDao.class,
                RowGroupMemberDao.class, RowIdentityKeyStoreDao.class, RowKeyPairDao.class,
                RowMsgKeyRangeDao.class, RowPreKeyDao.class, RowPreKeyStoreDao.class, RowRecentUseFileDao.class,
                RowRegistrationIdDao.class, RowRequestInfoStoreDao.class, RowSessionKeyStoreDao.class,
                RowSignedPreKeyStoreDao.class, RowStickerDao.class, RowStickerPacketDao.class,
                RowUserDao.class,RowFileUploadRecordDao.class,RowStrangerDao.class,RowLastSeenDao.class,RowHashTagDao.class
                ,RowKeyValueDao.class,RowManualDownloadDao.class);
    }
}
