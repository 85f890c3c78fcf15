/*
 * Holds a chat window's loaded messages as an ordered list of MessageResource segments, each a
 * contiguous run of MessageItemModel items, with lookup maps from combined signs to models.
 * Loaders hand batches to dispatchLoadJob. It builds a segment off the main thread, then upserts
 * it on the UI thread, merging it with existing segments whose borders match. Each registered
 * MessageList stores an offset into the segment list. Every insert, merge or removal of segments
 * therefore shifts or resets those offsets through foreachListArray. Snapshot turns a sign into an
 * (offset, index) position, and the storage key picks per-mode auxiliary state.
 */
package com.im.chat.chatwindow.controller.message;

import android.text.TextUtils;
import android.util.LruCache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.core.util.Consumer;

import com.zenlenix.database.Conversation;
import com.zenlenix.database.RowQRKeyword;
import com.zenlenix.database.RowDiscussion;
import com.google.common.collect.Iterables;
import com.im.chat.chatwindow.DiscussionActivity;
import com.im.chat.chatwindow.controller.Depot;
import com.im.chat.chatwindow.list.ChatMessageItem;
import com.im.chat.chatwindow.list.MessageItemModel;
import com.im.chat.chatwindow.list.modelview.ModelAttachmentView;
import com.im.chat.chatwindow.list.modelview.MessageInnerView;
import com.im.chat.chatwindow.list.union.media.MediaGroupView;
import com.im.chat.discussion.DiscussionManager;
import com.im.chat.discussion.DiscussionState;
import com.im.chat.message.imMsgCenter.LoadMsgFromChatWindowTask;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.message.pinMsg.PinMsgManager;
import com.im.chat.recent.ConversationManager;
import com.im.chat.recent.unread.UnreadManager;
import com.lorrotor.utilities.DispatchQueue;
import com.lorrotor.utilities.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Segments must stay ordered consistently with MessageResource.compareTo, because offsetOf
 * binary-searches them. The add overrides silently drop empty segments.
 */
public final class MessageStorage extends ArrayList<MessageResource> {
    private final @NonNull Conversation conversation;
    private @Nullable RowDiscussion discussion;
    private final RowQRKeyword quickReplyKeyword;
    private final int accountId;
    /**
     * Maps a combined sign to its model. A sent message is stored under both its server-id sign
     * and its uuid sign, so either form resolves to the same model.
     */
    private final Map<Long, MessageItemModel> converter = Collections.synchronizedMap(new TreeMap<>());
    /**
     * Filled only in mentions mode, keyed by combineMention. mentionSnapShot looks entries up with
     * a "dialogId_channelId" string.
     */
    private final Map<String, MessageItemModel> mentionConverter = new ConcurrentHashMap<>();
    /**
     * Used as a bounded set of deleted ids. Once 500 ids are marked, the least recently used ones
     * are evicted, so isDeleted can report false for an id marked long ago.
     */
    private final LruCache<Long, Boolean> deleteSet = new LruCache<>(500);
    private DefaultImplMessage combinedMessage;
    /**
     * Edited messages waiting to be applied, keyed by server id.
     */
    private final Map<Long, DefaultImplMessage> pendingEditSet = Collections.synchronizedMap(new TreeMap<>());
    /**
     * Registered lists keyed by class guid. The TreeMap orders keys, and foreachListArray walks
     * them from the highest guid down.
     */
    private final Map<Integer, MessageList> listArray = Collections.synchronizedMap(new TreeMap<>());

    private final MessageObservers observers;
    /**
     * Largest sign ever passed to addConverter. recycleMessageList resets it to 0.
     */
    private long maxSign;
    private final boolean scheduled;
    /**
     * Passed to every MessageResource this storage creates through getOrCreateFirst.
     */
    private final boolean reverse;
    private final LoaderManager loaderManager;

    /**
     * The mode is implied by which optional argument is set. getMsgPlaceType and getStorageKey
     * check them in the order discussion, scheduled, combined, quick reply.
     */
    public MessageStorage(@NonNull Conversation conversation, @Nullable RowDiscussion discussion, DefaultImplMessage combinedMessage, boolean scheduled, boolean reverse) {
        this.accountId = (int) conversation.getUserId();
        this.conversation = conversation;
        this.discussion = discussion;    // 允许为 null
        this.scheduled = scheduled;
        this.quickReplyKeyword = null;
        this.combinedMessage = combinedMessage;    // 允许为 null
        this.observers = new MessageObservers(this);
        this.reverse = reverse;
        this.loaderManager = new LoaderManager(this);
    }

    // 快捷回复构造函数
    public MessageStorage(@NonNull Conversation conversation, RowQRKeyword quickReplyKeyword) {
        // Leaves discussion and combinedMessage null and forces reverse ordering. getMsgPlaceType
        // then reports QUICK_REPLY, unless the keyword itself is null.
        this.accountId = (int) conversation.getUserId();
        this.conversation = conversation;
        this.quickReplyKeyword = quickReplyKeyword;
        this.scheduled = false;
        this.observers = new MessageObservers(this);
        this.reverse = true;
        this.loaderManager = new LoaderManager(this);
    }

