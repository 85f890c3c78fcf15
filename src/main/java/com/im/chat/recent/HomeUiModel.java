/*
 * Turns push notifications from the event bus into conversation updates for the recent-chat list.
 * registerObservers subscribes one SenderKeyCounterStore to seven notification keys, and their
 * events reach handleEvent. There, event.delay picks the account's ConversationManager2, and the
 * Packet content is parsed into the notification type that matches event.target. The changed
 * Conversation is then handed to the store's onPushEvent. applyDialogUpdate and applyTopicUpdate
 * build their changes on clones and return null when a notification is older than the cached
 * conversation or needs no push. Pinned-dialog order arrives on its own key through
 * registerPinObserver and dispatchPinnedOrder, which defers the work to ConversationManager's
 * handler.
 */
package com.im.chat.recent;

import android.text.TextUtils;

import com.zenlenix.database.Conversation;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.im.chat.emot.emoji.EmojiTextHelper;
import com.im.chat.message.pinMsg.PinMsgManager;
import com.im.chat.recent.pin.PinnedOrder;
import com.im.common.network.tcp.TcpNotifier;
import com.im.common.pbManageCenter.Packet;
import com.im.common.util.FileValidator;

import im.Group;
import im.Topic;
import im.User;
import im.notif.ArchivedDialogsUpdated;
import im.notif.DialogMessageLimitUpdatedNotif;
import im.notif.DialogUpdatedNotif;
import im.notif.PinnedDialogsOrderUpdatedNotif;
import im.notif.SimpleDialogUpdatedNotif;
import im.notif.SimpleTopicUpdatedNotif;
import im.notif.TopicReorderedNotif;
import im.notif.TopicUpdatedNotif;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class HomeUiModel {

    /**
     * Public entry for pinned-order events; it only forwards to dispatchPinnedOrder, which drops
     * any event whose target is not the key built from 70.
     */
    public static void postPinnedOrder(EventBus.Event event) {
        dispatchPinnedOrder(event);
    }

    /**
     * Public entry called by SenderKeyCounterStore.onEvent; handleEvent runs directly on the
     * thread that delivered the event.
     */
    public static void handleDialogEvent(EventBus.Event event) {
        handleEvent(event);
    }

    /**
     * Subscribes one shared callback instance to seven keys under the same "PushEventObserver"
     * tag. handleEvent has one branch per key listed here, so a key added here without a matching
     * branch is received and then ignored.
     */
    static void registerObservers() {
        EventBus.EventCallback observer = new SenderKeyCounterStore();
        EventBus.getInstance()
                .subscribe(TcpNotifier.ntfKeyFor(67), "PushEventObserver", true, observer);
        EventBus.getInstance()
                .subscribe(TcpNotifier.ntfKeyFor(71), "PushEventObserver", true, observer);
        EventBus.getInstance()
                .subscribe(TcpNotifier.ntfKeyFor(74), "PushEventObserver", true, observer);
        EventBus.getInstance()
                .subscribe(TcpNotifier.ntfKeyFor(171), "PushEventObserver", true, observer);
        EventBus.getInstance().subscribe(TcpNotifier.ntfKeyFor(182), "PushEventObserver", true, observer);
        EventBus.getInstance()
                .subscribe(TcpNotifier.ntfKeyFor(183), "PushEventObserver", true, observer);
        EventBus.getInstance()
                .subscribe(TcpNotifier.ntfKeyFor(184), "PushEventObserver", true, observer);
    }

    /**
     * Pinned-order notifications get their own ChatEventListener subscription instead of sharing
     * the dialog observer above.
     */
    static void registerPinObserver() {
        EventBus.EventCallback observer = new ChatEventListener();
        EventBus.getInstance()
                .subscribe(TcpNotifier.ntfKeyFor(70), "PushEventObserver", true, observer);
    }

    /**
     * Returns a new Conversation carrying one field from the notification, or null when nothing
     * should be pushed. That covers null inputs, a stale notification, a field handled only by
     * side effect, and an unknown case. Staleness example: base updated at 200 and notif at 150
     * gives null; equal times pass, so a repeated update is applied again. Callers push only
     * non-null results.
     */
    public static Conversation applyDialogUpdate(long userId,
            Conversation base,
            SimpleDialogUpdatedNotif notif) {
        if (base == null || notif == null) {
            return null;
        }
        if (base.getUpdatedTime() > notif.getUpdateTime()) {
            return null;
        }

        switch (notif.getTargetFieldCase()) {
            case RESTRICT_MODE -> {
                // RESTRICT_MODE takes its copy from the store by normalized id instead of from
                // base, and clones it before setFlagsBits as the other branches do with base. If
                // the store has no entry, null is returned and nothing is pushed.
                Conversation copy = ConversationManager2.getMessageCenter(userId)
                        .getConversation(base.getNormalizedDialogId(), true);
                if (copy == null) {
                    return null;
                }
                copy = copy.clone();
                copy.setFlagsBits(notif.getRestrictMode().getFlags());
                return copy;
            }
            case PIN_MESSAGE -> {
                // PIN_MESSAGE only replaces the pinned id list in PinMsgManager and returns null,
                // so no conversation is pushed for it.
                SimpleDialogUpdatedNotif.PinMessage pinMessage = notif.getPinMessage();
                PinMsgManager.getInstance(userId)
                        .replacePinnedList(base.getNormalizedDialogId(), FileValidator.castList(pinMessage.getPinnedMessageIdsList(), Long.class));
                return null;
            }
            case DISMISS_GROUP -> {
                // DISMISS_GROUP replaces the pinned list first, then copies the left state, the
                // deleted flag (via setHasMessage) and key validity onto the clone.
                Conversation copy = base.clone();
                SimpleDialogUpdatedNotif.DismissGroup group = notif.getDismissGroup();
                PinMsgManager.getInstance(userId)
                        .replacePinnedList(base.getNormalizedDialogId(), FileValidator.castList(group.getPinnedMessageIdsList(), Long.class));
                copy.setLeft(group.getLeft());
                copy.setHasMessage(group.getDeleted());
                copy.setValid(group.getKeyValid());
                return copy;
            }
            case CLEAR_GROUP_HISTORY -> {
                // CLEAR_GROUP_HISTORY also replaces the pinned list. It then moves the begin
                // message id, stores the first message key version through setSendingCount,
                // advances the last-read id and sets key validity.
                Conversation copy = base.clone();
                SimpleDialogUpdatedNotif.ClearGroupHistory history = notif.getClearGroupHistory();
                PinMsgManager.getInstance(userId)
                        .replacePinnedList(base.getNormalizedDialogId(), FileValidator.castList(history.getPinnedMessageIdsList(), Long.class));
                copy.setBeginMsgId(history.getFirstMessageId());
                copy.setSendingCount(history.getFirstMessageKeyVer());
                copy.updateLastReadInMessageId(history.getMaxReadMessageId());
                copy.setValid(history.getKeyValid());
                return copy;
            }
            // UPGRADE_GROUP, NSFW and SELF_DESTRUCT_TIME each copy a single value onto a clone:
            // setSecured, setTopReacted and setUnreadMentionCount respectively.
            case UPGRADE_GROUP -> {
                Conversation copy = base.clone();
                SimpleDialogUpdatedNotif.UpgradeGroup upgradeGroup = notif.getUpgradeGroup();
                copy.setSecured(upgradeGroup.getSecured());
                return copy;
            }
            case TOPIC_METADATA -> {
                Conversation copy = base.clone();
                // Only topic-category dialogs take the metadata converted by toCategoryInfo. Any
                // other dialog gets a fresh query through ConversationRouter and a null result, so
                // nothing is pushed from here.
                if (!copy.isTopicCategoryDialog()) {
                    ConversationRouter.getInstance(userId).queryMessagesBy(copy.getNormalizedDialogId(), true, null);
                    return null;
                }
                copy.setTopicCategory(RecentConversationKt.toCategoryInfo(
                        notif.getTopicMetadata()
                ));
                return copy;
            }
            case NSFW -> {
                Conversation copy = base.clone();
                copy.setTopReacted(notif.getNsfw());
                return copy;
            }
            case SELF_DESTRUCT_TIME -> {
                Conversation copy = base.clone();
                copy.setUnreadMentionCount(notif.getSelfDestructTime());
                return copy;
            }
            // Any field case not listed above, including the not-set case, produces null.
            default -> {
                return null;
            }
        }
    }

    /**
     * Applies the same staleness rule as applyDialogUpdate in a single test. Unlike that method, a
     * field case that matches no branch still returns an unchanged clone, which the caller pushes.
     */
    private static Conversation applyTopicUpdate(Conversation base, SimpleTopicUpdatedNotif notif) {
        if (base == null || notif == null || base.getUpdatedTime() > notif.getUpdateTime()) {
            return null;
        }

        Conversation copy = base.clone();
        switch (notif.getFieldCase()) {
            case NAME -> copy.setDisplayName(notif.getName());
            case MUTE_UNTIL -> {
                // A mute-until of 0 or more marks the topic muted and a negative value unmutes it,
                // while the raw value is stored either way. For example, 0 gives muted and -1
                // gives unmuted.
                copy.setMuted(notif.getMuteUntil() >= 0);
                copy.setMuteUntil(notif.getMuteUntil());
            }
            case CLOSED -> copy.setMentionedAll(notif.getClosed());
            // The position is split into category id and order, stored through setLastMsgPreview
            // and setLastNotifyTime; the reorder branch of handleEvent writes the same pair.
            case POSITION -> {
                Topic.Position pos = notif.getPosition();
                copy.setLastMsgPreview(pos.getCategoryId());
                copy.setLastNotifyTime(pos.getOrder());
            }
            case ARCHIVED -> copy.setSilentState(notif.getArchived());
        }
        return copy;
    }

    /**
     * Builds group detail only when the notification has a group with a positive id; otherwise it
     * returns null, and handleEvent still passes that null to setGroupDetail.
     */
    private static Conversation.GroupDetail buildGroupInfo(DialogUpdatedNotif notif) {
        Conversation.GroupDetail info = null;
        Group group = notif.getGroup();
        if (group != null && group.getGroupId() > 0) {
            info = new Conversation.GroupDetail();
            info.setGroupId(group.getGroupId());
            info.setNotice(group.getName());
            info.setAllowSpeak(group.getAnonymous());
        }
        return info;
    }

    /**
     * Follows the same rule for users: only a positive user id produces a detail, and the name
     * goes through EmojiTextHelper.identity before it becomes the title.
     */
    private static Conversation.ChatDetail buildUserInfo(DialogUpdatedNotif notif) {
        Conversation.ChatDetail info = null;
        User user = notif.getUser();
        if (user != null && user.getUserId() > 0) {
            info = new Conversation.ChatDetail();
            info.setChatId(user.getUserId());
            info.setTitle(EmojiTextHelper.identity(user.getName()));
        }
        return info;
    }

    /**
     * Compares event.target with each subscribed key in turn and parses the Packet content with
     * the matching notification type. Any exception inside the try, such as a parse failure or a
     * payload that is not a Packet, is logged and ends handling of that event. Conversations
     * already pushed earlier in a loop stay pushed.
     */
    private static void handleEvent(EventBus.Event event) {
        String target = (String) event.target;
        ConversationManager2 conversationStore = ConversationRouter.getConversationStore(event.delay);
        try {
            if (TextUtils.equals(target, TcpNotifier.ntfKeyFor(67))) {

                Packet ntf = (Packet) event.payload;

                DialogUpdatedNotif dialogUpdate = DialogUpdatedNotif.parseFrom(ntf.getContent());
                // One dialog can map to several conversations, and null entries are skipped. Each
                // one gets pinned messages, group detail and user detail from the same
                // notification before it is pushed.
                List<Conversation> pushEvent = conversationStore.dialogToConversations(dialogUpdate.getDialog());
                for (Conversation e : pushEvent) {
                    if (e == null) {
                        continue;
                    }
                    conversationStore.updatePinnedMsgs(e, dialogUpdate.getDialog());
                    e.setGroupDetail(HomeUiModel.buildGroupInfo(dialogUpdate));
                    e.setChatDetail(HomeUiModel.buildUserInfo(dialogUpdate));
                    conversationStore.onPushEvent(e);
                }

            } else if (TextUtils.equals(target, TcpNotifier.ntfKeyFor(71))) {

                Packet ntf = (Packet) event.payload;
                ArchivedDialogsUpdated archivedNotif = ArchivedDialogsUpdated.parseFrom(ntf.getContent());
                archivedNotif.getUpdatedDialogIdsMap();

                // The whole id map and the numeric action value go through unchanged; the archive
                // logic belongs to onArchivedPush.
                conversationStore.onArchivedPush(archivedNotif.getUpdatedDialogIdsMap(), archivedNotif.getActionValue());

            } else if (TextUtils.equals(target, TcpNotifier.ntfKeyFor(74))) {

                Packet ntf = (Packet) event.payload;

                SimpleDialogUpdatedNotif notif = SimpleDialogUpdatedNotif.parseFrom(ntf.getContent());
                if (notif == null) {
                    return;
                }

                Conversation old = conversationStore
                        .getConversation(notif.getDialogId(), true);

                // When the dialog is not cached, a query is started and the notification's own
                // fields are not applied.
                if (old == null) {
                    conversationStore.queryMessagesBy(notif.getDialogId(), true, null);
                    return;
                }

                Conversation apply = HomeUiModel.applyDialogUpdate(conversationStore.getUserId(), old, notif);
                if (apply != null) {
                    conversationStore.onPushEvent(apply);
                }

            } else if (TextUtils.equals(target, TcpNotifier.ntfKeyFor(171))) {

                Packet ntf = (Packet) event.payload;

                // A message-limit update moves the dialog's first visible message forward. The
                // pinned list in PinMsgManager is replaced before the cached conversation is
                // cloned, and per-message state below the new start is trimmed on the clone.
                DialogMessageLimitUpdatedNotif notif = DialogMessageLimitUpdatedNotif.parseFrom(ntf.getContent());
                Conversation old = conversationStore
                        .getConversation(notif.getDialogId(), true);

                if (old == null) {
                    conversationStore.queryMessagesBy(notif.getDialogId(), true, null);
                    return;
                }

                PinMsgManager.getInstance(event.delay)
                        .replacePinnedList(old.getNormalizedDialogId(), FileValidator.castList(notif.getPinnedMessageIdsList(), Long.class));

                Conversation apply = old.clone();
                int newMessageId = notif.getFirstMessageId();
                List<Integer> readMentionMsg = new ArrayList<>();

                // Keeps mention ids at or above the new first id whose flag is false. For example,
                // start 100 with {90:false, 120:false, 130:true} keeps only [120]. The map is then
                // cleared with setReactionMap(null), and the kept ids go to setIdList.
                ConcurrentHashMap<Integer, Boolean> mentions = apply.getReactionMap();
                for (Integer mId : mentions.keySet()) {
                    // 如果消息已经被删除 or mention 是 true 的那些数据则不处理
                    if (mId == null || mId < newMessageId || mentions.get(mId)) {
                        continue;
                    }
                    readMentionMsg.add(mId);
                }

                // 清除小于新开始消息 id 的值
                Set<Integer> topicSet = apply.getTopicMessageIdsCopy();
                // Elements are removed through the iterator, the standard way to drop entries from
                // a Set while walking it. With start 100, {95, 100, 140} becomes {100, 140}.
                Iterator<Integer> iterator = topicSet.iterator();
                while (iterator.hasNext()) {
                    Integer log = iterator.next();
                    if (log < newMessageId) {
                        iterator.remove();
                    }
                }

                apply.setBeginMsgId(newMessageId);
                apply.setReactionMap(null);
                apply.setIdList(readMentionMsg);
                apply.setTopicMessageIds(topicSet);

                apply.setSendingCount(notif.getFirstMessageKeyVer());
                apply.setSkipCount(notif.getMessageLimit().getLength());
                apply.setTopicCount(notif.getMessageLimit().getDays());

                conversationStore.onPushEvent(apply);

            } else if (TextUtils.equals(target, TcpNotifier.ntfKeyFor(182))) {

                Packet ntf = (Packet) event.payload;

                TopicUpdatedNotif updatedNotif = TopicUpdatedNotif.parseFrom(ntf.getContent());
                // Topics that are not cached, or not topic conversations, are skipped. Each match
                // is cloned, passed through applyTopicFields and pushed, one push per topic.
                for (Topic topic : updatedNotif.getTopicsList()) {
                    Conversation base = conversationStore.getConversation(topic.getTopicId(), false);
                    if (base == null || !base.isTopicConversation()) {
                        continue;
                    }
                    Conversation apply = base.clone();
                    conversationStore.onPushEvent(conversationStore.applyTopicFields(apply, topic));
                }

            } else if (TextUtils.equals(target, TcpNotifier.ntfKeyFor(183))) {

                Packet ntf = (Packet) event.payload;

                SimpleTopicUpdatedNotif notif = SimpleTopicUpdatedNotif.parseFrom(ntf.getContent());
                // Missing or non-topic conversations are ignored here without starting a query,
                // unlike the dialog branches above.
                Conversation base = conversationStore.getConversation(notif.getDialogId(), false);

                if (base == null || !base.isTopicConversation()) {
                    return;
                }

                // base is already known to be non-null, so a null result means the notification
                // was null or older than base.
                Conversation apply = HomeUiModel.applyTopicUpdate(base, notif);
                if (apply != null) {
                    conversationStore.onPushEvent(apply);
                }

            } else if (TextUtils.equals(target, TcpNotifier.ntfKeyFor(184))) {

                Packet ntf = (Packet) event.payload;

                TopicReorderedNotif notif = TopicReorderedNotif.parseFrom(ntf.getContent());
                if (notif == null) {
                    return;
                }

                // Unlike the other branches, this one writes category id and order straight onto
                // the conversations returned by getConversation, without cloning. The first
                // non-empty getPreviewNameOrDialogId among the matches becomes the key for
                // updateListAndFlag; if none is found, nothing is sent.
                List<Topic> requests = notif.getTopicsList();
                ConversationManager2 ops = ConversationRouter.getConversationStore(event.delay);

                if (requests == null) {
                    return;
                }

                String categoryId = "";
                ArrayList<Conversation> items = new ArrayList<>();
                for (Topic request : requests) {
                    Conversation old = ops.getConversation(request.getTopicId(), false);
                    if (old == null || !old.isTopicConversation()) {
                        continue;
                    }
                    Topic.Position pos = request.getPosition();
                    old.setLastMsgPreview(pos.getCategoryId());
                    old.setLastNotifyTime(pos.getOrder());
                    items.add(old);
                    if (TextUtils.isEmpty(categoryId)) {
                        categoryId = old.getPreviewNameOrDialogId();
                    }
                }

                if (TextUtils.isEmpty(categoryId)) {
                    return;
                }

                ops.updateListAndFlag(categoryId, items);
            }
        } catch (Exception ignored) {
            LogUtils.logException(ignored);
        }
    }

    /**
     * Builds a PinnedOrder from the reorder author, time and pinned id list and gives it to the
     * store's pin manager. Parse and cast failures are logged and the order is dropped.
     */
    private static void handlePinnedOrder(EventBus.Event event) {
        try {
            PinnedDialogsOrderUpdatedNotif notif = PinnedDialogsOrderUpdatedNotif.parseFrom(((Packet) event.payload).getContent());

            PinnedOrder pinnedOrder = new PinnedOrder(
                    notif.getLastReorderBy(),
                    notif.getLastReorderTime(),
                    notif.getPinnedDialogIdsList()
            );

            ConversationManager2 conversationStore = ConversationRouter.getConversationStore(event.delay);
            conversationStore.getPinManager().applyPinnedOrder(pinnedOrder);
        } catch (Exception ignored) {
            LogUtils.logException(ignored);
        }
    }

    /**
     * Only the pinned-order key is acted on. The work is posted to ConversationManager's handler,
     * so parsing and applying happen later on that handler's thread rather than in the bus
     * callback.
     */
    private static void dispatchPinnedOrder(EventBus.Event event) {
        String target = (String) event.target;
        if (TextUtils.equals(target, TcpNotifier.ntfKeyFor(70))) {
            ConversationManager.getHandler().post(() -> HomeUiModel.handlePinnedOrder(event));
        }
    }
}
