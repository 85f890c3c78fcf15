/*
 * Runs one chat export on a background thread and ends it once, whether the export completes,
 * fails or is stopped from another thread through finishExport. The started and finished flags are
 * read and set under the task's lock, and together they decide whether run or finishExport stops
 * the writer. Progress moves one way: exportAll computes a range for each chunk, the writer
 * reports progress back through onProgress, and onProgress passes it to the listener.
 */
package com.im.setting.export;

import androidx.annotation.FloatRange;

import com.im.chat.message.constant.MsgTypeEnum;
import com.im.chat.message.imMsgCenter.ImMessageCache;
import com.im.chat.message.model.DefaultImplMessage;
import com.zenlenix.utils.LogUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * One export run on its own thread: reads the dialog's messages oldest first in chunks, keeps
 * those inside the task's date range, hands each chunk to a ChatExportWriter and reports start,
 * progress and end to the listener. finishExport ends it once with a ChatExporter.Result code.
 */
class ChatExportTask implements ChatExportWriter.ExportCallback {
    /**
     * A page shorter than this is treated as the last one, which ends the paging loop.
     */
    private static final int CHUNK_SIZE = 200;

    private final long sessionId;
    private final ChatExporter.ChatExportListener listener;
    private final ExportTaskConfig config;
    private ChatExportWriter writer;
    /**
     * Volatile because finishExport can set it from another thread while the loop in exportAll
     * reads it without the lock.
     */
    private volatile boolean finished;
    /**
     * Set once prepare returns or throws. If finishExport comes before this, run's finally stops
     * the writer; if it comes after, finishExport stops it, so only one side does.
     */
    private boolean started;

    ChatExportTask(long sessionId, ChatExporter.ChatExportListener listener, ExportTaskConfig config) {
        this.sessionId = sessionId;
        this.listener = listener;
        this.config = config;
    }

    void start() {
        new Thread(this::run, "ChatExportTask").start();
    }

    private void run() {
        try {
            MessageSummary.clearStaticCache();
            config.computePaths();
            writer = new ChatExportWriter(config, this);
            try {
                writer.prepare();
            } finally {
                synchronized (this) {
                    started = true;
                    if (finished) {
                        writer.stop();
                    }
                }
            }
            // Checking finished and calling onExportStart under one lock means the listener never
            // gets a start after an end has been sent.
            synchronized (this) {
                if (finished) {
                    return;
                }
                listener.onExportStart(config);
            }
            writer.markStart();
            if (exportAll()) {
                writer.finishTxt();
                finishExport(0, null);
            }
        } catch (Throwable e) {
            LogUtils.errorWithThrowable(ChatExporter.TAG, "export failed", e);
            finishExport(3, e);
        }
    }

    /**
     * False when the export was ended before all chunks were written.
     */
    private boolean exportAll() throws Exception {
        Calendar startDate = config.config.getStartDate();
        Calendar endDate = config.config.getEndDate();
        // With no end date the range ends at the moment this line runs. With no start date
        // rangeStart stays -1 until the first message read sets it.
        long rangeEnd = endDate != null ? endDate.getTimeInMillis() : System.currentTimeMillis();
        long rangeStart = startDate != null ? startDate.getTimeInMillis() : -1;
        ImMessageCache cache = ImMessageCache.getInstance(sessionId);
        // The query filters by message type: every type is read.
        List<Integer> types = new ArrayList<>();
        for (MsgTypeEnum type : MsgTypeEnum.values()) {
            types.add(type.getValue());
        }
        // These hold the ids of the last message of the previous page and are passed into each
        // query; both are 0 before the first page.
        long lastId = 0;
        long lastSubId = 0;
        float progress = 0;
        while (!finished) {
            List<DefaultImplMessage> page = cache.queryVisibleMsgs(config.dialogId, types, true, null,
                    false, lastId, lastSubId, CHUNK_SIZE, false, false);
            if (page == null || page.isEmpty()) {
                return true;
            }
            DefaultImplMessage last = page.get(page.size() - 1);
            lastId = last.getMsgServerId();
            lastSubId = last.getSubId();
            List<DefaultImplMessage> inRange = new ArrayList<>(page.size());
            boolean pastEnd = false;
            // Pages come oldest first, so the first message later than rangeEnd also stops the
            // scan of the rest of the page.
            for (DefaultImplMessage message : page) {
                if (message.getTime() > rangeEnd) {
                    pastEnd = true;
                    break;
                }
                if (rangeStart < 0) {
                    rangeStart = message.getTime();
                }
                if (message.getTime() >= rangeStart) {
                    inRange.add(message);
                }
            }
            if (!inRange.isEmpty()) {
                // The chunk ends at the share of the range covered so far. For example, with
                // rangeStart 1000, rangeEnd 5000 and the last kept message at 3000, the share is
                // 0.5. It is 1 once past the end or when the range is empty, and it never drops
                // below the previous chunk's end.
                long lastTime = inRange.get(inRange.size() - 1).getTime();
                float end = pastEnd || rangeEnd <= rangeStart ? 1f
                        : Math.min(1f, (lastTime - rangeStart) / (float) (rangeEnd - rangeStart));
                if (!writer.export(new MessageChunk(inRange, progress, Math.max(progress, end)))) {
                    return false;
                }
                progress = Math.max(progress, end);
            }
            if (pastEnd || page.size() < CHUNK_SIZE) {
                return true;
            }
        }
        // Reached only after finished was set.
        return false;
    }

    /**
     * code: 0 done, 1 cancelled, 2 released, 3 failed. Only the first call has effect.
     */
    void finishExport(int code, Throwable error) {
        boolean stopWriter;
        synchronized (this) {
            if (finished) {
                return;
            }
            finished = true;
            // Until prepare is over, the writer is left to run's finally, because writer may not
            // be assigned yet.
            stopWriter = started;
        }
        if (stopWriter) {
            writer.stop();
        }
        listener.onExportEnd(new ChatExporter.Result(code, error));
    }

    @Override
    public void onProgress(@FloatRange(from = 0, to = 1) float progress) {
        listener.onExportProgress(config, progress);
    }

    @Override
    public void onReleased() {
        LogUtils.debug(ChatExporter.TAG, "writer released: " + config);
    }

    /**
     * A run of messages in time order and the share of the whole export it covers.
     */
    static final class MessageChunk {
        final List<DefaultImplMessage> messages;
        private final float startProgress;
        private final float endProgress;

        MessageChunk(List<DefaultImplMessage> messages, float startProgress, float endProgress) {
            this.messages = messages;
            this.startProgress = startProgress;
            this.endProgress = endProgress;
        }

        float progress() {
            return startProgress;
        }

        /**
         * The progress once the message with this server id is written.
         */
        float progressOf(long msgServerId) {
            for (int i = 0, size = messages.size(); i < size; i++) {
                if (messages.get(i).getMsgServerId() == msgServerId) {
                    // Example: with a start of 0.2, an end of 0.6 and 4 messages, the message at
                    // index 1 gives 0.2 + 0.4 * 2 / 4 = 0.4.
                    return startProgress + (endProgress - startProgress) * (i + 1) / size;
                }
            }
            return startProgress;
        }
    }
}
