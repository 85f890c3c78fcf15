/*
 * Holds per-account chat caches and keeps at most five of them in a static LRU keyed by account
 * id, recycling any that drop out. Each Depot owns bounded LRU caches of message storages (plain,
 * discussion, scheduled or combined, quick reply) and user storages, an unbounded per-dialog
 * auxiliary map, and six long-lived sub-storages built in the constructor. Static helpers resolve
 * the Depot through getInstance, which creates one on demand, then fetch or create the storage
 * they need. The constructor registers the Depot on the account's chat event bus; recycle, run
 * later on the stage handler, releases every cache and unregisters it.
 */
package com.im.chat.chatwindow.controller;

import android.app.Activity;
import android.text.TextUtils;
import android.util.LruCache;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenlenix.database.Conversation;
import com.zenlenix.database.RowDiscussion;
import com.zenlenix.database.RowQRKeyword;
import com.im.chat.chatwindow.base.ChatEventBus;
import com.im.chat.chatwindow.base.ChatEventHost;
import com.im.chat.chatwindow.base.ChatEventUtils;
import com.im.chat.chatwindow.base.ChatSubscribe;
import com.im.chat.chatwindow.controller.message.AuxiliaryStorage;
import com.im.chat.chatwindow.controller.message.MessageStorage;
import com.im.chat.chatwindow.controller.others.GroupStorage;
import com.im.chat.chatwindow.controller.others.OfflineStorage;
import com.im.chat.chatwindow.controller.others.PermanentStorage;
import com.im.chat.chatwindow.controller.others.SpreStorage;
import com.im.chat.chatwindow.controller.others.ThreadStorage;
import com.im.chat.chatwindow.controller.others.UserObject;
import com.im.chat.chatwindow.controller.others.UserStorage;
import com.im.chat.chatwindow.controller.reaction.ReactionStorage;
import com.im.chat.chatwindow.helper.ChatWindowController;
import com.im.chat.chatwindow.list.ChatMessageItem;
import com.im.chat.chatwindow.list.MessageItemModel;
import com.im.chat.chatwindow.list.union.media.MediaLayoutHelper;
import com.im.chat.chatwindow.list.utilities.ChatMessageUtils;
import com.im.chat.emot.widget.emoji.EmojiManager;
import com.im.chat.message.imMsgCenter.ImMessageCache;
import com.im.chat.message.imMsgCenter.LoadMsgFromChatWindowTask;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.common.activity.ActivityStack;
import com.im.common.activity.BaseUI;
import com.im.main.CurrentUser;
import com.lorrotor.utilities.Utilities;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.atomic.AtomicInteger;

public final class Depot extends BaseController implements ChatEventHost {
    /**
     * The LRU cache field initializers have already run after super(), so once onOpen registers
     * this Depot for events, handlers such as receiptRead can use the caches; super also fetches
     * or builds the account's AccountInstance.
     */
    public Depot(int accountId) {
        super(accountId);
        groupStorage = new GroupStorage(accountId);
        permanentStorage = new PermanentStorage(accountId);
        offlineStorage = new OfflineStorage(accountId);
        spreStorage = new SpreStorage(accountId);
        reactionStorage = new ReactionStorage(accountId);
        threadStorage = new ThreadStorage(accountId);
        onOpen(accountId);
    }

    //<editor-fold desc="仓库">
    private static final AtomicInteger lastClassGuid = new AtomicInteger(0);
    /**
     * The counter is shared by every account; getAndIncrement hands out 0, 1, 2 and so on, so each
     * call gets a distinct value until the int wraps.
     */
    public static int generateClassGuid() {
        return lastClassGuid.getAndIncrement();
    }

    /**
     * At most five Depots stay cached. entryRemoved runs whenever an entry leaves through
     * eviction, remove, evictAll or replacement by put, and it recycles the old Depot unless its
     * isUsed flag is set; for example, requesting a sixth account evicts and recycles the least
     * recently used one.
     */
    private static final LruCache<Integer, Depot> instances = new LruCache<Integer, Depot>(5) {
        @Override
        protected void entryRemoved(boolean evicted, Integer key, Depot oldValue, Depot newValue) {
            // isUsed is set only by updateDateChanged, which keeps one Depot alive across
            // evictAll.
            if (oldValue.isUsed) return;
            oldValue.recycle();
        }
    };

