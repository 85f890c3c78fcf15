package com.im.setting.export;

/**
 * Exports one session's chat history to a zip file (a text transcript plus attachments).
 */
public interface ChatExporter {
    String TAG = "ChatExporter";

    ExportConfig getOptions();

    void setOptions(ExportConfig config);

    void setTask(ExportTaskConfig task);

    boolean isExporting();

    void cancel();

    void releaseMemory();

    void addOnChatExportListener(ChatExportListener l);

    void removeOnChatExportListener(ChatExportListener l);

    /**
     * code: 0 done, 1 cancelled, 2 released, 3 failed (error set).
     */
    final class Result {
        public final int code;
        public final Throwable error;

        public Result(int code, Throwable error) {
            this.code = code;
            this.error = error;
        }

        @Override
        public String toString() {
            return "Result{code=" + code + ", error=" + error + '}';
        }
    }

    interface ChatExportListener {
        void onExportStart(ExportTaskConfig config);

        void onExportProgress(ExportTaskConfig config, float progress);

        void onExportEnd(Result result);
    }
}
