/*
 * Creates, deduplicates and runs message-loading jobs for one chat window's MessageStorage, and
 * routes their results back into the storage. A caller asks startLoader for a LoaderType. That
 * type's build() either scrolls straight to messages the storage already holds and returns null,
 * or returns a configured Loader. startLoader may swap that Loader for a SCHEDULE or COMBINED one,
 * then addAndRun registers it under its toString() key and calls start(), which sends the request
 * to the scheduled, combined or window-task source. onLoadHistoryMsg drops, retries or hands each
 * answer to storage.dispatchLoadJob, with a handler that unregisters the loader. The key map is
 * shared across threads behind a read/write lock, and each type's processResult hook scrolls the
 * list to its jump target at a delivered position.
 */
package com.im.chat.chatwindow.controller.message;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;
import androidx.core.util.Pair;

import com.zenlenix.BaseActivity;
import com.zenlenix.CallbackUtils;
import com.zenlenix.database.RowDiscussion;
import com.zenlenix.database.search.data.SearchData;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.im.chat.chatwindow.base.Triple2;
import com.im.chat.chatwindow.controller.Depot;
import com.im.chat.chatwindow.list.ChatMessageItem;
import com.im.chat.chatwindow.list.MessageItemModel;
import com.im.chat.combined.CombinedMsgManager;
import com.im.chat.group.activity.GroupInfoActivity;
import com.im.chat.message.imMsgCenter.ChatMsgLoader;
import com.im.chat.message.imMsgCenter.FetchResult;
import com.im.chat.message.imMsgCenter.LoadMsgFromChatWindowTask;
import com.im.chat.message.imMsgCenter.MsgCallbacks;
import com.im.chat.message.imMsgCenter.MsgCenter;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.recent.unread.UnreadManager;
import com.im.common.CustomException.InvalidResultException;
import com.im.common.CustomException.NetErrorException;
import com.im.common.CustomException.NetErrorFallbackException;
import com.im.common.CustomException.RequestTimeoutException;
import com.lorrotor.utilities.Priority;
import com.lorrotor.utilities.Quadruple;
import com.lorrotor.utilities.Utilities;

import app.history.HistoryStack;
import app.history.HistoryStackManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantReadWriteLock;

class LoaderManager {

    /**
     * Registers the loader under the given key while holding the write lock, replacing any entry
     * with that key. It returns the same loader so addAndRun can chain start() onto it.
     */
    @NonNull
    private Loader add(String k, Loader loader) {
        wl.lock();
        try {
            loaders.put(k, loader);
        } finally {
            wl.unlock();
        }
        return loader;
    }

    /**
     * Runs a loader unless one with the same key is already registered at equal or higher
     * priority. The key is the loader's toString(), so a backward CHAT_ADD at offset 3 is
     * CHAT_ADD_3_true. A second such loader of equal priority is silently dropped, while a
     * strictly higher one cancels the old loader, unregisters it and takes its slot.
     */
    public void addAndRun(@NonNull Loader loader) {
        final String key = loader.toString();
        final Loader oldLoader = get(key);
        if (oldLoader != null) {
            //The priority is not higher than the old loader's, then not add and run.
            if (loader.priority().compareTo(oldLoader.priority()) <= 0) {
                return;
            }
            // The old loader is cancelled before its key is removed. Its late result then fails
            // the contains/isCancel check in onLoadHistoryMsg and is discarded instead of being
            // dispatched.
            oldLoader.cancel();
            remove(oldLoader.toString());
        }
        add(key, loader).start();
    }