    /**
     * Static entry for load results. Any object that is not a LoaderManager.Loader is ignored, and
     * the loader is passed back to itself as the first argument.
     */
    public static void addMessages(Object loader, boolean tail, boolean wakeup, boolean include, List<DefaultImplMessage> list, Throwable e) {
        if (!(loader instanceof LoaderManager.Loader)) {
            return;
        }
        LoaderManager.Loader loaderInstance = (LoaderManager.Loader) loader;
        loaderInstance.onLoadHistoryMsg(loader, tail, wakeup, include, list, e);
    }

    /**
     * Inclusive range on the server id: with begin 10 and end 20, ids 10 and 20 are both
     * removable.
     */
    public static boolean canBeRemoved(MessageItemModel item, long begin, long end) {
        long serverId = item.getContent().getMsgServerId();
        return serverId >= begin && serverId <= end;
    }

    /**
     * Combines the model's id and sub id, with subIdIncluded deciding the packing, then compares
     * with messageId. The result is negative when the model sorts before it.
     */
    public static int compare(@NonNull MessageItemModel messageItemModel, long messageId, boolean subIdIncluded) {
        return Long.compare(MessageResource.combine(messageItemModel.getId(), messageItemModel.getSubId(), subIdIncluded), messageId);
    }
    /**
     * Looks the id up with sub id 0 only.
     */
    private boolean contains(long messageId) {
        return get(messageId, 0L) != null;
    }

    private boolean containsUuid(@NonNull String uuid) {
        return get(uuid) != null;
    }

    public static String getDiscussionStorageKey(String dialogId, long readId) {
        return String.format(Locale.US, "%s_discussion_%d", dialogId, readId);
    }

    /**
     * Bypasses the overloaded get methods to index segment, then item.
     */
    private MessageItemModel getModel(int offset, int index) {
        return super.get(offset).get(index);
    }

    // 静态辅助方法
    @NonNull
    public static String getStorageKey(@NonNull Conversation conversation, @Nullable RowDiscussion discussion, @Nullable DefaultImplMessage combinedMessage, boolean forScheduled, RowQRKeyword quickReplyKeyword) {
        if (discussion != null) {
            return String.format(Locale.US, "%s_discussion_%d", conversation.getNormalizedDialogId(), discussion.getMinReadMessageId());
        }
        if (forScheduled) {
            return String.format(Locale.US, "%s_scheduled", conversation.getNormalizedDialogId());
        }
        if (combinedMessage != null) {
            return String.format(Locale.US, "%s_combined_%d_%d", conversation.getNormalizedDialogId(), combinedMessage.getMsgServerId(), combinedMessage.getSubId());
        }
        if (quickReplyKeyword != null) {
            return String.format(Locale.US, "%s_quickreply", conversation.getNormalizedDialogId());
        }
        return conversation.getNormalizedDialogId();
    }

    /**
     * Resolves a border sign through the converter. A sign that is registered (for example a uuid
     * sign) becomes the sign combine derives from that model, so the binary search uses the same
     * key form as the segments. Unknown signs are returned unchanged.
     */
    private long toRealSign(long sign) {
        MessageItemModel item = get(sign);
        if (item == null) {
            return sign;
        } else {
            return MessageResource.combine(item);
        }
    }

    /**
     * Both offsets are negative binarySearch results of the form -(insertion point)-1. Equal
     * values mean both borders fall in the same gap, and the segment is inserted there. With
     * offset -3, insertPos is 2, and every list at offset 2 or beyond moves up by one.
     */
    private int upsertAllInvalid(@NonNull MessageResource message, int offset, int invertedOffset) {
        if (offset == invertedOffset) {
            int insertPos = offset * -1 - 1;
            add(insertPos, message);
            foreachListArray(array -> {
                if (array.getOffset() < insertPos) {
                    return;
                }
                array.setOffset(array.getOffset() + 1);
            });
            return insertPos;
        } else {
            // The borders straddle existing segments. With offset -2 and invertedOffset -5,
            // segments 1 to 3 are copied into message, removed, and replaced by it at index 1.
            int insertPoint = offset * -1 - 1;
            int innerInsertPoint = invertedOffset * -1 - 1;
            for (int index = insertPoint; index < innerInsertPoint; index++) {
                //将区间内的内容复制到新的 MessageResource 中；
                MessageResource resource = super.get(index);
                for (MessageItemModel modelView : resource) {
                    message.addModel(modelView);
                }
            }
            subList(insertPoint, innerInsertPoint).clear();
            add(insertPoint, message);
            // Only lists that were on the first replaced index are reset and told the content
            // changed.
            foreachListArray(array -> {
                if (array.getOffset() != insertPoint) {
                    return;
                }
                array.resetOffset(offset, false);
                array.onChanged();
            });
            return insertPoint;
        }
    }