    /**
     * 释放所有账号的仓库
     */
    public static void clearAllAccount() {
        // Errors from finishing chat screens or clearing the media cache are only logged, so emoji
        // clearing and evictAll still run; evictAll recycles every cached Depot through
        // entryRemoved.
        try {
            BaseUI.finishChatActivities();
            MediaLayoutHelper.clearCache();
        } catch (Exception e) {
            Utilities.e(e);
        }
        EmojiManager.clear();
        instances.evictAll();
    }

    /**
     * The long id is cast to int for the key. The unlocked get is the fast path and also marks the
     * entry as recently used; the second get under the Depot.class lock, which recycle also takes,
     * keeps two callers from building two Depots for one id.
     */
    public static @NonNull Depot getInstance(long userId) {
        Depot depot = instances.get((int) userId);
        if (depot == null) {
            synchronized (Depot.class) {
                depot = instances.get((int) userId);
                if (depot == null) {
                    depot = new Depot((int) userId);
                    instances.put((int) userId, depot);
                }
            }
        }
        return depot;
    }

    public static void updateDateChanged() {
        int userId = (int) CurrentUser.getUserId();
        Depot depot = getInstance(userId);
        // With isUsed set, entryRemoved skips recycling the current user's Depot while evictAll
        // recycles every other account's Depot; the kept Depot, with its caches intact, is then
        // put back as the only entry before the flag is cleared.
        depot.isUsed = true;
        instances.evictAll();
        instances.put(userId, depot);
        depot.isUsed = false;

        // Walks the returned stack from its last element to its first and asks each BaseUI that
        // has a chat helper to refresh its message list.
        Stack<Activity> copy = ActivityStack.getInstance().copyStack();
        for (int i = copy.size() - 1; i >= 0; i--) {
            Activity activity = copy.get(i);
            if (activity instanceof BaseUI) {
                ChatWindowController helper = ((BaseUI) activity).getChatHelper();
                if (helper != null) {
                    helper.refreshMessageList();
                }
            }
        }
    }
    //</editor-fold>

    //<editor-fold desc="聊天仓库">
    public static final int MAX_CACHE_NUM = 600;
    /**
     * Plain conversation storages, keyed by normalized dialog id and capped at MAX_CACHE_NUM, 600;
     * any storage that leaves the cache, including through evictAll on a language change or on
     * recycle, is released.
     */
    private final LruCache<String, MessageStorage> storages = new LruCache<String, MessageStorage>(MAX_CACHE_NUM) {
        @Override
        protected void entryRemoved(boolean evicted, String key, MessageStorage oldValue, MessageStorage newValue) {
            oldValue.release();
        }
    };
    /**
     * Discussion storages use keys from MessageStorage.getStorageKey with the discussion set; they
     * are capped at 100 and released on removal like the plain cache.
     */
    private final LruCache<String, MessageStorage> discussionStorages = new LruCache<String, MessageStorage>(100) {
        @Override
        protected void entryRemoved(boolean evicted, String key, MessageStorage oldValue, MessageStorage newValue) {
            oldValue.release();
        }
    };

    /**
     * Counts only plain conversation storages; the discussion, scheduled, combined and quick reply
     * caches are not included.
     */
    public int currCacheNum() {
        return storages.size();
    }

    /**
     * 定时消息与合并消息的仓库
     */
    private final LruCache<String, MessageStorage> scheduledStorages = new LruCache<String, MessageStorage>(50) {
        // Scheduled and combined storages share this cache of 50; their keys come from
        // getStorageKey with isScheduled true or with the combined message set.
        @Override
        protected void entryRemoved(boolean evicted, String key, MessageStorage oldValue, MessageStorage newValue) {
            oldValue.release();
        }
    };
    /**
     * Quick reply storages are capped at 20 and keyed by getStorageKey with the quick reply row.
     */
    private final LruCache<String, MessageStorage> quickReplyStorages = new LruCache<String, MessageStorage>(20) {
        @Override
        protected void entryRemoved(boolean evicted, String key, MessageStorage oldValue, MessageStorage newValue) {
            oldValue.release();
        }
    };

