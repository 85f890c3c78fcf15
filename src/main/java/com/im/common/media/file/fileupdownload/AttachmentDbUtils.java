/*
 * Wraps greenDAO access to the shared attachment table, reached through the common session of the
 * attachment database category, plus a one-time migration from a per-user legacy file table. Key
 * lookups match either the FileID or the Uuid column, and queryAttachmentsInBatches splits key
 * lists into chunks of at most MAX_BATCH_SIZE so each IN clause stays bounded; touchAttachments
 * reuses that lookup to stamp expire times. saveAttachments inserts only attachments with no
 * stored match by description or file name. migrateFileData needs the user's database to be ready,
 * and checkDbInited enforces this by throwing.
 */
package com.im.common.media.file.fileupdownload;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zenlenix.database.Attachment;
import com.zenlenix.database.DatabaseHelper;
import com.zenlenix.database.FileAttachmentRecord;
import com.zenlenix.database.UserAttachment;
import com.zenlenix.greendaogen.RowAttachmentDao;
import com.zenlenix.utils.LogUtils;
import com.im.common.network.tcp.TcpClient;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.greenrobot.greendao.query.DeleteQuery;

/**
 * att表操作
 */
public class AttachmentDbUtils {

    /**
     * 一次数据库sql语句最大的in参数数量
     */
    private static final int MAX_BATCH_SIZE = 300;

    /**
     * Throws when DatabaseHelper reports the user's database as not ready; migrateFileData relies
     * on this exception to skip the whole migration.
     */
    public static void checkDbInited(long uid) throws Exception {
        if (!DatabaseHelper.isUserReady(uid))
            throw new Exception("db is not inited!");
    }

    /**
     * Deletes rows by primary key in one transaction; synchronized on the class, so it never
     * overlaps updateAttachments.
     */
    static synchronized void deleteByKeys(final Set<Long> keys) {
        DatabaseHelper.getCommonSession(DatabaseHelper.DBCategory.attachment.name()).getRowAttachmentDao().deleteByKeyInTx(keys);
    }

    /**
     * Returns the row id that greenDAO assigns to the inserted attachment.
     */
    static long insertAttachment(@NonNull Attachment attachment) {
        return DatabaseHelper.getCommonSession(DatabaseHelper.DBCategory.attachment.name()).getRowAttachmentDao().insert(attachment);
    }

    /**
     * Sets the expire time of every row whose FileID or Uuid matches a key to the current time,
     * looking rows up in batches and writing them back in one transaction.
     */
    static void touchAttachments(@NonNull Set<String> keys) {
        // Nothing to touch, so it returns before any lookup.
        if (keys.size() == 0) {
            return;
        }
        List<Attachment> atts = queryAttachmentsInBatches(keys);
        if (atts != null && atts.size() > 0) {
            long time = System.currentTimeMillis();
            for (Attachment att : atts) {
                att.setExpireTime(time);
            }
            DatabaseHelper.getCommonSession(DatabaseHelper.DBCategory.attachment.name()).getRowAttachmentDao().updateInTx(atts);
        }
    }

    /**
     * Writes the rows back in one transaction; null or empty lists are ignored. Shares the class
     * lock with deleteByKeys.
     */
    static synchronized void updateAttachments(List<Attachment> atts) {
        if (atts == null || atts.size() == 0) {
            return;
        }
        DatabaseHelper.getCommonSession(DatabaseHelper.DBCategory.attachment.name()).getRowAttachmentDao().updateInTx(atts);
    }