    /**
     * Secure messages are never indexed. A successful message gets a server-id key, and then
     * either a uuid key or, in mentions mode, a mention key.
     */
    public void addConverter(@NonNull MessageItemModel m) {
        if (m.isSecureMessage()) {
            return;
        }
        // 成功发送 / 已发送
        if (m.isSuccess()) {
            addConverter(m.getContent().getMsgServerId(), m.getContent().getSubId(), m);
        }
        // 并不区分发送中还是失败
        if (!isForMentions()) {
            addConverter(m.getUuid(), m);
        } else {
            mentionConverter.put(MessageResource.combineMention(m), m);
        }
    }

    /**
     * Applies only to an empty discussion storage shown in a DiscussionActivity with no cached
     * discussion. Returns true when the asynchronous load was started, not when the item was
     * added.
     */
    public boolean addDefaultDiscussion(@NonNull MessageListView listView) {
        if (isForDiscussion() && isEmpty() && listView.getActivity() instanceof DiscussionActivity) {
            if (DiscussionManager.getInstance(conversation.getUserId()).getDiscussionCached(conversation.getNormalizedDialogId(), getDiscussion().getMinReadMessageId(), true) != null) {
                return false;
            }
            // The root message is read on the global queue. All storage mutation is posted back to
            // the UI thread, which foreachListArray and the list offsets require.
            Utilities.global().post(() -> {
                DefaultImplMessage defaultImplMessage = Depot.getInstance(getAccountId()).getMessage(conversation.getNormalizedDialogId(), getDiscussion().getMinReadMessageId(), 0L);
                if (defaultImplMessage == null) {
                    // 未找到话题消息，关闭页面
                    Utilities.ui().post(() -> {
                        if (listView.getActivity() != null) {
                            listView.getActivity().finish();
                        }
                    });
                    return;
                }
                // A single-item segment holding the discussion's root message, marked as the reply
                // top, is added and indexed. The first list is then reset to offset 0.
                MessageResource toolDiscussMessageModel = new MessageResource(this, true);
                MessageItemModel item = MessageItemModel.create(defaultImplMessage, UiMode.MsgPlaceType.DISCUSS, false);
                item.updateDiscussion(new DiscussionState(), getDiscussion());
                item.setReplyTop(true);
                item.updateGroupMode((byte) 0);
                Utilities.ui().post(() -> {
                    toolDiscussMessageModel.addModel(item);
                    add(toolDiscussMessageModel);
                    addConverter(item);
                    listView.getList().resetOffset(0, true);
                });
            });
            return true;
        }
        return false;
    }

    public void addDelete(long messageId) {
        deleteSet.put(messageId, Boolean.TRUE);
    }

    public void addPendingEdit(DefaultImplMessage message) {
        pendingEditSet.put(message.getMsgServerId(), message);
    }

    public LoaderManager.Loader build(LoaderManager.LoaderType type, @Nullable MessageList messageList, Object... params) {
        return type.build(this, messageList, params);
    }

    /**
     * Empty data without includeUnread calls back at once on the caller's thread. With
     * includeUnread, it posts to the UI thread to mark the edge reached, and runs processResult at
     * point 0 only when the loader's list has an invalid offset.
     */
    public void dispatchLoadJob(DispatchQueue dispatchQueue, @NonNull List<DefaultImplMessage> dataList, @NonNull LoaderManager.Loader loader, boolean includeUnread, boolean seekMessage, @NonNull Consumer<LoaderManager.Loader> callback) {
        if (dataList.isEmpty()) {
            if (!includeUnread) {
                callback.accept(loader);
                return;
            }
            Utilities.ui().post(() -> {
                getOrCreateFirst().setReachTop();
                if (isForMentions() && seekMessage) {
                    getOrCreateFirst().setReachBottom();
                }
                if (loader.getList() == null || valid(loader.getList().getOffset())) {
                    callback.accept(loader);
                    return;
                }
                LoaderManager.LoaderType type = loader.getLoaderType();
                type.processResult(loader, 0);
                callback.accept(loader);
            });
            return;
        }
        // Reposts itself to dispatchQueue so buildResource never runs on the main thread. The
        // merge itself is posted back to the UI thread.
        if (Utilities.isOnMainThread()) {
            // 切到后台队列构建数据
            dispatchQueue.post(() -> dispatchLoadJob(dispatchQueue, dataList, loader, includeUnread, seekMessage, callback));
            return;
        }
        MessageResource loadModel = loader.buildResource(dataList);
        Utilities.ui().post(() -> {
            try {
                fixUnreadId(loadModel, loader.getList());
                int unreadPoint;
                // When the storage holds only a secured-title segment, upsert gets offsets -1 and
                // 0. Only 0 is valid, so the batch is prepended to segment 0 and the result is 0.
                if (isOnlySecuredTitle(includeUnread)) {
                    unreadPoint = upsert(loadModel, -1, 0);
                } else {
                    unreadPoint = upsert(loadModel);
                }
                if (includeUnread) {
                    if (loadModel.isEmpty()) {
                        getOrCreateFirst().setReachTop();
                        if (isForMentions() && seekMessage) {
                            getOrCreateFirst().setReachBottom();
                        }
                    } else {
                        last().setReachTop();
                    }
                }
                if (seekMessage) {
                    if (loadModel.isEmpty()) {
                        if (isForMentions()) {
                            getOrCreateFirst().setReachBottom();
                        }
                    } else {
                        if (isForMentions()) {
                            first().setReachBottom();
                        }
                    }
                }
                // A negative result means no segment was merged, so processResult is skipped.
                if (unreadPoint >= 0) {
                    loader.getLoaderType().processResult(loader, unreadPoint);
                }
                removeTickle(loader, loadModel);
                callback.accept(loader);
            } catch (Exception e) {
                Utilities.e(e);
            }
        });
    }