    /**
     * The first matching case wins: isScheduled, then a combined message, then a discussion, then
     * a quick reply, else the plain conversation storage. For example, isScheduled true with a
     * discussion given returns the scheduled storage and ignores the discussion. The Depot comes
     * from conversation.getUserId() and is created if absent.
     */
    public static @NonNull MessageStorage getStorage(@NonNull Conversation conversation, @Nullable RowDiscussion discussion,
                                                     @Nullable DefaultImplMessage possibility, boolean isScheduled,
                                                     @Nullable RowQRKeyword quickReply) {
        MessageStorage storage;
        if (isScheduled) {
            storage = getInstance(conversation.getUserId()).getScheduledStorage(conversation);
        } else if (possibility != null) {
            storage = getInstance(conversation.getUserId()).getCombinedStorage(conversation, possibility);
        } else if (discussion != null) {
            storage = getInstance(conversation.getUserId()).getDiscussionStorage(conversation, discussion);
        } else if (quickReply != null) {
            storage = getInstance(conversation.getUserId()).getQuickReplyStorage(conversation, quickReply);
        } else {
            storage = getInstance(conversation.getUserId()).getConversationStorage(conversation);
        }
        return storage;
    }

    /**
     * Looks only in the plain conversation cache and never creates a storage, so it returns null
     * for a dialog that was never opened or has been evicted.
     */
    public static @Nullable MessageStorage getStorage(int accountId, String dialogId) {
        return getInstance(accountId).storages.get(dialogId);
    }

    private MessageStorage getCombinedStorage(@NonNull Conversation conversation, @NonNull DefaultImplMessage possibility) {
        String key = MessageStorage.getStorageKey(conversation, null, possibility, false, null);
        MessageStorage storage = this.scheduledStorages.get(key);
        if (storage == null) {
            // Every message storage getter here locks MessageStorage.class, so creation of all
            // storage kinds across all accounts serializes on one monitor.
            synchronized (MessageStorage.class) {
                storage = this.scheduledStorages.get(key);
                if (storage == null) {
                    storage = new MessageStorage(conversation, null, possibility, false, true);
                    this.scheduledStorages.put(key, storage);
                }
            }
        }
        // Runs for existing storages too, so a cached combined storage is updated with the message
        // from the latest call.
        storage.setCombinedMessage(possibility);
        return storage;
    }

    private MessageStorage getConversationStorage(@NonNull Conversation conversation) {
        // Keyed by getNormalizedDialogId; getStorage(accountId, dialogId), getMessage, receiptRead
        // and noCurrDialogCache look up with the dialog id they receive, so they find this entry
        // only when that id equals the normalized one.
        MessageStorage storage = this.storages.get(conversation.getNormalizedDialogId());
        if (storage == null) {
            synchronized (MessageStorage.class) {
                storage = this.storages.get(conversation.getNormalizedDialogId());
                if (storage == null) {
                    storage = new MessageStorage(conversation, null, null, false, true);
                    this.storages.put(conversation.getNormalizedDialogId(), storage);
                }
            }
        }
        return storage;
    }

    private MessageStorage getDiscussionStorage(@NonNull Conversation conversation, @Nullable RowDiscussion discussion) {
        String key = MessageStorage.getStorageKey(conversation, discussion, null, false, null);
        MessageStorage storage = this.discussionStorages.get(key);
        if (storage == null) {
            synchronized (MessageStorage.class) {
                storage = this.discussionStorages.get(key);
                if (storage == null) {
                    storage = new MessageStorage(conversation, discussion, null, false, true);
                    this.discussionStorages.put(key, storage);
                }
            }
        }
        return storage;
    }

    /**
     * Lookup only: builds the key with getDiscussionStorageKey and returns null when no discussion
     * storage is cached under it.
     */
    public MessageStorage getDiscussionStorage(@NonNull String dialogId, long isGroup) {
        String discussionStorageKey = MessageStorage.getDiscussionStorageKey(dialogId, isGroup);
        return this.discussionStorages.get(discussionStorageKey);
    }

    private MessageStorage getScheduledStorage(@NonNull Conversation conversation) {
        String key = MessageStorage.getStorageKey(conversation, null, null, true, null);
        MessageStorage storage = this.scheduledStorages.get(key);
        if (storage == null) {
            synchronized (MessageStorage.class) {
                storage = this.scheduledStorages.get(key);
                if (storage == null) {
                    storage = new MessageStorage(conversation, null, null, true, true);
                    this.scheduledStorages.put(key, storage);
                }
            }
        }
        return storage;
    }

    private MessageStorage getQuickReplyStorage(@NonNull Conversation conversation, RowQRKeyword quickReply) {
        String key = MessageStorage.getStorageKey(conversation, null, null, false, quickReply);
        MessageStorage storage = this.quickReplyStorages.get(key);
        if (storage == null) {
            synchronized (MessageStorage.class) {
                storage = this.quickReplyStorages.get(key);
                if (storage == null) {
                    storage = new MessageStorage(conversation, quickReply);
                    this.quickReplyStorages.put(key, storage);
                }
            }
        }
        return storage;
    }
    //</editor-fold>

