/*
 * Keeps one search-index manager per user id, which copies each chat's stored messages into the
 * search index in batches and reports progress over EventBus. Construction reads the saved state
 * through SpUtil into an IndexDataHelper, builds an IndexTaskScheduler, sets the scheduler as the
 * helper's delegate and queues every chat the helper lists as indexing. Each ChatIndexTask reads
 * messages from UserSearchStore in batches of BATCH_SIZE, hands them to SearchApi, waits for the
 * callback, then deletes those rows and reports progress. Changes to the no-index list, and
 * friend-deletion or group-leave events, are run as queued runnables against the same helper,
 * which reports additions and removals back to the scheduler.
 */
package com.im.setting.dataManager.indexman.engine;

import android.text.TextUtils;

import com.zenlenix.database.Conversation;
import com.zenlenix.database.search.SearchApi;
import com.zenlenix.database.search.data.SearchData;
import com.zenlenix.database.search.tempStore.UserSearchStore;
import com.zenlenix.database.util.SpUtil;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.EventUtils;
import com.zenlenix.utils.ExecutorsManager;
import com.zenlenix.utils.LogUtils;
import com.im.chat.group.model.GroupPushBean;
import com.im.chat.recent.ConversationRouter;
import com.im.chat.recent.RecentConversationKt;
import com.im.contact.model.ContactBean;
import com.im.setting.dataManager.indexman.IndexCandidateFilter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

public class ChatIndexManager {
    /**
     * Lifecycle states of an IndexTask: a task starts WAITING, becomes RUNNING in run(), and ends
     * FINISHED or REMOVED. Only the two final states make onIndexStateChanged update dataHelper.
     */
    private static final int STATE_WAITING = 1;
    private static final int STATE_RUNNING = 2;
    private static final int STATE_FINISHED = 3;
    private static final int STATE_REMOVED = 4;
    private static final String TASK_THREAD_PREFIX = "index_man_tp_";
    public static final String LOG_TAG = ChatIndexManager.class.getSimpleName() + "Log";
    /**
     * One manager per user id. getInstance fills this map and removeInstance empties the entry, so
     * a user id is never served by two live instances at once.
     */
    private static Map<Long, ChatIndexManager> INSTANCES = new ConcurrentHashMap<>();
    private IndexDataHelper dataHelper;
    private IndexTaskScheduler taskScheduler;
    private long userId;
    private final String tag;

    private ChatIndexManager(long userId) {
        this.userId = userId;
        // The hash code keeps this instance's EventBus subscription key apart from other
        // instances'. unregisterEvents must pass the same tag to unsubscribe.
        tag = ChatIndexManager.class.getSimpleName() + "_" + hashCode();
        ExecutorsManager.preloadExecutor(TASK_THREAD_PREFIX + this.userId, 1);
        // startIndexing runs before registerEvents so that dataHelper is already assigned when an
        // event callback reaches handleInvalidChats.
        startIndexing();
        registerEvents();
    }

    private void unregisterEvents() {
        EventBus.getInstance().unsubscribe("CTT-DEL-FRIEND", tag);
        EventBus.getInstance().unsubscribe("GROUP-PUSH-LEAVED", tag);
    }

    // 获取单例实例
    public static ChatIndexManager getInstance(long userId) {
        // Non-positive ids get null, not an instance, so callers must check the result.
        if (userId <= 0) {
            LogUtils.error("IndexManager", "UserId is:" + userId);
            return null;
        }
        // The first check skips the lock in the common case. The second check, under the class
        // lock, keeps two threads from both constructing a manager for the same id. The
        // constructor, including startIndexing, runs inside that lock.
        if (!INSTANCES.containsKey(userId)) {
            synchronized (ChatIndexManager.class) {
                if (!INSTANCES.containsKey(userId)) {
                    INSTANCES.put(userId, new ChatIndexManager(userId));
                }
            }
        }
        return INSTANCES.get(userId);
    }