    /**
     * Throws on an empty storage; callers must check isEmpty first.
     */
    @NonNull
    public MessageResource first() {
        return get(0);
    }

    /**
     * With a list, a missing stored unread id (-1) is recomputed only for a list whose rangeFirst
     * is non-zero. The new id is stored if the batch starts at or after it.
     */
    public int fixUnreadId(@NonNull MessageResource resource, @Nullable MessageList list) {
        AuxiliaryStorage as = Depot.getAs(getAccountId(), getStorageKey());
        long unreadId = as.getUnreadMsgId();
        if (list != null) {
            if (list.getRangeFirst() != 0 && !resource.isEmpty() && -1L == unreadId) {
                long unreadMsgId = reacquireUnreadId();
                if (resource.first().getId() >= unreadMsgId) {
                    as.setUnreadMsgId(unreadMsgId);
                }
            }
        } else {
            // Without a list, -1 falls back to the discussion's max read id or the next unread
            // sequence number.
            if (-1L == unreadId) {
                if (isForDiscussion()) {
                    unreadId = getDiscussion().getMaxReadMessageId();
                } else {
                    unreadId = UnreadManager.getInstance(getAccountId()).getNextUnreadSeq(getDialogId());
                }
            }
            // An invalid index is decoded as -(insertion point)-1. For example, -4 becomes 3, and
            // items 3, 2, 1 and 0 are tried in turn. The first item enabled as unread is stored
            // and its position returned; if none matches, the stored id becomes -1 and the result
            // is -1.
            int offset = resource.index(unreadId, 0L);
            if (!resource.valid(offset)) {
                offset = offset * -1 - 1;
                if (!resource.valid(offset)) {
                    return -1;
                }
            }
            while (offset >= 0) {
                MessageItemModel item = resource.get(offset);
                if (item.enabledAsUnread(unreadId)) {
                    as.setUnreadMsgId(item.getId());
                    return offset;
                }
                offset--;
            }
            as.setUnreadMsgId(-1L);
        }
        return -1;
    }

    /**
     * Iterates over a copy of the entries, so consumers may add or remove lists during the walk.
     * Must run on the main thread.
     */
    public final void foreachListArray(@NonNull Consumer<MessageList> consumer) {
        Utilities.assertMainThread();
        ListIterator<Map.Entry<Integer, MessageList>> iterator = new ArrayList<Map.Entry<Integer, MessageList>>(new ArrayList(listArray.entrySet())).listIterator(listArray.size());
        while (iterator.hasPrevious()) {
            consumer.accept(iterator.previous().getValue());
        }
    }

    public final void foreachMessageResource(@NonNull Consumer<MessageResource> consumer) {
        Utilities.assertMainThread();
        for (MessageResource message : this) {
            consumer.accept(message);
        }
    }

    public final void foreachMessages(@NonNull Consumer<MessageItemModel> consumer) {
        Utilities.assertMainThread();
        // The predicate always returns true, so every non-null segment is visited.
        Iterables.all(this, m -> {
            if (m != null) {
                m.foreach(consumer);
            }
            return true;
        });
    }

    @NonNull
    public final MessageItemModel get(@NonNull Snapshot findRequest) {
        return get(findRequest.offset).get(findRequest.index);
    }

    // Getter 方法
    public final int getAccountId() {
        return accountId;
    }

    public DefaultImplMessage getCombinedMessage() {
        return combinedMessage;
    }

    @NonNull
    public final Conversation getConversation() {
        return conversation;
    }

    @NonNull
    public final Map<Long, MessageItemModel> getConverter() {
        return converter;
    }

    public final String getDialogId() {
        return getConversation().getNormalizedDialogId();
    }

    /**
     * A cached discussion with a total count of 0 is refreshed from DiscussionManager. If the
     * manager returns null, setDiscussion keeps the old value.
     */
    @Nullable
    public RowDiscussion getDiscussion() {
        if (discussion != null && discussion.getTotalCount() == 0) {
            setDiscussion(DiscussionManager.getInstance(getAccountId()).getDiscussion(getDialogId(), discussion.getMinReadMessageId()));
        }
        return discussion;
    }

    public long getGroupid() {
        return getConversation().getReadTime();
    }

    @UiThread
    public MessageList getList(@NonNull MessageListView messageListView, @NonNull MessageListConfig config) {
        MessageList messageList = new MessageList(this, messageListView, config);
        listArray.put(messageList.getClassGuid(), messageList);
        return messageList;
    }

