/*
 * Reads and writes notes and secure keys for one user through greenDAO sessions that
 * DatabaseHelper opens per user id and per category: notes live in the notebook category, keys in
 * the signal category. Note access goes through getNoteDao, which throws when isDbReady reports
 * that the user's database is not ready. Most public note methods catch that and other failures,
 * log, and return an empty list, null, 0 or nothing. updateNotesInTx, getNoteById and
 * getNotesByTraceId instead pass exceptions to the caller. Key methods call DatabaseHelper
 * directly, without the readiness check, and note counts walk the parent-id tree level by level.
 */
package com.im.notebook.dbutil;

import android.text.TextUtils;

import com.zenlenix.database.DatabaseHelper;
import com.zenlenix.database.RowSecureKey;
import com.zenlenix.database.RowNote;
import com.zenlenix.greendaogen.RowNoteDao;
import com.zenlenix.greendaogen.RowSecureKeyDao;
import com.zenlenix.utils.LogUtils;
import com.im.notebook.model.NoteModel;

import im.NoteNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.greendao.query.QueryBuilder;

public class NoteDbOperator {
    /**
     * Log tag prefix built from the class name.
     */
    private final String tag = NoteDbOperator.class.getSimpleName();

    /**
     * Selects the sessions this operator opens, and is stamped as row id on notes that are
     * inserted, updated or returned by search.
     */
    protected final long userId;

    public NoteDbOperator(long uid) {
        super();
        userId = uid;
    }

    /**
     * Counts one tree level per call. Among rows whose local parent id is in parent, position 1
     * rows add to count and position 2 rows give their content as the parent ids of the next
     * level; other positions are ignored. Recursion stops once a level has no position 2 rows, and
     * the AtomicInteger carries the running total across calls.
     */
    private void countNotesRecursive(final RowNoteDao dao, AtomicInteger count, List<String> parent) {
        List<RowNote> notes = dao.queryBuilder().where(RowNoteDao.Properties.NoteLocalPId.in(parent)).list();
        List<String> pids = new ArrayList<>();
        for (RowNote note : notes) {
            if (note.getPosition() == 2) {
                pids.add(note.getContent());
            } else if (note.getPosition() == 1) {
                count.incrementAndGet();
            }
        }
        if (pids.size() > 0) {
            countNotesRecursive(dao, count, pids);
        }
    }

    /**
     * Unwraps each model's row and updates them all in one transaction; a not-ready database or a
     * failed update is only logged, so the caller cannot tell whether rows were written.
     */
    public void updateNotes(List<NoteModel> notes) {
        if (notes == null || notes.size() <= 0) {
            return;
        }
        List<RowNote> noteEntities = new ArrayList<>(notes.size());
        for (NoteModel note : notes) {
            noteEntities.add(note.getNoteData());
        }
        try {
            getNoteDao().updateInTx(noteEntities);
        } catch (Exception e) {
            LogUtils.error("signal--", "NoteDbOperator->updateNote: " + e.getMessage());
        }
    }

    /**
     * Like updateNotes but lets exceptions, including the not-ready one, reach the caller; an
     * empty collection still goes to updateInTx.
     */
    public void updateNotesInTx(Collection<? extends NoteModel> notes) throws Exception {
        if (notes == null) {
            return;
        }
        List<RowNote> list = new ArrayList<>();
        for (NoteModel note : notes) {
            list.add(note.getNoteData());
        }
        getNoteDao().updateInTx(list);
    }

    /**
     * Clears the whole note table in this user's notebook session; a failure is only logged.
     */
    public void deleteAllNotes() {
        try {
            getNoteDao().deleteAll();
        } catch (Exception e) {
            LogUtils.error(tag + "--", "NoteDbOperator->deleteAllNote: " + e.getMessage());
        }
    }

    public void deleteNotesByIds(Collection<String> noteIds) {
        if (noteIds == null || noteIds.size() <= 0) {
            return;
        }
        try {
            // Bulk SQL delete matched on note id; entities already loaded in the session are not
            // detached, so cached objects can outlive their rows.
            getNoteDao().queryBuilder().where(RowNoteDao.Properties.NoteId.in(noteIds)).buildDelete()
                    .executeDeleteWithoutDetachingEntities();
        } catch (Exception e) {
            LogUtils.debug("signal--", "deleteNote: " + e.getMessage());
        }
    }

