/*
 * Keeps the state of one message-export download in an owner's own SharedPreferences file so a
 * task can resume: task id, file metadata, output paths, message ranges, counters and progress.
 * The constructor reads every stored value into fields; setters update their field and write
 * through with commit, file metadata and lists going in as Gson JSON and ranges as Java-serialized
 * hex from PrefsCache. Per-file download progress lives only in memory in downloadRecords, which
 * setFileInfoList or rebuildRecords must fill before recordProgress, recordSuccess,
 * overallProgress or allDownloaded have anything to act on.
 */
package com.im.chat.message.loader.load;

import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.AppFileUtils;
import com.zenlenix.utils.GsonUtils;
import com.google.gson.reflect.TypeToken;
import com.im.chat.message.loader.cacheload.PrefsCache;
import com.im.common.media.file.fileupdownload.FileEventContent;
import com.im.main.MyApplication;

import im.FileInfo;
import im.chat.ExportMessagesReq;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.SerializationUtils;

public class AsyncLoadConfig {

    /**
     * Shared file name without an owner suffix; only migrate reads it, moving its keys into the
     * owner's file.
     */
    private static final String PREFS_NAME = "com.im.chat.load.load_file.config";

    private static final String KEY_FILE_INFO_PREFIX = "com.im.chat.load.load_file.configfileinfo.";
    private static final String KEY_FILE_INFO_LIST= "com.im.chat.load.load_file.configfileinfo.list";
    private static final String KEY_TASK_ID = "com.im.chat.load.load_file.configtaskid.";
    private static final String KEY_FILE_PATH = "com.im.chat.load.load_file.configfilepath.";
    private static final String KEY_FILE_PATH_LIST = "com.im.chat.load.load_file.configfilepath.list.";
    private static final String KEY_NEED_LOADED = "com.im.chat.load.load_file.configneed.loaded";
    private static final String KEY_DECRYPT_COUNT = "com.im.chat.load.load_file.configdecrypt.count";
    private static final String KEY_COMPRESS_PROGRESS = "com.im.chat.load.load_file.configcompress.progress";
    private static final String KEY_DOWN_PROGRESS = "com.im.chat.load.load_file.configdown.progress";
    private static final String KEY_RANGES = "com.im.chat.load.load_file.configranges";
    private static final String KEY_RECORD_COUNT = "com.im.chat.load.load_file.configcompress.recordcount";

    private long ownerId;
    private SharedPreferences prefs;

    private String taskId;
    private MsgFileInfo fileInfo;
    private float downProgress;
    private float compressProgress;
    private String filePath;
    private long needLoaded;
    private long decryptCount;
    private ArrayList<ExportMessagesReq.MessageRange> ranges;
    private List<String> filePathList;

    private final long reserved = 0;
    private List<MsgFileInfo> fileInfoList;
    /**
     * Sum of the sizes of the files behind downloadRecords; held only in memory and used as the
     * denominator in overallProgress.
     */
    private long totalSize = 0;
    private int recordCount;
    /**
     * Per-file download state keyed by file_id; never written to preferences, so it is empty after
     * construction until rebuildRecords or setFileInfoList fills it.
     */
    private Map<String, DownloadRecord> downloadRecords = new ConcurrentHashMap<>();



    /**
     * Tracks one file's download: finished marks success, localPath is where it landed, and
     * downloadedBytes is the amount counted toward overall progress.
     */
    class DownloadRecord {
        public MsgFileInfo fileInfo;
        public boolean finished;
        public String localPath;
        public long downloadedBytes;

        public DownloadRecord(MsgFileInfo fileInfo, boolean finished) {
            this.fileInfo = fileInfo;
            this.finished = finished;
            this.localPath = null;
            this.downloadedBytes = 0;
        }
    }

    public static String prefsNameFor(long ownerId) {
        // For owner 7 this gives PREFS_NAME followed by "_7".
        return PREFS_NAME + "_" + ownerId;
    }