    public final Map<Integer, MessageList> getListArray() {
        return listArray;
    }

    @NonNull
    public LoaderManager getLoaderManager() {
        return loaderManager;
    }

    public final long getMaxSign() {
        return maxSign;
    }

    @NonNull
    public final Map<String, MessageItemModel> getMentionConverter() {
        return mentionConverter;
    }

    @NonNull
    public final UiMode.MsgPlaceType getMsgPlaceType() {
        return isForDiscussion() ? UiMode.MsgPlaceType.DISCUSS
                : isForScheduled() ? UiMode.MsgPlaceType.SCHEDULE
                : isForCombined() ? UiMode.MsgPlaceType.COMBINED
                : isForQuickReply() ? UiMode.MsgPlaceType.QUICK_REPLY
                : isForMentions() ? UiMode.MsgPlaceType.MENTIONS : UiMode.MsgPlaceType.NORMAL;
    }

    public MessageObservers getObservers() {
        return observers;
    }

    /**
     * Despite the name, this returns the last segment when the storage has any. On an empty
     * storage it creates a segment and adds it with super.add, because the overriding add rejects
     * empty segments.
     */
    public MessageResource getOrCreateFirst() {
        if (!isEmpty()) {
            return get(size() - 1);
        }
        MessageResource firstResource = new MessageResource(this, reverse);
        super.add(firstResource);
        return firstResource;
    }

    @Nullable
    public LoadMsgFromChatWindowTask getPreloadTask() {
        if (isEmpty()) {
            PinMsgManager pinMsgManager = PinMsgManager.getInstance(getAccountId());
            if (pinMsgManager != null) {
                pinMsgManager.getPinnedIds(getDialogId());
            }
            LoadMsgFromChatWindowTask task = null;
            LoaderManager.Loader loader = LoaderManager.LoaderType.LOAD_PREPARE.build(this, null);
            if (loader != null) {
                task = loader.setStartTime(System.currentTimeMillis()).buildWindowTask();
            }
            return task;
        } else {
            return null;
        }
    }

    public final boolean isConversationReply() {
        // For account 7, this matches only dialog id "C-2-7".
        return TextUtils.equals("C-2-" + accountId, getDialogId());
    }

    public boolean isDeleted(long id) {
        return deleteSet.get(id) != null;
    }

    public boolean isFirst(int offset) {
        return offset == 0;
    }

    public boolean isFirstResource(@NonNull MessageResource messageResource) {
        return !isEmpty() && get(0) == messageResource;
    }

    public final boolean isForCombined() {
        return combinedMessage != null;
    }

    public final boolean isForDiscussion() {
        return discussion != null;
    }

    public boolean isForMentions() {
        // Mentions mode is derived from the conversation, not from any constructor argument.
        return conversation.isChannelC5();
    }

    public final boolean isForQuickReply() {
        return quickReplyKeyword != null;
    }

    public final boolean isForScheduled() {
        return scheduled;
    }

    public boolean isLast(int offset) {
        return size() - 1 == offset;
    }

    public boolean isNsfw() {
        return ConversationManager.isNsfwBlocked(conversation);
    }

    public boolean isOnlySecuredTitle(boolean forOldMessages) {
        // True only while loading older messages into a storage whose single segment holds just
        // the secured title.
        return forOldMessages && 1 == size() && get(0).isOnlySecuredTitle();
    }

    public boolean isPendingEdit(long messageId) {
        return pendingEditSet.containsKey(messageId);
    }

    public boolean isReverse() {
        return reverse;
    }

    @NonNull
    public MessageResource last() {
        return get(size() - 1);
    }

    public MessageStorage.Snapshot mentionSnapShot(String dialogId, long channelId) {
        // Looks the model up by "dialogId_channelId". A miss returns a new (-1, -1) snapshot, not
        // the shared INVALID instance, and a hit resolves with sub id 0.
        String sign = String.format(Locale.US, "%s_%d", dialogId, channelId);
        MessageItemModel model = mentionConverter.get(sign);
        if (model == null) {
            return new Snapshot(-1, -1);
        } else {
            return taskSnapshot(model.getId(), 0L);
        }
    }

    public long reacquireUnreadId() {
        // Scheduled and combined storages have no unread position and return -1. Quick reply and
        // mentions storages use the conversation's next unread sequence.
        if (isForDiscussion()) {
            return getDiscussion().getMaxReadMessageId();
        } else if (!isForScheduled() && !isForCombined()) {
            return UnreadManager.getInstance(getAccountId()).getNextUnreadSeq(getDialogId());
        }
        return -1L;
    }