    /**
     * One load request. The builder-style setters fill the start point, jump target, counts and
     * flags, start() sends it to a message source, and the three callback interfaces all lead into
     * onLoadHistoryMsg. A retry reruns the same instance, so retryTimes and the cancelled flag
     * carry over between runs.
     */
    public static class Loader
            implements MsgCenter.HistoryMsgCallback, MsgCallbacks.ScheduleMsgListCallback, CallbackUtils.Callback2<FetchResult> {
        /**
         * List offset this loader serves. It is -1 for the jump, prepare and end types, and the
         * list's offset for SUPPLEMENT, TICKLE_* and CHAT_ADD. SUPPLEMENT and CHAT_ADD build it
         * into their keys.
         */
        private final int offset;
        private final MessageStorage storage;
        private final LoaderType loaderType;
        /**
         * Counts failures that returned no messages and a non-network error. The first failure
         * reruns the loader; the second raises the count to 2, which is above 1, and destroys it.
         */
        private final AtomicInteger retryTimes = new AtomicInteger(0);
        /**
         * Chat list to reset or scroll. It may be null, and every use in this class checks for
         * that first.
         */
        final MessageList list;
        /**
         * Overwritten with the current time by start(), so a value given through setStartTime does
         * not survive a run.
         */
        public long startTime;

        /**
         * Activity whose loading dialog showLoading opened. cancel() and destroy() dismiss the
         * dialog and null this field, so a repeated call does not dismiss it again.
         */
        private BaseActivity activity;

        /**
         * Counts handed to the window task. The defaults are 25 and 3; REPAIR_FRACTURE sets 10 and
         * 15.
         */
        private int loadNumber;
        private int reverseLoadNumber;
        /**
         * Start point of the load. 0 means none, and buildResource checks the origin border only
         * when the value is above 0.
         */
        private long fromId;
        private long fromSubId;
        /**
         * Sent only to the discussion form of the window task, that is, when the storage has a
         * RowDiscussion.
         */
        private int discussionSequence;

        /**
         * Target that the processResult hooks scroll to. Only values above 0 trigger that scroll,
         * so SCHEDULE's and COMBINED's fallback of -1 turns it off.
         */
        private long jumpId;
        private long jumpSubId;
        /**
         * Search target by uuid. It goes into the window task, and FIRST_SEARCH_JUMP's
         * processResult prefers it over jumpId when it is not empty.
         */
        private String jumpUuid;

        private int targetPos;
        /**
         * Load direction. The SUPPLEMENT and CHAT_ADD keys hold its negation, so a backward
         * loader's key ends in true.
         */
        private boolean forwardLoad;
        /**
         * A preload result is dispatched on the global executor, and only while the storage still
         * has no lists.
         */
        private boolean preload;
        /**
         * Passed to MessageLocator by the processResult hooks.
         */
        private boolean showBack;
        private boolean onlyLoadLocal;

        /**
         * Not final, so setCancelled can install a flag shared with other loaders. cancel() sets
         * whichever instance is current at that moment.
         */
        private AtomicBoolean cancelled = new AtomicBoolean(false);

        /**
         * Left null by the constructor. Every LoaderType build sets it before the loader can reach
         * start(); buildWindowTask and buildResource read it.
         */
        private LoadMsgFromChatWindowTask.ChatWindowLoadType windowType;

        /**
         * Private so that loaders come from obtain(). The defaults mean no start point, no jump
         * target, loadNumber 25 and reverseLoadNumber 3, and a forward-off, non-local, non-preload
         * load.
         */
        private Loader(@NonNull LoaderType loaderType,
                @NonNull MessageStorage storage,
                int offset,
                @Nullable MessageList list) {
            this.loaderType = loaderType;
            this.offset = offset;
            this.storage = storage;
            this.list = list;

            this.fromId = 0;
            this.fromSubId = 0;
            this.jumpUuid = null;
            this.jumpId = 0;
            this.jumpSubId = 0;
            this.targetPos = -1;
            this.showBack = false;
            this.reverseLoadNumber = 3;
            this.forwardLoad = false;
            this.onlyLoadLocal = false;
            this.preload = false;
            this.loadNumber = 25;
        }

        private String messageToString(@NonNull DefaultImplMessage message) {
            return String.format(Locale.US, "%s.%s.%d.%d",
                    message.getDialogId(),
                    message.getUuid(),
                    message.getMsgServerId(),
                    message.getSubId());
        }

        private void printInfo(Loader loader, List<DefaultImplMessage> list, Throwable desc) {
        }

        /**
         * Factory that every LoaderType uses; each call builds a new instance.
         */
        @NonNull
        public static Loader obtain(final LoaderType loaderType,
                final MessageStorage storage,
                final int offset,
                final MessageList list) {
            return new Loader(loaderType, storage, offset, list);
        }

        /**
         * Wraps the delivered messages for the storage, keeping the storage's reverse orientation.
         * Only a commonLoad with a real start point (fromId > 0) asks the resource to check the
         * origin border at fromId/fromSubId. Jumps and loadLast results skip that check.
         */
        @NonNull
        public MessageResource buildResource(@NonNull List<DefaultImplMessage> list) {
            MessageResource resource = new MessageResource(storage, list, storage.isReverse());
            //顺向加载数据后, 未返回的最底端新数据, 视作取以前的原始数据.
            if (windowType.equals(LoadMsgFromChatWindowTask.ChatWindowLoadType.commonLoad)) {
                if (fromId > 0) {
                    resource.checkOriginBorder(fromId, fromSubId);
                }
            }
            return resource;
        }

        /**
         * Builds the request for the general message source. Without a discussion, the task gets
         * the conversation, start point, jump uuid, both counts and the forward and local-only
         * flags. With a discussion it also gets the discussion's min read id and
         * discussionSequence. The loader passes itself as both callback arguments, and the preload
         * flag is applied after construction.
         */
        @NonNull
        protected LoadMsgFromChatWindowTask buildWindowTask() {
            RowDiscussion discussion = storage.getDiscussion();
            LoadMsgFromChatWindowTask task;
            if (discussion == null) {
                task = new LoadMsgFromChatWindowTask(windowType, storage.getConversation(), fromId, fromSubId, jumpUuid,
                        reverseLoadNumber,
                        loadNumber,
                        forwardLoad, onlyLoadLocal, this, this);
            } else {
                task = new LoadMsgFromChatWindowTask(windowType, storage.getConversation(), discussion.getMinReadMessageId(),
                        discussionSequence,
                        fromId, fromSubId, jumpUuid,
                        reverseLoadNumber,
                        loadNumber,
                        forwardLoad, onlyLoadLocal, this, this);
            }
            task.setPreLoad(isPreload());
            return task;
        }

        /**
         * Marks the loader cancelled and closes its loading dialog. It leaves the timeout runnable
         * posted and the map entry in place, so callers such as addAndRun and the dialog callback
         * in showLoading remove the entry themselves.
         */
        public void cancel() {
            cancelled.set(true);

            if (activity != null) {
                PopTipUtils.dismissActivityDialog(activity);
                activity = null;
            }
        }

        /**
         * Final teardown. It removes the pending timeout log from the stage and closes any dialog.
         * It neither sets the cancelled flag nor touches the manager's map, so callers pair it
         * with remove().
         */
        public void destroy() {
            Utilities.stage().cancelRunnable(timeoutRunnable);

            if (activity != null) {
                PopTipUtils.dismissActivityDialog(activity);
                activity = null;
            }
        }

        public long getFromId() {
            return fromId;
        }

        public long getFromSubId() {
            return fromSubId;
        }

        @Nullable
        public MessageList getList() {
            return list;
        }

        /**
         * Resolved through the storage on each call, so the callback code unregisters from
         * whatever manager the storage returns.
         */
        @NonNull
        public LoaderManager getLoaderManager() {
            return getStorage().getLoaderManager();
        }

        public LoaderType getLoaderType() {
            return loaderType;
        }

        public int getOffset() {
            return offset;
        }

        @NonNull
        public MessageStorage getStorage() {
            return storage;
        }

        public boolean isCancel() {
            return cancelled.get();
        }

        /**
         * True for CHAT_ADD; every other type asks LoaderHelper.
         */
        public boolean isEnableOffset() {
            return loaderType.enableOffset();
        }

        public boolean isForwardLoad() {
            return forwardLoad;
        }

        public boolean isPreload() {
            return preload;
        }

        /**
         * 加载完成回调
         */
        @Override
        public void onLoadHistoryMsg(Object object, boolean complete, boolean fromReceive, boolean cancelled, List<DefaultImplMessage> list, Throwable e) {

            // Order matters in this method. The NSFW and preload checks come before the
            // registration and cancel check, so a preload result is dispatched even if its key was
            // removed. Error handling applies only to non-preload loaders that got an empty list.
            // Whatever passes every check, including a non-empty list that came with an error,
            // goes to dispatchLoadJob on the stage. Both callbacks in this class pass this as
            // object.
            if (!(object instanceof Loader)) {
                return;
            }

            final Loader loader = (Loader) object;
            printInfo(loader, list, e);

            // Handed to dispatchLoadJob. When invoked it unregisters and destroys the loader.
            // Then, on the UI thread, it resets the list to offset 0 if the list's current offset
            // is no longer valid in the storage.
            final Consumer<Loader> completedHandler = j -> {
                loader.getLoaderManager().remove(loader.toString());
                loader.destroy();
                Utilities.ui().post(() -> {
                    if (loader.list != null && !storage.valid(loader.list.getOffset()))
                        loader.list.resetOffset(0);
                });
            };

            // NSFW storage takes no messages, so the loader is dropped whatever it returned.
            if (storage.isNsfw()) {
                loader.getLoaderManager().remove(loader.toString());
                loader.destroy();
                return;
            }

            // A preload only matters while the storage is empty. If lists arrived in the meantime,
            // the result is discarded. Otherwise it is dispatched on the global executor instead
            // of the stage, with the same completion handler.
            if (loader.isPreload()) {
                if (!storage.getListArray().isEmpty()) {
                    loader.getLoaderManager().remove(loader.toString());
                    loader.destroy();
                    return;
                }

                Utilities.global().post(() -> storage.dispatchLoadJob(Utilities.global(), list, loader, fromReceive, cancelled, completedHandler));
                return;
            }

            //仓库已经不存在当前加载器, 直接remove
            if (!loader.getLoaderManager().contains(loader.toString()) || loader.isCancel()) {
                // remove() is still needed for the cancelled case, where the key may remain
                // registered.
                loader.getLoaderManager().remove(loader.toString());
                loader.destroy();
                return;
            }

            //服务器给的错误.
            if (list.isEmpty() && e instanceof NetErrorException) {
                // A network error with no messages ends the loader without any retry.
                loader.getLoaderManager().remove(loader.toString());
                loader.destroy();
                return;
            }

            //服务器请求超时或未连上等错误, 不再stage重复加载, 直接add至loader队列.
            if (list.isEmpty() && (e instanceof RequestTimeoutException || e instanceof NetErrorFallbackException)) {
                //调用getLoaderManager()可以获当前loader对应的LoaderManager.
                loader.getLoaderManager().remove(loader.toString());
                // These reruns use the same instance and do not touch retryTimes. Each timeout or
                // fallback error starts the loader again through addAndRun, which finds the key
                // free because it was just removed.
                loader.getLoaderManager().addAndRun(loader);
                return;
            }
            //发生Error, 不再重复丢进 Utilities.stage()分发消息
            if (list.isEmpty() && e != null) {
                // Only an InvalidResultException carries a result code. Other errors, and codes
                // not matched below, fall through to the generic retry at the end of this block.
                if (e instanceof InvalidResultException) {
                    LoadMsgFromChatWindowTask.InvalidResultCode resultCode = ((InvalidResultException) e).invalidResultCode;
                    // Not logged in: the loader gives up without retrying.
                    if (resultCode == LoadMsgFromChatWindowTask.InvalidResultCode.userIdNotLogIn) {
                        loader.getLoaderManager().remove(loader.toString());
                        loader.destroy();
                        return;
                    } else if (resultCode == LoadMsgFromChatWindowTask.InvalidResultCode.emptyDialog) {
                        // Empty dialog. If the answer came as a receive, the first list is marked
                        // as having reached the top; otherwise the secured title is added. The
                        // list is then shown from offset 0 and the loader finishes. The two
                        // callbacks in this class always pass fromReceive = true.
                        if (fromReceive)
                            storage.getOrCreateFirst().setReachTop();
                        else
                            storage.getOrCreateFirst().addSecuredTitle();

                        if (loader.list != null)
                            loader.list.resetOffset(0, true);
                        loader.getLoaderManager().remove(loader.toString());
                        loader.destroy();
                        return;
                    } else if (resultCode == LoadMsgFromChatWindowTask.InvalidResultCode.invalidResultCombine) {
                        loader.getLoaderManager().remove(loader.toString());

                        // Retry once. The first failure takes retryTimes from 0 to 1 and reruns;
                        // the next takes it to 2 and destroys the loader. The counter lives on the
                        // instance, so it survives the rerun.
                        if (loader.retryTimes.incrementAndGet() > 1) {
                            loader.destroy();
                        } else {
                            loader.getLoaderManager().addAndRun(loader);
                        }
                        return;
                    }
                }

                loader.getLoaderManager().remove(loader.toString());

                // Any other error with an empty list follows the same retry-once rule. It shares
                // the counter with the combine case above, so one failure of each kind also ends
                // the loader.
                if (loader.retryTimes.incrementAndGet() > 1) {
                    loader.destroy();
                } else {
                    loader.getLoaderManager().addAndRun(loader);
                }
                return;
            }

            //交付stage进入相应的回调.
            storage.dispatchLoadJob(Utilities.stage(), list, loader, fromReceive, cancelled, completedHandler);
        }

        /**
         * Scheduled and combined sources report a FetchResult. Both paths feed it into
         * onLoadHistoryMsg as a receive with complete = false, keeping the result's cancelled
         * flag, messages and error.
         */
        @Override
        public void onLoadScheduleMsgList(FetchResult response) {

            onLoadHistoryMsg(this, false, true, response.cancelled, response.messages, response.error);
        }

        @Override
        public void onCallBack(FetchResult response) {
            onLoadHistoryMsg(this, false, true, response.cancelled, response.messages, response.error);
        }

        /**
         * Posted by start() with a 15 s delay and removed by destroy(). When it fires it only
         * logs; it does not cancel or restart the load.
         */
        private final Runnable timeoutRunnable;

        {
            timeoutRunnable = () -> Utilities.e("Load timeout", toString());
        }

        /**
         * Comes from the loader's type. addAndRun compares it when two loaders share a key.
         */
        public Priority priority() {
            return loaderType.priority();
        }

        /**
         * Replaces the flag object. Giving several loaders the same AtomicBoolean lets one
         * cancel() mark them all, and also makes isCancel() of each reflect the others.
         */
        public Loader setCancelled(AtomicBoolean cancelled) {
            this.cancelled = cancelled;
            return this;
        }

        public Loader setDiscussionSequence(int discussionSequence) {
            this.discussionSequence = discussionSequence;
            return this;
        }

        public Loader setForwardLoad(boolean forwardLoad) {
            this.forwardLoad = forwardLoad;
            return this;
        }

        public Loader setFrom(long id, long subId) {
            return setFromId(id).setFromSubId(subId);
        }

        public Loader setFromId(long fromId) {
            this.fromId = fromId;
            return this;
        }

        public Loader setFromSubId(long fromSubId) {
            this.fromSubId = fromSubId;
            return this;
        }

        public Loader setJump(long id, long subId) {
            return setJumpId(id).setJumpSubId(subId);
        }

        public Loader setJumpId(long jumpId) {
            this.jumpId = jumpId;
            return this;
        }

        public Loader setJumpSubId(long jumpSubId) {
            this.jumpSubId = jumpSubId;
            return this;
        }

        public Loader setJumpUuid(String jumpUuid) {
            this.jumpUuid = jumpUuid;
            return this;
        }

        public Loader setLoadNumber(int loadNumber) {
            this.loadNumber = loadNumber;
            return this;
        }

        public Loader setOnlyLoadLocal(boolean onlyLoadLocal) {
            this.onlyLoadLocal = onlyLoadLocal;
            return this;
        }

        public Loader setPreload(boolean preload) {
            this.preload = preload;
            return this;
        }

        public Loader setReverseLoadNumber(int reverseLoadNumber) {
            this.reverseLoadNumber = reverseLoadNumber;
            return this;
        }

        public Loader setShowBack(boolean showBack) {
            this.showBack = showBack;
            return this;
        }

        public Loader setStartTime(long startTime) {
            this.startTime = startTime;
            return this;
        }

        public Loader setTargetPos(int targetPos) {
            this.targetPos = targetPos;
            return this;
        }

        public Loader setWindowType(LoadMsgFromChatWindowTask.ChatWindowLoadType windowType) {
            this.windowType = windowType;
            return this;
        }

        /**
         * Shows a loading dialog on the current BaseActivity.instance, first dismissing any dialog
         * this loader already showed. When the dialog's callback fires, the loader is unregistered
         * and cancelled, so a result arriving later is discarded. It returns this so build() can
         * end a chain with it.
         */
        public Loader showLoading() {
            if (activity != null) {
                PopTipUtils.dismissActivityDialog(activity);
            }
            PopTipUtils.showActivityLoadingDialog(activity = BaseActivity.instance, d -> {
                storage.getLoaderManager().remove(toString());
                cancel();
            });
            return this;
        }

        /**
         * Records the start time, arms the 15 s timeout log and sends the request to one source.
         * Scheduled storage asks ChatMsgLoader for the schedule list, combined storage asks
         * CombinedMsgManager for the combined message's content, and all other storage queues a
         * window task built from the loader's fields. addAndRun calls this after registering the
         * key, so the key is in the map before any callback can check it.
         */
        public void start() {
            startTime = System.currentTimeMillis();
            Utilities.d("start loader", toString());

            Utilities.stage().post(timeoutRunnable, 15_000L);

            if (storage.isForScheduled()) {
                ChatMsgLoader.getInstance(storage.getAccountId()).loadScheduleMsgList(storage.getDialogId(), this);
            } else if (storage.isForCombined()) {
                CombinedMsgManager.getInstance(storage.getAccountId()).loadMessagesForUi(
                        storage.getCombinedMessage().getDialogId(), storage.getCombinedMessage().getUuid(), this);
            } else {
                ChatMsgLoader.getInstance(storage.getAccountId()).putWindowTask(buildWindowTask());
            }
        }

        /**
         * The manager's map key. SUPPLEMENT, CHAT_ADD and the TICKLE types format it themselves,
         * and the rest delegate to LoaderHelper. Two loaders with equal keys are never registered
         * at the same time.
         */
        @Override
        public String toString() {
            return loaderType.toString(this);
        }
    }