    /**
     * Moves eight of the keys from the ownerless file into the owner's file, each read and written
     * with its stored type.
     */
    public static void migrate(long ownerId) {
        SharedPreferences oldPrefs = MyApplication.getInstance4().getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences newPrefs = MyApplication.getInstance4().getSharedPreferences(prefsNameFor(ownerId), 0);

        moveValue(KEY_FILE_INFO_PREFIX, oldPrefs, newPrefs, String.class);
        moveValue(KEY_TASK_ID, oldPrefs, newPrefs, String.class);
        moveValue(KEY_FILE_PATH, oldPrefs, newPrefs, String.class);
        moveValue(KEY_NEED_LOADED, oldPrefs, newPrefs, Long.class);
        moveValue(KEY_DECRYPT_COUNT, oldPrefs, newPrefs, Long.class);
        moveValue(KEY_COMPRESS_PROGRESS, oldPrefs, newPrefs, Float.class);
        moveValue(KEY_DOWN_PROGRESS, oldPrefs, newPrefs, Float.class);
        moveValue(KEY_RANGES, oldPrefs, newPrefs, String.class);
    }

    public static void clearPrefs(long ownerId) {
        // Non-positive owner ids are ignored, so no file is opened or cleared for them.
        if (ownerId <= 0) {
            return;
        }

        try {
            SharedPreferences prefs = MyApplication.getInstance4()
                    .getSharedPreferences(prefsNameFor(ownerId), 0);
            SharedPreferences.Editor editor = prefs.edit();
            editor.clear();
            // commit writes synchronously, so the file is empty once this returns; failures are
            // only logged.
            editor.commit();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    private void loadFromPrefs() {

        // Missing keys fall back to empty strings, zeros or null, so a fresh owner starts with no
        // task.
        this.taskId = prefs.getString(KEY_TASK_ID, "");

        this.filePath = prefs.getString(KEY_FILE_PATH, "");
        this.filePathList= readValue(KEY_FILE_PATH_LIST, List.class);

        this.needLoaded = prefs.getLong(KEY_NEED_LOADED, 0);

        this.decryptCount = prefs.getLong(KEY_DECRYPT_COUNT, 0);

        this.fileInfo = readValue(KEY_FILE_INFO_PREFIX, MsgFileInfo.class);
        // readFileInfoList decodes through a TypeToken for List<MsgFileInfo>, so elements come
        // back as MsgFileInfo rather than generic maps.
        this.fileInfoList = readFileInfoList(KEY_FILE_INFO_LIST, List.class);

        this.downProgress = prefs.getFloat(KEY_DOWN_PROGRESS, 0);
        this.compressProgress = prefs.getFloat(KEY_COMPRESS_PROGRESS, 0);
        this.recordCount = prefs.getInt(KEY_RECORD_COUNT, 0);

        String rangesHex = prefs.getString(KEY_RANGES, "");
        if (TextUtils.isEmpty(rangesHex)) {
            return;
        }

        try {
            // Ranges are stored as hex of Java-serialized bytes and are decoded the reverse way; a
            // failure is logged and leaves ranges null.
            byte[] then = PrefsCache.fromHex(rangesHex);
            if (then.length <= 0) {
                return;
            }

            this.ranges = SerializationUtils.deserialize(then);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public AsyncLoadConfig(long ownerId) {
        this.ownerId = ownerId;
        this.prefs = MyApplication.getInstance4()
                .getSharedPreferences(prefsNameFor(ownerId), 0);
        // Loading happens in the constructor, so every getter reflects stored values right away.
        loadFromPrefs();
    }

    private static void moveValue(String key, SharedPreferences oldPrefs, SharedPreferences newPrefs, Class<?> valueType) {
        // Keys absent from the old file are left alone; present ones are copied with the getter
        // matching valueType and then removed from the old file.
        if (!oldPrefs.contains(key)) {
            return;
        }

        if (valueType == Boolean.class) {
            boolean value = oldPrefs.getBoolean(key, false);
            newPrefs.edit().putBoolean(key, value).apply();
        } else if (valueType == Long.class) {
            long value = oldPrefs.getLong(key, 0L);
            newPrefs.edit().putLong(key, value).apply();
        } else if (valueType == String.class) {
            String value = oldPrefs.getString(key, "");
            newPrefs.edit().putString(key, value).apply();
        } else if (valueType == Integer.class) {
            int value = oldPrefs.getInt(key, 0);
            newPrefs.edit().putInt(key, value).apply();
        } else if (valueType == Float.class) {
            float value = oldPrefs.getFloat(key, 0);
            newPrefs.edit().putFloat(key, value).apply();
        } else {
            // Any other type is read as a string set; a missing set is not copied, but its key is
            // still removed below.
            Set<String> value = oldPrefs.getStringSet(key, null);
            if(value != null) {
                newPrefs.edit().putStringSet(key, value).apply();
            }
        }

        oldPrefs.edit().remove(key).apply();
    }

    /**
     * float类型保存
     */
    public void saveFloat(@NonNull String key, float value) {
        // Uses commit rather than apply, so the caller blocks until the value is on disk; the
        // other save methods and removeKey do the same.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    public void saveInt(@NonNull String key, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * long类型保存
     */
    public void saveLong(@NonNull String key, long value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public <T> void saveObject(@NonNull String key, T value) {

        // Objects are stored as Gson JSON text; an empty result writes nothing and leaves any
        // earlier value in place.
        String json = GsonUtils.toJson(value);
        if (TextUtils.isEmpty(json)) {
            return ;
        }

        saveString(key, json);

    }

    /**
     * 字符串类型保存
     */
    public void saveString(@NonNull String key, @NonNull String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * 记录下载进度
     */
    public void recordProgress(String fileId, long downloadedBytes) {
        // Only files already in downloadRecords are updated; an unknown fileId is ignored, and the
        // record is marked unfinished again while bytes arrive.
        DownloadRecord record = downloadRecords.get(fileId);
        if(record != null) {
            record.finished = false;
            record.downloadedBytes = downloadedBytes;
            LogUtils.debug("syncmsg:recordDownloadProgress()", fileId + " " + record.downloadedBytes + " " + downloadedBytes + " record size:" + downloadRecords.size());
        }
    }

    /**
     * 记录下载成功
     */
    public void recordSuccess(String fileId, String localPath) {
        DownloadRecord record = downloadRecords.get(fileId);
        if(record != null) {
            record.finished = true;
            // Setting downloadedBytes to the file's full size makes this file count completely in
            // overallProgress.
            record.downloadedBytes = record.fileInfo.size;
            record.localPath = localPath;
            LogUtils.debug("syncmsg:recordDownloadSuc()", fileId + " " + localPath + " download suc");
        }
    }

    public void removeKey(@NonNull String key) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.commit();
    }

    public void clearCompressProgress() {
        removeKey(KEY_COMPRESS_PROGRESS);
        compressProgress = 0;
    }

    public void clearDecryptCount() {
        removeKey(KEY_DECRYPT_COUNT);
        decryptCount = 0;
    }

    public void clearDownProgress() {
        removeKey(KEY_DOWN_PROGRESS);
        downProgress = 0;
    }

    public void clearFileInfo() {
        // Both the single file info and the list are dropped, but downloadRecords and totalSize
        // keep their contents.
        removeKey(KEY_FILE_INFO_PREFIX);
        removeKey(KEY_FILE_INFO_LIST);
        fileInfo = null;
        fileInfoList = null;
    }

    public void clearFilePath() {
        removeKey(KEY_FILE_PATH);
        filePath = null;
    }

    public void clearNeedLoaded() {
        removeKey(KEY_NEED_LOADED);
        needLoaded = 0;
    }

    public void clearRanges() {
        removeKey(KEY_RANGES);
        if (null != ranges) {
            ranges.clear();
            ranges = null;
        }
    }

    public void clearTaskId() {
        removeKey(KEY_TASK_ID);
        taskId = null;
    }

    public void resetProgress() {
        // Zeroes the byte count of each record that is unfinished or whose localPath is not a
        // regular file, so those files count as not started; the finished flag itself is not
        // changed.
        if (null == downloadRecords) {
            return;
        }

        for(Map.Entry<String, DownloadRecord> entry : downloadRecords.entrySet()) {
            DownloadRecord record = entry.getValue();
            if (null == record) {
                continue;
            }

            if (!record.finished || !AppFileUtils.isRegularFile(record.localPath)) {
                record.downloadedBytes = 0;
            }
        }
    }

    public void setCompressProgress(float compressProgress) {
        // Each setter stores the field and the preference together, so the cached value and the
        // stored one stay in step.
        this.compressProgress = compressProgress;
        saveFloat(KEY_COMPRESS_PROGRESS, compressProgress);
    }

    public void setDecryptCount(long decryptCount) {
        this.decryptCount = decryptCount;
        saveLong(KEY_DECRYPT_COUNT, decryptCount);
    }

    public void setDownProgress(float downProgress) {
        this.downProgress = downProgress;
        saveFloat(KEY_DOWN_PROGRESS, downProgress);
    }

    public boolean setFileInfo(FileInfo fileInfo) {
        // Compared by MsgFileInfo.equals over id, hex key, size and hex checksum; an equal value
        // returns false and writes nothing.
        if (null != this.fileInfo && this.fileInfo.equals(new MsgFileInfo(fileInfo))) {
            return false;
        }

        this.fileInfo = new MsgFileInfo(fileInfo);
        saveObject(KEY_FILE_INFO_PREFIX, this.fileInfo);
        return true;
    }

    public boolean setFileInfoList(List<FileInfo> fileInfoList) {
        List<MsgFileInfo> newList = new ArrayList<MsgFileInfo>();
        for (FileInfo info : fileInfoList) {
            newList.add(new MsgFileInfo(info));
        }
        // An unchanged list returns false and keeps the current records, so download progress
        // survives a repeated call with the same files.
        if (null != this.fileInfoList && this.fileInfoList.equals(newList)) {
            return false;
        }

        // A changed list starts over: totalSize is recomputed and every file gets a fresh
        // unfinished record. For files of 100 and 300 bytes totalSize becomes 400; two entries
        // with the same file_id both add to totalSize but share one record.
        totalSize = 0;
        this.fileInfoList = new ArrayList<MsgFileInfo>();
        downloadRecords = new ConcurrentHashMap<>();
        for (int i = 0; i < fileInfoList.size(); i++) {
            MsgFileInfo tmp = new MsgFileInfo(fileInfoList.get(i));
            totalSize += tmp.size;
            downloadRecords.put(tmp.file_id, new DownloadRecord(tmp, false));
            this.fileInfoList.add(tmp);
        }

        saveObject(KEY_FILE_INFO_LIST, this.fileInfoList);

        return true;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
        saveString(KEY_FILE_PATH, filePath);
    }

    public void saveFilePathList() {
        // 把下载文件路径列表放进缓存
        List<String> filePathList = new ArrayList<>();
        // Order follows the map's iteration order, and records that have no localPath yet
        // contribute null.
        for(Map.Entry<String, DownloadRecord> entry : downloadRecords.entrySet()) {
            DownloadRecord tmp = entry.getValue();
            filePathList.add(tmp.localPath);
        }

        // An identical list is not written again.
        if (null != this.filePathList && this.filePathList.equals(filePathList)) {
            return;
        }

        this.filePathList = filePathList;
        saveObject(KEY_FILE_PATH_LIST, this.filePathList);
    }

    public void setRanges(ArrayList<ExportMessagesReq.MessageRange> ranges) {
        this.ranges = ranges;

        // The field is set even when the serialized form cannot be stored; saving uses the same
        // serialize-then-hex scheme as PrefsCache.putObject.
        byte[] exist = SerializationUtils.serialize(ranges);
        if (null == exist || exist.length <= 0) {
            return;
        }

        String hex;
        try {
            hex = PrefsCache.toHex(exist, exist.length);
        } catch (Exception e) {
            return;
        }

        if (TextUtils.isEmpty(hex)) {
            return;
        }

        saveString(KEY_RANGES, hex);
    }

    public void setNeedLoaded(long needLoaded) {
        // An unchanged value skips the disk write; setRecordCount follows the same rule.
        if (this.needLoaded == needLoaded) {
            return;
        }

        this.needLoaded = needLoaded;
        saveLong(KEY_NEED_LOADED, needLoaded);
    }

    public void rebuildRecords() {
        // Runs only when no records exist, such as after construction, and rebuilds unfinished
        // records from the stored file info list; sizes are added to totalSize starting from its
        // current value.
        if (downloadRecords.size() != 0) {
            return;
        }

        if (null != fileInfoList && fileInfoList.size() > 0) {
            downloadRecords = new ConcurrentHashMap<>();
            for (int i = 0; i < fileInfoList.size(); i++) {
                MsgFileInfo tmp = fileInfoList.get(i);
                totalSize += tmp.size;
                downloadRecords.put(tmp.file_id, new DownloadRecord(tmp, false));
            }
        }
    }

    public void setRecordCount(int fileCount) {
        if (recordCount == fileCount) {
            return;
        }

        recordCount = fileCount;
        saveInt(KEY_RECORD_COUNT, fileCount);
    }

    public float overallProgress() {
        // No records means no progress, so 0 is returned.
        if(downloadRecords == null || downloadRecords.size()==0) {
            return 0;
        }

        long totalCurLen = 0;
        for(Map.Entry<String, DownloadRecord> entry : downloadRecords.entrySet()) {
            DownloadRecord record = entry.getValue();
            totalCurLen += record.downloadedBytes;
            LogUtils.debug("syncmsg:checkAllDownloadProgress()", record.fileInfo.file_id + " downloadRecord.curLen:" + record.downloadedBytes + " " + totalSize + " suc? " + record.finished);
        }

        // Bytes counted across all records divided by totalSize; with files of 100 and 300 bytes,
        // 50 and 300 downloaded gives 350 / 400 = 0.875.
        float result = (float)totalCurLen / (float)totalSize;
        LogUtils.debug("syncmsg:checkAllDownloadProgress()", totalCurLen + " " + totalSize + " " + result);
        return result;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
        saveString(KEY_TASK_ID, taskId);
    }

    /**
     * 检查所有的都下载了
     */
    public boolean allDownloaded() {
        // False when there are no records; otherwise true only if each record is finished and its
        // localPath is a regular file.
        if (downloadRecords == null || downloadRecords.size() == 0) {
            return false;
        }

        for (Map.Entry<String, DownloadRecord> entry : downloadRecords.entrySet()) {
            DownloadRecord record = entry.getValue();
            if (null == record) {
                continue;
            }

            if (!record.finished || !AppFileUtils.isRegularFile(record.localPath)) {
                LogUtils.debug("syncmsg:checkAllDownloadSuc()", record.fileInfo.file_id + " size:" + record.fileInfo.size + " undownloaded record size:" + downloadRecords.size());
                return false;
            }

            LogUtils.debug("syncmsg:checkAllDownloadSuc()", record.fileInfo.file_id + " size:" + record.fileInfo.size + " download suc record size:" + downloadRecords.size());
        }

        return true;
    }

    /**
     * 重置所有记录
     */
    public void reset() {
        // Clears the whole owner file synchronously and every cached field; ownerId and the prefs
        // handle stay, so the object can be reused.
        SharedPreferences pre = prefs;
        if (null == pre) {
            return;
        }

        try {
            SharedPreferences.Editor editor = pre.edit();
            editor.clear();
            editor.commit();
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        taskId = null;
        fileInfo = null;
        downProgress = 0;
        compressProgress = 0;
        filePath = null;
        needLoaded = 0;
        decryptCount = 0;
        ranges = null;

        filePathList = null;
        fileInfoList = null;
        totalSize = 0;
        recordCount = 0;
        // downloadRecords is emptied in place rather than replaced.
        downloadRecords.clear();
    }

    public long getTotalSize() {
        return totalSize;
    }

    public float getCompressProgress() {
        return compressProgress;
    }

    public long getDecryptCount() {
        return decryptCount;
    }

    public float getDownProgress() {
        return downProgress;
    }

    public FileEventContent getFileInfoTask() {
        if (null == fileInfo) {
            return null;
        }

        // Key and checksum are kept as hex text and are decoded back to bytes here; file_id is
        // passed both as the id and as the fourth argument.
        byte[] fileMsgKey = PrefsCache.fromHex(fileInfo.key);
        byte[] checkSum = PrefsCache.fromHex(fileInfo.check_sum);
        return new FileEventContent(fileInfo.file_id, fileMsgKey, checkSum, fileInfo.file_id, fileInfo.size, null);
    }

    public List<FileEventContent> getFileTasks() {
        // Returns null rather than an empty list when no file info list is held.
        if (null == fileInfoList || fileInfoList.size() == 0) {
            return null;
        }

        List<FileEventContent> tasks = new ArrayList<FileEventContent>();
        if (null != fileInfoList && fileInfoList.size() > 0) {
            for (int i=0; i<fileInfoList.size(); i++) {
                MsgFileInfo tmpFileInfo = fileInfoList.get(i);
                byte[] fileMsgKey = PrefsCache.fromHex(tmpFileInfo.key);
                byte[] checkSum = PrefsCache.fromHex(tmpFileInfo.check_sum);

                tasks.add(new FileEventContent(tmpFileInfo.file_id, fileMsgKey, checkSum, tmpFileInfo.file_id, tmpFileInfo.size, null));
            }
        }

        return tasks;
    }

    public MsgFileInfo getFileInfo() {
        return fileInfo;
    }

    public List<MsgFileInfo> getFileInfoList() {
        return fileInfoList;
    }

    public String getFilePath() {
        return filePath;
    }

    public List<String> getFilePathList() {
        return filePathList;
    }

    public ArrayList<ExportMessagesReq.MessageRange> getRanges() {
        return ranges;
    }

    public long getNeedLoaded() {
        return needLoaded;
    }

    public <T> T readValue(@NonNull String key, Class<T> tClass) {
        // Reads a JSON string written by saveObject; a missing key gives null.
        String value = prefs.getString(key, "");
        if (TextUtils.isEmpty(value)) {
            return null;
        }

        return GsonUtils.fromJson(value, tClass);
    }

    public <T> T readFileInfoList(@NonNull String key, Class<T> tClass) {
        String value = prefs.getString(key, "");
        if (TextUtils.isEmpty(value)) {
            return null;
        }

        return GsonUtils.fromJsonType(value, new TypeToken<List<MsgFileInfo>>(){}.getType());
    }

    public int getRecordCount() {
        return recordCount;
    }

    public String getTaskId() {
        return taskId;
    }

    /**
     * Holds a FileInfo with its byte fields converted to uppercase hex strings, so it can be
     * written as JSON and compared by value in equals.
     */
    public class MsgFileInfo implements Serializable {
        public String file_id;
        public String key;
        public long size;
        public String check_sum;

        MsgFileInfo(FileInfo data) {
            this.file_id = data.getFileId();

            byte[] tmp = data.getKey().toByteArray();
            this.key = PrefsCache.toHex(tmp, tmp.length);

            this.size = data.getSize();

            tmp = data.getCheckSum().toByteArray();
            this.check_sum = PrefsCache.toHex(tmp, tmp.length);
        }

        @Override
        public boolean equals(Object result) {
            if (this == result) {
                return true;
            }

            if (result == null || getClass() != result.getClass()) {
                return false;
            }
            MsgFileInfo fileInfo = (MsgFileInfo) result;
            return size == fileInfo.size
                    && Objects.equals(file_id, fileInfo.file_id)
                    && Objects.equals(key, fileInfo.key)
                    && Objects.equals(check_sum, fileInfo.check_sum);
        }
    }

    public boolean allFilePathsExist() {
        // Checks the stored path list, not downloadRecords; an empty or missing list counts as
        // false.
        List<String> filePaths = getFilePathList();
        if (null == filePaths || filePaths.size() == 0) {
            return false;
        }

        for (String filePath : filePaths) {
            if (!AppFileUtils.isRegularFile(filePath)) {
                return false;
            }
        }

        return true;
    }

    public boolean clearIfEmpty() {
        // True only when the path list is missing, empty or holds a path that is not a regular
        // file, and there is no file info list, task id or ranges. The file is then cleared with
        // apply on every call, whatever the result, while the in-memory fields keep their values.
        boolean result = !allFilePathsExist() && getFileInfoList() == null && TextUtils.isEmpty(taskId) && getRanges() == null;

        prefs.edit().clear().apply();
        return result;
    }
}
