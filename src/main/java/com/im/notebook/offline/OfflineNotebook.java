/*
 * Runs the note manager in an offline mode. Notes are stored through OfflineNoteStore, and server
 * time is read from the local clock. Observing notes, async refresh and sync triggering do
 * nothing.
 */
package com.im.notebook.offline;

import com.zenlenix.utils.LogUtils;
import com.im.notebook.Logic.NoteManager;

public class OfflineNotebook extends NoteManager {

    public OfflineNotebook(long accountId) {
        super(accountId);
    }


    @Override
    protected void initDao() {
        noteDao = new OfflineNoteStore(userId);
    }

    @Override
    protected void observeNotes(boolean enable) {

    }

    @Override
    public long getServerTime() {
        LogUtils.debug(tag, "getSeverTime:sub ");
        return System.currentTimeMillis();
    }

    @Override
    public void refreshSync() {
        super.refreshSync();
        // The store's deleteAllNotes runs after the base refresh has finished, so it is the last
        // step.
        noteDao.deleteAllNotes();
    }

    @Override
    public synchronized void refreshAsync(long startTime) {

    }

    @Override
    public void triggerSync() {

    }
}
