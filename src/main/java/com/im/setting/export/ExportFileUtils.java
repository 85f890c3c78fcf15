package com.im.setting.export;

import android.text.TextUtils;

import com.im.chat.message.model.DefaultImplMessage;
import com.im.common.media.file.FilePathUtils;
import com.im.common.media.file.fileupdownload.DownloadTask;
import com.im.common.media.file.fileupdownload.FileTranslateHelper;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Files of a chat export: the text file written first, the zip in the account's file folder, and the local
 * copies of the exported messages' attachments.
 */
final class ExportFileUtils {

    private ExportFileUtils() {
    }

    /**
     * The text file that an export of account sessionId writes before it goes into the zip.
     */
    static String getTempDir(long sessionId) {
        return FilePathUtils.getOrCreateTypeDir(FilePathUtils.TYPE_TMP, sessionId) + "chat_export.txt";
    }

    /**
     * The folder that finished exports of account sessionId go to, without a trailing separator.
     */
    static String getExportDir(long sessionId) {
        return new File(FilePathUtils.getOrCreateTypeDir(FilePathUtils.TYPE_FILE, sessionId)).getAbsolutePath();
    }

    /**
     * The path itself when no file is there yet, else the first free "name (n).ext" next to it.
     */
    static String uniqueFilePath(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return path;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        for (int n = 1; ; n++) {
            File candidate = new File(file.getParentFile(), base + " (" + n + ")" + ext);
            if (!candidate.exists()) {
                return candidate.getAbsolutePath();
            }
        }
    }

    /**
     * Creates the file and its folders when absent; false when that fails.
     */
    static boolean createFileIfMissing(File file) {
        if (file.exists()) {
            return true;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try {
            return file.createNewFile() || file.exists();
        } catch (IOException e) {
            return false;
        }
    }

    static String getAttachmentFileId(DefaultImplMessage message) {
        return FileTranslateHelper.getMessageFileKey(message);
    }

    /**
     * For each message server id, the local path of its attachment when that file is on this device.
     */
    static Map<Long, String> resolveExistingPaths(Map<Long, String> fileIds) {
        Map<Long, String> paths = new HashMap<>();
        for (Map.Entry<Long, String> entry : fileIds.entrySet()) {
            DownloadTask record = FileTranslateHelper.findCurrentUserFileRecord(entry.getValue());
            String path = record == null ? null : record.getLocalPath();
            if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                paths.put(entry.getKey(), path);
            }
        }
        return paths;
    }
}
