/*
 * Builds one greenDAO session over a Database and holds one DAO for each of 74 entity tables. The
 * constructor works in three passes in a fixed order. First, for every DAO class it clones the
 * prototype DaoConfig from the map and gives the copy an identity scope of the requested type.
 * Second, it constructs each DAO from its scoped config and this session. Third, it registers each
 * DAO with the base class under its entity class. clear() walks the same configs to empty their
 * caches, and the getters return the DAO instances built once in the constructor.
 */
package com.zenlenix.greendaogen;

import com.zenlenix.database.Conversation;
import com.zenlenix.database.DialogKeyStore;
import com.zenlenix.database.DialogMessage;
import com.zenlenix.database.DriveSyncBean;
import com.zenlenix.database.DriveTransferBean;
import com.zenlenix.database.Attachment;
import com.zenlenix.database.Config;
import com.zenlenix.database.Contact2;
import com.zenlenix.database.CustomToneEntity;
import com.zenlenix.database.EmotRecent;
import com.zenlenix.database.ExceptionMention;
import com.zenlenix.database.FileAttachmentRecord;
import com.zenlenix.database.FileInvalid;
import com.zenlenix.database.FileUpload;
import com.zenlenix.database.FileUploadRecord;
import com.zenlenix.database.GroupMember2;
import com.zenlenix.database.GroupMyPermissionsRow;
import com.zenlenix.database.KeyPairRow;
import com.zenlenix.database.KeyValueRow;
import com.zenlenix.database.LabelDialogRelation;
import com.zenlenix.database.LastSeen;
import com.zenlenix.database.MessageDraft2;
import com.zenlenix.database.MsgKeyRange;
import com.zenlenix.database.NonShowMsgDeletedUser;
import com.zenlenix.database.OldReportBean;
import com.zenlenix.database.PinBlackEntity;
import com.zenlenix.database.Poll2;
import com.zenlenix.database.PreKeyRecord2;
import com.zenlenix.database.ProxyAddressBean;
import com.zenlenix.database.QrReplyMessage;
import com.zenlenix.database.Reaction;
import com.zenlenix.database.Receipt2;
import com.zenlenix.database.RecentUseFile;
import com.zenlenix.database.RegistrationId;
import com.zenlenix.database.ReminderRow;
import com.zenlenix.database.RowCustomEmojiPack;
import com.zenlenix.database.RowDialogPinMsg;
import com.zenlenix.database.RowDiscussion;
import com.zenlenix.database.RowDiscussionMapper;
import com.zenlenix.database.RowDriveNodeBean;
import com.zenlenix.database.RowFavoriteSticker;
import com.zenlenix.database.RowFileDownload;
import com.zenlenix.database.RowFileInfo;
import com.zenlenix.database.RowGifHistory;
import com.zenlenix.database.RowGroup;
import com.zenlenix.database.RowGroupPendingMember;
import com.zenlenix.database.RowHashTag;
import com.zenlenix.database.RowHistoryNote;
import com.zenlenix.database.RowIdentityKeyStore;
import com.zenlenix.database.RowIndexTask;
import com.zenlenix.database.RowLottery;
import com.zenlenix.database.RowManualDownload;
import com.zenlenix.database.RowMeeting;
import com.zenlenix.database.RowNote;
import com.zenlenix.database.RowNoteAttachment;
import com.zenlenix.database.RowNoteFolder;
import com.zenlenix.database.RowNotificationSetting;
import com.zenlenix.database.RowPreKeyStore;
import com.zenlenix.database.RowQRCategory;
import com.zenlenix.database.RowQRKeyword;
import com.zenlenix.database.RowReportBean;
import com.zenlenix.database.RowRequestInfoStore;
import com.zenlenix.database.RowScheduleMsg;
import com.zenlenix.database.RowSecureKey;
import com.zenlenix.database.RowUserRemark;
import com.zenlenix.database.RowWallPaper;
import com.zenlenix.database.SendingMessageRecord;
import com.zenlenix.database.SessionKeyRow;
import com.zenlenix.database.SignedPreKeyRow;
import com.zenlenix.database.StickerPacket;
import com.zenlenix.database.StickerRow;
import com.zenlenix.database.Stranger;
import com.zenlenix.database.UserAttachment;
import com.zenlenix.database.UserRecord;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Each session owns its own set of configs, DAOs and identity scopes. Two instances built from the
 * same config map share the database but not their cached entities, so an object loaded through
 * one session is a different instance from the same row loaded through another.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * These are the per-session copies of the prototype configs passed to the constructor. Each
     * holds the table metadata for one DAO plus the identity scope this session owns. They stay as
     * fields so clear() can reach every scope after construction; the DAOs themselves are not
     * asked for them.
     */
    private final DaoConfig combinedMsgTaskConfig;
    private final DaoConfig conversationConfig;
    private final DaoConfig exceptionMentionConfig;
    /**
     * Each config field lines up by name with one DAO field below. The entity class its DAO serves
     * is fixed only by the registerDao calls in the constructor, so the field name alone does not
     * tell which entity class the scope caches.
     */
    private final DaoConfig labelDialogRelationConfig;
    private final DaoConfig proxyAddressBeanConfig;
    private final DaoConfig rowAttachmentConfig;
    private final DaoConfig rowConfigConfig;
    private final DaoConfig rowContactConfig;
    private final DaoConfig rowCustomEmojiPackConfig;
    private final DaoConfig rowCustomToneConfig;
    private final DaoConfig rowDialogKeyStoreConfig;
    private final DaoConfig rowDialogPinMsgConfig;
    private final DaoConfig rowDiscussionConfig;
    private final DaoConfig rowDiscussionMapperConfig;
    private final DaoConfig rowDriveNodeBeanConfig;
    private final DaoConfig rowDriveSyncBeanConfig;
    private final DaoConfig rowDriveTransferConfig;
    private final DaoConfig rowEmotRecentConfig;
    private final DaoConfig rowFavoriteStickerConfig;
    private final DaoConfig rowFileAttachmentConfig;
    private final DaoConfig rowFileDownloadConfig;
    private final DaoConfig rowFileInfoConfig;
    private final DaoConfig rowFileInvalidConfig;
    private final DaoConfig rowFileUploadConfig;
    private final DaoConfig rowFileUploadRecordConfig;
    private final DaoConfig rowGifHistoryConfig;
    private final DaoConfig rowGroupConfig;
    private final DaoConfig rowGroupMemberConfig;
    private final DaoConfig rowGroupMyPermissionsConfig;
    private final DaoConfig rowGroupPendingMemberConfig;
    private final DaoConfig rowHashTagConfig;
    private final DaoConfig rowHistoryNoteConfig;
    private final DaoConfig rowIdentityKeyStoreConfig;
    private final DaoConfig rowIndexTaskConfig;
    private final DaoConfig rowKeyPairConfig;
    private final DaoConfig rowKeyValueConfig;
    private final DaoConfig rowLastSeenConfig;
    private final DaoConfig rowLotteryConfig;
    private final DaoConfig rowManualDownloadConfig;
    private final DaoConfig rowMeetingConfig;
    private final DaoConfig rowMessageDraftConfig;
    private final DaoConfig rowMsgKeyRangeConfig;
    private final DaoConfig rowNonShowMsgDeletedUserConfig;
    private final DaoConfig rowNoteConfig;
    private final DaoConfig rowNoteAttachmentConfig;
    private final DaoConfig rowNoteFolderConfig;
    private final DaoConfig rowNotificationSettingConfig;
    private final DaoConfig rowOldReportBeanConfig;
    private final DaoConfig rowPinBlackEntityConfig;
    private final DaoConfig rowPollConfig;
    /**
     * rowPreKeyConfig and rowPreKeyStoreConfig back two separate DAOs with separate identity
     * scopes. Their DAOs are registered for PreKeyRecord2 and RowPreKeyStore respectively, so rows
     * of one are never found through the other's cache.
     */
    private final DaoConfig rowPreKeyConfig;
    private final DaoConfig rowPreKeyStoreConfig;
    private final DaoConfig rowQRCategoryConfig;
    private final DaoConfig rowQRKeywordConfig;
    private final DaoConfig rowQRReplyMsgConfig;
    private final DaoConfig rowReactionConfig;
    private final DaoConfig rowReceiptConfig;
    private final DaoConfig rowRecentUseFileConfig;
    private final DaoConfig rowRegistrationIdConfig;
    private final DaoConfig rowReminderConfig;
    private final DaoConfig rowReportBeanConfig;
    private final DaoConfig rowRequestInfoStoreConfig;
    private final DaoConfig rowScheduleMsgConfig;
    private final DaoConfig rowSecureKeyConfig;
    /**
     * This config's DAO is registered for the SessionKeyRow entity and is handed out by two
     * getters, so both names reach this one scope.
     */
    private final DaoConfig rowSessionKeyStoreConfig;
    private final DaoConfig rowSignedPreKeyStoreConfig;
    private final DaoConfig rowStickerConfig;
    private final DaoConfig rowStickerPacketConfig;
    private final DaoConfig rowStrangerConfig;
    private final DaoConfig rowUserConfig;
    private final DaoConfig rowUserAttachmentConfig;
    private final DaoConfig rowUserRemarkConfig;
    private final DaoConfig rowWallPaperConfig;
    private final DaoConfig sendingMessageRecordConfig;

    /**
     * The DAOs are created once in the constructor and never reassigned. Every getter returns one
     * of these same objects, so all callers of a session share one DAO per table and, through it,
     * one identity scope.
     */
    private final CombinedMsgTaskDataDao combinedMsgTaskDataDao;
    private final ConversationDao conversationDao;
    private final ExceptionMentionDao exceptionMentionDao;
    private final LabelDialogRelationDao labelDialogRelationDao;
    private final ProxyAddressBeanDao proxyAddressBeanDao;
    private final RowAttachmentDao rowAttachmentDao;
    private final RowConfigDao rowConfigDao;
    private final RowContactDao rowContactDao;
    private final RowCustomEmojiPackDao rowCustomEmojiPackDao;
    private final RowCustomToneDao rowCustomToneDao;
    private final RowDialogKeyStoreDao rowDialogKeyStoreDao;
    private final RowDialogPinMsgDao rowDialogPinMsgDao;
    private final RowDiscussionDao rowDiscussionDao;
    private final RowDiscussionMapperDao rowDiscussionMapperDao;
    private final RowDriveNodeBeanDao rowDriveNodeBeanDao;
    private final RowDriveSyncBeanDao rowDriveSyncBeanDao;
    private final RowDriveTransferDao rowDriveTransferDao;
    private final RowEmotRecentDao rowEmotRecentDao;
    private final RowFavoriteStickerDao rowFavoriteStickerDao;
    private final RowFileAttachmentDao rowFileAttachmentDao;
    private final RowFileDownloadDao rowFileDownloadDao;
    private final RowFileInfoDao rowFileInfoDao;
    private final RowFileInvalidDao rowFileInvalidDao;
    private final RowFileUploadDao rowFileUploadDao;
    private final RowFileUploadRecordDao rowFileUploadRecordDao;
    private final RowGifHistoryDao rowGifHistoryDao;
    private final RowGroupDao rowGroupDao;
    private final RowGroupMemberDao rowGroupMemberDao;
    private final RowGroupMyPermissionsDao rowGroupMyPermissionsDao;
    private final RowGroupPendingMemberDao rowGroupPendingMemberDao;
    private final RowHashTagDao rowHashTagDao;
    private final RowHistoryNoteDao rowHistoryNoteDao;
    private final RowIdentityKeyStoreDao rowIdentityKeyStoreDao;
    private final RowIndexTaskDao rowIndexTaskDao;
    private final RowKeyPairDao rowKeyPairDao;
    private final RowKeyValueDao rowKeyValueDao;
    private final RowLastSeenDao rowLastSeenDao;
    private final RowLotteryDao rowLotteryDao;
    private final RowManualDownloadDao rowManualDownloadDao;
    private final RowMeetingDao rowMeetingDao;
    private final RowMessageDraftDao rowMessageDraftDao;
    private final RowMsgKeyRangeDao rowMsgKeyRangeDao;
    private final RowNonShowMsgDeletedUserDao rowNonShowMsgDeletedUserDao;
    private final RowNoteDao rowNoteDao;
    private final RowNoteAttachmentDao rowNoteAttachmentDao;
    private final RowNoteFolderDao rowNoteFolderDao;
    private final RowNotificationSettingDao rowNotificationSettingDao;
    private final RowOldReportBeanDao rowOldReportBeanDao;
    private final RowPinBlackEntityDao rowPinBlackEntityDao;
    private final RowPollDao rowPollDao;
    private final RowPreKeyDao rowPreKeyDao;
    private final RowPreKeyStoreDao rowPreKeyStoreDao;
    private final RowQRCategoryDao rowQRCategoryDao;
    private final RowQRKeywordDao rowQRKeywordDao;
    private final RowQRReplyMsgDao rowQRReplyMsgDao;
    private final RowReactionDao rowReactionDao;
    private final RowReceiptDao rowReceiptDao;
    private final RowRecentUseFileDao rowRecentUseFileDao;
    private final RowRegistrationIdDao rowRegistrationIdDao;
    private final RowReminderDao rowReminderDao;
    private final RowReportBeanDao rowReportBeanDao;
    private final RowRequestInfoStoreDao rowRequestInfoStoreDao;
    private final RowScheduleMsgDao rowScheduleMsgDao;
    private final RowSecureKeyDao rowSecureKeyDao;
    private final RowSessionKeyStoreDao rowSessionKeyStoreDao;
    private final RowSignedPreKeyStoreDao rowSignedPreKeyStoreDao;
    private final RowStickerDao rowStickerDao;
    private final RowStickerPacketDao rowStickerPacketDao;
    private final RowStrangerDao rowStrangerDao;
    private final RowUserDao rowUserDao;
    private final RowUserAttachmentDao rowUserAttachmentDao;
    private final RowUserRemarkDao rowUserRemarkDao;
    private final RowWallPaperDao rowWallPaperDao;
    private final SendingMessageRecordDao sendingMessageRecordDao;

    /**
     * db is handed to the base class before any DAO exists, and type decides what identity scope
     * each config receives. daoConfigMap must hold an entry for every DAO class read below. A
     * missing key makes get return null, the following clone() throws NullPointerException, and no
     * session is built.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // The language requires this call first; it stores the database that the DAOs reach
        // through this session.
        super(db);

        // clone() gives this session its own DaoConfig, so the scope set up on the next line
        // belongs to the copy. The map's prototype stays without this session's cache and can seed
        // other sessions. Without the clone, every session built from the same map would share
        // cached entities for this table.
        combinedMsgTaskConfig = daoConfigMap.get(CombinedMsgTaskDataDao.class).clone();
        // greenDAO creates a cache keyed by primary key when type is IdentityScopeType.Session, so
        // loading the same key twice yields the same object. With IdentityScopeType.None no cache
        // is created, and each load builds a fresh object.
        combinedMsgTaskConfig.initIdentityScope(type);

        // The same clone-then-scope pair repeats for every DAO class below. Each pair reads a
        // different key from the map, so each must be present there.
        conversationConfig = daoConfigMap.get(ConversationDao.class).clone();
        conversationConfig.initIdentityScope(type);

        exceptionMentionConfig = daoConfigMap.get(ExceptionMentionDao.class).clone();
        exceptionMentionConfig.initIdentityScope(type);

        labelDialogRelationConfig = daoConfigMap.get(LabelDialogRelationDao.class).clone();
        labelDialogRelationConfig.initIdentityScope(type);

        proxyAddressBeanConfig = daoConfigMap.get(ProxyAddressBeanDao.class).clone();
        proxyAddressBeanConfig.initIdentityScope(type);

        rowAttachmentConfig = daoConfigMap.get(RowAttachmentDao.class).clone();
        rowAttachmentConfig.initIdentityScope(type);

        rowConfigConfig = daoConfigMap.get(RowConfigDao.class).clone();
        rowConfigConfig.initIdentityScope(type);

        rowContactConfig = daoConfigMap.get(RowContactDao.class).clone();
        rowContactConfig.initIdentityScope(type);

        rowCustomEmojiPackConfig = daoConfigMap.get(RowCustomEmojiPackDao.class).clone();
        rowCustomEmojiPackConfig.initIdentityScope(type);

        rowCustomToneConfig = daoConfigMap.get(RowCustomToneDao.class).clone();
        rowCustomToneConfig.initIdentityScope(type);

        rowDialogKeyStoreConfig = daoConfigMap.get(RowDialogKeyStoreDao.class).clone();
        rowDialogKeyStoreConfig.initIdentityScope(type);

        rowDialogPinMsgConfig = daoConfigMap.get(RowDialogPinMsgDao.class).clone();
        rowDialogPinMsgConfig.initIdentityScope(type);

        rowDiscussionConfig = daoConfigMap.get(RowDiscussionDao.class).clone();
        rowDiscussionConfig.initIdentityScope(type);

        rowDiscussionMapperConfig = daoConfigMap.get(RowDiscussionMapperDao.class).clone();
        rowDiscussionMapperConfig.initIdentityScope(type);

        rowDriveNodeBeanConfig = daoConfigMap.get(RowDriveNodeBeanDao.class).clone();
        rowDriveNodeBeanConfig.initIdentityScope(type);

        rowDriveSyncBeanConfig = daoConfigMap.get(RowDriveSyncBeanDao.class).clone();
        rowDriveSyncBeanConfig.initIdentityScope(type);

        rowDriveTransferConfig = daoConfigMap.get(RowDriveTransferDao.class).clone();
        rowDriveTransferConfig.initIdentityScope(type);

        rowEmotRecentConfig = daoConfigMap.get(RowEmotRecentDao.class).clone();
        rowEmotRecentConfig.initIdentityScope(type);

        rowFavoriteStickerConfig = daoConfigMap.get(RowFavoriteStickerDao.class).clone();
        rowFavoriteStickerConfig.initIdentityScope(type);

        rowFileAttachmentConfig = daoConfigMap.get(RowFileAttachmentDao.class).clone();
        rowFileAttachmentConfig.initIdentityScope(type);

        rowFileDownloadConfig = daoConfigMap.get(RowFileDownloadDao.class).clone();
        rowFileDownloadConfig.initIdentityScope(type);

        rowFileInfoConfig = daoConfigMap.get(RowFileInfoDao.class).clone();
        rowFileInfoConfig.initIdentityScope(type);

        rowFileInvalidConfig = daoConfigMap.get(RowFileInvalidDao.class).clone();
        rowFileInvalidConfig.initIdentityScope(type);

        rowFileUploadConfig = daoConfigMap.get(RowFileUploadDao.class).clone();
        rowFileUploadConfig.initIdentityScope(type);

        rowFileUploadRecordConfig = daoConfigMap.get(RowFileUploadRecordDao.class).clone();
        rowFileUploadRecordConfig.initIdentityScope(type);

        rowGifHistoryConfig = daoConfigMap.get(RowGifHistoryDao.class).clone();
        rowGifHistoryConfig.initIdentityScope(type);

        rowGroupConfig = daoConfigMap.get(RowGroupDao.class).clone();
        rowGroupConfig.initIdentityScope(type);

        rowGroupMemberConfig = daoConfigMap.get(RowGroupMemberDao.class).clone();
        rowGroupMemberConfig.initIdentityScope(type);

        rowGroupMyPermissionsConfig = daoConfigMap.get(RowGroupMyPermissionsDao.class).clone();
        rowGroupMyPermissionsConfig.initIdentityScope(type);

        rowGroupPendingMemberConfig = daoConfigMap.get(RowGroupPendingMemberDao.class).clone();
        rowGroupPendingMemberConfig.initIdentityScope(type);

        rowHashTagConfig = daoConfigMap.get(RowHashTagDao.class).clone();
        rowHashTagConfig.initIdentityScope(type);

        rowHistoryNoteConfig = daoConfigMap.get(RowHistoryNoteDao.class).clone();
        rowHistoryNoteConfig.initIdentityScope(type);

        rowIdentityKeyStoreConfig = daoConfigMap.get(RowIdentityKeyStoreDao.class).clone();
        rowIdentityKeyStoreConfig.initIdentityScope(type);

        rowIndexTaskConfig = daoConfigMap.get(RowIndexTaskDao.class).clone();
        rowIndexTaskConfig.initIdentityScope(type);

        rowKeyPairConfig = daoConfigMap.get(RowKeyPairDao.class).clone();
        rowKeyPairConfig.initIdentityScope(type);

        rowKeyValueConfig = daoConfigMap.get(RowKeyValueDao.class).clone();
        rowKeyValueConfig.initIdentityScope(type);

        rowLastSeenConfig = daoConfigMap.get(RowLastSeenDao.class).clone();
        rowLastSeenConfig.initIdentityScope(type);

        rowLotteryConfig = daoConfigMap.get(RowLotteryDao.class).clone();
        rowLotteryConfig.initIdentityScope(type);

        rowManualDownloadConfig = daoConfigMap.get(RowManualDownloadDao.class).clone();
        rowManualDownloadConfig.initIdentityScope(type);

        rowMeetingConfig = daoConfigMap.get(RowMeetingDao.class).clone();
        rowMeetingConfig.initIdentityScope(type);

        rowMessageDraftConfig = daoConfigMap.get(RowMessageDraftDao.class).clone();
        rowMessageDraftConfig.initIdentityScope(type);

        rowMsgKeyRangeConfig = daoConfigMap.get(RowMsgKeyRangeDao.class).clone();
        rowMsgKeyRangeConfig.initIdentityScope(type);

        // The pairs do not depend on one another. Their order here only has to stay complete, not
        // sorted, but keeping it parallel to the field list makes a missing entry easy to spot.
        rowNonShowMsgDeletedUserConfig = daoConfigMap.get(RowNonShowMsgDeletedUserDao.class).clone();
        rowNonShowMsgDeletedUserConfig.initIdentityScope(type);

        rowNoteConfig = daoConfigMap.get(RowNoteDao.class).clone();
        rowNoteConfig.initIdentityScope(type);

        rowNoteAttachmentConfig = daoConfigMap.get(RowNoteAttachmentDao.class).clone();
        rowNoteAttachmentConfig.initIdentityScope(type);

        rowNoteFolderConfig = daoConfigMap.get(RowNoteFolderDao.class).clone();
        rowNoteFolderConfig.initIdentityScope(type);

        rowNotificationSettingConfig = daoConfigMap.get(RowNotificationSettingDao.class).clone();
        rowNotificationSettingConfig.initIdentityScope(type);

        rowOldReportBeanConfig = daoConfigMap.get(RowOldReportBeanDao.class).clone();
        rowOldReportBeanConfig.initIdentityScope(type);

        rowPinBlackEntityConfig = daoConfigMap.get(RowPinBlackEntityDao.class).clone();
        rowPinBlackEntityConfig.initIdentityScope(type);

        rowPollConfig = daoConfigMap.get(RowPollDao.class).clone();
        rowPollConfig.initIdentityScope(type);

        rowPreKeyConfig = daoConfigMap.get(RowPreKeyDao.class).clone();
        rowPreKeyConfig.initIdentityScope(type);

        rowPreKeyStoreConfig = daoConfigMap.get(RowPreKeyStoreDao.class).clone();
        rowPreKeyStoreConfig.initIdentityScope(type);

        rowQRCategoryConfig = daoConfigMap.get(RowQRCategoryDao.class).clone();
        rowQRCategoryConfig.initIdentityScope(type);

        rowQRKeywordConfig = daoConfigMap.get(RowQRKeywordDao.class).clone();
        rowQRKeywordConfig.initIdentityScope(type);

        rowQRReplyMsgConfig = daoConfigMap.get(RowQRReplyMsgDao.class).clone();
        rowQRReplyMsgConfig.initIdentityScope(type);

        rowReactionConfig = daoConfigMap.get(RowReactionDao.class).clone();
        rowReactionConfig.initIdentityScope(type);

        rowReceiptConfig = daoConfigMap.get(RowReceiptDao.class).clone();
        rowReceiptConfig.initIdentityScope(type);

        rowRecentUseFileConfig = daoConfigMap.get(RowRecentUseFileDao.class).clone();
        rowRecentUseFileConfig.initIdentityScope(type);

        rowRegistrationIdConfig = daoConfigMap.get(RowRegistrationIdDao.class).clone();
        rowRegistrationIdConfig.initIdentityScope(type);

        rowReminderConfig = daoConfigMap.get(RowReminderDao.class).clone();
        rowReminderConfig.initIdentityScope(type);

        rowReportBeanConfig = daoConfigMap.get(RowReportBeanDao.class).clone();
        rowReportBeanConfig.initIdentityScope(type);

        rowRequestInfoStoreConfig = daoConfigMap.get(RowRequestInfoStoreDao.class).clone();
        rowRequestInfoStoreConfig.initIdentityScope(type);

        rowScheduleMsgConfig = daoConfigMap.get(RowScheduleMsgDao.class).clone();
        rowScheduleMsgConfig.initIdentityScope(type);

        rowSecureKeyConfig = daoConfigMap.get(RowSecureKeyDao.class).clone();
        rowSecureKeyConfig.initIdentityScope(type);

        // This config is later shared by two getters through one DAO, yet it is cloned and scoped
        // once like every other.
        rowSessionKeyStoreConfig = daoConfigMap.get(RowSessionKeyStoreDao.class).clone();
        rowSessionKeyStoreConfig.initIdentityScope(type);

        rowSignedPreKeyStoreConfig = daoConfigMap.get(RowSignedPreKeyStoreDao.class).clone();
        rowSignedPreKeyStoreConfig.initIdentityScope(type);

        rowStickerConfig = daoConfigMap.get(RowStickerDao.class).clone();
        rowStickerConfig.initIdentityScope(type);

        rowStickerPacketConfig = daoConfigMap.get(RowStickerPacketDao.class).clone();
        rowStickerPacketConfig.initIdentityScope(type);

        rowStrangerConfig = daoConfigMap.get(RowStrangerDao.class).clone();
        rowStrangerConfig.initIdentityScope(type);

        rowUserConfig = daoConfigMap.get(RowUserDao.class).clone();
        rowUserConfig.initIdentityScope(type);

        rowUserAttachmentConfig = daoConfigMap.get(RowUserAttachmentDao.class).clone();
        rowUserAttachmentConfig.initIdentityScope(type);

        rowUserRemarkConfig = daoConfigMap.get(RowUserRemarkDao.class).clone();
        rowUserRemarkConfig.initIdentityScope(type);

        rowWallPaperConfig = daoConfigMap.get(RowWallPaperDao.class).clone();
        rowWallPaperConfig.initIdentityScope(type);

        // This is the last config pair. A new entity needs a field, a pair here, a DAO
        // construction, a registerDao line and a clearIdentityScope line. Without all five, its
        // DAO is missing from one of the passes: unbuilt, unregistered, or never cleared.
        sendingMessageRecordConfig = daoConfigMap.get(SendingMessageRecordDao.class).clone();
        sendingMessageRecordConfig.initIdentityScope(type);

        // Second pass. Each DAO constructor receives its already-scoped config and this session.
        // greenDAO's AbstractDao reads the identity scope from the config when it is constructed.
        // If this pass ran before the scoping pass above, the DAOs would capture the config's
        // scope as it was before initIdentityScope ran.
        combinedMsgTaskDataDao = new CombinedMsgTaskDataDao(combinedMsgTaskConfig, this);
        // Passing this hands out the session before its constructor finishes. A DAO constructor
        // reading the session's DAO fields at this point would see null for every DAO built after
        // it in this list.
        conversationDao = new ConversationDao(conversationConfig, this);
        exceptionMentionDao = new ExceptionMentionDao(exceptionMentionConfig, this);
        labelDialogRelationDao = new LabelDialogRelationDao(labelDialogRelationConfig, this);
        proxyAddressBeanDao = new ProxyAddressBeanDao(proxyAddressBeanConfig, this);
        rowAttachmentDao = new RowAttachmentDao(rowAttachmentConfig, this);
        rowConfigDao = new RowConfigDao(rowConfigConfig, this);
        rowContactDao = new RowContactDao(rowContactConfig, this);
        rowCustomEmojiPackDao = new RowCustomEmojiPackDao(rowCustomEmojiPackConfig, this);
        rowCustomToneDao = new RowCustomToneDao(rowCustomToneConfig, this);
        rowDialogKeyStoreDao = new RowDialogKeyStoreDao(rowDialogKeyStoreConfig, this);
        rowDialogPinMsgDao = new RowDialogPinMsgDao(rowDialogPinMsgConfig, this);
        rowDiscussionDao = new RowDiscussionDao(rowDiscussionConfig, this);
        rowDiscussionMapperDao = new RowDiscussionMapperDao(rowDiscussionMapperConfig, this);
        rowDriveNodeBeanDao = new RowDriveNodeBeanDao(rowDriveNodeBeanConfig, this);
        rowDriveSyncBeanDao = new RowDriveSyncBeanDao(rowDriveSyncBeanConfig, this);
        rowDriveTransferDao = new RowDriveTransferDao(rowDriveTransferConfig, this);
        rowEmotRecentDao = new RowEmotRecentDao(rowEmotRecentConfig, this);
        rowFavoriteStickerDao = new RowFavoriteStickerDao(rowFavoriteStickerConfig, this);
        rowFileAttachmentDao = new RowFileAttachmentDao(rowFileAttachmentConfig, this);
        rowFileDownloadDao = new RowFileDownloadDao(rowFileDownloadConfig, this);
        rowFileInfoDao = new RowFileInfoDao(rowFileInfoConfig, this);
        rowFileInvalidDao = new RowFileInvalidDao(rowFileInvalidConfig, this);
        rowFileUploadDao = new RowFileUploadDao(rowFileUploadConfig, this);
        rowFileUploadRecordDao = new RowFileUploadRecordDao(rowFileUploadRecordConfig, this);
        rowGifHistoryDao = new RowGifHistoryDao(rowGifHistoryConfig, this);
        rowGroupDao = new RowGroupDao(rowGroupConfig, this);
        rowGroupMemberDao = new RowGroupMemberDao(rowGroupMemberConfig, this);
        rowGroupMyPermissionsDao = new RowGroupMyPermissionsDao(rowGroupMyPermissionsConfig, this);
        rowGroupPendingMemberDao = new RowGroupPendingMemberDao(rowGroupPendingMemberConfig, this);
        rowHashTagDao = new RowHashTagDao(rowHashTagConfig, this);
        rowHistoryNoteDao = new RowHistoryNoteDao(rowHistoryNoteConfig, this);
        rowIdentityKeyStoreDao = new RowIdentityKeyStoreDao(rowIdentityKeyStoreConfig, this);
        rowIndexTaskDao = new RowIndexTaskDao(rowIndexTaskConfig, this);
        rowKeyPairDao = new RowKeyPairDao(rowKeyPairConfig, this);
        rowKeyValueDao = new RowKeyValueDao(rowKeyValueConfig, this);
        rowLastSeenDao = new RowLastSeenDao(rowLastSeenConfig, this);
        rowLotteryDao = new RowLotteryDao(rowLotteryConfig, this);
        rowManualDownloadDao = new RowManualDownloadDao(rowManualDownloadConfig, this);
        rowMeetingDao = new RowMeetingDao(rowMeetingConfig, this);
        rowMessageDraftDao = new RowMessageDraftDao(rowMessageDraftConfig, this);
        rowMsgKeyRangeDao = new RowMsgKeyRangeDao(rowMsgKeyRangeConfig, this);
        // Each DAO is built from its own config only, so the two config objects serving different
        // DAOs never share a cache even when their entities look alike.
        rowNonShowMsgDeletedUserDao = new RowNonShowMsgDeletedUserDao(rowNonShowMsgDeletedUserConfig, this);
        rowNoteDao = new RowNoteDao(rowNoteConfig, this);
        rowNoteAttachmentDao = new RowNoteAttachmentDao(rowNoteAttachmentConfig, this);
        rowNoteFolderDao = new RowNoteFolderDao(rowNoteFolderConfig, this);
        rowNotificationSettingDao = new RowNotificationSettingDao(rowNotificationSettingConfig, this);
        rowOldReportBeanDao = new RowOldReportBeanDao(rowOldReportBeanConfig, this);
        rowPinBlackEntityDao = new RowPinBlackEntityDao(rowPinBlackEntityConfig, this);
        rowPollDao = new RowPollDao(rowPollConfig, this);
        rowPreKeyDao = new RowPreKeyDao(rowPreKeyConfig, this);
        rowPreKeyStoreDao = new RowPreKeyStoreDao(rowPreKeyStoreConfig, this);
        rowQRCategoryDao = new RowQRCategoryDao(rowQRCategoryConfig, this);
        rowQRKeywordDao = new RowQRKeywordDao(rowQRKeywordConfig, this);
        rowQRReplyMsgDao = new RowQRReplyMsgDao(rowQRReplyMsgConfig, this);
        rowReactionDao = new RowReactionDao(rowReactionConfig, this);
        rowReceiptDao = new RowReceiptDao(rowReceiptConfig, this);
        rowRecentUseFileDao = new RowRecentUseFileDao(rowRecentUseFileConfig, this);
        rowRegistrationIdDao = new RowRegistrationIdDao(rowRegistrationIdConfig, this);
        rowReminderDao = new RowReminderDao(rowReminderConfig, this);
        rowReportBeanDao = new RowReportBeanDao(rowReportBeanConfig, this);
        rowRequestInfoStoreDao = new RowRequestInfoStoreDao(rowRequestInfoStoreConfig, this);
        rowScheduleMsgDao = new RowScheduleMsgDao(rowScheduleMsgConfig, this);
        rowSecureKeyDao = new RowSecureKeyDao(rowSecureKeyConfig, this);
        rowSessionKeyStoreDao = new RowSessionKeyStoreDao(rowSessionKeyStoreConfig, this);
        rowSignedPreKeyStoreDao = new RowSignedPreKeyStoreDao(rowSignedPreKeyStoreConfig, this);
        rowStickerDao = new RowStickerDao(rowStickerConfig, this);
        rowStickerPacketDao = new RowStickerPacketDao(rowStickerPacketConfig, this);
        rowStrangerDao = new RowStrangerDao(rowStrangerConfig, this);
        rowUserDao = new RowUserDao(rowUserConfig, this);
        rowUserAttachmentDao = new RowUserAttachmentDao(rowUserAttachmentConfig, this);
        rowUserRemarkDao = new RowUserRemarkDao(rowUserRemarkConfig, this);
        rowWallPaperDao = new RowWallPaperDao(rowWallPaperConfig, this);
        // This is the last construction. All 74 DAO fields are now set, and the registration pass
        // below can read each one.
        sendingMessageRecordDao = new SendingMessageRecordDao(sendingMessageRecordConfig, this);

        // Third pass. registerDao records, in the base class, which DAO handles a given entity
        // class. Session-level insert, update, delete, refresh and load look up the DAO by the
        // entity object's runtime class. The key here is DialogMessage, not a class named after
        // this DAO.
        registerDao(DialogMessage.class, combinedMsgTaskDataDao);
        // Each entity class appears once in this list. A second registration of the same class
        // would replace the first mapping in the base class, sending session-level calls to the
        // later DAO.
        registerDao(Conversation.class, conversationDao);
        registerDao(ExceptionMention.class, exceptionMentionDao);
        registerDao(LabelDialogRelation.class, labelDialogRelationDao);
        registerDao(ProxyAddressBean.class, proxyAddressBeanDao);
        // Session-level calls on Attachment objects reach rowAttachmentDao. The DAO's name carries
        // a Row prefix the entity class lacks.
        registerDao(Attachment.class, rowAttachmentDao);
        registerDao(Config.class, rowConfigDao);
        // Contact2 is the entity class mapped to rowContactDao, so session calls given any other
        // contact type find no DAO.
        registerDao(Contact2.class, rowContactDao);
        registerDao(RowCustomEmojiPack.class, rowCustomEmojiPackDao);
        registerDao(CustomToneEntity.class, rowCustomToneDao);
        registerDao(DialogKeyStore.class, rowDialogKeyStoreDao);
        registerDao(RowDialogPinMsg.class, rowDialogPinMsgDao);
        registerDao(RowDiscussion.class, rowDiscussionDao);
        registerDao(RowDiscussionMapper.class, rowDiscussionMapperDao);
        registerDao(RowDriveNodeBean.class, rowDriveNodeBeanDao);
        registerDao(DriveSyncBean.class, rowDriveSyncBeanDao);
        registerDao(DriveTransferBean.class, rowDriveTransferDao);
        registerDao(EmotRecent.class, rowEmotRecentDao);
        registerDao(RowFavoriteSticker.class, rowFavoriteStickerDao);
        // FileAttachmentRecord objects go to rowFileAttachmentDao, the same DAO two getters below
        // hand out.
        registerDao(FileAttachmentRecord.class, rowFileAttachmentDao);
        registerDao(RowFileDownload.class, rowFileDownloadDao);
        registerDao(RowFileInfo.class, rowFileInfoDao);
        registerDao(FileInvalid.class, rowFileInvalidDao);
        registerDao(FileUpload.class, rowFileUploadDao);
        registerDao(FileUploadRecord.class, rowFileUploadRecordDao);
        registerDao(RowGifHistory.class, rowGifHistoryDao);
        registerDao(RowGroup.class, rowGroupDao);
        // GroupMember2 maps to rowGroupMemberDao, while RowGroupPendingMember has its own DAO and
        // table two lines down.
        registerDao(GroupMember2.class, rowGroupMemberDao);
        registerDao(GroupMyPermissionsRow.class, rowGroupMyPermissionsDao);
        registerDao(RowGroupPendingMember.class, rowGroupPendingMemberDao);
        registerDao(RowHashTag.class, rowHashTagDao);
        registerDao(RowHistoryNote.class, rowHistoryNoteDao);
        registerDao(RowIdentityKeyStore.class, rowIdentityKeyStoreDao);
        registerDao(RowIndexTask.class, rowIndexTaskDao);
        // KeyPairRow and KeyValueRow, on this and the next line, are separate entity classes with
        // separate DAOs, each keyed and cached on its own.
        registerDao(KeyPairRow.class, rowKeyPairDao);
        registerDao(KeyValueRow.class, rowKeyValueDao);
        registerDao(LastSeen.class, rowLastSeenDao);
        registerDao(RowLottery.class, rowLotteryDao);
        registerDao(RowManualDownload.class, rowManualDownloadDao);
        registerDao(RowMeeting.class, rowMeetingDao);
        registerDao(MessageDraft2.class, rowMessageDraftDao);
        registerDao(MsgKeyRange.class, rowMsgKeyRangeDao);
        registerDao(NonShowMsgDeletedUser.class, rowNonShowMsgDeletedUserDao);
        registerDao(RowNote.class, rowNoteDao);
        registerDao(RowNoteAttachment.class, rowNoteAttachmentDao);
        registerDao(RowNoteFolder.class, rowNoteFolderDao);
        registerDao(RowNotificationSetting.class, rowNotificationSettingDao);
        registerDao(OldReportBean.class, rowOldReportBeanDao);
        registerDao(PinBlackEntity.class, rowPinBlackEntityDao);
        registerDao(Poll2.class, rowPollDao);
        // PreKeyRecord2 maps to rowPreKeyDao, and RowPreKeyStore on the next line to
        // rowPreKeyStoreDao. A session call picks between them purely by the object's class.
        registerDao(PreKeyRecord2.class, rowPreKeyDao);
        registerDao(RowPreKeyStore.class, rowPreKeyStoreDao);
        registerDao(RowQRCategory.class, rowQRCategoryDao);
        registerDao(RowQRKeyword.class, rowQRKeywordDao);
        // QrReplyMessage maps to rowQRReplyMsgDao. The entity class is spelled differently from
        // the DAO, which matters when searching for the mapping.
        registerDao(QrReplyMessage.class, rowQRReplyMsgDao);
        registerDao(Reaction.class, rowReactionDao);
        registerDao(Receipt2.class, rowReceiptDao);
        registerDao(RecentUseFile.class, rowRecentUseFileDao);
        registerDao(RegistrationId.class, rowRegistrationIdDao);
        registerDao(ReminderRow.class, rowReminderDao);
        registerDao(RowReportBean.class, rowReportBeanDao);
        registerDao(RowRequestInfoStore.class, rowRequestInfoStoreDao);
        registerDao(RowScheduleMsg.class, rowScheduleMsgDao);
        registerDao(RowSecureKey.class, rowSecureKeyDao);
        // SessionKeyRow maps to rowSessionKeyStoreDao, the DAO returned by both
        // getRowSessionStoreDao and getRowSessionKeyStoreDao.
        registerDao(SessionKeyRow.class, rowSessionKeyStoreDao);
        registerDao(SignedPreKeyRow.class, rowSignedPreKeyStoreDao);
        registerDao(StickerRow.class, rowStickerDao);
        registerDao(StickerPacket.class, rowStickerPacketDao);
        registerDao(Stranger.class, rowStrangerDao);
        // UserRecord maps to rowUserDao, and UserAttachment on the next line maps to
        // rowUserAttachmentDao.
        registerDao(UserRecord.class, rowUserDao);
        registerDao(UserAttachment.class, rowUserAttachmentDao);
        registerDao(RowUserRemark.class, rowUserRemarkDao);
        registerDao(RowWallPaper.class, rowWallPaperDao);
        // This is the last registration. A DAO built above but left out of this list would still
        // work through its getter, but session-level calls with its entity would find no DAO.
        registerDao(SendingMessageRecord.class, sendingMessageRecordDao);
    }
    
    /**
     * Empties the identity scope of every config, dropping this session's cached entities. Later
     * loads build objects from database rows again instead of returning previously cached
     * instances. This matters when rows changed by a path that bypasses these DAOs, such as raw
     * SQL, which the caches cannot see. Objects already handed out stay as they are but are no
     * longer the cached instances for their keys.
     */
    public void clear() {
        // Clearing runs per table through the config fields, because each DAO holds the same scope
        // object its config held at construction. Emptying it here is seen by the DAO.
        combinedMsgTaskConfig.clearIdentityScope();
        conversationConfig.clearIdentityScope();
        exceptionMentionConfig.clearIdentityScope();
        labelDialogRelationConfig.clearIdentityScope();
        proxyAddressBeanConfig.clearIdentityScope();
        rowAttachmentConfig.clearIdentityScope();
        rowConfigConfig.clearIdentityScope();
        rowContactConfig.clearIdentityScope();
        rowCustomEmojiPackConfig.clearIdentityScope();
        rowCustomToneConfig.clearIdentityScope();
        rowDialogKeyStoreConfig.clearIdentityScope();
        rowDialogPinMsgConfig.clearIdentityScope();
        rowDiscussionConfig.clearIdentityScope();
        rowDiscussionMapperConfig.clearIdentityScope();
        rowDriveNodeBeanConfig.clearIdentityScope();
        rowDriveSyncBeanConfig.clearIdentityScope();
        rowDriveTransferConfig.clearIdentityScope();
        rowEmotRecentConfig.clearIdentityScope();
        rowFavoriteStickerConfig.clearIdentityScope();
        rowFileAttachmentConfig.clearIdentityScope();
        rowFileDownloadConfig.clearIdentityScope();
        rowFileInfoConfig.clearIdentityScope();
        rowFileInvalidConfig.clearIdentityScope();
        rowFileUploadConfig.clearIdentityScope();
        rowFileUploadRecordConfig.clearIdentityScope();
        rowGifHistoryConfig.clearIdentityScope();
        rowGroupConfig.clearIdentityScope();
        rowGroupMemberConfig.clearIdentityScope();
        rowGroupMyPermissionsConfig.clearIdentityScope();
        rowGroupPendingMemberConfig.clearIdentityScope();
        rowHashTagConfig.clearIdentityScope();
        rowHistoryNoteConfig.clearIdentityScope();
        rowIdentityKeyStoreConfig.clearIdentityScope();
        rowIndexTaskConfig.clearIdentityScope();
        rowKeyPairConfig.clearIdentityScope();
        rowKeyValueConfig.clearIdentityScope();
        rowLastSeenConfig.clearIdentityScope();
        rowLotteryConfig.clearIdentityScope();
        rowManualDownloadConfig.clearIdentityScope();
        rowMeetingConfig.clearIdentityScope();
        rowMessageDraftConfig.clearIdentityScope();
        rowMsgKeyRangeConfig.clearIdentityScope();
        rowNonShowMsgDeletedUserConfig.clearIdentityScope();
        // Clearing has no ordering dependency between tables. Every config field must appear in
        // this list, or that table keeps serving cached objects after clear().
        rowNoteConfig.clearIdentityScope();
        rowNoteAttachmentConfig.clearIdentityScope();
        rowNoteFolderConfig.clearIdentityScope();
        rowNotificationSettingConfig.clearIdentityScope();
        rowOldReportBeanConfig.clearIdentityScope();
        rowPinBlackEntityConfig.clearIdentityScope();
        rowPollConfig.clearIdentityScope();
        rowPreKeyConfig.clearIdentityScope();
        rowPreKeyStoreConfig.clearIdentityScope();
        rowQRCategoryConfig.clearIdentityScope();
        rowQRKeywordConfig.clearIdentityScope();
        rowQRReplyMsgConfig.clearIdentityScope();
        rowReactionConfig.clearIdentityScope();
        rowReceiptConfig.clearIdentityScope();
        rowRecentUseFileConfig.clearIdentityScope();
        rowRegistrationIdConfig.clearIdentityScope();
        rowReminderConfig.clearIdentityScope();
        rowReportBeanConfig.clearIdentityScope();
        rowRequestInfoStoreConfig.clearIdentityScope();
        rowScheduleMsgConfig.clearIdentityScope();
        rowSecureKeyConfig.clearIdentityScope();
        rowSessionKeyStoreConfig.clearIdentityScope();
        rowSignedPreKeyStoreConfig.clearIdentityScope();
        rowStickerConfig.clearIdentityScope();
        rowStickerPacketConfig.clearIdentityScope();
        rowStrangerConfig.clearIdentityScope();
        rowUserConfig.clearIdentityScope();
        rowUserAttachmentConfig.clearIdentityScope();
        rowUserRemarkConfig.clearIdentityScope();
        rowWallPaperConfig.clearIdentityScope();
        // This is the last clear. The list must match the config fields one for one, since nothing
        // iterates them automatically.
        sendingMessageRecordConfig.clearIdentityScope();
    }

    /**
     * Returns the DAO registered for DialogMessage entities. Every call yields the instance built
     * in the constructor, sharing its identity scope with session-level calls on DialogMessage.
     */
    public CombinedMsgTaskDataDao getCombinedMsgTaskDataDao() {
        return combinedMsgTaskDataDao;
    }

    /**
     * Returns the DAO serving Conversation entities. Objects loaded here are the same cached
     * instances that session-level loads of Conversation return.
     */
    public ConversationDao getConversationDao() {
        return conversationDao;
    }

    /**
     * Serves ExceptionMention entities through the one instance created in the constructor.
     */
    public ExceptionMentionDao getExceptionMentionDao() {
        return exceptionMentionDao;
    }

    /**
     * Serves LabelDialogRelation entities, one instance per session.
     */
    public LabelDialogRelationDao getLabelDialogRelationDao() {
        return labelDialogRelationDao;
    }

    /**
     * Serves ProxyAddressBean entities.
     */
    public ProxyAddressBeanDao getProxyAddressBeanDao() {
        return proxyAddressBeanDao;
    }

    /**
     * Serves the Attachment entity class, not a class named after the DAO.
     */
    public RowAttachmentDao getRowAttachmentDao() {
        return rowAttachmentDao;
    }

    /**
     * Serves the Config entity class.
     */
    public RowConfigDao getRowConfigDao() {
        return rowConfigDao;
    }

    /**
     * Serves Contact2 entities.
     */
    public RowContactDao getRowContactDao() {
        return rowContactDao;
    }

    public RowCustomEmojiPackDao getRowCustomEmojiPackDao() {
        return rowCustomEmojiPackDao;
    }

    /**
     * Serves CustomToneEntity objects.
     */
    public RowCustomToneDao getRowCustomToneDao() {
        return rowCustomToneDao;
    }

    /**
     * Serves DialogKeyStore entities.
     */
    public RowDialogKeyStoreDao getRowDialogKeyStoreDao() {
        return rowDialogKeyStoreDao;
    }

    public RowDialogPinMsgDao getRowDialogPinMsgDao() {
        return rowDialogPinMsgDao;
    }

    public RowDiscussionDao getRowDiscussionDao() {
        return rowDiscussionDao;
    }

    public RowDiscussionMapperDao getRowDiscussionMapperDao() {
        return rowDiscussionMapperDao;
    }

    public RowDriveNodeBeanDao getRowDriveNodeBeanDao() {
        return rowDriveNodeBeanDao;
    }

    /**
     * Serves DriveSyncBean entities, which are separate from the DriveTransferBean entities behind
     * the next getter.
     */
    public RowDriveSyncBeanDao getRowDriveSyncBeanDao() {
        return rowDriveSyncBeanDao;
    }

    /**
     * Serves DriveTransferBean entities.
     */
    public RowDriveTransferDao getRowDriveTransferDao() {
        return rowDriveTransferDao;
    }

    /**
     * Serves EmotRecent entities.
     */
    public RowEmotRecentDao getRowEmotRecentDao() {
        return rowEmotRecentDao;
    }

    public RowFavoriteStickerDao getRowFavoriteStickerDao() {
        return rowFavoriteStickerDao;
    }

    /**
     * Returns the same instance as getRowFileAttachmentDao below, so callers using either name
     * share one DAO and one identity scope for FileAttachmentRecord.
     */
    public RowFileAttachmentDao getFileAttachmentRecordDao() {
        return rowFileAttachmentDao;
    }

    /**
     * Returns the same instance as getRowUserAttachmentDao further down, so both names share the
     * UserAttachment cache.
     */
    public RowUserAttachmentDao getUserAttachmentDao() {
        return rowUserAttachmentDao;
    }

    /**
     * Serves FileAttachmentRecord entities and is the same object the getter named
     * getFileAttachmentRecordDao returns.
     */
    public RowFileAttachmentDao getRowFileAttachmentDao() {
        return rowFileAttachmentDao;
    }

    public RowFileDownloadDao getRowFileDownloadDao() {
        return rowFileDownloadDao;
    }

    public RowFileInfoDao getRowFileInfoDao() {
        return rowFileInfoDao;
    }

    /**
     * Serves FileInvalid entities.
     */
    public RowFileInvalidDao getRowFileInvalidDao() {
        return rowFileInvalidDao;
    }

    /**
     * Serves FileUpload entities, which are separate from the FileUploadRecord entities behind the
     * next getter.
     */
    public RowFileUploadDao getRowFileUploadDao() {
        return rowFileUploadDao;
    }

    /**
     * Serves FileUploadRecord entities.
     */
    public RowFileUploadRecordDao getRowFileUploadRecordDao() {
        return rowFileUploadRecordDao;
    }

    public RowGifHistoryDao getRowGifHistoryDao() {
        return rowGifHistoryDao;
    }

    public RowGroupDao getRowGroupDao() {
        return rowGroupDao;
    }

    /**
     * Serves GroupMember2 entities.
     */
    public RowGroupMemberDao getRowGroupMemberDao() {
        return rowGroupMemberDao;
    }

    /**
     * Serves GroupMyPermissionsRow entities.
     */
    public RowGroupMyPermissionsDao getRowGroupMyPermissionsDao() {
        return rowGroupMyPermissionsDao;
    }

    public RowGroupPendingMemberDao getRowGroupPendingMemberDao() {
        return rowGroupPendingMemberDao;
    }

    public RowHashTagDao getRowHashTagDao() {
        return rowHashTagDao;
    }

    public RowHistoryNoteDao getRowHistoryNoteDao() {
        return rowHistoryNoteDao;
    }

    public RowIdentityKeyStoreDao getRowIdentityKeyStoreDao() {
        return rowIdentityKeyStoreDao;
    }

    public RowIndexTaskDao getRowIndexTaskDao() {
        return rowIndexTaskDao;
    }

    /**
     * Serves KeyPairRow entities.
     */
    public RowKeyPairDao getRowKeyPairDao() {
        return rowKeyPairDao;
    }

    /**
     * Serves KeyValueRow entities.
     */
    public RowKeyValueDao getRowKeyValueDao() {
        return rowKeyValueDao;
    }

    /**
     * Serves LastSeen entities.
     */
    public RowLastSeenDao getRowLastSeenDao() {
        return rowLastSeenDao;
    }

    public RowLotteryDao getRowLotteryDao() {
        return rowLotteryDao;
    }

    public RowManualDownloadDao getRowManualDownloadDao() {
        return rowManualDownloadDao;
    }

    public RowMeetingDao getRowMeetingDao() {
        return rowMeetingDao;
    }

    /**
     * Serves MessageDraft2 entities.
     */
    public RowMessageDraftDao getRowMessageDraftDao() {
        return rowMessageDraftDao;
    }

    /**
     * Serves MsgKeyRange entities.
     */
    public RowMsgKeyRangeDao getRowMsgKeyRangeDao() {
        return rowMsgKeyRangeDao;
    }

    /**
     * Serves NonShowMsgDeletedUser entities.
     */
    public RowNonShowMsgDeletedUserDao getRowNonShowMsgDeletedUserDao() {
        return rowNonShowMsgDeletedUserDao;
    }

    public RowNoteDao getRowNoteDao() {
        return rowNoteDao;
    }

    public RowNoteAttachmentDao getRowNoteAttachmentDao() {
        return rowNoteAttachmentDao;
    }

    public RowNoteFolderDao getRowNoteFolderDao() {
        return rowNoteFolderDao;
    }

    public RowNotificationSettingDao getRowNotificationSettingDao() {
        return rowNotificationSettingDao;
    }

    /**
     * Serves OldReportBean entities, which have a different class and DAO from RowReportBean
     * further down.
     */
    public RowOldReportBeanDao getRowOldReportBeanDao() {
        return rowOldReportBeanDao;
    }

    /**
     * Serves PinBlackEntity objects.
     */
    public RowPinBlackEntityDao getRowPinBlackEntityDao() {
        return rowPinBlackEntityDao;
    }

    /**
     * Serves Poll2 entities.
     */
    public RowPollDao getRowPollDao() {
        return rowPollDao;
    }

    /**
     * Serves PreKeyRecord2 entities. This is not the DAO returned by getRowPreKeyStoreDao below.
     */
    public RowPreKeyDao getRowPreKeyDao() {
        return rowPreKeyDao;
    }

    /**
     * Serves RowPreKeyStore entities, with a scope separate from the PreKeyRecord2 DAO above.
     */
    public RowPreKeyStoreDao getRowPreKeyStoreDao() {
        return rowPreKeyStoreDao;
    }

    public RowQRCategoryDao getRowQRCategoryDao() {
        return rowQRCategoryDao;
    }

    public RowQRKeywordDao getRowQRKeywordDao() {
        return rowQRKeywordDao;
    }

    /**
     * Serves QrReplyMessage entities.
     */
    public RowQRReplyMsgDao getRowQRReplyMsgDao() {
        return rowQRReplyMsgDao;
    }

    /**
     * Serves Reaction entities.
     */
    public RowReactionDao getRowReactionDao() {
        return rowReactionDao;
    }

    /**
     * Serves Receipt2 entities.
     */
    public RowReceiptDao getRowReceiptDao() {
        return rowReceiptDao;
    }

    /**
     * Serves RecentUseFile entities.
     */
    public RowRecentUseFileDao getRowRecentUseFileDao() {
        return rowRecentUseFileDao;
    }

    /**
     * Serves RegistrationId entities.
     */
    public RowRegistrationIdDao getRowRegistrationIdDao() {
        return rowRegistrationIdDao;
    }

    /**
     * Serves ReminderRow entities.
     */
    public RowReminderDao getRowReminderDao() {
        return rowReminderDao;
    }

    /**
     * Serves RowReportBean entities.
     */
    public RowReportBeanDao getRowReportBeanDao() {
        return rowReportBeanDao;
    }

    public RowRequestInfoStoreDao getRowRequestInfoStoreDao() {
        return rowRequestInfoStoreDao;
    }

    public RowScheduleMsgDao getRowScheduleMsgDao() {
        return rowScheduleMsgDao;
    }

    public RowSecureKeyDao getRowSecureKeyDao() {
        return rowSecureKeyDao;
    }

    /**
     * Returns the same instance as getRowSessionKeyStoreDao below. Both names reach the DAO for
     * SessionKeyRow and its single cache.
     */
    public RowSessionKeyStoreDao getRowSessionStoreDao() {
        return rowSessionKeyStoreDao;
    }

    /**
     * Serves SessionKeyRow entities and is the same object getRowSessionStoreDao returns.
     */
    public RowSessionKeyStoreDao getRowSessionKeyStoreDao() {
        return rowSessionKeyStoreDao;
    }

    /**
     * Serves SignedPreKeyRow entities.
     */
    public RowSignedPreKeyStoreDao getRowSignedPreKeyStoreDao() {
        return rowSignedPreKeyStoreDao;
    }

    /**
     * Serves StickerRow entities, which are separate from the StickerPacket entities behind the
     * next getter.
     */
    public RowStickerDao getRowStickerDao() {
        return rowStickerDao;
    }

    /**
     * Serves StickerPacket entities.
     */
    public RowStickerPacketDao getRowStickerPacketDao() {
        return rowStickerPacketDao;
    }

    /**
     * Serves Stranger entities.
     */
    public RowStrangerDao getRowStrangerDao() {
        return rowStrangerDao;
    }

    /**
     * Serves UserRecord entities.
     */
    public RowUserDao getRowUserDao() {
        return rowUserDao;
    }

    /**
     * Serves UserAttachment entities and is the same object getUserAttachmentDao returns.
     */
    public RowUserAttachmentDao getRowUserAttachmentDao() {
        return rowUserAttachmentDao;
    }

    public RowUserRemarkDao getRowUserRemarkDao() {
        return rowUserRemarkDao;
    }

    public RowWallPaperDao getRowWallPaperDao() {
        return rowWallPaperDao;
    }

    /**
     * Serves SendingMessageRecord entities. Like every getter here it returns the instance set
     * once in the constructor; clear() empties its cache but does not replace it.
     */
    public SendingMessageRecordDao getSendingMessageRecordDao() {
        return sendingMessageRecordDao;
    }

}