    @UiThread
    public void recycleMessageList(@NonNull MessageList list) {
        listArray.remove(list.getClassGuid());
        if (!valid(list.getOffset())) {
            return;
        }
        MessageResource msgResourceModel = get(list.getOffset());
        msgResourceModel.removeObserver(list);
        if (listArray.size() > 0) {
            return;
        }
        // When the last list goes, all state is dropped except the list's own segment. That
        // segment is trimmed to the list's range and, in plain mode, re-indexed; each binder of a
        // media group is indexed individually.
        clear();
        converter.clear();
        mentionConverter.clear();
        loaderManager.clear();
        deleteSet.evictAll();
        setMaxSign(0);
        try {
            msgResourceModel.reduceSize(list.getRangeStart(), list.getRangeEnd());
            if (!isForScheduled() && !isForCombined() && !isForDiscussion() && !isForQuickReply() && !isForMentions()) {
                msgResourceModel.foreach(item -> {
                    if (item.isGrouped()) {
                        MediaGroupView group = item.getMediaGroupView();
                        for (int i = 0; i < group.getBinders().size(); ++i) {
                            addConverter((MessageItemModel) group.getBinders().get(i));
                        }
                    } else {
                        addConverter(item);
                    }
                });
            }
        } catch (Exception e) {
            msgResourceModel.clear();
        }
        if (msgResourceModel.isEmpty()) {
            return;
        }
        // Only a plain-mode segment with real content is re-added, with attachment auto-download
        // turned off. In every other mode the storage is left empty.
        if (!msgResourceModel.isOnlySecuredTitle() && !isForScheduled() && !isForCombined() && !isForDiscussion() && !isForQuickReply() && !isForMentions()) {
            msgResourceModel.foreach(mt -> {
                for (MessageInnerView innerView : mt.getInners()) {
                    if (innerView instanceof ModelAttachmentView) {
                        ((ModelAttachmentView) innerView).setAutoDownload(false);
                    }
                }
            });
            add(msgResourceModel);
        }
    }

    public void release() {
        observers.release();
        converter.clear();
        mentionConverter.clear();
        listArray.clear();
        loaderManager.release();
    }

    /**
     * Removes both the uuid key and the server-id key, so a model cannot stay reachable by either.
     */
    public void removeConverter(MessageItemModel m) {
        long uuid = MessageResource.combine(m.getUuid(), isForMentions());
        converter.remove(uuid);
        long serverId = MessageResource.combine(m);
        converter.remove(serverId);
        if (isForMentions()) {
            mentionConverter.remove(MessageResource.combineMention(m));
        }
    }

    public void removeMentionRange(String fromDialogId, long start, long end) {
        Iterator<MessageResource> iterator = iterator();
        while (iterator.hasNext()) {
            MessageResource resource = iterator.next();
            int len = resource.size();
            for (int i = 0; i < len; i++) {
                MessageItemModel model = resource.get(i);
                // The early breaks assume that later models in a segment have smaller ids and
                // reference ids. The id is compared with start shifted left 8 bits; for example,
                // start 5 gives 1280.
                if (model.getId() < start << 8) {
                    break;
                }
                if (!TextUtils.equals(fromDialogId, model.getContent().getReferenceDialogId())) {
                    continue;
                }
                long refMsgId = model.getContent().getReferenceMsgId();
                // i and len step back after a removal, so the element shifted into slot i is
                // examined next.
                if (start <= refMsgId && refMsgId <= end) {
                    resource.remove(i);
                    i--;
                    len--;
                    removeConverter(model);
                } else if (refMsgId < start) {
                    break;
                }
            }
            // Empty segments are dropped and the others are notified. Registered list offsets are
            // not adjusted here.
            if (resource.isEmpty()) {
                try {
                    iterator.remove();
                } catch (Throwable ignored) {

                }
            } else {
                resource.notifyChanged();
            }
        }
    }

    public DefaultImplMessage removePendingEdit(long id) {
        return pendingEditSet.remove(id);
    }

    public void removeRange(long beginTimes, long endTimes) {
        // Nothing is removed when the storage is empty or holds one empty or secured-title-only
        // segment.
        if (isEmpty() || 1 == size() && (last().isEmpty() || last().isOnlySecuredTitle())) {
            return;
        }
        Utilities.d("removeRange", beginTimes, endTimes);
        Iterator<MessageResource> msgResList = iterator();
        while (msgResList.hasNext()) {
            MessageResource modelList = msgResList.next();
            int msgSize = modelList.size();
            for (int i = 0; i < msgSize; i++) {
                MessageItemModel mt = modelList.get(i);
                if (canBeRemoved(mt, beginTimes, endTimes)) {
                    // For a media group, only members in range are removed. For example, with
                    // range 100 to 200, a group of 150 and 250 loses 150, and 250 takes the item's
                    // slot through reAttachToModel.
                    if (mt.getMediaGroupView() != null) {
                        for (MessageItemModel removed : mt.getMediaGroupView().removeInRange(beginTimes, endTimes)) {
                            removeConverter(removed);
                        }
                        if (mt.getMediaGroupView().getBinders().isEmpty()) {
                            modelList.remove(i);
                            i--;
                            msgSize--;
                        } else {
                            // 用组内剩余的第一条替换原条目
                            MessageItemModel model = (MessageItemModel) mt.getMediaGroupView().getBinders().get(0);
                            modelList.set(i, model);
                            model.reAttachToModel(mt);
                        }
                    } else {
                        modelList.remove(i);
                        i--;
                        msgSize--;
                        removeConverter(mt);
                    }
                }
            }
            if (modelList.isEmpty()) {
                try {
                    msgResList.remove();
                } catch (Throwable ignored) {

                }
            } else {
                modelList.notifyChanged();
            }
        }
    }