    //<editor-fold desc="用户仓库">
    private final LruCache<String, UserStorage> userStorages = new LruCache<String, UserStorage>(MAX_CACHE_NUM) {
        // User storages are capped at MAX_CACHE_NUM, 600, keyed by dialog id only, and released
        // when they leave the cache.
        @Override
        protected void entryRemoved(boolean evicted, String key, UserStorage oldValue, UserStorage newValue) {
            oldValue.release();
        }
    };
    public static @NonNull UserObject getUserObject(int accountId, String dialogId, int type, String userId, int imageSize) {
        return getUserObject(accountId, dialogId, type, userId, false, null, imageSize);
    }

    public static @NonNull UserObject getUserObject(int accountId, String dialogId, int type, String userId, boolean isLocalHookOpen, String avatar, int imageSize) {
        // An empty or null userId becomes 0; any other value must parse as a long, or
        // Long.parseLong throws NumberFormatException. The Depot and its user storage are created
        // if absent.
        return getInstance(accountId).getUserStorage(dialogId, TextUtils.isEmpty(userId) ? 0 : Long.parseLong(userId)).getUserObject(type, userId, isLocalHookOpen, avatar, imageSize);
    }

    public synchronized @NonNull
    UserStorage getUserStorage(@NonNull String dialogId, @NonNull long userId) {
        // The userId is used only when the storage is first built; for example,
        // getUserStorage("d1", 5) then getUserStorage("d1", 9) both return the storage built with
        // 5. The method already holds this Depot's lock, and the inner UserStorage.class lock is
        // shared by every Depot.
        UserStorage r = userStorages.get(dialogId);
        if (r == null) {
            synchronized (UserStorage.class) {
                r = userStorages.get(dialogId);
                if (r == null) {
                    r = new UserStorage(getAccountId(), dialogId, userId);
                    userStorages.put(dialogId, r);
                }
            }
        }
        return r;
    }
    //</editor-fold>

    //<editor-fold desc="资源仓库">
    private final Map<String, AuxiliaryStorage> auxiliaryStorages = new HashMap<>();

    /**
     * 静态获取资源中间件
     */
    public static @NonNull
    AuxiliaryStorage getAs(int accountId, @NonNull String dialogId) {
        // Creates the Depot and the dialog's AuxiliaryStorage if either is missing.
        return getInstance(accountId).getAuxiliaryStorage(dialogId);
    }

    public synchronized @NonNull
    AuxiliaryStorage getAuxiliaryStorage(@NonNull String dialogId) {
        // auxiliaryStorages is an unbounded HashMap with no eviction, so entries stay until
        // recycle clears the map; lookups and inserts here happen under this Depot's lock.
        AuxiliaryStorage r = auxiliaryStorages.get(dialogId);
        if (r == null) {
            synchronized (AuxiliaryStorage.class) {
                r = auxiliaryStorages.get(dialogId);
                if (r == null) {
                    r = new AuxiliaryStorage();
                    auxiliaryStorages.put(dialogId, r);
                }
            }
        }
        return r;
    }

    public static void addPreLoadLocalLastMsgId(int accountId, @NonNull String dialogId, @Nullable DefaultImplMessage msg) {
        // An empty dialog id or a null message is ignored without creating any storage.
        if (TextUtils.isEmpty(dialogId)) return;
        if (msg == null) return;
        getAs(accountId, dialogId).setPreLoadLocalLastMsg(msg);
    }

    public static void clearMediaEditingInfo(int accountId, @NonNull String dialogId, @NonNull String uuid, boolean sendEvent) {
        AuxiliaryStorage.MediaEditingInfo info = getAs(accountId, dialogId).removeEditInfo(uuid);
        // The edit info is removed whether or not an event is sent; the event goes out only when
        // sendEvent is set and the removed info holds a message with a non-empty
        // editingRelatedLocalId.
        if (info != null && info.mediaEditingMessage != null && !TextUtils.isEmpty(info.mediaEditingMessage.editingRelatedLocalId) && sendEvent) {
            ChatMessageUtils.postEditEvent(info.mediaEditingMessage);
        }
    }

    public static boolean containsPreLoadLocalLastMsgId(int accountId, @NonNull String dialogId) {
        if (TextUtils.isEmpty(dialogId)) return false;
        // Even this check goes through getAs, so it creates an AuxiliaryStorage for the dialog
        // when none exists.
        return taskPreLoadLocalLastMsgId(accountId, dialogId) != null;
    }

