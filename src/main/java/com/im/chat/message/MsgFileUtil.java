/*
 * Imports exported message files for a user in resumable batches; each file holds a 4-byte prefix
 * followed by records made of a 4-byte big-endian length and a serialized Message. startAnalysis
 * registers or restores a task and posts a resume that starts analyzeFile, which reads one batch
 * of valid messages and hands it to decryptMessages. When every message in the batch has a decrypt
 * outcome, checkDecryptDone writes the records to the database, and the continuation stores id
 * ranges, advances the saved offset and schedules the next batch. Per-task progress (file index,
 * byte offset, file size and counts) lives in shared preferences named from the uid and task id,
 * so a task created again with the same id continues where it stopped. Any finished or error
 * result deletes the task and its saved progress.
 */
package com.im.chat.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.zenlenix.CallbackUtils;
import com.zenlenix.database.Conversation;
import com.zenlenix.database.commonseparatetable.MsgRecord;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.ExecutorsManager;
import com.zenlenix.utils.GsonUtils;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;
import com.im.chat.message.imMsgCenter.MsgManager;
import com.im.chat.message.loader.LoaderService;
import com.im.chat.recent.ConversationRouter;
import com.im.chat.recent.ConversationUtils;
import com.im.chat.signal.SignalEvents;
import com.im.chat.signal.SignalManager;