    /**
     * Each constant is a recipe. build() inspects the storage and list and either acts directly
     * and returns null (scroll to a held message, reset the offset, or nothing to do), or returns
     * a configured Loader. processResult overrides scroll to the jump target at the delivered
     * position. The shared methods at the end delegate to LoaderHelper.
     */
    public enum LoaderType implements Loadable {

        /**
         * Initial local-only preload. It applies only to an empty storage; otherwise build returns
         * null.
         */
        LOAD_PREPARE {
            @Override
            public Loader build(@NonNull MessageStorage storage, @Nullable MessageList list, @Nullable Object... args) {
                if (!storage.isEmpty()) {
                    return null;
                }

                // Without cached unread messages, the start point comes from the history stack,
                // then from the saved anchor. With unread messages, it is the first unread id.
                if (UnreadManager.getInstance(storage.getAccountId())
                        .getCachedUnread(storage.getDialogId(), false) <= 0) {
                    //Get history stack.
                    if (buildFromStack(storage, list) != null) {
                        // A matching history-stack entry ends the prepare step with no loader. The
                        // loader that buildFromStack returns is not started here.
                        return null;
                    }

                    // The anchor's first element is a MessageItemModel. Without it, the load
                    // starts from the last message id as a loadLast.
                    final Quadruple anchor = Depot
                            .getAs(storage.getAccountId(), storage.getDialogId())
                            .getAnchor();

                    if (anchor == null || anchor.first == null) {
                        // Preload, forward and local-only: the result is used only while the
                        // storage stays empty (see the preload check in onLoadHistoryMsg).
                        return Loader.obtain(this, storage, -1, list)
                                .setFromId(storage.getConversation().getLastMsgServerId())
                                .setPreload(true)
                                .setForwardLoad(true)
                                .setOnlyLoadLocal(true)
                                .setWindowType(LoadMsgFromChatWindowTask.ChatWindowLoadType.loadLast);
                    }

                    final MessageItemModel first = (MessageItemModel) anchor.first;
                    long fromId = first.getContent().getMsgServerId(), fromSubId = 0;
                    // The start id is raised to at least the first visible id. The anchor's sub id is kept only
                    // when the id was not raised. For example, anchor 120/3 with the first visible id = 150 gives
                    // 150/0, and with the first visible id = 100 it gives 120/3.
                    fromId = Math.max(fromId, storage.getConversation().getMinVisibleMsgServerId());
                    if (fromId == first.getContent().getMsgServerId())
                        fromSubId = first.getContent().getSubId();

                    return Loader.obtain(this, storage, -1, list)
                            .setFrom(fromId, fromSubId)
                            .setPreload(true)
                            .setForwardLoad(true)
                            .setOnlyLoadLocal(true)
                            .setWindowType(LoadMsgFromChatWindowTask.ChatWindowLoadType.commonJump);
                }

                // With unread messages the load starts one past the last read id, raised to the first visible id. For example,
                // the last read id = 499 and the first visible id = 300 gives 500.
                long fromId = storage.getConversation().getLastReadInMessageIdAdjusted() + 1L;
                fromId = Math.max(fromId, storage.getConversation().getMinVisibleMsgServerId());

                return Loader.obtain(this, storage, -1, list)
                        .setFromId(fromId)
                        .setPreload(true)
                        .setForwardLoad(true)
                        .setOnlyLoadLocal(true)
                        .setWindowType(LoadMsgFromChatWindowTask.ChatWindowLoadType.commonJump);
            }

            // Reads the stack returned by getStack(2) for this account. It applies only when the
            // stack's data is this dialog id and its saved map holds non-empty msg_id and
            // msg_sub_id strings. A non-numeric value makes Long.parseLong throw; from startLoader
            // that exception is logged and reported as false.
            public Loader buildFromStack(@NonNull MessageStorage storage, @Nullable MessageList list) {
                HistoryStack stack = HistoryStackManager.getHistoryManager(storage.getAccountId())
                        .getStack(2);
                if (stack == null) {
                    return null;
                }

                String dialogId = (String) stack.getData();
                if (!TextUtils.equals(dialogId, storage.getDialogId())) {
                    return null;
                }

                HashMap<String, Object> jumpData = stack.getSaveData();
                String msgServerId = (String) jumpData.get("msg_id");
                String msgSubId = (String) jumpData.get("msg_sub_id");
                if (TextUtils.isEmpty(msgServerId) || TextUtils.isEmpty(msgSubId)) {
                    return null;
                }
                long fromId = Long.parseLong(msgServerId);
                long fromSubId = Long.parseLong(msgSubId);

                return Loader.obtain(this, storage, -1, list)
                        .setFrom(fromId, fromSubId)
                        .setPreload(true)
                        .setForwardLoad(true)
                        .setOnlyLoadLocal(true)
                        .setWindowType(LoadMsgFromChatWindowTask.ChatWindowLoadType.commonJump);
            }
        },

