/*
 * Static helpers that read, save, merge and delete note attachment rows in a user's notebook
 * greenDAO session; on delete they also remove the matching file-store records and local files.
 * Every access goes through getAttachmentDao, which throws if the user's database is not ready.
 * Each method catches every exception, logs it under TAG and then returns null, an empty list or
 * nothing, so callers cannot tell a failure from an empty result. Deletion is keyed by thumbnail
 * path and remote URL, and merging matches stored rows to incoming ones by thumbnail path.
 */
package com.im.notebook.Logic;

import android.text.TextUtils;

import com.zenlenix.database.Attachment;
import com.zenlenix.database.DatabaseHelper;
import com.zenlenix.database.RowNoteAttachment;
import com.zenlenix.greendaogen.RowNoteAttachmentDao;
import com.zenlenix.utils.LogUtils;
import com.im.common.media.file.fileupdownload.AttachmentDbUtils;
import com.im.common.media.file.fileupdownload.FileTranslateHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Reads and writes note attachments in the per-user notebook database.
 */
public class NoteAttachmentStore {

    private static final String TAG = "com.im.notebook.Logic.c";

    /**
     * Collects each row's thumbnail path as a file-store key, plus its remote URL when clean is
     * true or the attach type is not 1. Rows with an empty thumbnail path add no key at all.
     * Example: with clean false, a type 1 row with thumbnail t and URL u yields [t]; with clean
     * true it yields [t, u]. An exception stops the remaining steps, and steps already done are
     * not undone.
     */
    private static void deleteAttachmentsAndFiles(long uid, boolean clean, List<RowNoteAttachment> list) {
        try {
            if (list == null || list.size() == 0) {
                return;
            }
            List<String> uuids = new ArrayList<>(list.size());
            for (RowNoteAttachment va : list) {
                if (TextUtils.isEmpty(va.getThumbnailPath())) {
                    continue;
                }
                uuids.add(va.getThumbnailPath());
                if (!TextUtils.isEmpty(va.getRemoteUrl()) &&
                        (clean || va.getAttachType() != 1)) {
                    uuids.add(va.getRemoteUrl());
                }
            }
            // When clean is true, note rows are deleted here, before the file lookup, so they are
            // gone even if no file-store records are found below.
            if (clean) {
                RowNoteAttachmentDao dao = getAttachmentDao(uid);
                dao.deleteInTx(list);
            }
            List<Attachment> fsList = AttachmentDbUtils.queryAttachments(uuids);
            if (fsList == null || fsList.size() == 0) {
                return;
            }
            // Clears transfer tasks and their records for all collected keys before the files are
            // removed from disk.
            FileTranslateHelper.cancelMediaTask(uuids);
            FileTranslateHelper.deleteRecordsById(uuids);
            for (Attachment fs : fsList) {
                if (!TextUtils.isEmpty(fs.getMd5())) {
                    // The md5 value is used as a file path here, alongside the local path. Each
                    // file is deleted only if it exists.
                    File file = new File(fs.getMd5());
                    if (file.exists()) {
                        file.delete();
                    }
                }
                if (!TextUtils.isEmpty(fs.getLocalPath())) {
                    File fLocal = new File(fs.getLocalPath());
                    if (fLocal.exists()) {
                        fLocal.delete();
                    }
                }
            }
            // Without clean, the file-store records are kept even though their files were deleted
            // above.
            if (clean) {
                AttachmentDbUtils.deleteAttachments(fsList);
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "delete: " + e.getMessage());
            return;
        }
    }

    /**
     * If the user database is not ready, the lookup logs the error and yields an empty list, so
     * nothing is deleted.
     */
    public static void deleteAttachmentsByNoteId(long uid, boolean clean, String noteId) {
        List<RowNoteAttachment> list = getAttachmentsByNoteId(uid, noteId);
        deleteAttachmentsAndFiles(uid, clean, list);
    }

    public static void deleteAttachmentsByNoteIds(long uid, boolean clean, Collection<String> noteIds) {
        List<RowNoteAttachment> list = getAttachmentsByNoteIds(uid, noteIds);
        deleteAttachmentsAndFiles(uid, clean, list);
    }

    /**
     * The where and whereOr clauses combine with AND, matching rows of this note whose origin uuid
     * or file id equals uuid. Returns the first match, or null when none match or the query fails.
     */
    public static RowNoteAttachment getAttachment(long uid, String noteLocalId, String uuid) {
        try {
            RowNoteAttachmentDao dao = getAttachmentDao(uid);
            List<RowNoteAttachment> list = dao.queryBuilder().where(RowNoteAttachmentDao.Properties.NoteLocalId.eq(noteLocalId))
                    .whereOr(RowNoteAttachmentDao.Properties.OriginUuid.eq(uuid),
                            RowNoteAttachmentDao.Properties.FileId.eq(uuid))
                    .list();
            if (list.size() > 0) {
                return list.get(0);
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "getAttachment: single " + e.getMessage());
        }
        return null;
    }