    /**
     * A null or empty list does nothing. Otherwise the helper update and the event post run
     * together in one queued runnable, so listeners hear about the ids only after dataHelper has
     * handled them. Any exception is printed and swallowed.
     */
    private void handleInvalidChats(final List<String> chatIds) {
        if (chatIds != null && chatIds.size() > 0) {
            ExecutorsManager.submitSingleRunnable(TASK_THREAD_PREFIX, new Runnable() {
                @Override
                public void run() {
                    try {
                        dataHelper.handleInvalidChats(chatIds);
                        postNoIndexList(chatIds);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    /**
     * Called from the scheduler's listener. FINISHED and REMOVED pass the dialog to
     * dataHelper.saveIndexingDialogRemoved. Every other state is only logged.
     */
    private void onIndexStateChanged(String dialog, int newState) {
        logConversation(dialog, " newState=" + newState);
        if (newState == STATE_FINISHED || newState == STATE_REMOVED) {
            dataHelper.saveIndexingDialogRemoved(dialog);
        }
    }

    /**
     * 启动索引任务的入口
     */
    private void startIndexing() {
        try {
            // Restores this user's saved indexing and no-index state. The scheduler is then
            // attached as the helper's delegate, so later helper changes can add or cancel tasks.
            String data = SpUtil.getChatIndexDatas(userId);
            dataHelper = IndexDataHelper.getBeanFromStr(userId, data);
            taskScheduler = new IndexTaskScheduler(userId, new IndexTaskScheduler.IndexProgressListener() {
                @Override
                public void onProgress(String recent, long dataCount, float progress) {
                    postIndexingProgress(recent, dataCount, progress);
                }

                @Override
                public void onStateChanged(String chatId, int newState) {
                    onIndexStateChanged(chatId, newState);
                }
            });
            dataHelper.setDelegate(taskScheduler);
            List<String> indexing = dataHelper.getIndexingChatList();
            // Each chat still listed as indexing gets a fresh ChatIndexTask. This is how an
            // interrupted run resumes after restart.
            taskScheduler.submitChats(indexing);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送消息索引进度
     *
     * @param recent 消息所在的对话
     * @param dataCount 索引的消息条数
     * @param progress 进度
     */
    private void postIndexingProgress(String recent, long dataCount, float progress) {
        logConversation(recent, "Indexing progress=" + progress + ", count=" + dataCount);
        // The target carries both the user and the dialog, so a listener subscribes per chat. For
        // user 7 and dialog "abc" it is "EVENT_CHAT_INDEXING_PROGRESS_7_abc". Nothing is built or
        // posted when no one listens.
        String target = "EVENT_CHAT_INDEXING_PROGRESS_" + userId + "_" + recent;
        if (EventBus.getInstance().hasSubscribers(target)) {
            EventBus.Event event = new EventBus.Event(userId);
            event.target = target;
            // The timestamp suffix gives every event its own topic. Only the progress value is
            // sent as payload; dataCount is only logged.
            event.topic = "EVENT_CHAT_INDEXING_PROGRESS_" + System.currentTimeMillis();
            event.payload = progress;
            // The delay field carries the user id. This class's own callback compares it against
            // userId to ignore other users' events.
            event.delay = userId;
            EventBus.getInstance().post(event);
        }
    }

    /**
     * 通知无需索引的消息对话列表
     */
    private void postNoIndexList(List<String> chatIds) {
        // Same posting scheme as the progress event, with the list of newly excluded chat ids as
        // payload.
        String target = "EVENT_CHAT_NEW_NOINDEX_LIST_" + userId;
        if (EventBus.getInstance().hasSubscribers(target)) {
            EventBus.Event event = new EventBus.Event(userId);
            event.target = target;
            event.topic = "EVENT_CHAT_NEW_NOINDEX_LIST_" + System.currentTimeMillis();
            event.payload = chatIds;
            event.delay = userId;
            EventBus.getInstance().post(event);
        }
    }

    private void logConversation(String dialog, String tag) {
        // Lines are logged only when the dialog resolves to a conversation, and they are written
        // at error level.
        Conversation conversation = ConversationRouter.getInstance(userId).getConversation(dialog, true);
        if (conversation != null) {
            LogUtils.error(LOG_TAG, tag + " --- " + conversation.getDisplayName());
        }
    }

    private void registerEvents() {
        EventBus.EventCallback callback = new EventBus.EventCallback() {
            @Override
            public void onEvent(EventBus.Event event) throws InterruptedException {
                // Each user's manager subscribes to the same two topics, so events whose delay
                // does not hold this user id are dropped.
                if (event == null || event.delay != userId) {
                    return;
                }
                Object target = event.target;
                if (target instanceof String) {
                    List<String> chatIds = new ArrayList<>();
                    switch ((String) target) {
                        // Leaving a group: the group id is looked up with the flag true. A
                        // conversation that does not resolve queues nothing.
                        case "GROUP-PUSH-LEAVED": {
                            Object payload = event.payload;
                            if (payload instanceof GroupPushBean) {
                                long groupId = ((GroupPushBean) payload).getGroupId();
                                Conversation conversation = ConversationRouter.getConversationStore(userId).findByIdOrNull(groupId, true);
                                if (conversation != null) {
                                    chatIds.add(conversation.getNormalizedDialogId());
                                    handleInvalidChats(chatIds);
                                }
                            }
                            break;
                        }
                        case "CTT-DEL-FRIEND": {
                            // 好友删除通知
                            List contacts = (List) event.payload;
                            if (contacts != null && contacts.size() > 0) {
                                for (Object contact : contacts) {
                                    Conversation conversation = ConversationRouter.getConversationStore(userId).findByIdOrNull(((ContactBean) contact).getContactIdL(), false);
                                    if (conversation != null) {
                                        chatIds.add(conversation.getNormalizedDialogId());
                                    }
                                }
                                // Called even when no contact resolved to a conversation.
                                // handleInvalidChats then drops the empty list.
                                handleInvalidChats(chatIds);
                            }
                            break;
                        }
                    }
                }
            }

            @Override
            public void onObserverException(String error) {
                // Exceptions raised inside the observer are forwarded to EventUtils rather than
                // handled here.
                EventUtils.onEvent(this, error);
            }
        };
        // One callback serves both topics and tells them apart by event.target. The tag pairs
        // these calls with unregisterEvents.
        EventBus.getInstance().subscribe("CTT-DEL-FRIEND", tag, false, callback);
        EventBus.getInstance().subscribe("GROUP-PUSH-LEAVED", tag, false, callback);
    }

    /**
     * Wipes this user's SharedPreferences data and the helper's cache, then stops listening for
     * friend and group events.
     */
    private void clearData() {
        SpUtil.clearUserSpInfo(userId);
        dataHelper.clearCache();
        unregisterEvents();
    }
    
    // 移除单例实例
    public static void removeInstance(long userId) {
        // The entry is removed before clearing, so a getInstance call that runs meanwhile builds a
        // fresh manager instead of returning the one being cleared.
        ChatIndexManager instance = INSTANCES.remove(userId);
        if (instance != null) {
            instance.clearData();
        }
    }

    public void removeChatFromNoIndex(final String chatId) {
        // Empty or null ids are ignored. The helper change runs later on the queued executor, not
        // on the caller's thread.
        if (!TextUtils.isEmpty(chatId)) {
            ExecutorsManager.submitSingleRunnable(TASK_THREAD_PREFIX, new Runnable() {
                @Override
                public void run() {
                    try {
                        dataHelper.handleRemoveChatFromNoIndex(chatId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public void refreshNoIndexList() {
        ExecutorsManager.submitSingleRunnable(TASK_THREAD_PREFIX, new Runnable() {
            @Override
            public void run() {
                try {
                    // The new list is the current no-index list followed by IndexCandidateFilter's
                    // names. Duplicates are not removed here, and the replacement itself is queued
                    // as a second runnable.
                    List<String> dialogs = new ArrayList<>();
                    dialogs.addAll(getNoIndexChatList());
                    dialogs.addAll(IndexCandidateFilter.getFilterNames(userId, null));
                    replaceNoIndexList(dialogs);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void addChatToNoIndex(final String chatId) {
        if (!TextUtils.isEmpty(chatId)) {
            ExecutorsManager.submitSingleRunnable(TASK_THREAD_PREFIX, new Runnable() {
                @Override
                public void run() {
                    try {
                        dataHelper.handleAddChat2NoIndex(chatId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    // 获取消息索引进度
    public float getIndexProgress(String dialog) {
        // Returns 0 for any dialog without a live task. That includes chats that already finished,
        // because complete() removes the task from the map.
        return taskScheduler.getProgress(dialog);
    }

    // 获取需要过滤的消息对话列表
    public List<String> getNeedFilterDialogList() {
        return dataHelper.getNeedFilterDialogList();
    }

    // 获取无需索引的消息对话数量
    public int getNoIndexChatCount() {
        return dataHelper.getNoIndexChatCount();
    }

    // 获取无需索引的消息对话列表
    public List<String> getNoIndexChatList() {
        return dataHelper.getNoIndexChatList();
    }

    /**
     * 更新无需索引的消息对话列表
     * @param chatIds 新的无需索引的消息对话列表
     */
    public void replaceNoIndexList(final List<String> chatIds) {
        // A null list is ignored. An empty list is still passed on to handleNewNoIndexList.
        if (chatIds != null) {
            ExecutorsManager.submitSingleRunnable(TASK_THREAD_PREFIX, new Runnable() {
                @Override
                public void run() {
                    try {
                        dataHelper.handleNewNoIndexList(chatIds);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    // 判断是否为正在索引的消息对话
    public boolean isIndexingChat(String chatId) {
        // The check runs synchronously on the caller's thread. The lookup key is the
        // conversation's preview-name-or-dialog id, not the raw chatId, so an empty id or an
        // unresolvable conversation answers false.
        if (!TextUtils.isEmpty(chatId)) {
            Conversation c = ConversationRouter.getInstance(userId).getConversation(chatId, true);
            if (c != null) {
                return dataHelper.isIndexingDialog(c.getPreviewNameOrDialogId());
            }
        }
        return false;
    }

    // 判断是否为正在索引的消息对话或确定为无需索引的消息对话
    public boolean isIndexingOrNoIndex(String recent) {
        // When the chat is already no-index, the indexing lookup is skipped.
        return isNoIndexChat(recent) || isIndexingChat(recent);
    }

    // 判断是否为无需索引的消息对话
    public boolean isNoIndexChat(String chatId) {
        if (!TextUtils.isEmpty(chatId)) {
            Conversation c = ConversationRouter.getInstance(userId).getConversation(chatId, true);
            if (c != null) {
                return dataHelper.isNoIndexDialog(c.getPreviewNameOrDialogId());
            }
        }
        return false;
    }

    /**
     * The map holds at most one live task per chat id. All tasks queue on one executor named
     * BG_THREAD_PREFIX plus the user id, preloaded with one thread.
     */
    public static class IndexTaskScheduler implements IndexDataHelper.IndexDelegate {
        /**
         * Messages fetched per request. A batch shorter than this means the recent has no more
         * rows.
         */
        private static final int BATCH_SIZE = 100;
        private static final String BG_THREAD_PREFIX = "index_man_bg_exe_tp_";
        private Map<String, IndexTaskScheduler.IndexTask> tasks = new ConcurrentHashMap<>();
        private long userId;
        private String executorName;
        private IndexTaskScheduler.IndexProgressListener listener;

        public IndexTaskScheduler(long userId, IndexTaskScheduler.IndexProgressListener listener) {
            this.userId = userId;
            executorName = BG_THREAD_PREFIX + this.userId;
            this.listener = listener;
            ExecutorsManager.preloadExecutor(executorName, 1);
        }

        /**
         * Resubmitting a chat marks the old task REMOVED before replacing it. That stops the old
         * task at its next state check, while the new task is queued behind it.
         */
        private void submitChatTask(String chatId) {
            if (tasks.containsKey(chatId)) {
                IndexTaskScheduler.IndexTask task = tasks.remove(chatId);
                task.setState(STATE_REMOVED);
            }
            tasks.put(chatId, new IndexTaskScheduler.ChatIndexTask(userId, chatId));
            ExecutorsManager.submitSingleRunnable(executorName, tasks.get(chatId));
        }

        /**
         * Unknown chat ids are ignored. Removing the task from the map is what later makes
         * getProgress answer 0.
         */
        private void cancelTask(String chatId, int newState) {
            if (tasks.containsKey(chatId)) {
                IndexTask task = tasks.remove(chatId);
                task.setState(newState);
            }
        }

        @Override
        public void onIndexRemoved(String chatId) {
            cancelTask(chatId, STATE_REMOVED);
        }

        @Override
        public void onIndexAdded(String chatId) {
            submitChatTask(chatId);
        }

        public float getProgress(String dialog) {
            IndexTask task = tasks.get(dialog);
            return task != null ? task.progress : 0;
        }

        /**
         * The list must not be null. Each entry goes through submitChatTask, so duplicates in the
         * list replace each other.
         */
        public void submitChats(List<String> indexing) {
            for (String chat : indexing) {
                submitChatTask(chat);
            }
        }

        /**
         * state is volatile because other threads write it through setState while run() polls it
         * on the background thread to stop early.
         */
        private abstract class IndexTask implements Runnable {
            public static final int TYPE_CHAT = 1;
            public static final int TYPE_NOOP = 2;
            protected int type = TYPE_CHAT;
            protected long userId;
            protected volatile int state = STATE_WAITING;
            protected String chatId;
            protected float progress = 0;

            public IndexTask(long userId, String chatId) {
                this.userId = userId;
                this.chatId = chatId;
            }

            public void setState(int newState) {
                this.state = newState;
            }
        }

        private class NoOpIndexTask extends IndexTask {
            public NoOpIndexTask(long userId, String chatId) {
                super(userId, chatId);
                this.type = TYPE_NOOP;
            }

            @Override
            public void run() {
                // no op
            }
        }

        private class ChatIndexTask extends IndexTask {

            public ChatIndexTask(long userId, String recent) {
                super(userId, recent);
                this.type = TYPE_CHAT;
            }

            /**
             * The cancellation is reported only if no newer task for this chat sits in the map.
             * After a resubmit, the replaced task stays silent, so onIndexStateChanged does not
             * clear the record the new task still needs.
             */
            private void notifyCancelled() {
                this.state = STATE_REMOVED;
                IndexTask current = tasks.get(chatId);
                if (current == null || current == this) {
                    listener.onStateChanged(chatId, state);
                }
            }

            /**
             * Progress becomes 1 and is reported with a count of 0 before the FINISHED state.
             * cancelTask then removes this task from the map.
             */
            private void complete() {
                this.state = STATE_FINISHED;
                this.progress = 1.f;
                listener.onProgress(chatId, 0, 1.f);
                listener.onStateChanged(chatId, state);
                cancelTask(chatId, state);
            }

            private void logChatEvent(String recent, String tag) {
                Conversation conversation = ConversationRouter.getInstance(userId).getConversation(recent, true);
                if (conversation != null) {
                    LogUtils.error(LOG_TAG, tag + " --- " + conversation.getDisplayName());
                }
            }

            @Override
            public void run() {
                // A task cancelled while still waiting in the queue stops here without touching
                // the store.
                if (this.state == STATE_REMOVED) {
                    notifyCancelled();
                    return;
                }
                this.state = STATE_RUNNING;
                Conversation conversation = ConversationRouter.getInstance(userId).getConversation(chatId, true);
                if (conversation != null) {
                    Set<String> recentList;
                    // A topic-category dialog is indexed through every key of its topics map. Any
                    // other dialog uses just its normalized dialog id.
                    if (conversation.isTopicCategoryDialog()) {
                        recentList = RecentConversationKt.getTopicsMap(conversation).keySet();
                    } else {
                        recentList = new HashSet<>();
                        recentList.add(conversation.getNormalizedDialogId());
                    }
                    if (recentList != null && recentList.size() > 0) {
                        // 所有消息条数
                        long totalMessageCount = 0;
                        for (String recent : recentList) {
                            // 查询当前 recent 消息条数
                            long messageCount = UserSearchStore.getInstance(userId).getMessageCount(recent);
                            // 累加
                            totalMessageCount += messageCount;
                        }
                        // With zero messages the batch loop is skipped. The state is still
                        // RUNNING, so the final check calls complete() at once; the same happens
                        // when the conversation is not found.
                        if (totalMessageCount > 0) {
                            // US symbols guarantee a '.' separator, which Float.valueOf needs. For
                            // example, 100 of 300 processed gives 0.3333…, formatted as "0.333",
                            // which parses as 0.333f.
                            NumberFormat format = new DecimalFormat("0.000", DecimalFormatSymbols.getInstance(Locale.US));
                            long processed = 0;
                            this.progress = processed * 1.f / totalMessageCount;
                            listener.onProgress(chatId, processed, this.progress);
                            for (String recent : recentList) {
                                // This break leaves only the loop over recents. The state is
                                // REMOVED, so the final check skips complete().
                                if (this.state == STATE_REMOVED) {
                                    notifyCancelled();
                                    break;
                                }
                                List<SearchData> data;
                                // getMessages takes no offset. Each pass reaches new rows only
                                // because the batch before it was deleted after being indexed.
                                do {
                                    try {
                                        if (this.state == STATE_REMOVED) {
                                            // This break ends only the batch loop. The outer
                                            // loop's own state check then stops the remaining
                                            // recents.
                                            notifyCancelled();
                                            break;
                                        }
                                        // 获取对应数量的消息数据
                                        data = UserSearchStore.getInstance(userId).getMessages(recent, BATCH_SIZE);
                                        if (data != null && data.size() > 0) {
                                            for (SearchData datum : data) {
                                                datum.isFromAgentIndex = true;
                                            }
                                            // The latch turns the asynchronous SearchApi call into
                                            // a blocking wait on this background thread, and the
                                            // one-element arrays carry the callback's results out
                                            // of the anonymous class. With no timeout, the thread
                                            // waits until one of the two callbacks runs.
                                            final CountDownLatch latch = new CountDownLatch(1);
                                            final String[] resultR3 = {null};
                                            final List[] uuidListR2 = {null};
                                            // 提交消息数据建立索引，并等待回调结果
                                            SearchApi.getInstance(userId).addSearchDataWithCallback(data, new SearchApi.SearchCallback() {
                                                @Override
                                                public void onFailed() {
                                                    latch.countDown();
                                                }

                                                @Override
                                                public void onResult(String resultR, List<String> uuidListR) {
                                                    resultR3[0] = resultR;
                                                    uuidListR2[0] = uuidListR;
                                                    // 释放锁
                                                    latch.countDown();
                                                }
                                            });
                                            latch.await();
                                            // Rows are deleted only when the callback gave a
                                            // non-empty result and a uuid list. After onFailed
                                            // they stay in the store, and the task ends without
                                            // completing, so the saved indexing record stays and
                                            // the chat is resubmitted at the next start.
                                            if (!TextUtils.isEmpty(resultR3[0]) && uuidListR2[0] != null) {
                                                // 删除对应的消息记录
                                                UserSearchStore.getInstance(Long.valueOf(userId)).deleteMessagesByUuids(resultR3[0], uuidListR2[0]);
                                            } else {
                                                return;
                                            }
                                            logChatEvent(recent, "indexed msgId range:[" + data.get(0).mMsgId + " -- " + data.get(data.size() - 1).mMsgId + "]");
                                            // Progress is the running count over the total counted
                                            // at the start, rounded to three decimals and capped
                                            // at 1. For a total of 250 with batches of 100, 100
                                            // and 50, it reports 0.4, 0.8 and 1.0.
                                            processed += data.size();
                                            this.progress = Math.min(1.f, Float.valueOf(format.format(processed * 1.0 / totalMessageCount)));
                                            listener.onProgress(chatId, processed, this.progress);
                                        }
                                    } catch (Exception e) {
                                        // An exception, including an interrupted await, ends only
                                        // this recent's batch loop. The task moves on to the next
                                        // recent and, if still RUNNING, still reaches complete().
                                        LogUtils.logException(e);
                                        break;
                                    }
                                } while (data != null && (data.size() >= BATCH_SIZE));
                            }
                        }
                    }
                }
                // Only a task that ran to the end without cancellation reports FINISHED. A
                // cancelled task has already been reported through notifyCancelled, and an early
                // return reports nothing.
                if (this.state == STATE_RUNNING) {
                    complete();
                }
            }
        }

        /**
         * dataCount is the number of messages indexed so far for the chat. newState is one of the
         * STATE_ constants.
         */
        public interface IndexProgressListener {
            void onProgress(String chatId, long dataCount, float progress);

            void onStateChanged(String chatId, int newState);
        }
    }
}