        /**
         * Fills gaps next to a list offset. args[0] true loads older messages from the last item,
         * and false loads newer ones from the first item's group head. build returns null when the
         * list is null or its offset is not valid in the storage.
         */
        SUPPLEMENT {

            @Override
            public Loader build(@NonNull MessageStorage storage, @Nullable MessageList list, @Nullable Object... args) {
                final boolean isPre = castTo(args, Boolean.class, 0);
                if (list == null || !storage.valid(list.getOffset())) {
                    return null;
                }

                return isPre ? supplementPre(storage, list) : supplementNext(storage, list);
            }

            // Loads forward from the group head of the first item at the list's offset. With a
            // discussion, that item's discussion sequence is sent as well.
            @NonNull
            public Loader supplementNext(@NonNull MessageStorage storage, @NonNull MessageList list) {
                ChatMessageItem item = storage.get(list.getOffset()).first().getGroupHead();
                Loader loader = Loader.obtain(this, storage, list.getOffset(), list)
                        .setFrom(item.getId(), item.getSubId())
                        .setForwardLoad(true)
                        .setWindowType(LoadMsgFromChatWindowTask.ChatWindowLoadType.commonLoad);
                RowDiscussion discussion = storage.getDiscussion();
                if (discussion != null) {
                    loader.setDiscussionSequence(((DefaultImplMessage) item
                            .getContent())
                            .getDiscussionSeq());
                    return loader;
                }
                return loader;
            }

            // Loads backward from the last item at the list's offset, adding the discussion
            // sequence in the same way.
            @NonNull
            public Loader supplementPre(@NonNull MessageStorage storage, @NonNull MessageList list) {
                ChatMessageItem item = storage.get(list.getOffset()).last();
                Loader loader = Loader.obtain(this, storage, list.getOffset(), list)
                        .setFrom(item.getId(), item.getSubId())
                        .setForwardLoad(false)
                        .setWindowType(LoadMsgFromChatWindowTask.ChatWindowLoadType.commonLoad);
                RowDiscussion discussion = storage.getDiscussion();
                if (discussion != null) {
                    loader.setDiscussionSequence(((DefaultImplMessage) item
                            .getContent())
                            .getDiscussionSeq());
                    return loader;
                }
                return loader;
            }

            // The key is name_offset_isPre. A backward loader at offset 4 gives SUPPLEMENT_4_true,
            // which matches the key that LoaderManager.supplementPre checks before building.
            @NonNull
            @Override
            public String toString(@NonNull Loader loader) {
                return String.format(Locale.US,
                        "%s_%d_%b",
                        this,
                        loader.getOffset(),
                        !loader.isForwardLoad());
            }
        },

        /**
         * Backward commonLoad from the item at realPos (args[0]), using the item's own id and sub
         * id. build returns null for an invalid position, a null list, or scheduled or combined
         * storage.
         */
        TICKLE_ORIGIN {
            @Override
            public Loader build(@NonNull MessageStorage storage, @Nullable MessageList list, @Nullable Object... args) {
                int realPos = castTo(args, Integer.class, 0);
                if (list == null || !list.valid(realPos)
                        || storage.isForScheduled()
                        || storage.isForCombined()) {
                    return null;
                }

                ChatMessageItem item = list.peek(realPos);
                return Loader.obtain(this, storage, list.getOffset(), list)
                        .setFrom(item.getId(), item.getSubId())
                        .setForwardLoad(false)
                        .setWindowType(LoadMsgFromChatWindowTask.ChatWindowLoadType.commonLoad);
            }

            // Keyed by list offset only, or -1 without a list. Two tickles on the same list
            // therefore share a key, whatever their position.
            @NonNull
            @Override
            public String toString(@NonNull Loader loader) {
                return String.format(Locale.US, "%s_%d", this, loader.getList() == null ? -1 : loader.getList().getOffset());
            }
        },
        /**
         * Same as TICKLE_ORIGIN, except that the start point is the message content's server id
         * and sub id rather than the item's id.
         */
        TICKLE_REAL {
            @Override
            public Loader build(@NonNull MessageStorage storage, @Nullable MessageList list, @Nullable Object... args) {
                int realPos = castTo(args, Integer.class, 0);
                if (list == null || !list.valid(realPos)
                        || storage.isForScheduled()
                        || storage.isForCombined()) {
                    return null;
                }

                ChatMessageItem item = list.peek(realPos);
                return Loader.obtain(this, storage, list.getOffset(), list)
                        .setFrom(((DefaultImplMessage) item.getContent()).getMsgServerId(),
                                ((DefaultImplMessage) item.getContent()).getSubId())
                        .setForwardLoad(false)
                        .setWindowType(LoadMsgFromChatWindowTask.ChatWindowLoadType.commonLoad);
            }

            @NonNull
            @Override
            public String toString(@NonNull Loader loader) {
                return String.format(Locale.US, "%s_%d", this, loader.getList() == null ? -1 : loader.getList().getOffset());
            }
        },

        /**
         * Paging while the user scrolls, and the only type that forces enableOffset to true.
         * args[0] true pages older messages, false newer ones.
         */
        CHAT_ADD {
            @Override
            public boolean enableOffset() {
                return true;
            }

            @Override
            public Loader build(@NonNull MessageStorage storage, @Nullable MessageList list, @Nullable Object... args) {
                final boolean isPre = castTo(args, Boolean.class, 0);
                if (list == null || storage == null || !storage.valid(list.getOffset())) {
                    return null;
                }

                return isPre ? loadPre(storage, list) : loadNext(storage, list);
            }

            // Returns null once the list at the offset has reached the bottom. Otherwise it loads
            // forward from the first item's group head.
            public Loader loadNext(@NonNull MessageStorage storage, @NonNull MessageList list) {
                if (storage.get(list.getOffset()).isReachBottom()) {
                    return null;
                }
                ChatMessageItem item = storage.get(list.getOffset()).first().getGroupHead();
                Loader loader = Loader.obtain(this, storage, list.getOffset(), list)
                        .setFrom(item.getId(), item.getSubId())
                        .setForwardLoad(true)
                        .setWindowType(LoadMsgFromChatWindowTask.ChatWindowLoadType.commonLoad);
                RowDiscussion discussion = storage.getDiscussion();
                if (discussion != null) {
                    loader.setDiscussionSequence(((DefaultImplMessage) item
                            .getContent())
                            .getDiscussionSeq());
                    return loader;
                }
                return loader;
            }

            // Returns null once the top is reached, and always for scheduled or combined storage.
            // Otherwise it loads backward from the last item.
            public Loader loadPre(@NonNull MessageStorage storage, @NonNull MessageList list) {
                if (storage.get(list.getOffset()).isReachTop()
                        || storage.isForScheduled()
                        || storage.isForCombined()) {
                    return null;
                }
                ChatMessageItem item = storage.get(list.getOffset()).last();
                Loader loader = Loader.obtain(this, storage, list.getOffset(), list)
                        .setFrom(item.getId(), item.getSubId())
                        .setForwardLoad(false)
                        .setWindowType(LoadMsgFromChatWindowTask.ChatWindowLoadType.commonLoad);
                RowDiscussion discussion = storage.getDiscussion();
                if (discussion != null) {
                    loader.setDiscussionSequence(((DefaultImplMessage) item
                            .getContent())
                            .getDiscussionSeq());
                    return loader;
                }
                return loader;
            }

            // Uses the same name_offset_isPre form as SUPPLEMENT; LoaderManager.loadNext and
            // loadPre rebuild it to skip duplicates.
            @NonNull
            @Override
            public String toString(@NonNull Loader loader) {
                return String.format(Locale.US,
                        "%s_%d_%b",
                        this,
                        loader.getOffset(),
                        !loader.isForwardLoad());
            }
        },

