/*
 * Copies a snapshot of an export task's state out of an ExportTaskLoader into plain public fields,
 * and renders them as one line of text through toString.
 */
package com.im.chat.message.loader;

public class StatusParam {
    public LoadState state;
    public boolean pause;
    public int generateTaskIdError;
    public long totalMessageCount;
    public long totalSuperGroupMessageCount;
    public int compressProgress;
    public long totalFileSize;
    public float downloadProgress;
    public long decryptedMessageCount;

    /**
     * Reads each loader getter once, in field order, so the result is fixed at call time and does
     * not follow later changes to the loader; a null loader throws on the first getter call.
     */
    public static StatusParam parse(ExportTaskLoader exportTaskLoader) {
        StatusParam statusParam = new StatusParam();
        statusParam.state = exportTaskLoader.getState();
        statusParam.pause = exportTaskLoader.isPaused();
        statusParam.generateTaskIdError = exportTaskLoader.getErrorMessageId();
        statusParam.totalMessageCount = exportTaskLoader.getMessageCount();
        statusParam.totalSuperGroupMessageCount = exportTaskLoader.getSuperGroupMessageCount();
        statusParam.compressProgress = exportTaskLoader.getCompressProgress();
        statusParam.totalFileSize = exportTaskLoader.getFileSize();
        // Progress is kept as the float the loader returns, while the decrypted count on the next
        // line comes from getDecryptedProgress as a long.
        statusParam.downloadProgress = exportTaskLoader.getDownloadProgress();
        statusParam.decryptedMessageCount = exportTaskLoader.getDecryptedProgress();

        return statusParam;
    }

    @Override
    public String toString() {
        return "StatusParam{" +
                "state=" + state +
                ", pause=" + pause +
                ", generateTaskIdError=" + generateTaskIdError +
                ", totalMessageCount=" + totalMessageCount +
                ", totalSuperGroupMessageCount=" + totalSuperGroupMessageCount +
                ", compressProgress=" + compressProgress +
                ", totalFileSize=" + totalFileSize +
                ", downloadProgress=" + downloadProgress +
                ", decryptedMessageCount=" + decryptedMessageCount +
                '}';
    }
}
