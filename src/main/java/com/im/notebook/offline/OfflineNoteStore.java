/*
 * Supplies the note data layer with a note DAO from the offline-notebook database session, and
 * refuses to hand one out until the database helper reports a ready user.
 */
package com.im.notebook.offline;

import com.zenlenix.database.DatabaseHelper;
import com.zenlenix.greendaogen.RowNoteDao;
import com.im.notebook.dbutil.NoteDbOperator;

public class OfflineNoteStore extends NoteDbOperator {
    public OfflineNoteStore(long accountId) {
        super(accountId);
    }

    @Override
    protected boolean isDbReady() {
        return DatabaseHelper.hasReadyUser();
    }

    @Override
    protected RowNoteDao getNoteDao() throws Exception {
        if (!isDbReady()) {
            // Callers get this exception instead of a session lookup made before any user is
            // ready.
            throw new Exception("db not init ");
        }
        return DatabaseHelper.getDefaultSession(DatabaseHelper.DBCategory.offlineNotebook.name()).getRowNoteDao();
    }

}