        /**
         * Opens at a recorded position. If the message is already held, build scrolls there;
         * otherwise it loads locally, forward from that point. The fourth Quadruple value is
         * handed to MessageLocator as it is.
         */
        FIRST_RECORD {
            @Override
            public Loader build(@NonNull MessageStorage storage, @Nullable MessageList list, @Nullable Object... args) {
                Utilities.checkArgument(args != null && args[0] instanceof Quadruple, "The object must be Quadruple.");
                //The first object is  MessageItemModel，the second is msgId，the third is subId
                Quadruple q = (Quadruple) args[0];
                final MessageItemModel first = (MessageItemModel) q.first;

                long fromId = first == null ? (Long) q.second : first.getContent().getMsgServerId();
                long fromSubId = first == null ? (Long) q.third : first.getContent().getSubId();
                // As in LOAD_PREPARE, the sub id is reset to 0 when the id has been raised to the first visible id.
                fromId = Math.max(fromId, storage.getConversation().getMinVisibleMsgServerId());
                if (first != null && fromId != first.getContent().getMsgServerId()) {
                    fromSubId = 0;
                }

                // The lookup uses sub id 0, whatever fromSubId holds.
                MessageStorage.Snapshot snapshot = storage.taskSnapshot(fromId, 0);
                // Message already held: move the list to that offset and scroll without an offset
                // check. Nothing is loaded, and with no list nothing happens at all.
                if (storage.valid(snapshot)) {
                    if (list == null) {
                        return null;
                    }
                    list.resetOffset(snapshot.offset);
                    list.scrollBy(
                            MessageLocator
                                    .obtain(snapshot.offset, snapshot.index, true, (Integer) q.four)
                                    .setNeedCheckOffset(false));
                    return null;
                }
                // The discussion sequence is taken only when both a discussion and a model exist;
                // otherwise it stays 0.
                int discussionSeq = 0;
                if (storage.getDiscussion() != null && first != null) {
                    discussionSeq = first.getContent().getDiscussionSeq();
                }

                // The start point and the jump target are the same, so processResult scrolls to
                // the message the load started from.
                return Loader.obtain(this, storage, -1, list)
                        .setFrom(fromId, fromSubId)
                        .setJump(fromId, fromSubId)
                        .setForwardLoad(true)
                        .setOnlyLoadLocal(true)
                        .setDiscussionSequence(discussionSeq)
                        .setWindowType(LoadMsgFromChatWindowTask.ChatWindowLoadType.commonJump);
            }

            // Finds jumpId/jumpSubId around the delivered position and scrolls there without an
            // offset check. Nothing happens when jumpId is not above 0, the list is null, or the
            // snapshot is null.
            @Override
            public void processResult(@NonNull Loader loader, int position) {
                super.processResult(loader, position);

                // scroll to original position.
                if (loader.jumpId > 0 && loader.list != null) {
                    MessageStorage.Snapshot snapshot = takeSnapshot(loader.getStorage(), position, loader.jumpId, loader.jumpSubId);
                    if (snapshot == null) {
                        return;
                    }
                    //Scroll without checking the offset.
                    loader.list.scrollBy(
                            MessageLocator
                                    .obtain(position, snapshot.index, loader.showBack)
                                    .setNeedCheckOffset(false));
                }
            }
        },

        FIRST_UNREAD {
            @Override
            public Loader build(@NonNull MessageStorage storage, @Nullable MessageList list, @Nullable Object... args) {
                // -1 means no cached unread id. In that case the start is the discussion's max
                // read id or the last read id + 1, raised to the first visible id. A cached id is used as it is.
                long fromId = Depot.getAs(storage.getAccountId(), storage.getStorageKey()).getUnreadMsgId();
                // No cached unread id, start from the read position.
                if (-1 == fromId) {
                    RowDiscussion discussion = storage.getDiscussion();
                    if (discussion != null) {
                        fromId = discussion.getMaxReadMessageId();
                    } else {
                        fromId = storage.getConversation().getLastReadInMessageIdAdjusted() + 1L;
                    }
                    fromId = Math.max(fromId, storage.getConversation().getMinVisibleMsgServerId());
                }
                // Both the lookup and the jump use sub id 0. A held message is scrolled to
                // directly and no load starts.
                MessageStorage.Snapshot snapshot = storage.taskSnapshot(fromId, 0L);
                if (storage.valid(snapshot)) {
                    if (list == null) {
                        return null;
                    }
                    list.resetOffset(snapshot.offset);
                    list.scrollBy(MessageLocator.obtain(snapshot.offset, snapshot.index));

                    return null;
                }
                // The jump id equals the start id. A start at or below 0 therefore skips the
                // scroll in processResult.
                Loader loader = Loader.obtain(this, storage, -1, list)
                        .setFromId(fromId)
                        .setJumpId(fromId)
                        .setForwardLoad(true)
                        .setOnlyLoadLocal(true)
                        .setWindowType(LoadMsgFromChatWindowTask.ChatWindowLoadType.commonJump);
                return loader;
            }

            // Same as FIRST_RECORD, except that the locator is built without
            // setNeedCheckOffset(false).
            @Override
            public void processResult(@NonNull Loader loader, int position) {
                super.processResult(loader, position);
                // scroll to original position.
                if (loader.jumpId > 0 && loader.list != null) {
                    MessageStorage.Snapshot snapshot = takeSnapshot(loader.getStorage(), position, loader.jumpId, loader.jumpSubId);
                    if (snapshot == null) {
                        return;
                    }
                    loader.list.scrollBy(MessageLocator.obtain(position, snapshot.index, loader.showBack));
                }
            }
        },

