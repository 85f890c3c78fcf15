/*
 * Serializable bundle of public, mutable note fields: ids and parent ids, content, depth, title,
 * mode, lock and password state, an error code and a file map. Each constructor fills a different
 * subset, and skipped fields keep Java defaults, with error starting at ERROR_NONE.
 */
package com.im.notebook.model;

import java.io.Serializable;
import java.util.Map;
import java.util.UUID;

public class SimpleNoteModel implements Serializable {
    public static final int ERROR_NONE = 0;
    public static final int ERROR_SAVE_FAILED = 1;

    public String noteId;
    public String noteLocalId;
    public String notePid;
    public String noteLocalPid;
    public String content;
    public int deep;
    public String noteTitle;

    public int operateMode;
    public boolean isLocked;
    public int error = ERROR_NONE;
    public long updateTime;
    public byte[] notePassword;
    public boolean needRemovePassword;
    public Map<String, String> mapFiles;

    public SimpleNoteModel(String noteTitle, String notePid, String noteLocalPid, String noteLocalId, String content, int deep, int operateMode, long updateTime, boolean isLocked) {
        this.notePid = notePid;
        this.noteLocalPid = noteLocalPid;
        this.noteLocalId = noteLocalId;
        this.content = content;
        this.deep = deep;
        this.operateMode = operateMode;
        this.noteTitle = noteTitle;
        this.updateTime = updateTime;
        this.isLocked = isLocked;
    }

    public SimpleNoteModel(String notePid, String noteLocalId, String content) {
        this.notePid = notePid;
        this.noteLocalId = noteLocalId;
        this.content = content;
    }

    /**
     * Creates a fresh local id from a random UUID and stores position in deep; noteId, content and
     * noteTitle stay null.
     */
    public SimpleNoteModel(String notePId, String localPId, int position) {
        notePid = notePId;
        noteLocalPid = localPId;
        noteLocalId = UUID.randomUUID().toString();
        deep = position;
    }
}
