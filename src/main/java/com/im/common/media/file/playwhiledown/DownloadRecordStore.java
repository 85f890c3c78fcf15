/*
 * Process-wide cache of DownloadRecords keyed by file id, backed by a private SharedPreferences
 * file holding each record as JSON under its id. get looks in memory first and falls back to the
 * preferences; a record must exist, for example via getOrCreate, before addRange has any effect.
 * Range updates go through scheduleSave, which delays and merges saves that come within a second
 * of the last one, while creation and reset write at once and removal deletes at once.
 */
package com.im.common.media.file.playwhiledown;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DownloadRecordStore {

    private static volatile DownloadRecordStore instance;
    /**
     * Per file id: when the last save was scheduled, not when it was written.
     */
    private Map<String, Long> lastSaveTimes = new HashMap<>();
    /**
     * Per file id: the delayed save not yet run; only saves with a positive delay are kept here.
     */
    private Map<String, TaskRunner.TaskCallback> pendingSaves = new HashMap<>();
    private Map<String, DownloadRecord> records = new HashMap<>();
    public static final String PREFS_NAME = "DOWNLOAD_RECORD";

    private DownloadRecordStore() {

    }


    private DownloadRecord loadRecord(String fileId) {
        SharedPreferences prefs1 = getPrefs();
        String json = prefs1.getString(fileId, "");
        // A missing or empty entry means no record; an entry fromJson cannot parse also yields
        // null.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return DownloadRecord.fromJson(json);
    }

    public static DownloadRecordStore getInstance() {
        if (instance == null) {
            synchronized (DownloadRecordStore.class) {
                if (instance == null)
                    instance = new DownloadRecordStore();
            }
        }
        return instance;
    }

    private static SharedPreferences getPrefs() {
        return ApplicationUtil.getContext().getSharedPreferences(PREFS_NAME, android.content.Context.MODE_PRIVATE);
    }

    private void saveRecord(DownloadRecord record) {
        LogUtils.debug("TEST1", "save:" + record.getFileId());
        String json = record.toJson();
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        getPrefs().edit().putString(record.getFileId(), json).apply();
    }

    private synchronized void scheduleSave(DownloadRecord record) {
        // A newer save replaces a pending one for the same file; the record object is shared, so
        // the later save writes the latest ranges anyway.
        TaskRunner.TaskCallback oldCallback = pendingSaves.remove(record.getFileId());
        if (oldCallback != null) {
            oldCallback.cancel();
        }
        Long lastSaveTime = lastSaveTimes.get(record.getFileId());
        long newSaveTime;
        if (lastSaveTime == null) {
            newSaveTime = 0;
        } else {
            // Delay is one second minus the time since the last scheduled save: last at 10,000 ms
            // and now at 10,300 ms gives 700 ms, while a gap over a second goes negative and is
            // clamped to 0.
            newSaveTime = 1000 - (System.currentTimeMillis() - lastSaveTime);
        }
        if (newSaveTime <= 0) {
            newSaveTime = 0;
        }
        lastSaveTimes.put(record.getFileId(), System.currentTimeMillis());
        // The one-element array lets the task compare itself with the map entry; it is filled only
        // after the task object is built.
        final TaskRunner.TaskCallback[] self = new TaskRunner.TaskCallback[1];
        TaskRunner.TaskCallback taskCallback = new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                synchronized (DownloadRecordStore.this) {
                    saveRecord(record);
                    // Removes the entry only if it is still this task, so a newer save scheduled
                    // for the same file stays tracked.
                    if (pendingSaves.get(record.getFileId()) == self[0]) {
                        pendingSaves.remove(record.getFileId());
                    }
                }
            }
        }.setTag("DOWNLOAD_RECORD").delayStart(newSaveTime);
        self[0] = taskCallback;
        if (newSaveTime > 0) {
            pendingSaves.put(record.getFileId(), taskCallback);
        }
    }

    public void addRange(String fileId, long start, long end) {
        DownloadRecord record = get(fileId);
        // Ids with no record in memory or in the preferences are ignored.
        if (record != null) {
            record.addRange(start, end);
            scheduleSave(record);
        }
    }

    public void clearAll() {
        synchronized (this) {
            for (TaskRunner.TaskCallback callback : pendingSaves.values()) {
                callback.cancel();
            }
            pendingSaves.clear();
        }
        records.clear();
        getPrefs().edit().clear().apply();
    }

    public DownloadRecord getOrCreate(String fileId, long length) {
        DownloadRecord record = get(fileId);
        if (record == null) {
            record = new DownloadRecord(fileId, length);
            records.put(fileId, record);
            // A new record is written at once, so get can reload it after remove2.
            saveRecord(record);
        }
        return record;
    }


    public DownloadRecord get(String fileId) {
        DownloadRecord record = records.get(fileId);
        //内存中没有则尝试从磁盘加载
        if (record == null) {
            record = loadRecord(fileId);
            if (record != null) {
                //内存中拿不到，但磁盘上有
                records.put(fileId, record);
            }
        }
        return record;
    }

    public ArrayList<DownloadRecord.RangeSegment> getSegments(String fileId) {
        DownloadRecord record = get(fileId);
        if (record == null) {
            return null;
        }
        return record.getSegments();
    }


    public void remove2(String fileId) {
        // Memory only: the stored JSON remains, so the next get reloads it, and any pending save
        // is not cancelled.
        records.remove(fileId);
    }


    public ArrayList<DownloadRecord.RangeSegment> reset(String fileId) {
        DownloadRecord record = get(fileId);
        if (record != null) {
            // Cleared and saved at once, so the returned list is a single NET segment for the
            // whole file.
            record.clear();
            saveRecord(record);
            return record.getSegments();
        }
        return null;
    }


    public void removeRecord(String fileId) {
        synchronized (this) {
            TaskRunner.TaskCallback callback = pendingSaves.remove(fileId);
            if (callback != null) {
                callback.cancel();
            }
        }
        records.remove(fileId);
        getPrefs().edit().remove(fileId).apply();
    }

}