        /**
         * Jumps to the id/sub id Pair in args[0]. A null list makes requireNonNull throw, which
         * startLoader catches and turns into false.
         */
        FIRST_JUMP {
            @Override
            public Loader build(@NonNull MessageStorage storage, @Nullable MessageList list, @Nullable Object... args) {
                Objects.requireNonNull(list);

                @SuppressWarnings("unchecked")
                Pair<Long, Long> p = (Pair<Long, Long>) args[0];

                long fromId = Math.max(p.first, storage.getConversation().getMinVisibleMsgServerId());
                // The sub id survives only when p.first was not raised to the first visible id.
                long fromSubId = p.first == fromId ? p.second : 0;
                // Uses storage.snapshot, where the other jump types use taskSnapshot.
                MessageStorage.Snapshot snapshot = storage.snapshot(fromId, fromSubId);
                // Example with first visible id 300: Pair 500/1 keeps 500/1 and gets showBack true
                // outside a discussion, while 200/1 becomes 300/0 with no back button. In a
                // discussion, an id equal to the discussion's min read id also gets no back
                // button.
                boolean showBack = p.first == fromId && (!storage.isForDiscussion() || storage.getDiscussion().getMinReadMessageId() != p.first);
                if (storage.valid(snapshot)) {
                    list.resetOffset(snapshot.offset);
                    list.scrollBy(MessageLocator.obtain(snapshot.offset, snapshot.index, showBack));
                    return null;
                }
                // Not local-only, unlike FIRST_RECORD and FIRST_UNREAD.
                Loader loader = Loader.obtain(this, storage, -1, list)
                        .setFrom(fromId, fromSubId)
                        .setJump(fromId, fromSubId)
                        .setForwardLoad(true)
                        .setShowBack(showBack)
                        .setWindowType(LoadMsgFromChatWindowTask.ChatWindowLoadType.commonJump);
                return loader;
            }

            @Override
            public void processResult(@NonNull Loader loader, int position) {
                super.processResult(loader, position);
                // scroll to original position.
                if (loader.jumpId > 0 && loader.list != null) {
                    MessageStorage.Snapshot snapshot = takeSnapshot(loader.getStorage(), position, loader.jumpId, loader.jumpSubId);
                    if (snapshot == null) {
                        return;
                    }
                    loader.list.scrollBy(MessageLocator.obtain(position, snapshot.index, loader.showBack));
                }
            }
        }, FIRST_SEARCH_JUMP {
            // Jumps to a search hit given as SearchData in args[0]. Without a uuid it only scrolls
            // to an already held message and never loads. With a uuid it looks the message up
            // locally first, then starts a searchJump load from the id raised to the first visible
            // id, keeping the original id as the jump target.
            @Override
            public Loader build(@NonNull MessageStorage storage, @Nullable MessageList list, @Nullable Object... args) {
                SearchData p = castTo(args, SearchData.class, 0);

                //The contexts of search result haven't chat message, so we need load chat message
                //from database, and jump to context.
                long fromId = Math.max(p.mMsgId, storage.getConversation().getMinVisibleMsgServerId());
                // A raised id gets no back button; for example, hit 150 with first visible id 200
                // starts at 200 with showBack false.
                boolean showBack = fromId == p.mMsgId;
                if (TextUtils.isEmpty(p.mUUID)) {
                    //check snapshot
                    MessageStorage.Snapshot snapshot = storage.taskSnapshot(p.mMsgId, 0);
                    if (storage.valid(snapshot) && list != null) {
                        list.resetOffset(snapshot.offset);
                        list.scrollBy(MessageLocator.obtain(snapshot.offset, snapshot.index, showBack));
                    }
                    return null;
                }

                //check snapshot in local list
                MessageStorage.Snapshot snapshot = storage.taskSnapshot(p.mUUID);
                if (storage.valid(snapshot)) {
                    if (list == null) {
                        return null;
                    }
                    list.resetOffset(snapshot.offset);
                    list.scrollBy(MessageLocator.obtain(snapshot.offset, snapshot.index, true));
                    return null;
                }

                // showBack is set to true here, not to the value computed above.
                Loader loader = Loader.obtain(this, storage, -1, list)
                        .setFromId(fromId)
                        .setJump(p.mMsgId, 0)
                        .setJumpUuid(p.mUUID)
                        .setForwardLoad(true)
                        .setShowBack(true)
                        .setWindowType(LoadMsgFromChatWindowTask.ChatWindowLoadType.searchJump);
                return loader;
            }

            // A uuid target is looked up across the whole storage and may move the list to another
            // offset. An id target is searched around the delivered position.
            @Override
            public void processResult(@NonNull Loader loader, int position) {
                super.processResult(loader, position);
                // scroll to original position.
                if (loader.list == null) {
                    return;
                }
                MessageStorage storage = loader.getStorage();
                if (TextUtils.isEmpty(loader.jumpUuid)) {
                    MessageStorage.Snapshot snapshot = takeSnapshot(loader.getStorage(), position, loader.jumpId, loader.jumpSubId);
                    if (snapshot != null) {
                        loader.list.scrollBy(MessageLocator.obtain(position, snapshot.index, true));
                    }
                } else {
                    MessageStorage.Snapshot snapshot = storage.taskSnapshot(loader.jumpUuid);
                    if (storage.valid(snapshot)) {
                        loader.list.resetOffset(snapshot.offset);
                        loader.list.scrollBy(MessageLocator.obtain(snapshot.offset, snapshot.index, true));
                    }
                }
            }
        },

        JUMP_END {
            @Override
            public Loader build(@NonNull MessageStorage storage, @Nullable MessageList list, @Nullable Object... args) {
                // When the first visible id is above the last message id, there is nothing to load at the end. The first list gets
                // the secured title and is shown from offset 0.
                if (!storage.isForScheduled() && !storage.isForCombined() && storage.getConversation().getMinVisibleMsgServerId() > storage.getConversation().getLastMsgServerId()) {
                    storage.getOrCreateFirst().addSecuredTitle();
                    if (list != null) {
                        list.resetOffset(0, false);
                    }
                    return null;
                }

                // args[0] true asks to reset the target, and args[1] true to show a loading
                // dialog; a null or missing entry means false. loadEnd passes TRUE or null, then
                // TRUE.
                final boolean resetTarget = (args != null && args.length > 0 && args[0] != null)
                        && (boolean) args[0];
                final boolean showLoading = args != null && args.length > 1 && args[1] != null
                        && (boolean) args[1];

                // The start is the last message id, unless Depot has a preloaded last local message. In that case
                // that message's id and sub id are used.
                long fromId = storage.getConversation().getLastMsgServerId(), fromSubId = 0;
                DefaultImplMessage msg = Depot.taskPreLoadLocalLastMsgId(storage.getAccountId(), storage.getDialogId());
                if (msg != null) {
                    fromId = msg.getMsgServerId();
                    fromSubId = msg.getSubId();
                }
                // Already at the newest messages: drop CHAT_ADD loaders, show offset 0 and scroll
                // to position 0 instead of loading. Quick-reply storage skips this shortcut and
                // always reloads.
                if (!storage.isForQuickReply() && !storage.isEmpty() && storage.get(0).isReachBottom() && list != null) {
                    storage.getLoaderManager().clearTargetType(LoaderType.CHAT_ADD);
                    list.resetOffset(0);
                    list.scrollTo(0);
                    return null;
                }

                // Every loader still running is cancelled before the loadLast starts, so no older
                // page result can land on top of it.
                storage.getLoaderManager().clear();

                int discussionSeq = 0;

                RowDiscussion discussion = storage.getDiscussion();
                if (discussion != null) {
                    discussionSeq = discussion.getTotalCount();
                }
                // && binds tighter than ||, so targetPos is 0 unless a reset is asked for and the
                // list's first range index is not 0. resetTarget false gives 0; true with range
                // first 0 gives 0; true with range first 5 gives -1; true with no list gives -1.
                Loader loader = Loader.obtain(this, storage, -1, list)
                        .setFrom(fromId, fromSubId)
                        .setTargetPos(!resetTarget || list != null && list.getRangeFirst() == 0 ? 0 : -1)
                        .setForwardLoad(true)
                        .setOnlyLoadLocal(true)
                        .setDiscussionSequence(discussionSeq)
                        .setWindowType(LoadMsgFromChatWindowTask.ChatWindowLoadType.loadLast);
                return showLoading ? loader.showLoading() : loader;
            }

            // Closes the current dialog unless a GroupInfoActivity is on top, cancels the
            // remaining loaders, and scrolls to 0 when the delivered position is valid in the
            // list.
            @Override
            public void processResult(@NonNull Loader loader, int position) {
                super.processResult(loader, position);

                if (!(BaseActivity.instance instanceof GroupInfoActivity)) {
                    PopTipUtils.dismissCurrentDialog();
                }
                if (loader.list == null) {
                    return;
                }
                loader.getStorage().getLoaderManager().clear();
                if (loader.list.valid(position)) {
                    loader.list.scrollTo(0);
                }
            }
        },