    public static @Nullable
    DefaultImplMessage taskPreLoadLocalLastMsgId(int accountId, @NonNull String dialogId) {
        if (TextUtils.isEmpty(dialogId)) return null;
        return getAs(accountId, dialogId).getPreLoadLocalLastMsg();
    }

    public static @Nullable AuxiliaryStorage.MediaEditingInfo getMediaEditingInfo(int accountId, @NonNull DefaultImplMessage m) {
        return getAs(accountId, m.getDialogId()).getEditInfo(m.getUuid());
    }

    public static @Nullable AuxiliaryStorage.MediaEditingInfo getMediaEditingInfo(int accountId, @NonNull String dialogId, @NonNull String uuid) {
        return getAs(accountId, dialogId).getEditInfo(uuid);
    }

    public static @Nullable
    DefaultImplMessage getMediaEditingMessage(int accountId, @NonNull String dialogId, @NonNull String uuid) {
        AuxiliaryStorage.MediaEditingInfo info = getMediaEditingInfo(accountId, dialogId, uuid);
        return info == null ? null : info.mediaEditingMessage;
    }

    public static @Nullable String getMediaEditingUUid(int accountId, @NonNull DefaultImplMessage m) {
        AuxiliaryStorage.MediaEditingInfo info = getMediaEditingInfo(accountId, m);
        // Returns an empty string when there is no edit info or no message in it; otherwise the
        // message's editingRelatedLocalId as it is.
        return info != null && info.mediaEditingMessage != null ? info.mediaEditingMessage.editingRelatedLocalId : "";
    }
    //</editor-fold>

    //<editor-fold desc="消息仓库">
    private final GroupStorage groupStorage;
    /**
     * Sub-storages are built once in the constructor and released in recycle; each static getter
     * resolves the Depot through getInstance and so may create one.
     */
    public static @NonNull GroupStorage getGs(int accountId) {
        return getInstance(accountId).getGroupStorage();
    }

    private final PermanentStorage permanentStorage;
    public static @NonNull PermanentStorage getPs(int accountId) {
        return getInstance(accountId).permanentStorage;
    }

    private final OfflineStorage offlineStorage;
    public static @NonNull OfflineStorage getOfflineStorage(int accountId) {
        return getInstance(accountId).getOfflineStorage();
    }

    private final SpreStorage spreStorage;
    public static @NonNull SpreStorage getFreStorage(int accountId) {
        return getInstance(accountId).getFreStorage();
    }

    private final ReactionStorage reactionStorage;
    public static ReactionStorage getRc(int accountId) {
        return getInstance(accountId).getReactionController();
    }

    private final ThreadStorage threadStorage;
    public static ThreadStorage getTs(int accountId) {
        return getInstance(accountId).threadStorage;
    }

    public @NonNull SpreStorage getFreStorage() {
        return spreStorage;
    }

    public @NonNull GroupStorage getGroupStorage() {
        return groupStorage;
    }

    public @NonNull OfflineStorage getOfflineStorage() {
        return offlineStorage;
    }

    public @NonNull ReactionStorage getReactionController() {
        return reactionStorage;
    }
    //</editor-fold>

    //<editor-fold desc="封装方法">
    public @Nullable DefaultImplMessage getMessage(String dialogId, String historyId, long msgId, long requestId) {
        // A non-empty historyId selects the lookup by history id; otherwise the message is found
        // by msgId and requestId.
        if (!TextUtils.isEmpty(historyId))
            return getMessage(dialogId, historyId, msgId);
        else
            return getMessage(dialogId, msgId, requestId);
    }

    public @Nullable DefaultImplMessage getMessage(String dialogId, String historyId, long msgId) {
        // Checks the cached conversation storage first and falls back to ImMessageCache by msgId
        // and historyId when the dialog is not cached or the item is missing; the cast assumes the
        // item's content is a DefaultImplMessage.
        MessageStorage _s = storages.get(dialogId);
        if (_s != null) {
            ChatMessageItem item = _s.get(historyId);
            if (item != null) return (DefaultImplMessage) item.getContent();
        }
        return ImMessageCache.getInstance(getAccountId()).getMsgByUuid(dialogId, msgId, historyId);
    }