    /**
     * Inserts only the attachments with no stored match. Stored rows are fetched by FileID among
     * the non-empty file names. If none exist, all are inserted; otherwise each input matching a
     * stored row is removed from atts before the rest are inserted, so the caller's list is
     * changed in place. Example: 3 inputs and 1 stored row matching one of them by file name leave
     * 2 inputs to insert.
     */
    public static void saveAttachments(List<Attachment> atts) throws Exception {
        List<String> fileIds = new ArrayList<>(atts.size());
        for (Attachment att : atts) {
            if (!TextUtils.isEmpty(att.getFileName())) {
                fileIds.add(att.getFileName());
            }
        }
        List<Attachment> oldAtts = DatabaseHelper.getCommonSession(DatabaseHelper.DBCategory.attachment.name()).getRowAttachmentDao().queryBuilder().where(RowAttachmentDao.Properties.FileID.in(fileIds)).list();
        // Equal counts are taken to mean every attachment is already stored, so nothing is
        // inserted.
        if (oldAtts.size() == atts.size()) {
            return;
        }
        if (oldAtts.size() == 0) {
            DatabaseHelper.getCommonSession(DatabaseHelper.DBCategory.attachment.name()).getRowAttachmentDao().insertInTx(atts);
            return;
        }
        Iterator<Attachment> iterAtt = atts.iterator();
        // Stops once every stored row has been paired; each stored row pairs with at most one
        // input because it is removed on match.
        while (iterAtt.hasNext() && oldAtts.size() != 0) {
            Attachment att = iterAtt.next();
            Iterator<Attachment> iterOldAtt = oldAtts.iterator();
            boolean isExists = false;
            while (iterOldAtt.hasNext()) {
                Attachment oldAtt = iterOldAtt.next();
                // A match needs a non-empty stored value, so attachments with empty descriptions
                // and empty file names never count as the same.
                isExists = !TextUtils.isEmpty(oldAtt.getDescription()) && TextUtils.equals(oldAtt.getDescription(), att.getDescription())
                        || !TextUtils.isEmpty(oldAtt.getFileName()) && TextUtils.equals(oldAtt.getFileName(), att.getFileName());
                if (isExists) {
                    iterOldAtt.remove();
                    iterAtt.remove();
                    break;
                }
            }
        }
        DatabaseHelper.getCommonSession(DatabaseHelper.DBCategory.attachment.name()).getRowAttachmentDao().insertInTx(atts);
    }

    /**
     * Returns the attachments whose FileID or Uuid is in keys, through the same batched lookup.
     */
    public static List<Attachment> queryAttachments(Collection<String> keys) {
        return queryAttachmentsInBatches(keys);
    }

    /**
     * 分批查询附件信息, 每批最多MAX_BATCH_SIZE个参数
     *
     * @param fileIds fileId或uuid列表
     */
    public static List<Attachment> queryAttachmentsInBatches(@NonNull Collection<String> fileIds) {
        // Works on a copy so the caller's collection is left untouched; 650 ids, for example, run
        // as batches of 300, 300 and 50.
        List<Attachment> result = new ArrayList<>(fileIds.size());
        List<String> ids = new ArrayList<>(fileIds);
        while (ids.size() > 0) {
            List<String> batchIds = new ArrayList<>();
            int size = Math.min(ids.size(), MAX_BATCH_SIZE);
            for (int i = 0; i < size; i++) {
                // Taking from index 0 keeps the original order across batches.
                batchIds.add(ids.remove(0));
            }
            result.addAll(queryAttachmentsByIds(batchIds));
        }
        return result;
    }

    /**
     * 根据fileId/uuid参数查询文件/图片记录
     */
    private static List<Attachment> queryAttachmentsByIds(@NonNull Collection<String> fileIds) {
        // A row matches if either its FileID or its Uuid is in the list, so one key list can mix
        // both kinds.
        return DatabaseHelper.getCommonSession(DatabaseHelper.DBCategory.attachment.name()).getRowAttachmentDao().queryBuilder().whereOr(RowAttachmentDao.Properties.FileID.in(fileIds),
                RowAttachmentDao.Properties.Uuid.in(fileIds)).list();
    }

    /**
     * 删除指定的附件信息
     */
    public static void deleteAttachment(@NonNull Attachment att) {
        DatabaseHelper.getCommonSession(DatabaseHelper.DBCategory.attachment.name()).getRowAttachmentDao().delete(att);
    }

    /**
     * 批量删除指定的附件信息
     */
    public static void deleteAttachments(@NonNull Collection<Attachment> attachments) {
        DatabaseHelper.getCommonSession(DatabaseHelper.DBCategory.attachment.name()).getRowAttachmentDao().deleteInTx(attachments);
    }

    /**
     * 根据FileId字段删除附件信息
     */
    public static void deleteByFileId(String fileId) {
        // Null or empty ids return without running a delete.
        if (TextUtils.isEmpty(fileId)) {
            return;
        }
        DeleteQuery<Attachment> delQuery = DatabaseHelper.getCommonSession(DatabaseHelper.DBCategory.attachment.name()).getRowAttachmentDao().queryBuilder()
                .where(RowAttachmentDao.Properties.FileID.eq(fileId))
                .buildDelete();
        // Deletes in SQL directly and leaves any already-loaded entities for these rows attached
        // in the session's identity scope.
        delQuery.executeDeleteWithoutDetachingEntities();
    }