import im.Message;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class MsgFileUtil {

    public static final String TAG = MsgFileUtil.class.getSimpleName();

    /**
     * Minimum number of kept messages before a batch stops reading; reading only stops after a
     * message with groupedId 0, so a batch can be larger than this.
     */
    private static final int batchSize = 800;

    private static final String threadTag = "msg-file-util";

    /**
     * Keys inside each task's preferences file; createTask reads them back, and AnalysisTask
     * writes them as progress moves.
     */
    private static final String fileIndexKey = "file_index";
    private static final String offsetKey = "offset";
    private static final String fileSizeKey = "file_size";
    private static final String readCountKey = "read_count";
    private static final String successCountKey = "success_count";

    /**
     * Live tasks by task id, touched from the caller thread, the work handler and the batch
     * executor.
     */
    private static final Map<String, AnalysisTask> tasks = new ConcurrentHashMap<>();
    /**
     * A single thread that runs the resumes posted by startAnalysis, so those resumes run one at a
     * time.
     */
    private static final HandlerThread workThread;
    private static final Handler workHandler;

    static {
        // Prepares the executor under the same tag that scheduleAnalysis uses for every batch.
        ExecutorsManager.preloadExecutor(threadTag, 6);
        workThread = new HandlerThread("MsgFileUtil");
        workThread.start();
        workHandler = new Handler(workThread.getLooper());
    }

    /**
     * Bad input or a missing file reports an error result. Otherwise it gets or creates the task
     * for taskId and posts a resume. Creating a task restores saved progress, so calling again
     * with the id of a paused task continues from the stored offset. The second lookup under the
     * class lock stops two callers from creating two tasks for one id. A task already past its
     * last file reports finished, which removes it, so the posted resume then finds no task.
     */
    public static synchronized void startAnalysis(long uid, String taskId, String taskTag, List<String> paths) {
        SignalEvents.setCacheSize(6000);
        if (uid <= 0 || paths == null || paths.size() == 0 || TextUtils.isEmpty(taskId) || TextUtils.isEmpty(taskTag)) {
            LogUtils.debug(TAG, "startAnalysisMsgFile: uid:" + uid + " taskId:" + taskId + " path:" + paths);
            sendResult(uid, taskId, taskTag, false, true);
            return;
        }
        if (anyFileMissing(paths)) {
            LogUtils.error(TAG, "startAnalysisMsgFile: file not found!");
            sendResult(uid, taskId, taskTag, false, true);
            return;
        }
        LogUtils.error(TAG, "startAnalysisMsgFile: uid:" + uid + " taskId:" + taskId + " taskTag:" + taskTag);
        AnalysisTask task = tasks.get(taskId);
        if (task == null) {
            synchronized (MsgFileUtil.class) {
                task = tasks.get(taskId);
                if (task == null) {
                    task = createTask(uid, taskId, taskTag, paths);
                    tasks.put(taskId, task);
                }
            }
        }
        if (task.isDone()) {
            sendResult(uid, taskId, taskTag, true, false);
        }
        String finalTaskId = taskId;
        workHandler.post(() -> resumeTaskById(finalTaskId));
    }

    /**
     * Marks the task paused and reports it as finished with an error, which removes it and its
     * saved progress. The next scheduled batch returns at its paused check.
     */
    public static synchronized void cancelTask(String taskId) {
        AnalysisTask task = tasks.get(taskId);
        if (task != null) {
            task.cancel();
        }
    }

    /**
     * Acts only on a running task and reports neither finished nor error, so the task and its
     * saved progress stay; calling startAnalysis with the same id resumes it.
     */
    public static synchronized void pauseTask(String taskId) {
        AnalysisTask task = tasks.get(taskId);
        if (task != null) {
            task.pause();
        }
    }

    /**
     * Drops the id from the user's task list, the live map and its own preferences. The
     * preferences are cleared with a synchronous commit before their backing file is deleted.
     */
    public static void removeTask(long uid, String taskId) {
        if (TextUtils.isEmpty(taskId)) {
            return;
        }
        globalPrefs(uid).edit().remove(taskId).commit();
        tasks.remove(taskId);
        taskPrefs(uid, taskId).edit().clear().commit();
        deleteSharedPrefsFile(taskPrefsName(uid, taskId));
    }

    /**
     * Goes through every task id registered for the user and halts any live one without sending a
     * result. It then wipes each task's preferences and finally the user's task list itself.
     */
    public static void clearUser(long uid) {
        Map<String, ?> allTasks = globalPrefs(uid).getAll();
        for (String taskId : allTasks.keySet()) {
            AnalysisTask analysisTask = tasks.remove(taskId);
            if (analysisTask != null) {
                analysisTask.halt();
            }
            taskPrefs(uid, taskId).edit().clear().commit();
            deleteSharedPrefsFile(taskPrefsName(uid, taskId));
        }
        globalPrefs(uid).edit().clear().commit();
        deleteSharedPrefsFile(userPrefsName(uid));
    }


    private static void resumeTaskById(String taskId) {
        resumeTask(tasks.get(taskId));
    }

    /**
     * Handles one batch for the task and ends by scheduling the next, so a task's batches run one
     * after another. It stops with an error if a file is gone, with a finished result after the
     * last file, and with no result when paused.
     */
    private static void analyzeFile(final AnalysisTask task) {
        // 文件不存在，返回错误
        if (isFileMissing(task)) {
            LogUtils.debug(TAG, "startAnalysisMsgFile: file not found!");
            sendResult(task.uid, task.taskId, task.taskTag, false, true);
            return;
        }
        if (task.isFinished()) {
            sendResult(task.uid, task.taskId, task.taskTag, true, false);
            return;
        }

        // Returns only when paused and this call is the one that flips scheduled from false to
        // true; resumeTask looks for that true value to know it must schedule again.
        if (task.paused && task.scheduled.compareAndSet(false, true)) {
            return;
        }

        long start = System.currentTimeMillis();

        List<Message> msgList = new ArrayList<>(batchSize);

        List<Message> discussionList = new ArrayList<>(128);
        Map<String, TreeSet<Long>> rangeMap = new HashMap<>();
        ByteBuffer byteBuffer = task.buffer;
        RandomAccessFile file = null;
        // Byte position in the current file just past the last record read; it becomes the stored
        // offset.
        long readFromIndex = 0;
        int invalidSkipCount = 0;
        try {
            file = new RandomAccessFile(task.currentPath(), "r");
            readFromIndex = task.offset;
            // An offset of 0 means the file has not been started. Its length is recorded so
            // updateOffset can tell when the file is used up, and reading starts after the 4-byte
            // prefix.
            if (readFromIndex == 0) {
                long fileLength = file.length();
                task.setFileSize(fileLength);
                // 跳过文件开头的 4 字节
                readFromIndex += 4;
            }
            file.seek(readFromIndex);
            while (true) {
                byteBuffer.clear();
                // End of file on a header is the normal end of the current file; a partial header
                // is an error.
                int headerSize = file.read(byteBuffer.array(), 0, 4);
                if (headerSize == -1) {
                    break;
                }
                readFromIndex += headerSize;
                if (headerSize != 4) {
                    throw new Exception("header length should be 4!");
                }
                // Example: header bytes 00 00 01 02 give a length of 258.
                int length = readInt(byteBuffer.array());
                if (length <= 0) {
                    throw new Exception("msg length should over 0!");
                }
                // The buffer grows to the largest record seen and is kept on the task for later
                // batches.
                if (byteBuffer.capacity() < length) {
                    byteBuffer = ByteBuffer.allocate(length);
                    task.buffer = byteBuffer;
                }
                int contentLen = file.read(byteBuffer.array(), 0, length);
                if (contentLen == -1) {
                    break;
                }

                // 解析中断，返回错误
                if (contentLen != length) {
                    throw new Exception(String.format("content length should be %d ,but read is %d ", length, contentLen));
                }
                readFromIndex += contentLen;
                // 还原 ByteBuffer
                byteBuffer.position(contentLen);
                byteBuffer.flip();

                Message message = Message.parseFrom(byteBuffer);

                // 判断消息是否合法
                Conversation conversation = ConversationRouter.getInstance(task.uid).getConversation(message.getDialogId(), false);
                if (!isValidMessage(conversation, message.getMessageId())) {
                    // Rejected messages are still consumed and counted as skipped, so the offset
                    // moves past them.
                    invalidSkipCount++;
                    continue;
                }
                // 添加有效消息
                msgList.add(message);

                if (ImMessageUtils.isDiscussionMessage(message)) {
                    discussionList.add(message);
                }
                int groupedId = message.getGroupedId();
                String dialogId = message.getDialogId();
                // Collects message ids per dialog in sorted order; saveRanges later folds them
                // into runs.
                TreeSet<Long> linkedHashSet = rangeMap.get(dialogId);
                if (linkedHashSet == null) {
                    linkedHashSet = new TreeSet<>();
                    rangeMap.put(dialogId, linkedHashSet);
                }
                linkedHashSet.add((long) message.getMessageId());
                // 判断是否足够解析了
                if (msgList.size() >= batchSize && groupedId == 0) {
                    // The batch only closes after a kept message with groupedId 0, so with grouped
                    // messages it can run past 800.
                    break;
                }
            }
        } catch (Exception | OutOfMemoryError e) {
            // Any read or parse failure, including running out of memory on a huge length, reports
            // an error, which removes the task and its saved progress.
            LogUtils.error(TAG, "MsgFileUtil->readFromFile: " + e.getMessage());
            sendResult(task.uid, task.taskId, task.taskTag, false, true);
            return;
        } finally {
            try {
                if (file != null) {
                    file.close();
                }
            } catch (IOException ignored) {
            }
        }

        // 如果没有要解析的消息,那么记录下次解析索引
        if (msgList.size() == 0) {
            // Example: if the last batch of a 162-byte file skips every message, the skips are
            // added, the offset becomes 162, which equals the file size, and updateOffset moves to
            // the next file before the next batch.
            task.addSuccess(invalidSkipCount);
            task.updateOffset(readFromIndex, invalidSkipCount);
            scheduleAnalysis(task);
            return;
        }

        // Copies into effectively final locals for the continuation lambda.
        int skipCount = invalidSkipCount;
        long endOffset = readFromIndex;

        // 开始解析相关内容
        ConcurrentHashMap<MsgRecord, Message> msgMap = new ConcurrentHashMap<>(msgList.size());
        // The continuation runs once every message, retried ones included, has an outcome and the
        // records are saved. It stores id ranges, discussion messages and progress, then chains
        // the next batch.
        decryptMessages(task, msgList, msgMap, () -> {
            saveRanges(task.uid, rangeMap);
            rangeMap.clear();
            if (discussionList.size() > 0) {
                MsgManager.getInstance(task.uid).saveDiscussionMsgs(discussionList);
            }
            task.addSuccess(msgMap.size() + skipCount);
            task.updateOffset(endOffset, msgMap.size() + skipCount);
            scheduleAnalysis(task);
        });
    }


    /**
     * Runs the next batch on the executor tagged for this class, off the calling thread.
     */
    private static void scheduleAnalysis(AnalysisTask task) {
        new TaskRunner.RawTask() {
            @Override
            public void run() {
                analyzeFile(task);
            }
        }.setTag(threadTag).start();
    }


    /**
     * Folds each dialog's sorted ids into ranges of consecutive ids; for example, ids 3, 4, 5, 9,
     * 10 give ranges 3 to 5 and 9 to 10. Does nothing if there is no manager for the uid.
     */
    private static void saveRanges(long uid, Map<String, TreeSet<Long>> cachedRanges) {
        com.zenlenix.database.message.msgstatistic.MsgRangeManager mgr = com.zenlenix.database.message.msgstatistic.MsgRangeManager.getInstance(uid);
        if (null == mgr) { return; }
        for (Map.Entry<String, TreeSet<Long>> entry : cachedRanges.entrySet()) {
            List<com.zenlenix.database.message.msgstatistic.dbengine.MessageRange2> range2List = new ArrayList<>();
            long start = -1;
            long end = -1;
            for (long msgId : entry.getValue()) {
                if (start == -1) {
                    start = end = msgId;
                } else if (msgId - end <= 1) {
                    end = msgId;
                } else {
                    com.zenlenix.database.message.msgstatistic.dbengine.MessageRange2 range2 = new com.zenlenix.database.message.msgstatistic.dbengine.MessageRange2(start, end);
                    range2List.add(range2);
                    start = msgId;
                    end = msgId;
                }
            }
            if (start != -1) {
                com.zenlenix.database.message.msgstatistic.dbengine.MessageRange2 range2 = new com.zenlenix.database.message.msgstatistic.dbengine.MessageRange2(start, end);
                range2List.add(range2);
            }
            mgr.addRanges(entry.getKey(), range2List);
        }
    }


    // 按大端序读取 4 字节长度
    private static int readInt(byte[] b) {
        // Masking each byte with 0xff stops sign extension. A first byte of 0x80 or more gives a
        // negative value, which analyzeFile rejects.
        return ((b[0] & 0xff) << 24) + ((b[1] & 0xff) << 16) + ((b[2] & 0xff) << 8) + (b[3] & 0xff);
    }


    /**
     * Called once per message outcome, and the call that brings the counter to zero finishes the
     * round. Messages deferred as retryable start a new round with their own counter. Otherwise
     * every record gathered in msgMap, across all rounds, is saved and the callback runs. A save
     * failure reports an error instead of running the callback.
     */
    private static void checkDecryptDone(AnalysisTask task, AtomicLong atomicLong, List<Message> discussionList, ConcurrentHashMap<MsgRecord, Message> msgMap, CallbackUtils.VoidCallback callback) {
        if (atomicLong.decrementAndGet() <= 0) {
            if (discussionList.size() > 0) {
                // 如果存在需要重新解密的消息，再次处理
                decryptMessages(task, discussionList, msgMap, callback);
                return;
            }
            LogUtils.debug(TAG, "decryptMessage end count:" + msgMap.size());
            // 解密结束，插入 DB
            try {
                long startTime = System.currentTimeMillis();
                MessageDbHelper.saveMessages(task.uid, msgMap.keySet());
                long costTime = System.currentTimeMillis() - startTime;
                LogUtils.debug(TAG, "MsgFileDbUtil.insertOrReplaceToDb cost:" + costTime + "  count:" + msgMap.size());
                callback.run2();
            } catch (Exception exception) {
                sendResult(task.uid, task.taskId, task.taskTag, false, true);
            }
        }
    }

    /**
     * Registers the id in the user's task list so clearUser can find it, and restores progress
     * from the task's preferences, which are all zero for a new id.
     */
    private static AnalysisTask createTask(long uid, String taskId, String taskTag, List<String> paths) {
        globalPrefs(uid).edit().putString(taskId, taskId).apply();
        SharedPreferences pref = taskPrefs(uid, taskId);
        AnalysisTask task = new AnalysisTask();
        task.uid = uid;
        task.taskId = taskId;
        task.taskTag = taskTag;
        task.paths = paths;
        task.fileIndex = pref.getInt(fileIndexKey, 0);
        task.offset = pref.getLong(offsetKey, 0);
        task.fileSize = pref.getLong(fileSizeKey, 0);
        task.readCount = pref.getLong(readCountKey, 0);
        task.successCount = pref.getLong(successCountKey, 0);
        return task;
    }


    /**
     * Stores the whole serialized message with its ids; visibility and time are taken from the
     * message.
     */
    private static MsgRecord toDbEntry(AnalysisTask task, Message message) {
        MsgRecord msgRecord = new MsgRecord(task.taskId, message.getDialogId(), message.getMessageId(), message.toByteArray());
        msgRecord.setVisible(ImMessageUtils.shouldShowMessage(message));
        msgRecord.setMsgTime(message.getTimestamp());
        return msgRecord;
    }

    private static String messageKey(Message message) {
        return makeKey(message.getDialogId(), message.getMessageId());
    }

    /**
     * Example: dialog d1 and message 42 give d1_42.
     */
    private static String makeKey(String dialogId, long messageId) {
        StringBuilder sb = new StringBuilder();
        sb.append(dialogId).append("_").append(messageId);
        return sb.toString();
    }

    /**
     * Builds the path of the preferences XML file in the app's shared_prefs directory; any failure
     * is only logged.
     */
    public static void deleteSharedPrefsFile(String name) {
        try {
            File file = new File("/data/data/com.dorlalor.im/shared_prefs/" + name + ".xml");
            boolean delete = file.delete();
            LogUtils.debug(TAG, "delSp: " + delete + "__" + file.getAbsolutePath());
        } catch (Exception e) {
            LogUtils.error(TAG, "MsgFileUtil->delSp: " + e.getMessage());
        }
    }


    /**
     * Starts one decrypt round. The counter begins at the number of messages, and each message
     * decrements it once: at once when it has no valid content, or inside its decrypt callback.
     * Records get a success value of 0 for invalid content, 1 for a final failure and 2 for a
     * success. Retryable failures go to a list that checkDecryptDone decrypts again. The input
     * list is cleared after all messages are queued.
     */
    private static void decryptMessages(final AnalysisTask task, List<Message> messages, ConcurrentHashMap<MsgRecord, Message> msgMap, CallbackUtils.VoidCallback callback) {
        LogUtils.debug(TAG, "decryptMessage start count:" + messages.size());
        final AtomicLong atomicLong = new AtomicLong(messages.size());
        final List<Message> discussionList = new ArrayList<>();
        for (Message message : messages) {
            // 优先判断消息 content 是否为空
            if (!ImMessageUtils.isContentValid(message)) {
                // For combined messages, session keys are fetched for the senders of the inner
                // messages even though the outer record is stored undecrypted.
                if (ImMessageUtils.isCombinedMessage(message)) {
                    saveSenderKeys(task.uid, message);
                }
                MsgRecord msgRecord = toDbEntry(task, message);
                msgRecord.setSuccess(0);
                msgMap.put(msgRecord, message);
                checkDecryptDone(task, atomicLong, discussionList, msgMap, callback);
                continue;
            }
            SignalEvents.SignalMessageHolder signalMessageHolder = SignalEvents.SignalMessageHolder.create(message, false, decryptResult -> {
                MsgRecord msgRecord = toDbEntry(task, message);
                boolean failed = !decryptResult.isSuccess && !decryptResult.canRetry;
                boolean deferred = !decryptResult.isSuccess && decryptResult.canRetry;
                // Taken unless the failure is retryable; a retryable message stays out of msgMap
                // and is queued for the next round.
                if (failed || !deferred) {
                    if (failed) {
                        msgRecord.setSuccess(1);
                    } else {
                        msgRecord.setSuccess(2);
                    }
                    msgRecord.setContent(GsonUtils.toJson(decryptResult));
                    msgMap.put(msgRecord, message);
                } else {
                    // Decrypt callbacks may arrive on other threads, so additions are
                    // synchronized.
                    synchronized (discussionList) {
                        discussionList.add(message);
                    }
                }
                checkDecryptDone(task, atomicLong, discussionList, msgMap, callback);
            });
            SignalManager.getInstance(task.uid).enqueueDecrypt(signalMessageHolder);
        }
        messages.clear();
    }

    private static boolean isValidMessage(Conversation conversation, long messageId) {
        // Only messages in an existing, non-topic conversation that the recent list shows are
        // kept, and only if their id is at or above the conversation's next message id.
        if (conversation == null || conversation.isTopicCategoryDialog()) {
            return false;
        }
        if (ConversationUtils.isRecentHidden(conversation)) {
            return false;
        }
        // Example: with a next message id of 100, message 99 is dropped and message 100 is kept.
        return messageId >= conversation.getNextMessageId();
    }

    /**
     * Clears paused and schedules only if scheduled was true, which a new task or a stopped chain
     * leaves set, so each stop is restarted by at most one resume.
     */
    private static void resumeTask(AnalysisTask task) {
        if (task == null) {
            return;
        }
        task.paused = false;
        if (task.scheduled.compareAndSet(true, false)) {
            scheduleAnalysis(task);
        }
    }

    /**
     * Asks the loader to refresh the dialog. A finished or error result also removes the task and
     * all its saved progress, while a pause result sends neither flag and keeps it.
     */
    private static void sendResult(long uid, String taskId, String taskTag, boolean isFinish, boolean isError) {
        LogUtils.debug(TAG, "sendResult: uid:" + uid + "  finish:" + isFinish + "  error:" + isError);
        LoaderService.postDialogRefresh(uid, taskTag, isFinish, isError);
        if (isFinish || isError) {
            removeTask(uid, taskId);
        }
    }

    private static boolean isFileMissing(AnalysisTask task) {
        return anyFileMissing(task.paths);
    }

    private static SharedPreferences globalPrefs(long uid) {
        return ApplicationUtil.getContext().getSharedPreferences(userPrefsName(uid), Context.MODE_PRIVATE);
    }

    private static SharedPreferences taskPrefs(long uid, String taskId) {
        return ApplicationUtil.getContext().getSharedPreferences(taskPrefsName(uid, taskId), Context.MODE_PRIVATE);
    }

    private static String taskPrefsName(long uid, String taskId) {
        return userPrefsName(uid) + "_" + taskId;
    }

    private static String userPrefsName(long uid) {
        return uid + "_msg_file";
    }

    private static void saveSenderKeys(long uid, Message message) {
        List<Message> combinedMessagesList = message.getCombinedMessagesList();
        for (Message messageItem : combinedMessagesList) {
            int sender = messageItem.getSender();
            int senderIkeyVer = messageItem.getSenderIkeyVer();
            if (sender > 0 && senderIkeyVer > 0) {
                SignalManager.getInstance(uid).fetchSessionKeys(sender, senderIkeyVer);
                if (messageItem.hasOriginForwardToken()) {
                    int userId = messageItem.getOriginForwardToken().getUserId();
                    int iv = messageItem.getOriginForwardToken().getIv();
                    if (userId > 0 && iv > 0) {
                        SignalManager.getInstance(uid).fetchSessionKeys(userId, iv);
                    }
                }
                if (messageItem.hasForwardToken()) {
                    int userId = messageItem.getForwardToken().getUserId();
                    int iv = messageItem.getForwardToken().getIv();
                    if (userId > 0 && iv > 0) {
                        SignalManager.getInstance(uid).fetchSessionKeys(userId, iv);
                    }
                }
            }
        }
    }

    /**
     * A null or empty list counts as missing, as does any path that does not exist or is a
     * directory.
     */
    private static boolean anyFileMissing(List<String> paths) {
        if (paths == null || paths.size() == 0) {
            return true;
        }
        for (String path : paths) {
            File file = new File(path);
            if (!file.exists() || file.isDirectory()) {
                return true;
            }
        }
        return false;
    }

    private static void sendProgress(AnalysisTask task) {
        LoaderService.postRangeUpdate(task.uid, task.taskTag,task.successCount, 0);
    }


    /**
     * Mutable state of one import. Both flags start true, so a new task waits until resumeTask
     * starts its chain.
     */
    private static class AnalysisTask {
        public long uid;
        public String taskId;
        public String taskTag;
        public List<String> paths;
        public int fileIndex;
        public long offset;
        public long fileSize;
        public long readCount;
        public long successCount;
        public volatile boolean paused = true;
        public final AtomicBoolean scheduled = new AtomicBoolean(true);
        public ByteBuffer buffer = ByteBuffer.allocate(10240);

        /**
         * Zero means the hash has not been computed yet.
         */
        private int cachedHash;

        /**
         * Adds to and saves the count under the task's lock, then reports progress unless paused;
         * counts of zero or less are ignored.
         */
        public void addSuccess(int cnt) {
            if (cnt <= 0) {
                return;
            }
            synchronized (this) {
                successCount += cnt;
                taskPrefs(uid, taskId).edit().putLong(successCountKey, successCount).apply();
            }
            notifyProgress();
        }

        public void cancel() {
            LogUtils.error(TAG, "SynTask->cancel: ");
            paused = true;
            sendResult(uid, taskId, taskTag, true, true);
        }

        /**
         * Returns null past the last file; analyzeFile checks isFinished before it opens a path.
         */
        public String currentPath() {
            if (fileIndex >= paths.size()) {
                return null;
            }
            return paths.get(fileIndex);
        }

        public int taskHash() {
            return cachedHash != 0 ? cachedHash : (cachedHash = (uid + taskId).hashCode());
        }

        public boolean isFinished() {
            return fileIndex >= paths.size();
        }

        public boolean isDone() {
            return isFinished();
        }

        public void halt() {
            paused = true;
        }

        public void notifyProgress() {
            if (!paused) {
                sendProgress(this);
            }
        }

        public void pause() {
            if (paused) {
                return;
            }
            paused = true;
            LogUtils.error(TAG, "SynTask->pause: ");
            sendResult(uid, taskId, taskTag, false, false);
        }

        public void setFileSize(long fileSize) {
            this.fileSize = fileSize;
            taskPrefs(uid, taskId).edit().putLong(fileSizeKey, fileSize).apply();
        }

        /**
         * cursor is the number of messages the batch consumed and is always added to readCount.
         * When offset reaches the recorded file size, the file is done: the index moves on and
         * offset and size reset to 0, so the next batch treats the next file as new and skips its
         * prefix.
         */
        public void updateOffset(long offset, long cursor) {
            this.readCount += cursor;
            if (offset != fileSize) {
                this.offset = offset;
                taskPrefs(uid, taskId).edit().putLong(offsetKey, offset).putLong(readCountKey, readCount).apply();
                return;
            }

            // 当前文件读完，切到下一个文件
            fileIndex += 1;
            this.offset = 0;
            this.fileSize = 0;
            taskPrefs(uid, taskId)
                    .edit()
                    .putInt(fileIndexKey, fileIndex)
                    .putLong(offsetKey, this.offset)
                    .putLong(fileSizeKey, this.fileSize)
                    .putLong(readCountKey, this.readCount)
                    .apply();
        }
    }
}
