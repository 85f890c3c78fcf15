/*
 * Runs at most one export task per session and relays the task's callbacks to registered
 * listeners. The task reports to forwardingListener, which updates the exporting flag and last
 * progress on the calling thread and clears task and config at the end. It then posts each
 * dispatch to the main thread over a snapshot of the listeners, so listeners can be added or
 * removed during dispatch. Export options are persisted per session through ExportConfig.
 */
package com.im.setting.export;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

class ChatExporterImpl implements ChatExporter {
    /**
     * Preference key under which ExportConfig stores its JSON for each session.
     */
    static final String PREF_KEY = "sp_ecc_" + Long.toHexString(0x156);

    private final long sessionId;

    /**
     * A set, so registering the same listener twice keeps one entry. Access is guarded by the
     * synchronized add, remove and snapshot methods.
     */
    private final Collection<ChatExportListener> listeners = new HashSet<>();
    private boolean exporting;
    /**
     * Last reported progress, replayed to listeners that register mid-export.
     */
    private float progress;

    private ExportTaskConfig config;

    private ChatExportTask task;
    private final ChatExportListener forwardingListener = new ChatExportListener() {

        private void dispatchEnd(Result result) {
            for (ChatExportListener listener : snapshotListeners()) {
                listener.onExportEnd(result);
            }
        }

        private void dispatchProgress(float progress, ExportTaskConfig config) {
            // Recorded on the main thread just before listeners are told.
            ChatExporterImpl.this.progress = progress;
            for (ChatExportListener listener : snapshotListeners()) {
                listener.onExportProgress(config, progress);
            }
        }

        private void dispatchStart(ExportTaskConfig config) {
            for (ChatExportListener listener : snapshotListeners()) {
                listener.onExportStart(config);
            }
        }

        @Override
        public void onExportProgress(ExportTaskConfig config, float progress) {
            exporting = true;
            ApplicationUtil.runOnMain(() -> dispatchProgress(progress, config));
        }

        @Override
        public void onExportEnd(Result result) {
            LogUtils.info(ChatExporter.TAG, "onExportEnd:" + result);
            exporting = false;
            // Clearing the task lets isExporting fall back to false, so a new task can be started.
            task = null;
            config = null;
            ApplicationUtil.runOnMain(() -> dispatchEnd(result));
        }

        @Override
        public void onExportStart(ExportTaskConfig config) {
            LogUtils.info(ChatExporter.TAG, "onExportStart:" + config);
            exporting = true;
            ApplicationUtil.runOnMain(() -> dispatchStart(config));
        }
    };

    ChatExporterImpl(long sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * The copy is taken under the lock so dispatch loops never iterate the live set.
     */
    private synchronized Collection<ChatExportListener> snapshotListeners() {
        return new ArrayList<>(listeners);
    }

    /**
     * Throws while a task is active. Otherwise it stores the config and starts the new task at
     * once.
     */
    private void startTask(ExportTaskConfig task) {
        if (isExporting()) {
            throw new UnsupportedOperationException("startExport(...) must be called when this impl is not exporting");
        }
        this.config = task;
        this.task = new ChatExportTask(sessionId, forwardingListener, task);
        this.task.start();
    }

    @Override
    public void setOptions(ExportConfig config) {
        ExportConfig.saveGlobalConfig(sessionId, config);
    }

    @Override
    public synchronized void addOnChatExportListener(ChatExportListener l) {
        if (isExporting()) {
            // There is already an exporting process, notify the user right away
            l.onExportProgress(config, progress);
            // TODO 啥时候给 onExportEnd 呀？
        }
        this.listeners.add(l);
    }

    @Override
    public void releaseMemory() {
        ChatExportTask task = this.task;
        if (null == task) {
            return;
        }
        // Finishes the current task with code 2; does nothing when no task is set.
        task.finishExport(2, null);
    }

    @Override
    public void setTask(ExportTaskConfig task) {
        startTask(task);
    }

    @Override
    public boolean isExporting() {
        // A started task counts before its start callback, so a second start request is refused.
        return exporting || task != null;
    }

    @Override
    public ExportConfig getOptions() {
        return ExportConfig.loadGlobalConfig(sessionId);
    }

    @Override
    public void cancel() {
        ChatExportTask task = this.task;
        if (null == task) {
            return;
        }
        // Finishes the current task with code 1; does nothing when no task is set.
        task.finishExport(1, null);
    }

    @Override
    public synchronized void removeOnChatExportListener(ChatExportListener l) {
        listeners.remove(l);
    }
}