        /**
         * args[0] is a Triple2 of id, sub id and showBack; a null args throws and startLoader
         * returns false. A held message is scrolled to directly. Otherwise every loader is
         * cancelled and a forward commonJump runs with a loading dialog.
         */
        CHAT_JUMP {
            @Override
            public Loader build(@NonNull MessageStorage storage, @Nullable MessageList list, @Nullable Object... args) {
                Utilities.checkArgument(args[0] instanceof Triple2, "The object must be Tripe.");
                @SuppressWarnings("unchecked") Triple2<Long, Long, Boolean> t2 = (Triple2) args[0];

                MessageStorage.Snapshot snapshot = storage.taskSnapshot(t2.first, t2.second);
                if (storage.valid(snapshot)) {
                    if (list == null) {
                        return null;
                    }
                    list.resetOffset(snapshot.offset);
                    list.scrollBy(MessageLocator.obtain(snapshot.offset, snapshot.index, t2.third));
                    return null;
                }

                storage.getLoaderManager().clear();
                Loader loader = Loader.obtain(this, storage, -1, list)
                        .setFrom(t2.first, t2.second).setJump(t2.first, t2.second)
                        .setForwardLoad(true).setShowBack(t2.third)
                        .setWindowType(LoadMsgFromChatWindowTask.ChatWindowLoadType.commonJump)
                        .showLoading();
                return loader;
            }

            // Dismisses the current dialog, cancels the other loaders and scrolls the target to
            // the list's center location.
            @Override
            public void processResult(@NonNull Loader loader, int position) {
                super.processResult(loader, position);
                PopTipUtils.dismissCurrentDialog();
                loader.getStorage().getLoaderManager().clear();
                if (loader.jumpId > 0 && loader.list != null) {
                    MessageStorage.Snapshot snapshot = takeSnapshot(loader.getStorage(), position, loader.jumpId, loader.jumpSubId);
                    if (snapshot == null) {
                        return;
                    }
                    loader.list.scrollBy(MessageLocator.obtain(position, snapshot.index, loader.list.getCenterLocation(), loader.showBack));
                }
            }
        },
        /**
         * args[0] is a Triple2 of uuid, id and sub id.
         */
        SEARCH_CHAT_JUMP {
            @Override
            public Loader build(@NonNull MessageStorage storage, @Nullable MessageList list, @Nullable Object... args) {
                Utilities.checkArgument(args[0] instanceof Triple2, "The object must be Tripe.");
                @SuppressWarnings("unchecked") Triple2<String, Long, Long> t2 = (Triple2) args[0];

                //The contexts of search result haven't chat message, so we need load chat message
                //from database, and jump to context.
                long fromId, fromSubId;
                // An id at or below the first visible id starts from the first visible id with sub id 0. For example, with the first visible id =
                // 200, id 150 starts at 200/0 and gets no back button.
                if (t2.second - 1L < storage.getConversation().getMinVisibleMsgServerId()) {
                    fromId = storage.getConversation().getMinVisibleMsgServerId();
                    fromSubId = 0;
                } else {
                    fromId = t2.second;
                    fromSubId = t2.third;
                }
                // Example with first visible id 200: id 200, sub 3 starts at 200/0, so showBack is
                // false; id 250, sub 3 keeps 250/3 and gets showBack true.
                boolean showBack = (fromId == t2.second && fromSubId == t2.third);
                MessageStorage.Snapshot snapshot = storage.taskSnapshot(fromId, fromSubId);
                if (storage.valid(snapshot)) {
                    if (list == null) {
                        return null;
                    }
                    list.resetOffset(snapshot.offset);
                    list.scrollBy(MessageLocator.obtain(snapshot.offset, snapshot.index, showBack));
                    return null;
                }

                storage.getLoaderManager().clear();
                // The jump target keeps the original id and sub id even when the start was raised.
                // The uuid travels to the searchJump task through jumpUuid.
                Loader loader = Loader.obtain(this, storage, -1, list)
                        .setFrom(fromId, fromSubId).setJumpUuid(t2.first)
                        .setJump(t2.second, t2.third)
                        .setForwardLoad(true).setShowBack(showBack)
                        .setWindowType(LoadMsgFromChatWindowTask.ChatWindowLoadType.searchJump);
                return loader;
            }

            @Override
            public void processResult(@NonNull Loader loader, int position) {
                super.processResult(loader, position);
                // Loaders are cleared only when there is a positive jump id and a list.
                if (loader.jumpId > 0 && loader.list != null) {
                    loader.getStorage().getLoaderManager().clear();
                    MessageStorage.Snapshot snapshot = takeSnapshot(loader.getStorage(), position, loader.jumpId, loader.jumpSubId);
                    if (snapshot == null) {
                        return;
                    }
                    loader.list.scrollBy(MessageLocator
                            .obtain(position, snapshot.index, loader.list.getCenterLocation(), loader.showBack));
                }
            }
        },
        /**
         * Used for scheduled storage, where startLoader rebuilds every loader into this type. The
         * original args array arrives at index 0, and the uuid, jump id, sub id and showBack at
         * indexes 1 to 4. A null id or sub id becomes -1, which turns off the processResult
         * scroll.
         */
        SCHEDULE {
            @Override
            public Loader build(@NonNull MessageStorage storage, @Nullable MessageList list, @Nullable Object... args) {
                String uuid = castToNull(args, String.class, 1);
                Long jumpId = castToNull(args, Long.class, 2);
                Long jumpSubId = castToNull(args, Long.class, 3);
                Boolean jumpBack = castToNull(args, Boolean.class, 4);
                Loader loader = Loader.obtain(this, storage, -1, list)
                        .setJumpUuid(uuid).setJump(jumpId == null ? -1 : jumpId, jumpSubId == null ? -1 : jumpSubId)
                        .setForwardLoad(true)
                        .setShowBack(jumpBack != null && jumpBack)
                        .setWindowType(LoadMsgFromChatWindowTask.ChatWindowLoadType.commonLoad);
                return loader;
            }

            @Override
            public void processResult(@NonNull Loader loader, int position) {
                super.processResult(loader, position);
                // scroll to original position.
                if (loader.jumpId > 0 && loader.list != null) {
                    MessageStorage.Snapshot snapshot = takeSnapshot(loader.getStorage(), position, loader.jumpId, loader.jumpSubId);
                    if (snapshot == null) {
                        return;
                    }

                    loader.list.scrollBy(MessageLocator.obtain(position, snapshot.index, loader.showBack));
                }
            }
        },
        /**
         * Same argument layout as SCHEDULE, used for combined storage.
         */
        COMBINED {
            @Override
            public Loader build(@NonNull MessageStorage storage, @Nullable MessageList list, @Nullable Object... args) {
                String uuid = castToNull(args, String.class, 1);
                Long jumpId = castToNull(args, Long.class, 2);
                Long jumpSubId = castToNull(args, Long.class, 3);
                Boolean jumpBack = castToNull(args, Boolean.class, 4);
                Loader loader = Loader.obtain(this, storage, -1, list)
                        .setJumpUuid(uuid).setJump(jumpId == null ? -1 : jumpId, jumpSubId == null ? -1 : jumpSubId)
                        .setForwardLoad(true)
                        .setShowBack(jumpBack != null && jumpBack)
                        .setWindowType(LoadMsgFromChatWindowTask.ChatWindowLoadType.commonLoad);
                return loader;
            }

            @Override
            public void processResult(@NonNull Loader loader, int position) {
                super.processResult(loader, position);
                // scroll to original position.
                if (loader.jumpId > 0 && loader.list != null) {
                    MessageStorage.Snapshot snapshot = takeSnapshot(loader.getStorage(), position, loader.jumpId, loader.jumpSubId);
                    if (snapshot == null) {
                        return;
                    }
                    loader.list.scrollBy(MessageLocator.obtain(position, snapshot.index, loader.showBack));
                } else if (loader.list != null) {
                    // Without a positive jump id, for example a FIRST_RECORD request that
                    // startLoader converted with id 0, the list scrolls to its last item with no
                    // back button.
                    loader.list.scrollBy(MessageLocator.obtain(position, loader.list.size() - 1, false));
                }
            }
        },
        /**
         * Reloads the newest messages from the last message id, or from Depot's preloaded last
         * local message, with reverseLoadNumber 15 and loadNumber 10. It is neither preload nor
         * local-only, and it sends the discussion's total count as the sequence.
         */
        REPAIR_FRACTURE {
            @Override
            public Loader build(@NonNull MessageStorage storage, @Nullable MessageList list, @Nullable Object... args) {
                long fromId = storage.getConversation().getLastMsgServerId(), fromSubId = 0;
                DefaultImplMessage msg = Depot.taskPreLoadLocalLastMsgId(storage.getAccountId(), storage.getDialogId());
                if (msg != null) {
                    fromId = msg.getMsgServerId();
                    fromSubId = msg.getSubId();
                }
                RowDiscussion discussion = storage.getDiscussion();

                return Loader.obtain(this, storage, -1, list)
                        .setFrom(fromId, fromSubId)
                        .setForwardLoad(true)
                        .setReverseLoadNumber(15)
                        .setLoadNumber(10)
                        .setDiscussionSequence(discussion == null ? 0 : discussion.getTotalCount())
                        .setWindowType(LoadMsgFromChatWindowTask.ChatWindowLoadType.loadLast);
            }

            @Override
            public void processResult(@NonNull Loader loader, int position) {
                // Scrolls to 0 only when the storage list at the delivered position has a valid
                // index 0.
                super.processResult(loader, position);
                if (loader.list == null) {
                    return;
                }
                if (loader.getStorage().get(position).valid(0)) {
                    loader.list.scrollTo(0);
                }
            }
        };

        //是否能获取offset
        @Override
        public boolean enableOffset() {
            // Default for every constant except CHAT_ADD.
            return LoaderHelper.isExempt(this);
        }
        //-----------------加载加载器优先级
        @NonNull
        @Override
        public Priority priority() {
            // Decides which of two loaders with the same key wins in addAndRun.
            return LoaderHelper.priority(this);
        }
        //-----------------进入完成回调后处理消息数据
        @Override
        public void processResult(@NonNull Loader loader, int position) {
            // Base step of every processResult; each override in this enum calls it first.
            LoaderHelper.logResult(this, loader, position);
        }
        //-----------------创建消息快照
        @Nullable
        @Override
        public MessageStorage.Snapshot takeSnapshot(@NonNull MessageStorage storage, int position, long jumpId, long jumpSubId) {
            // The processResult hooks use this to locate jumpId/jumpSubId around the delivered
            // position. A null result makes them skip the scroll.
            return LoaderHelper.findSnapshot(this, storage, position, jumpId, jumpSubId);
        }
        //----------------- 加载器唯一id
        @NonNull
        @Override
        public String toString(@NonNull Loader loader) {
            // Key for the types that do not format their own.
            return LoaderHelper.loaderKey(this, loader);
        }
        //-------------------loader参数转类型
        @Override
        public <T> T castTo(@Nullable Object[] args, Class<T> clazz, int index) {
            // Unchecked cast of the helper's result. A wrong type surfaces at the caller's
            // assignment or unboxing, for example a null unboxed into SUPPLEMENT's boolean.
            return (T) LoaderHelper.checkedCast(this,args, clazz, index);
        }
        @Override
        public <T> T castToNull(@Nullable Object[] args, Class<T> clazz, int index) {
            // Used by SCHEDULE and COMBINED, whose callers treat a null result as an absent value.
            return (T) LoaderHelper.safeCast(this,args, clazz, index);
        }


    }