    public @Nullable DefaultImplMessage getMessage(String dialogId, long msgId, long requestId) {
        MessageStorage _s = storages.get(dialogId);
        if (_s != null) {
            ChatMessageItem item = _s.get(msgId, requestId);
            if (item != null) return (DefaultImplMessage) item.getContent();
        }
        // The fallback uses only msgId; requestId matters only for the cached storage lookup.
        return ImMessageCache.getInstance(getAccountId()).getMsgByServerIdOrDb(dialogId, msgId);
    }

    public void addMessages(Object classGuid, boolean isNew, boolean listEnd, boolean modifiedList, List<DefaultImplMessage> d, Throwable throwable) {
        // Forwards to the static MessageStorage.addMessages without touching this Depot's caches.
        MessageStorage.addMessages(classGuid, isNew, listEnd, modifiedList, d, throwable);
    }

    public @Nullable
    LoadMsgFromChatWindowTask getPreloadTask(@NonNull Conversation c) {
        // Builds the conversation storage if absent, so asking for a preload task leaves one
        // cached.
        return getConversationStorage(c).getPreloadTask();
    }

    public boolean noCurrDialogCache(String dialogId) {
        // Returns true for an empty dialog id or when no plain conversation storage is cached
        // under it.
        if (TextUtils.isEmpty(dialogId)) return true;
        return storages.get(dialogId) == null;
    }
    //</editor-fold>

    //<editor-fold desc="回调">
    @Override
    public void onOpen(int accountId) {
        // Called from the constructor; onClose runs at the end of recycle's posted task, so events
        // reach this Depot from construction until that task finishes.
        ChatEventUtils.register(this, accountId);
    }

    @Override
    public void onClose(int accountId) {
        ChatEventUtils.unregister(this, accountId);
    }
    @Override
    public ChatEventBus getEventBus(int accountId) {
        // Event bus and prefix handling are delegated to ChatEventUtils with this Depot as the
        // host.
        return ChatEventUtils.getOrCreateBus(this, accountId);
    }

    @Override
    public String getEventTypePrefix(String eventType) {
        return ChatEventUtils.getEventPrefix(this, eventType);
    }

    @ChatSubscribe(eventType = "event.receipt_read")
    public void receiptRead(@NonNull List<Pair<String, Long>> list) {
        // When called on a background thread, the same list is reposted through Utilities.ui() and
        // the method returns; the loop runs only when that check passes.
        if (Utilities.isOnBackgroundThread()) {
            Utilities.ui().post(() -> receiptRead(list));
            return;
        }
        for (Pair<String, Long> p : list) {
            // Each pair's first value is a dialog id looked up in the plain cache; pairs whose
            // dialog is not cached, or whose snapshot for the second value fails valid, are
            // skipped, so messages outside cached storages keep their state.
            MessageStorage storage = storages.get(p.first);
            if (storage == null) {
                continue;
            }
            MessageStorage.Snapshot snapshot = storage.taskSnapshot(p.second, 0);
            if (!storage.valid(snapshot)) {
                continue;
            }
            MessageItemModel item = storage.get(snapshot);
            item.getContent().setSentReceipt(true);
            item.rebuild(true);
        }
    }

    /**
     * 切换语言回调
     */
    @ChatSubscribe(eventType = "SET-UPDT-LANGUAGE")
    public void updateLanguage() {
        // Evicting releases every plain conversation storage through entryRemoved, so they are
        // rebuilt on next access; the other caches are left as they are.
        this.storages.evictAll();
    }
    //</editor-fold>

    //<editor-fold desc="标记锁">
    private volatile boolean isUsed = false;
    //</editor-fold>

    //<editor-fold desc="基础系统">
    public void recycle() {
        // All teardown is posted to Utilities.stage(), so it runs after recycle returns. The
        // instance entry is removed only if it is still this Depot, leaving any newer Depot for
        // the same id in place; then every cache is evicted or cleared, releasing each storage,
        // the six sub-storages are released, and the Depot unregisters from its event bus last.
        Utilities.stage().post(() -> {
            synchronized (Depot.class) {
                if (instances.get(getAccountId()) == this) instances.remove(getAccountId());
            }
            storages.evictAll();
            discussionStorages.evictAll();
            scheduledStorages.evictAll();
            quickReplyStorages.evictAll();
            userStorages.evictAll();
            auxiliaryStorages.clear();

            this.spreStorage.release();
            this.permanentStorage.release();
            this.offlineStorage.release();
            this.reactionStorage.release();
            this.threadStorage.release();
            this.groupStorage.release();
            onClose(getAccountId());
        });
    }
    //</editor-fold>
}