    /**
     * 根据Uuid模糊匹配字段删除附件信息
     */
    public static void deleteByUuidKeyword(@NonNull String msgId) {
        //引用数小于2的记录直接删除, 其余记录清空uuid后更新
        List<Attachment> atts = DatabaseHelper.getCommonSession(DatabaseHelper.DBCategory.attachment.name()).getRowAttachmentDao().queryBuilder().where(RowAttachmentDao.Properties.Uuid.isNotNull(),
                RowAttachmentDao.Properties.Uuid.like("%" + msgId + "%")).list();
        // The like pattern selects every row whose Uuid contains msgId anywhere as a substring.
        List<Attachment> deletedAtt = new ArrayList<>();
        List<Attachment> updateAtt = new ArrayList<>();
        for (Attachment att : atts) {
            // A ref count of 0 or 1 deletes the row; higher counts keep it, with its description
            // set to an empty string.
            if (att.getRefCount() < 2) {
                deletedAtt.add(att);
            } else {
                att.setDescription("");
                updateAtt.add(att);
            }
        }
        if (updateAtt.size() > 0) {
            DatabaseHelper.getCommonSession(DatabaseHelper.DBCategory.attachment.name()).getRowAttachmentDao().updateInTx(updateAtt);
        }
        if (deletedAtt.size() > 0) {
            DatabaseHelper.getCommonSession(DatabaseHelper.DBCategory.attachment.name()).getRowAttachmentDao().deleteInTx(deletedAtt);
        }
    }

    /**
     * 根据FileId和uuid字段查询文件信息
     */
    public static Attachment findByFileIdOrUuid(@NonNull String fileIdAndUuid) {
        // The value is matched against both FileID and Uuid; with several matches the first row of
        // the query result is returned, and null when none match.
        List<Attachment> atts = DatabaseHelper.getCommonSession(DatabaseHelper.DBCategory.attachment.name()).getRowAttachmentDao().queryBuilder().whereOr(RowAttachmentDao.Properties.FileID.eq(fileIdAndUuid),
                RowAttachmentDao.Properties.Uuid.eq(fileIdAndUuid)).list();
        return atts != null && atts.size() > 0 ? atts.get(0) : null;
    }

    /**
     * 迁移旧数据到新表中
     */
    public static void migrateFileData(long uid) {
        // Any failure, including an unready database, is only logged, so the caller gets no signal
        // whether migration ran.
        try {
            checkDbInited(uid);
            List<FileAttachmentRecord> records =
                    DatabaseHelper.getUserSession(uid, DatabaseHelper.DBCategory.file.name()).getFileAttachmentRecordDao().queryBuilder().list();
            if (records == null || records.size() == 0) {
                return;
            }
            List<Attachment> atts = new ArrayList<>();
            List<UserAttachment> uatts = null;
            for (FileAttachmentRecord attRecord : records) {
                Attachment att = new Attachment();
                // The old record keeps the fileId in fileName (FILE_ID), the uuid in sender (UUID),
                // the md5 in thumbnail (CHECK_SUM) and the key in digest (FILE_CRYPT_KEY).
                att.setFileName(attRecord.getFileName());
                att.setDescription(attRecord.getSender());
                att.setThumbnail(attRecord.getThumbnail());
                att.setKind(attRecord.getFileType());
                att.setPreview(attRecord.getDigest());
                att.setCreateTime(attRecord.getFileSize()); // createTime holds the file size (see FileInfo2)
                att.setLocalPath(attRecord.getLocalPath());
                att.setExpireTime(attRecord.getUpdateTime());
                att.setStatus(attRecord.getStatus() & 0xf); // 低4位为传输状态
                att.setState(attRecord.getStatus() >> 4); // 其余高位为收发方向
                atts.add(att);
                // 创建和uid的关联记录
                if (!TextUtils.isEmpty(attRecord.getDialogId())) {
                    // The link list is created lazily, only once a record with a dialog id
                    // appears.
                    if (uatts == null) {
                        uatts = new ArrayList<>();
                    }
                    // Links the user and dialog to the attachment by its file name, stamped with
                    // the TCP client's server time.
                    uatts.add(new UserAttachment(null, uid, attRecord.getDialogId(), 0, null, 0L, attRecord.getFileName(),
                            null, null, 1, TcpClient.getInstance(uid).getServerTime()));
                }
            }
            // Link rows go to the user's file database and attachment rows to the common
            // attachment database, as two separate transactions.
            if (uatts != null && uatts.size() > 0) {
                DatabaseHelper.getUserSession(uid, DatabaseHelper.DBCategory.file.name()).getUserAttachmentDao().insertInTx(uatts);
            }
            if (atts.size() > 0) {
                DatabaseHelper.getCommonSession(DatabaseHelper.DBCategory.attachment.name()).getRowAttachmentDao().insertInTx(atts);
            }
            // 清空旧表
            DatabaseHelper.getUserSession(uid, DatabaseHelper.DBCategory.file.name()).getFileAttachmentRecordDao().deleteAll();
        } catch (Exception e) {
            LogUtils.error("signal--", "FileDBManager->translateData: " + e.getMessage());
        }
    }
}