    /**
     * Clears tickle state on the list's current segment across the border range of the new batch.
     */
    public void removeTickle(@Nullable LoaderManager.Loader l, @NonNull MessageResource m) {
        if (l != null && l.getList() != null && valid(l.getList().getOffset())) {
            get(l.getList().getOffset()).removeTickle(m.getBorderRange());
        }
    }

    /**
     * Called when a segment becomes empty. Lists after it move down one, and lists on it move to
     * the previous segment. Removing offset 3 moves a list at 5 to 4 and one at 3 to 2; removing
     * offset 0 forces it to 0, or to -1 if the storage is now empty.
     */
    protected void resolveEmpty(@NonNull MessageResource modelStorage) {
        int offset = indexOf(modelStorage);
        if (!valid(offset)) {
            return;
        }
        remove(offset);
        int newOffset = isEmpty() ? -1 : Math.max(0, offset - 1);
        foreachListArray(item -> {
            if (item.getOffset() > offset) {
                item.setOffset(item.getOffset() - 1);
            } else if (item.getOffset() == offset) {
                item.forceOffset(newOffset);
            }
        });
    }

    public void setCombinedMessage(DefaultImplMessage message) {
        combinedMessage = message;
    }

    public void setDiscussion(@Nullable RowDiscussion storage) {
        // A null argument is ignored, so discussion mode cannot be switched off this way.
        if (storage == null) {
            return;
        }
        this.discussion = storage;
    }

    public final void setMaxSign(long maxSign) {
        this.maxSign = maxSign;
    }

    @NonNull
    public Snapshot snapshot(long messageId, long subId) {
        ChatMessageItem item = get(messageId, subId);
        if (item == null) {
            return Snapshot.INVALID;
        }
        return taskSnapshot(item.getId(), item.getSubId());
    }

    public void startLoader(LoaderManager.LoaderType type, @Nullable MessageList messageList, Object... params) {
        Utilities.assertMainThread();
        loaderManager.startLoader(type, messageList, params);
    }

    @NonNull
    public Snapshot taskSnapshot(String uuid) {
        if (isForScheduled()) {
            MessageItemModel model = get(uuid);
            if (model == null) {
                return Snapshot.INVALID;
            } else {
                return MessageStorage.Snapshot.obtain(this, MessageResource.combine(model));
            }
        } else {
            return MessageStorage.Snapshot.obtain(this, MessageResource.combine(uuid, isForMentions()));
        }
    }

    public int upsert(@NonNull MessageResource m) {
        // The origin border's first and second signs are resolved and binary-searched. The pair of
        // resulting offsets selects the merge case.
        MessageResource.Border b = (MessageResource.Border) m.getOriginBorder().first;
        MessageResource.Border e = (MessageResource.Border) m.getOriginBorder().second;
        int offset = offsetOf(toRealSign(b.sign));
        int invertedOffset = offsetOf(toRealSign(e.sign));
        return upsert(m, offset, invertedOffset);
    }

    public int upsertAllValid(@NonNull MessageResource message, int offset, int invertedOffset) {
        // Both borders fall in one segment, so the batch is appended to it.
        if (offset == invertedOffset) {
            // 找到了偏移量，就添加到后面；
            super.get(offset).addAll(message);
            return offset;
        }
        // 把新的item加在老后面
        MessageResource tempModel = super.get(invertedOffset);
        MessageResource mtTemp = super.get(offset);
        mtTemp.addAll(message);
        int b = super.get(offset).size();
        mtTemp.addAll(tempModel);
        // 删除后面的一个
        remove(tempModel);
        foreachListArray(array -> {
            if (array.getOffset() != invertedOffset) {
                return;
            }
            array.resetOffset(offset, false);
            array.onItemRangeInserted(0, b);
        });
        return offset;
    }

    public boolean valid(int offset) {
        return !isEmpty() && offset >= 0 && offset < size();
    }

    public final boolean contains(@NonNull DefaultImplMessage m) {
        // Unsent messages, and all messages in scheduled storages, are matched only by uuid. Sent
        // ones match by server id with sub id 0, or by uuid.
        if (!MessageObject.isSuccess(m) || isForScheduled()) {
            return containsUuid(m.getUuid());
        }
        return contains(m.getMsgServerId()) || containsUuid(m.getUuid());
    }

    @Nullable
    public final MessageItemModel get(long messageId) {
        return converter.get(messageId);
    }

    public boolean isFirst(@NonNull MessageStorage.Snapshot snapshot) {
        if (!valid(snapshot)) {
            return false;
        } else {
            return snapshot.offset == 0 && snapshot.index == 0;
        }
    }