    /**
     * Deletes by the models' row entities in one transaction through deleteNoteEntities.
     */
    public void deleteNotes(List<NoteModel> notes) {
        if (notes == null || notes.size() <= 0) {
            return;
        }
        List<RowNote> noteEntities = new ArrayList<>(notes.size());
        for (NoteModel note : notes) {
            noteEntities.add(note.getNoteData());
        }
        deleteNoteEntities(noteEntities);
    }

    public void deleteNoteEntities(List<RowNote> notes) {
        try {
            getNoteDao().deleteInTx(notes);
        } catch (Exception e) {
            LogUtils.error(tag + "--", "NoteDbOperator->deleteNotes: " + e.getMessage());
        }
    }

    /**
     * Returns every key row in the signal session, with no readiness check and no catch.
     */
    public List<RowSecureKey> loadAllKeys() {
        return DatabaseHelper.getUserSession(userId, DatabaseHelper.DBCategory.signal.name())
                .getRowSecureKeyDao().queryBuilder().list();
    }

    /**
     * Counts rows at depth 1; returns 0 when the database is not ready or the query fails, so 0
     * does not tell an empty table from an error.
     */
    public long countRootNotes() {
        try {
            return getNoteDao().queryBuilder().where(RowNoteDao.Properties.Deep.eq(1)).count();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Single gate for note access: readiness is checked before any session is requested, and
     * callers get a checked exception carrying the user id.
     */
    protected RowNoteDao getNoteDao() throws Exception {
        if (!isDbReady()) {
            throw new Exception("db not init " + userId);
        }
        return DatabaseHelper.getUserSession(userId, DatabaseHelper.DBCategory.notebook.name()).getRowNoteDao();
    }

    public RowNote getNoteById(String noteId) throws Exception {
        if (TextUtils.isEmpty(noteId)) {
            return null;
        }
        // unique() returns null when no row matches and throws when more than one does.
        return getNoteDao().queryBuilder().where(RowNoteDao.Properties.NoteId.eq(noteId)).build().unique();
    }

    public List<RowNote> getNotesByTraceId(String traceId) throws Exception {
        if (TextUtils.isEmpty(traceId)) {
            return Collections.emptyList();
        }
        return getNoteDao().queryBuilder().where(RowNoteDao.Properties.TraceId.eq(traceId)).build().list();
    }

    /**
     * Matches on key id only, whatever the type, and returns the first row or null.
     */
    public RowSecureKey getSecureKeyById(String uniqueKeyId) {
        List<RowSecureKey> list = DatabaseHelper.getUserSession(userId, DatabaseHelper.DBCategory.signal.name())
                .getRowSecureKeyDao().queryBuilder()
                .where(RowSecureKeyDao.Properties.KeyId.eq(uniqueKeyId))
                .list();
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Returns the secret of a Type 1 row matching keyId, falling back to pKeyId when keyId is
     * empty or has no such row; null when neither matches. Example: keyId "k2" has no row and
     * pKeyId "k1" is stored with Type 1, so k1's secret is returned.
     */
    public byte[] getKeyBytes(String pKeyId, String keyId) {
        if (!TextUtils.isEmpty(keyId)) {
            List<RowSecureKey> key = DatabaseHelper.getUserSession(userId, DatabaseHelper.DBCategory.signal.name())
                    .getRowSecureKeyDao().queryBuilder()
                    .where(RowSecureKeyDao.Properties.Type.eq(1),
                            RowSecureKeyDao.Properties.KeyId.eq(keyId))
                    .list();
            if (key.size() != 0) {
                return key.get(0).getSecret();
            }
        }
        if (!TextUtils.isEmpty(pKeyId)) {
            List<RowSecureKey> key = DatabaseHelper.getUserSession(userId, DatabaseHelper.DBCategory.signal.name())
                    .getRowSecureKeyDao().queryBuilder()
                    .where(RowSecureKeyDao.Properties.Type.eq(1),
                            RowSecureKeyDao.Properties.KeyId.eq(pKeyId))
                    .list();
            if (key.size() != 0) {
                return key.get(0).getSecret();
            }
        }
        return null;
    }

    /**
     * Direct children only of the given local parent id, limited to Type 2 rows not marked
     * deleted; an empty id or any failure gives an empty list.
     */
    public List<RowNote> getNotebooksByLocalPid(String notePId) {
        if (!TextUtils.isEmpty(notePId)) {
            try {
                return getNoteDao().queryBuilder().where(RowNoteDao.Properties.NoteLocalPId.eq(notePId),
                        RowNoteDao.Properties.Type.eq(2),
                        RowNoteDao.Properties.Deleted.eq(false)).build().list();
            } catch (Exception e) {
                LogUtils.error(tag + "--", "NoteDbOperator->getNotebookByLocalPid: " + e.getMessage());
            }
        }
        return Collections.emptyList();
    }

    /**
     * Type 2 counterpart of the keyId lookup in getKeyBytes, with no empty-id check and no
     * fallback.
     */
    public byte[] getKeyBytesByType2(String keyId) {
        List<RowSecureKey> key = DatabaseHelper.getUserSession(userId, DatabaseHelper.DBCategory.signal.name())
                .getRowSecureKeyDao().queryBuilder()
                .where(
                        RowSecureKeyDao.Properties.Type.eq(2),
                        RowSecureKeyDao.Properties.KeyId.eq(keyId))
                .list();
        if (key.size() > 0) {
            return key.get(0).getSecret();
        }
        return null;
    }

    /**
     * Handles the first level itself by equality on pid, then hands the collected position 2
     * contents to countNotesRecursive. Example: pid A has two position 1 rows and one position 2
     * row whose content is B; B has one position 1 row, so the result is 3. A not-ready database
     * returns 0.
     */
    public int countNotesByPid(String pid) {
        final RowNoteDao dao;
        try {
            dao = getNoteDao();
        } catch (Exception e) {
            return 0;
        }
        AtomicInteger count = new AtomicInteger();
        List<RowNote> list = dao.queryBuilder().where(RowNoteDao.Properties.NoteLocalPId.eq(pid)).list();
        List<String> pids = new ArrayList<>();
        for (RowNote note : list) {
            if (note.getPosition() == 2) {
                pids.add(note.getContent());
            } else if (note.getPosition() == 1) {
                count.incrementAndGet();
            }
        }
        if (pids.size() > 0) {
            countNotesRecursive(dao, count, pids);
        }
        return count.get();
    }

    /**
     * Stamps the row with userId before inserting; insert failures, including a not-ready
     * database, are only logged.
     */
    public void insertNote(RowNote note) {
        if (note == null) {
            return;
        }
        note.setRowId(userId);
        try {
            getNoteDao().insert(note);
        } catch (Exception e) {
            LogUtils.error(tag + "--", "NoteDbOperator->insertNote: " + e.getMessage());
        }
    }

    public void insertNoteModel(NoteModel model) {
        if (model != null) {
            insertNote(model.getNoteData());
        }
    }

    /**
     * Inserts only when no row with this key id exists at any type, so an existing key keeps its
     * stored bytes even when different ones are passed.
     */
    public void saveSecureKey(String keyId, byte[] keyBytes) {
        RowSecureKey secureKey = getSecureKeyById(keyId);
        if (secureKey == null) {
            DatabaseHelper.getUserSession(userId, DatabaseHelper.DBCategory.signal.name())
                    .insertOrReplace(new RowSecureKey(null, 1, keyId, keyBytes));
        }
    }

    /**
     * Same guard as saveSecureKey, so a key id already stored with 1 is not written again with 2.
     */
    public void saveSecureKeyOfType2(String keyId, byte[] keyBytes) {
        RowSecureKey secureKey = getSecureKeyById(keyId);
        if (secureKey == null) {
            DatabaseHelper.getUserSession(userId, DatabaseHelper.DBCategory.signal.name())
                    .insertOrReplace(new RowSecureKey(null, 2, keyId, keyBytes));
        }
    }

    protected boolean isDbReady() {
        return DatabaseHelper.isUserReady(userId);
    }

    /**
     * Rows whose ActionType is above 0, ordered by Type from high to low and, within one Type, by
     * Deep from shallow to deep; for example Type 2 rows come before Type 1 rows, and a Deep 1 row
     * before a Deep 2 row of the same Type.
     */
    public List<RowNote> loadNotesNeedUpdate() {
        try {
            return getNoteDao()
                    .queryBuilder()
                    .where(RowNoteDao.Properties.ActionType.gt(0))
                    .orderDesc(RowNoteDao.Properties.Type)
                    .orderAsc(RowNoteDao.Properties.Deep)
                    .list();
        } catch (Exception e) {
            LogUtils.error(tag + "--", "NoteDbOperator->loadAllNeedUpdate: " + e.getMessage());
        }
        return Collections.emptyList();
    }

    /**
     * Same ordering as loadNotesNeedUpdate over rows not marked deleted; a failure returns an
     * empty list without logging.
     */
    public List<RowNote> loadUndeletedNotes() {
        try {
            return getNoteDao()
                    .queryBuilder()
                    .where(RowNoteDao.Properties.Deleted.eq(false))
                    .orderDesc(RowNoteDao.Properties.Type)
                    .orderAsc(RowNoteDao.Properties.Deep)
                    .list();
        } catch (Exception e) {
        }
        return Collections.emptyList();
    }

    /**
     * Filters on Type 1 only, so rows marked deleted are included too.
     */
    public List<RowNote> loadAllNotesIncludingDeleting() {
        try {
            return getNoteDao()
                    .queryBuilder()
                    .where(RowNoteDao.Properties.Type.eq(1))
                    .list();
        } catch (Exception e) {
            LogUtils.error(tag + "--", "NoteDbOperator->loadAllNoteIncludeDeleting: " + e.getMessage());
        }
        return Collections.emptyList();
    }

    /**
     * 修改更新时间，该操作在事务中执行
     */
    public void updateModifyTime(Collection<NoteNode> notes) {
        if (notes == null || notes.size() == 0) {
            return;
        }
        // Maps each node id to its update time; a repeated id keeps the last node's time.
        Map<String, Long> updateMap = new HashMap<>();
        for (NoteNode note : notes) {
            updateMap.put(note.getNodeId(), note.getUpdateTime());
        }
        List<RowNote> list;
        try {
            list = getNoteDao()
                    .queryBuilder()
                    .where(RowNoteDao.Properties.NoteId.in(updateMap.keySet()))
                    .list();
        } catch (Exception e) {
            LogUtils.error(tag + "--", "NoteDbOperator->modifyUpdateTime: " + e.getMessage());
            return;
        }
        // Sets both update and last-read time from the map; rows with no entry for their lookup
        // key keep their loaded values but are still written back in the batch below.
        for (RowNote row : list) {
            Long modifyTime = updateMap.get(row.getSummary());
            if (modifyTime != null) {
                row.setUpdateTime(modifyTime);
                row.setLastReadTime(modifyTime);
            }
        }
        try {
            getNoteDao().updateInTx(list);
        } catch (Exception e) {
            LogUtils.error(tag + "--", "NoteDbOperator->modifyUpdateTime: " + e.getMessage());
        }
    }

    public List<RowNote> searchNotes(boolean isSaved, String search) {
        if (!isDbReady()) {
            return Collections.emptyList();
        }
        // Wraps the term in SQL LIKE wildcards so it matches anywhere, e.g. "abc" becomes "%abc%".
        String key = "%" + search + "%";
        QueryBuilder<RowNote> builder;
        try {
            builder = getNoteDao().queryBuilder();
        } catch (Exception e) {
            return Collections.emptyList();
        }
        // greenDAO ANDs successive where calls, giving Deep above 0, Type 1 only when isSaved, and
        // then a name match or, for unsecured notes only, a match on the display text; secured
        // notes can be found by name alone.
        builder.where(RowNoteDao.Properties.Deep.gt(0));
        if (isSaved) {
            builder.where(RowNoteDao.Properties.Type.eq(1));
        }
        builder.whereOr(
                RowNoteDao.Properties.Name.like(key),
                builder.and(
                        RowNoteDao.Properties.Secured.eq(false),
                        RowNoteDao.Properties.TextForShow.like(key)));
        // Newest local update first; each result is stamped with userId before it is returned.
        builder.orderDesc(RowNoteDao.Properties.UpdateLocalTime);
        List<RowNote> list = builder.list();
        for (RowNote note : list) {
            note.setRowId(userId);
        }
        return list;
    }

    /**
     * A null model or null row is ignored; otherwise the row gets userId and the update failure,
     * if any, is only logged.
     */
    public void updateNote(NoteModel newNote) {
        if (newNote == null || newNote.getNoteData() == null) {
            return;
        }
        try {
            newNote.getNoteData().setRowId(userId);
            getNoteDao().update(newNote.getNoteData());
        } catch (Exception e) {
            LogUtils.error(tag, "NoteDbOperator->updateNote: " + e.getMessage());
        }
    }
}