    /**
     * Contract that each LoaderType constant fulfils. build returns null when no load is needed or
     * the work was done directly.
     */
    interface Loadable {
        @Nullable Loader build(@NonNull MessageStorage storage,
                              @Nullable MessageList list,
                              @Nullable Object... args);

        boolean enableOffset();
        @NonNull Priority priority();

        void processResult(@NonNull Loader loader, int position);

        @Nullable MessageStorage.Snapshot takeSnapshot(@NonNull MessageStorage storage, int position, long jumpId, long jumpSubId);

        @NonNull
        String toString(@NonNull Loader loader);

        <T> T castTo(@Nullable Object[] args, Class<T> clazz, int index);

        <T> T castToNull(@Nullable Object[] args, Class<T> clazz, int index);
    }

    /**
     * Registered loaders keyed by toString(). Entries leave on completion, on errors, through the
     * dialog callback, on replacement and through clear.
     */
    private final Map<String, Loader> loaders;
    /**
     * Nulled by release(). startLoader and clearTargetType read it.
     */
    private MessageStorage storage;

    /**
     * Lookups take the read lock. Every mutation, and also hasTargetType and isEmpty, take the
     * write lock.
     */
    private final ReentrantReadWriteLock wrl;
    private final ReentrantReadWriteLock.WriteLock wl;
    private final ReentrantReadWriteLock.ReadLock rl;

    public LoaderManager(@NonNull MessageStorage storage) {
        this.wrl = new ReentrantReadWriteLock();
        this.wl = wrl.writeLock();
        this.rl = wrl.readLock();

        this.loaders = new HashMap<>();
        this.storage = storage;
    }

    /**
     * Cancels every loader and empties the map; the finally block empties it even if a cancel()
     * throws partway. Loaders are cancelled but not destroyed, so a later callback finds no key
     * and destroys them there.
     */
    public void clear() {
        wl.lock();
        try {
            for (Map.Entry<String, Loader> loaderEntry : loaders.entrySet()) {
                loaderEntry.getValue().cancel();
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            loaders.clear();
            wl.unlock();
        }
    }

    /**
     * Cancels and removes the loaders of the given type. Then, unless the storage is for scheduled
     * messages, the finally block empties the whole map. Loaders of other types removed that way
     * are not cancelled, and the contains check in onLoadHistoryMsg drops their results later.
     */
    public void clearTargetType(LoaderType type) {
        wl.lock();
        try {
            Iterator<Map.Entry<String, Loader>> iterator = loaders.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Loader> entry = iterator.next();
                if (entry.getValue().loaderType == type) {
                    entry.getValue().cancel();
                    iterator.remove();
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            if (!storage.isForScheduled()) {
                loaders.clear();
            }
            wl.unlock();
        }
    }

    public boolean contains(@NonNull String k) {
        rl.lock();
        try {
            return loaders.containsKey(k);
        } finally {
            rl.unlock();
        }
    }

    @Nullable
    public Loader get(@NonNull String k) {
        rl.lock();
        try {
            return loaders.get(k);
        } finally {
            rl.unlock();
        }
    }

    public boolean hasTargetType(LoaderType type) {
        // Returns true at the first match, and the finally still releases the lock. has is never
        // set, so every other path returns false.
        boolean has = false;
        wl.lock();
        try {
            Iterator<Map.Entry<String, Loader>> iterator = loaders.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Loader> entry = iterator.next();
                if (entry.getValue().loaderType == type) {
                    return true;
                }
            }
        } catch (Exception e) {
            Utilities.e(e);
        } finally {
            wl.unlock();
        }
        return has;
    }

    public boolean isEmpty() {
        wl.lock();
        try {
            return loaders.isEmpty();
        } finally {
            wl.unlock();
        }
    }

    public void loadEnd(@Nullable MessageList list, boolean resetTarget) {
        // JUMP_END with a loading dialog. resetTarget false is passed as null, which JUMP_END also
        // reads as false.
        startLoader(LoaderType.JUMP_END, list, resetTarget ? Boolean.TRUE : null, Boolean.TRUE);
    }

    public void loadNext(@NonNull MessageList list) {
        // The key mirrors CHAT_ADD's toString for a forward loader, for example CHAT_ADD_2_false,
        // so a page already in flight for this offset is not built again.
        if (contains(String.format(Locale.US, "%s_%d_%b", LoaderType.CHAT_ADD, list.getOffset(), false))) {
            return;
        }
        startLoader(LoaderType.CHAT_ADD, list, false);
    }

    public void loadPre(@NonNull MessageList list) {
        // Same check for the backward key, for example CHAT_ADD_2_true.
        if (contains(String.format(Locale.US, "%s_%d_%b", LoaderType.CHAT_ADD, list.getOffset(), true)))
            return;
        startLoader(LoaderType.CHAT_ADD, list, true);
    }

    public void loadSchedule(@Nullable MessageList list) {
        startLoader(LoaderType.SCHEDULE, list);
    }

    /**
     * Cancels everything and drops the storage reference.
     */
    public void release() {
        clear();
        storage = null;
    }

    /**
     * Returns whether a loader was registered under the key. It neither cancels nor destroys that
     * loader.
     */
    public boolean remove(@NonNull String k) {
        wl.lock();
        try {
            return loaders.remove(k) != null;
        } finally {
            wl.unlock();
        }
    }

    /**
     * Builds a loader of the given type and runs it. It returns true once the loader reaches
     * addAndRun, even if addAndRun then drops it on a key clash. build() and any exception it
     * throws have their effects before the checks below, and every exception is logged and gives
     * false.
     */
    public boolean startLoader(LoaderType loaderType, @Nullable MessageList list, Object... arguments) {
        try {
            Loader loader = loaderType.build(storage, list, arguments);
            // On NSFW storage the built loader is discarded and its dialog is closed. Side effects
            // of build(), such as clearing loaders or scrolling, have already happened by then.
            if (loader == null) {
                return false;
            }
            if (storage.isNsfw()) {
                loader.destroy();
                return false;
            }

            // Scheduled storage replaces the loader with SCHEDULE. The original arguments travel
            // at index 0, and the built loader's uuid, jump id, sub id and showBack at indexes 1
            // to 4.
            if (storage.isForScheduled()) {
                loader.destroy();
                loader = LoaderType.SCHEDULE.build(storage, list, arguments, loader.jumpUuid, loader.jumpId, loader.jumpSubId, loader.showBack);
                if (loader == null) {
                    return false;
                }
            }

            if (storage.isForCombined()) {
                // Combined storage does the same with COMBINED. For FIRST_RECORD the jump id
                // becomes 0, so COMBINED's processResult scrolls to the last item instead.
                long fromId = loaderType == LoaderType.FIRST_RECORD ? 0L : loader.jumpId;
                loader.destroy();
                loader = LoaderType.COMBINED.build(storage, list, arguments, loader.jumpUuid, fromId, loader.jumpSubId, loader.showBack);
                if (loader == null) {
                    return false;
                }
            }

            // Quick-reply storage accepts only JUMP_END loaders.
            if (storage.isForQuickReply()) {
                if (loader.loaderType != LoaderType.JUMP_END) {
                    loader.destroy();
                    return false;
                }
            }

            addAndRun(loader);
            return true;
        } catch (Exception e) {
            Utilities.e(e);
        }

        return false;
    }

    public void supplementNext(@NonNull MessageList list) {
        // The key check mirrors SUPPLEMENT's toString for a forward loader, for example
        // SUPPLEMENT_1_false.
        if (contains(String.format(Locale.US, "%s_%d_%b", LoaderType.SUPPLEMENT, list.getOffset(), false))) {
            return;
        }

        startLoader(LoaderType.SUPPLEMENT, list, false);
    }

    public void supplementPre(@NonNull MessageList list) {
        // Same check for the backward key, for example SUPPLEMENT_1_true.
        if (contains(String.format(Locale.US, "%s_%d_%b", LoaderType.SUPPLEMENT, list.getOffset(), true))) {
            return;
        }

        startLoader(LoaderType.SUPPLEMENT, list, true);
    }
}
