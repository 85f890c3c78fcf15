/*
 * Writes an exported chat as a plain-text transcript plus a zip archive of attachment files.
 * prepare() opens the transcript at the config's base-dir path and the zip at its zip path.
 * export() then runs once per message chunk: it filters messages, resolves local attachment paths
 * in one batch, writes transcript lines, and copies attachment files into zip entries. finishTxt()
 * closes the transcript and stores it in the zip as "_chat.txt". stop() may arrive on another
 * thread while work is in flight, so the exporting and entryWriting flags hand closing over to the
 * running call, and onReleased fires once the writer, zip stream and channel are all closed.
 */
package com.im.setting.export;

import android.text.TextUtils;

import androidx.annotation.FloatRange;
import androidx.annotation.Nullable;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.chat.message.attachment.FileAttachment;
import com.im.chat.message.model.DefaultImplMessage;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.WritableByteChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class ChatExportWriter {
    private static final String LOG_TAG = ChatExporter.TAG;
    /**
     * Entry name the transcript gets inside the zip when finishTxt adds it.
     */
    private static final String CHAT_TXT_NAME = "_chat.txt";

    private final ExportTaskConfig config;
    private final ExportCallback callback;

    private BufferedWriter txtWriter;
    private String txtPath;
    private ZipOutputStream zipStream;
    private WritableByteChannel zipChannel;
    /**
     * Counter passed to writeMessage to build attachment entry names. It only advances when a
     * message yields both an entry name and a local path, so the first such attachment is built
     * with 1 and the second with 2.
     */
    private int entryIndex = 1;
    /**
     * exporting and entryWriting mark in-flight work so stop() leaves closing to that work.
     * cancelled is polled inside the loops. releaseReady keeps onReleased from firing twice until
     * stop() clears it.
     */
    private boolean exporting, cancelled, releaseReady, prepared, entryWriting;

    private long startTime;

    ChatExportWriter(ExportTaskConfig config, ExportCallback callback) {
        this.config = config;
        this.callback = callback;
    }

    /**
     * Flushes and closes the transcript, and only logs on failure. The field is nulled in finally
     * even when close throws, so the release check still treats the writer as gone. It is a no-op
     * once already null, so closing from both stop() and export() is harmless.
     */
    private void closeTxtWriter() {
        if (null == txtWriter) {
            return;
        }
        try {
            txtWriter.flush();
            txtWriter.close();
            LogUtils.debug(LOG_TAG, "txtWriter closed");
        } catch (IOException e) {
            LogUtils.errorWithThrowable(LOG_TAG, "txtWriter close failed", e);
        } finally {
            txtWriter = null;
            releaseIfDone();
        }
    }

    /**
     * Closes the byte channel that wraps the zip stream and then the stream itself. Both fields
     * are nulled in finally regardless of errors, and then the release check runs.
     */
    private void closeZipStream() {
        if (null == zipStream) {
            return;
        }
        try {
            zipChannel.close();
            zipStream.close();
            LogUtils.debug(LOG_TAG, "zip output stream closed");
        } catch (IOException e) {
            LogUtils.errorWithThrowable(LOG_TAG, "zip output stream close failed", e);
        } finally {
            zipStream = null;
            zipChannel = null;
            releaseIfDone();
        }
    }

    /**
     * Works in two passes. The first pass drops messages rejected by MessageSummary.shouldDrop and
     * collects file ids for attachments the config allows. The second pass, run after one batch
     * path lookup, writes each kept message and zips its file. It returns false as soon as a
     * cancellation check fails.
     */
    private boolean exportMessages(ChatExportTask.MessageChunk chunk) throws Exception {

        final long readStart = System.currentTimeMillis();
        final List<DefaultImplMessage> rawMessages = chunk.messages;
        // Reports the chunk's starting progress before any message is handled.
        reportProgress(chunk.progress());
        String fileId;
        List<DefaultImplMessage> filteredMessages = new ArrayList<>();
        Map<Long, String> fileIdMap = new HashMap<>();
        for (int i = 0, fetchedSize = rawMessages.size(); i < fetchedSize; i++) {
            if (cancelled) {
                return false;
            }
            DefaultImplMessage message = rawMessages.get(i);
            if (MessageSummary.shouldDrop(message, config)) {
                continue;
            }
            // File ids are only gathered outside topic chats and for attachments that pass the
            // type and size rules. The message itself is still kept for the transcript either way.
            if (!config.isTopicChat && config.config.isExportable(message)) {
                fileId = ExportFileUtils.getAttachmentFileId(message);
                if (!TextUtils.isEmpty(fileId)) {
                    fileIdMap.put(message.getMsgServerId(), fileId);

                } else {
                    // Without a file id the message is written as text only.
                    LogUtils.warn(LOG_TAG, "failed get fileId for " +
                            message.getMsgServerId() + ", fa type:" +
                            (message.getAttachment() == null ? "unknown" : message.getAttachment().getClass().getSimpleName()));
                }
            }
            filteredMessages.add(message);
        }

        final long readEndTime = System.currentTimeMillis();
        // Messages absent from the returned map are written without an attachment entry.
        final Map<Long, String> filePathMap = ExportFileUtils.resolveExistingPaths(fileIdMap);
        final long resolveEndTime = System.currentTimeMillis();
        String localPath;
        long msgServerId;
        for (DefaultImplMessage message : filteredMessages) {
            if (cancelled) {
                return false;
            }
            msgServerId = message.getMsgServerId();
            localPath = filePathMap.get(msgServerId);

            final long time = System.currentTimeMillis();
            // isAttachmentAvailable is true only when a local path was resolved. The current index
            // is passed before it is incremented.
            String dstFileName = writeMessage(message, localPath != null, entryIndex);

            // The index advances before the file is checked, so a file that writeFileEntry skips
            // (missing or a directory) still consumes its number.
            if (!TextUtils.isEmpty(dstFileName) && localPath != null) {
                entryIndex++;
                final long start = System.currentTimeMillis();
                addZipEntry(localPath, dstFileName);
            }
            // Per-message progress comes from the chunk's position of this message id.
            reportProgress(chunk.progressOf(msgServerId));
        }
        // Flushes so this chunk's text reaches the file before the next chunk or the close.
        txtWriter.flush();
        return !cancelled;
    }

    /**
     * entryWriting stops stop() from closing the zip in the middle of an entry. If a cancel came
     * during the copy, the zip is closed here in finally instead.
     */
    private void addZipEntry(String localPath, String dstFileName) throws Exception {
        entryWriting = true;
        try {
            writeFileEntry(localPath, dstFileName);
        } finally {
            entryWriting = false;
            if (cancelled) {
                closeZipStream();
            }
        }
    }

    /**
     * Skips, with a warning, an empty path, a missing file or a directory. Otherwise it copies the
     * file's bytes through the zip channel into a new entry. On any failure the file channel is
     * closed, and any close error is attached as suppressed before the original is rethrown.
     */
    private void writeFileEntry(String localPath, String dstFileName) throws Exception {
        if (TextUtils.isEmpty(localPath)) {
            LogUtils.warn(LOG_TAG, "local file path is empty, dstFileName:" + dstFileName);
            return;
        }
        File entry = new File(localPath);
        if (!entry.exists() || entry.isDirectory()) {
            LogUtils.warn(LOG_TAG, "failed to zip,entry is invalid:" + localPath + ",dstFileName:" + dstFileName);
            return;
        }

        // Cancellation is rechecked just before the file is opened.
        if (cancelled) {
            return;
        }

        FileChannel fileChannel = new FileInputStream(entry).getChannel();
        try {
            ZipEntry zipEntry = new ZipEntry(dstFileName);
            zipStream.putNextEntry(zipEntry);
            fileChannel.transferTo(0, fileChannel.size(), zipChannel);
            zipStream.closeEntry();
        } catch (Throwable t) {
            if (fileChannel != null) {
                try {
                    fileChannel.close();
                } catch (Throwable t2) {
                    t.addSuppressed(t2);
                }
            }
            throw t;
        }
        fileChannel.close();
    }

    /**
     * Once cancelled, progress is dropped so listeners get no updates after stop().
     */
    private void reportProgress(@FloatRange(from = 0, to = 1) float progress) {
        if (cancelled) {
            return;
        }
        callback.onProgress(progress);
    }

    /**
     * Synchronized because both the exporting thread and the stop() caller reach it. onReleased
     * fires only when the writer, the zip stream and the channel are all null.
     */
    private synchronized void releaseIfDone() {
        if (releaseReady) {
            return;
        }
        if (null == txtWriter && null == zipStream && null == zipChannel) {
            releaseReady = true;
            callback.onReleased();
        }
    }

    /**
     * write text content, returns a dstFileName
     *
     * @param isAttachmentAvailable true if attachment can be attached to zip entry
     * @param fileIndex             index used to build the attachment's entry name
     * @return the attachment's zip entry name, or null if the message has none
     */
    @Nullable
    private String writeMessage(DefaultImplMessage message, boolean isAttachmentAvailable, int fileIndex) throws IOException {
        String name = MessageSummary.getSenderPrefix(message, config);
        String prefix = MessageSummary.formatMessageTime(message) + name;
        // In a topic chat, a message with a sender prefix gets a fixed resource string in place of
        // its content. It returns null so no attachment entry is made.
        if (!TextUtils.isEmpty(name) && config.isTopicChat) {
            txtWriter.write(prefix + ApplicationUtil.getResString(R.string.pornographic_materials));
            txtWriter.newLine();
            return null;
        }
        String dstFileName = null;
        String content;
        // The cast holds because a path is only resolved for messages whose file id passed
        // config.isExportable, which requires a FileAttachment.
        if (isAttachmentAvailable) {
            FileAttachment attachment = (FileAttachment) message.getAttachment();
            String fileDisplayName = attachment.getDisplayName();
            // Falls back to the stored file name when the display name is empty.
            if (TextUtils.isEmpty(fileDisplayName)) {
                fileDisplayName = attachment.getFileName();
            }
            dstFileName = MessageSummary.buildFileName(message, fileIndex, fileDisplayName);
            content = MessageSummary.buildAttachedText(message, dstFileName, fileDisplayName);
        } else {
            content = MessageSummary.getSummary(message);
        }
        txtWriter.write(prefix + content);

        // A caption, if present, becomes a second line with the same time and sender prefix.
        String subline = MessageSummary.getCaptionContent(message);
        if (!TextUtils.isEmpty(subline)) {
            txtWriter.newLine();
            txtWriter.write(prefix + subline);
        }
        txtWriter.newLine();
        return dstFileName;
    }

    /**
     * The exporting flag spans the whole chunk so stop() does not close the transcript mid-write.
     * If a cancel came meanwhile, the transcript is closed here. It returns false when cancelled.
     */
    boolean export(ChatExportTask.MessageChunk chunk) throws Exception {
        exporting = true;
        final boolean finished;
        try {
            finished = exportMessages(chunk);
        } finally {
            exporting = false;
            if (cancelled) {
                closeTxtWriter();
            }
        }
        return finished;
    }

    /**
     * The transcript is closed first so its buffered text is on disk, then it is zipped under
     * "_chat.txt", then progress 1 is reported. It needs prepare() to have set txtPath.
     */
    void finishTxt() throws Exception {
        closeTxtWriter();
        addZipEntry(txtPath, CHAT_TXT_NAME);
        reportProgress(1);
    }

    /**
     * Repeat calls are ignored once prepared. The config's base-dir path is opened as the
     * transcript file itself. It throws UnsupportedOperationException when either file cannot be
     * created.
     */
    void prepare() throws Exception {
        if (prepared) {
            return;
        }
        File f = new File(config.getBaseDir());
        if (!ExportFileUtils.createFileIfMissing(f)) {
            throw new UnsupportedOperationException("txt file created failed");
        }
        FileWriter fileWriter = new FileWriter(f);
        txtWriter = new BufferedWriter(fileWriter);
        txtPath = f.getAbsolutePath();
        f = new File(config.getZipPath());
        if (!ExportFileUtils.createFileIfMissing(f)) {
            throw new UnsupportedOperationException("zip file created failed");
        }
        zipStream = new ZipOutputStream(new FileOutputStream(f));
        zipChannel = Channels.newChannel(zipStream);

        prepared = true;
        LogUtils.verbose(LOG_TAG, "prepare success");
    }

    /**
     * Sets cancelled so the loops exit at their next check. Each resource is closed now only when
     * no call is using it; otherwise export() or addZipEntry closes it. It clears MessageSummary's
     * static cache and then tries the release, so onReleased fires here if both closes happened
     * now.
     */
    void stop() {
        // Cleared so the release that follows this stop notifies again.
        releaseReady = false;
        cancelled = true;
        if (!exporting) {
            closeTxtWriter();
        }
        if (!entryWriting) {
            closeZipStream();
        }

        MessageSummary.clearStaticCache();

        releaseIfDone();
    }

    void markStart() {
        final long start = System.currentTimeMillis();
        startTime = start;
    }

    /**
     * onProgress receives values in 0..1; onReleased signals that the output files are closed.
     */
    interface ExportCallback {
        void onProgress(@FloatRange(from = 0, to = 1) float progress);

        void onReleased();
    }
}