    /**
     * Uses the same filter as the single lookup, but with IN over uuids. Returns every match, or
     * an immutable empty list on failure.
     */
    public static List<RowNoteAttachment> getAttachments(long uid, String noteLocalId, Collection<String> uuids) {
        try {
            RowNoteAttachmentDao dao = getAttachmentDao(uid);
            return dao.queryBuilder().where(RowNoteAttachmentDao.Properties.NoteLocalId.eq(noteLocalId))
                    .whereOr(RowNoteAttachmentDao.Properties.OriginUuid.in(uuids),
                            RowNoteAttachmentDao.Properties.FileId.in(uuids))
                    .list();
        } catch (Exception e) {
            LogUtils.error(TAG, "getAttachment: multi " + e.getMessage());
            return Collections.emptyList();
        }
    }

    private static List<RowNoteAttachment> getAttachmentsByNoteId(long uid, String noteId) {
        try {
            RowNoteAttachmentDao dao = getAttachmentDao(uid);
            return dao.queryBuilder().where(RowNoteAttachmentDao.Properties.NoteLocalId.eq(noteId)).list();
        } catch (Exception e) {
            LogUtils.error(TAG, "getAttachmentByNoteId: " + e.getMessage());
            return Collections.emptyList();
        }
    }

    private static List<RowNoteAttachment> getAttachmentsByNoteIds(long uid, Collection<String> noteIds) {
        try {
            RowNoteAttachmentDao dao = getAttachmentDao(uid);
            return dao.queryBuilder().where(RowNoteAttachmentDao.Properties.NoteLocalId.in(noteIds)).list();
        } catch (Exception e) {
            LogUtils.error(TAG, "getAttachmentByNoteId: " + e.getMessage());
            return Collections.emptyList();
        }
    }

    /**
     * Throws a plain Exception when the user is not ready, so each caller falls into its catch
     * block and logs the error.
     */
    private static RowNoteAttachmentDao getAttachmentDao(long uid) throws Exception {
        if (!DatabaseHelper.isUserReady(uid)) {
            throw new Exception("DB did not init! uid:" + uid);
        }
        return DatabaseHelper.getUserSession(uid, DatabaseHelper.DBCategory.notebook.name()).getRowNoteAttachmentDao();
    }

    /**
     * Ignores a null attachment. Otherwise the row is inserted, or replaces the row with the same
     * key, in its own transaction.
     */
    public static void saveAttachment(long uid, RowNoteAttachment note) {
        if (note == null) {
            return;
        }
        try {
            RowNoteAttachmentDao dao = getAttachmentDao(uid);
            dao.insertOrReplaceInTx(note);
        } catch (Exception e) {
            LogUtils.error(TAG, "insertOrReplace: " + e.getMessage());
        }
    }

    /**
     * Attachments whose thumbnail path matches a stored one are updated with the stored id,
     * the rest are inserted.
     */
    public static void mergeAttachments(long uid, String noteId, List<RowNoteAttachment> attachments) {
        try {
            if (attachments == null || attachments.size() == 0) {
                return;
            }
            List<RowNoteAttachment> updList = null;
            List<RowNoteAttachment> addList = null;
            // Loads this note's stored rows, which are the only rows matched against. Stored rows
            // with no incoming match are left untouched.
            List<RowNoteAttachment> nodes = getAttachmentsByNoteId(uid, noteId);
            if (nodes != null && nodes.size() > 0) {
                for (RowNoteAttachment na : nodes) {
                    if (attachments.size() == 0) {
                        break;
                    }
                    // This mutates the caller's list: matched items are removed and take the
                    // stored row's id, so afterwards the list holds only the items to insert. One
                    // stored row can match several incoming items with equal thumbnail paths, and
                    // each of them gets the same id.
                    for (Iterator<RowNoteAttachment> iterator = attachments.iterator(); iterator.hasNext(); ) {
                        RowNoteAttachment attach = iterator.next();
                        // Stored rows with an empty thumbnail path never match, so incoming items
                        // with no thumbnail path always end up inserted.
                        if (TextUtils.isEmpty(na.getThumbnailPath())) {
                            continue;
                        }
                        if (!TextUtils.equals(na.getThumbnailPath(), attach.getThumbnailPath())) {
                            continue;
                        }
                        if (updList == null) {
                            updList = new ArrayList<>();
                        }
                        attach.setAttachmentId(na.getAttachmentId());
                        updList.add(attach);
                        iterator.remove();
                    }
                }
            }
            if (updList != null) {
                RowNoteAttachmentDao dao = getAttachmentDao(uid);
                dao.updateInTx(updList);
            }
            // Example: a stored row has id 5 and thumbnail t1, and the incoming list is [x with
            // t1, y with t2]. x takes id 5 and is updated, while y is inserted or replaces the row
            // with its own key.
            if (attachments.size() > 0) {
                addList = attachments;
                RowNoteAttachmentDao dao = getAttachmentDao(uid);
                dao.insertOrReplaceInTx(addList);
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "update: " + e.getMessage());
        }
    }

    /**
     * Updates existing rows only, in one transaction, and inserts nothing. A null or empty list
     * does nothing.
     */
    public static void updateAttachmentsOnly(long uid, List<RowNoteAttachment> list) {
        try {
            if (list == null || list.size() == 0) {
                return;
            }
            RowNoteAttachmentDao dao = getAttachmentDao(uid);
            dao.updateInTx(list);
        } catch (Exception e) {
            LogUtils.error(TAG, "updateOnly: " + e.getMessage());
        }
    }
}