    public boolean valid(long taskSnapshot) {
        // The upper 32 bits hold the segment offset and the low 31 bits the index. For example,
        // (2L << 32) | 7 means segment 2, item 7.
        int offset = (int) (taskSnapshot >> 32);
        if (!valid(offset)) {
            return false;
        } else {
            MessageResource resource = get(offset);
            return resource.valid((int) (taskSnapshot & 0x7FFFFFFF));
        }
    }

    @Override
    public boolean add(MessageResource messageResource) {
        if (messageResource.isEmpty()) {
            return false;
        }
        return super.add(messageResource);
    }

    @Nullable
    public final MessageItemModel get(@NonNull String uuid) {
        // An empty uuid never matches.
        if (TextUtils.isEmpty(uuid)) {
            return null;
        } else {
            return get(MessageResource.combine(uuid, isForMentions()));
        }
    }

    public boolean valid(@NonNull MessageStorage.Snapshot snapshot) {
        return valid(snapshot.offset, snapshot.index);
    }

    public int upsert(@NonNull MessageResource message, int offset, int invertedOffset) {
        // With only offset valid, the batch is appended to that segment. With only invertedOffset
        // valid, it is prepended. The result is the segment's offset.
        if (valid(offset) && valid(invertedOffset)) {
            return upsertAllValid(message, offset, invertedOffset);
        } else if (valid(offset) && !valid(invertedOffset)) {
            MessageResource mrTemp = get(offset);
            mrTemp.addAll(message);
            return offset;
        } else if (!valid(offset) && valid(invertedOffset)) {
            MessageResource mrTemp = get(invertedOffset);
            mrTemp.addAll(0, message);
            return invertedOffset;
        } else if (!valid(offset) && !valid(invertedOffset)) {
            return upsertAllInvalid(message, offset, invertedOffset);
        }
        return -1;
    }

    public boolean valid(int offset, int index) {
        if (!valid(offset)) {
            return false;
        } else {
            MessageResource resource = get(offset);
            return resource.valid(index);
        }
    }

    @Override
    public void add(int index, MessageResource messageResource) {
        if (messageResource.isEmpty()) {
            return;
        }
        super.add(index, messageResource);
    }

    @Nullable
    public final MessageItemModel get(long id, long sub) {
        return get(MessageResource.combine(id, sub, isForMentions()));
    }

    public final String getStorageKey() {
        return getStorageKey(conversation, discussion, combinedMessage, scheduled, quickReplyKeyword);
    }

    @NonNull
    public Snapshot taskSnapshot(long messageId, long subId) {
        return MessageStorage.Snapshot.obtain(this, MessageResource.combine(messageId, subId, isForMentions()));
    }

    /**
     * Every key inserted here raises maxSign if it is larger.
     */
    public void addConverter(long messageId, long subId, @NonNull MessageItemModel m) {
        long snapshotId = MessageResource.combine(messageId, subId, isForMentions());
        setMaxSign(Math.max(maxSign, snapshotId));
        converter.put(snapshotId, m);
    }

    public void addConverter(@NonNull String uuid, @NonNull MessageItemModel m) {
        // Mentions storages never index by uuid; addConverter(MessageItemModel) uses
        // mentionConverter for them instead.
        if (isForMentions()) {
            return;
        }
        long snapshotId = MessageResource.combine(uuid, isForMentions());
        setMaxSign(Math.max(maxSign, snapshotId));
        converter.put(snapshotId, m);
    }

    /**
     * The type Snapshot.
     */
    public static class Snapshot {
        /**
         * Shared (-1, -1) sentinel; callers receive this same instance.
         */
        public static MessageStorage.Snapshot INVALID = new Snapshot(-1, -1);
        /**
         * The Offset.
         */
        public final int offset;
        /**
         * The Index.
         */
        public final int index;

        /**
         * Instantiates a new Snapshot.
         *
         * @param offset the offset
         * @param index  the index
         */
        public Snapshot(int offset, int index) {
            this.offset = offset;
            this.index = index;
        }

        /**
         * Obtain snapshot.
         *
         * @param okStorage the storage
         * @param offset    the sign of the message
         * @return the snapshot
         */
        public static Snapshot obtain(@NonNull MessageStorage okStorage, long offset) {
            if (okStorage.isEmpty()) {
                return INVALID;
            }
            int realOffset = okStorage.offsetOf(offset);
            if (okStorage.valid(realOffset)) {
                int index = okStorage.get(realOffset).index(offset);
                if (okStorage.get(realOffset).valid(index)) {
                    return new Snapshot(realOffset, index);
                }
            }
            MessageItemModel model = okStorage.get(offset);
            if (model != null && MessageResource.combine(model) != offset) {
                return Snapshot.obtain(okStorage, MessageResource.combine(model));
            }
            return new Snapshot(realOffset, -1);
        }
    }

    // 按 sign 二分查找所在的 MessageResource
    private int offsetOf(long sign) {
        return java.util.Collections.binarySearch(this, null, (messageResource, other) -> messageResource.compareTo(sign));
    }
}
