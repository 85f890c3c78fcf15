/*
 * Routes app events about new friends, friend requests, group joins and leaves, account switches
 * and unread-mode changes into the per-user conversation stores. init subscribes the one shared
 * instance to six event keys, all under a single dispatcher key, and then initializes
 * ConversationHelper. Each event's target string picks the branch, and the payload's type depends
 * on that branch. The event's delay field selects the conversation store and the discussion
 * manager, and is compared with a group event's operator id. A group join is handled through a
 * callback that the store's query invokes.
 */
package com.im.chat.recent;

import android.text.TextUtils;

import com.zenlenix.database.Conversation;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.im.chat.discussion.DiscussionManager;
import com.im.chat.group.model.GroupPushBean;
import com.im.common.notice.NoticeManager3;
import com.im.contact.model.ContactBean;
import com.im.main.CurrentUser;
import com.im.user.uinfo.UserAccountManager;
import com.im.user.uinfo.UserInfo;

import java.util.Iterator;
import java.util.List;

public class ConversationDispatcher implements EventBus.EventCallback {
    private static final String TAG = "ConversationDispatcher";
    private static final ConversationDispatcher INSTANCE = new ConversationDispatcher();
    private static final String dispatcherKey = EventBus.makeKey(ConversationDispatcher.class, "conversationDispatcher");

    /**
     * Entry point that wires this dispatcher into the event bus. Events published before this runs
     * are not seen by this class.
     */
    public static final void init() {
        registerEventListeners();
        ConversationHelper.init();
    }

    @Override
    public void onEvent(EventBus.Event event) throws InterruptedException {
        // The target is cast to String, so an event with a non-String target throws
        // ClassCastException here. A null target reaches no branch, because TextUtils.equals
        // treats null as unequal to each key.
        String lowerCase = ((String) event.target);
        LogUtils.debug("ConversationDispatcher", "  onEvent ConversationDispatcher Event:" + lowerCase);
        // The store is looked up before branching, even for the account and unread-mode events
        // that use a store per account instead.
        final ConversationManager2 conversationStore = ConversationRouter.getConversationStore(event.delay);

        if (TextUtils.equals(lowerCase, "CTT-ADD-FRIEND")) {
            // For added friends the payload is a list of contacts, and each contact's top state is
            // refreshed by its long id. A null or empty list does nothing.
            if (event.payload != null) {
                List<ContactBean> list2 = (List<ContactBean>) event.payload;
                if (list2 != null && list2.size() > 0) {
                    Iterator<ContactBean> it = list2.iterator();
                    while (it.hasNext()) {
                        conversationStore.refreshTopState(it.next().getContactIdL());
                    }
                }
            }
        } else if (TextUtils.equals(lowerCase, "CTT-SEND-ADD-REQ")) {
            // The payload is cast to Long, so this event must carry a Long.
            conversationStore.refreshTopicState((Long) event.payload, true);
        } else if (TextUtils.equals(lowerCase, "GROUP-PUSH-JOINED")) {
            // Queries the group's dialog. The lambda keeps the event so the callback can pick the
            // discussion manager for the same user.
            conversationStore.queryMessagesBy(((GroupPushBean) event.payload).getDialogId(), true,
                    (joined, conversation) -> handleGroupJoinedConversation(event, joined, conversation));
        } else if (TextUtils.equals(lowerCase, "GROUP-PUSH-LEAVED")) {
            GroupPushBean payload = (GroupPushBean) event.payload;
            // When the event's user is the one who left, the local conversation is marked, flagged
            // as left, announced to observers with change code 8 and then removed. When another
            // member left, the dialog is only queried again, with no callback. A null operator id
            // throws here when longValue is called.
            if (event.delay == payload.getOperatorId().longValue()) {
                Conversation conversationGet = conversationStore.getConversation(payload.getDialogId(), true);
                if (conversationGet != null) {
                    ConversationUtils.setMarked(conversationGet, true);
                    conversationGet.setLeft(true);
                    // The change is dispatched while the conversation is still in the store with
                    // its left flag set, before removeAndUpdate runs.
                    conversationStore.getObserverManager().dispatchChange(conversationGet.getNormalizedDialogId(), true, 8);
                    conversationStore.removeAndUpdate(conversationGet);
                }
            } else {
                conversationStore.queryMessagesBy(payload.getDialogId(), true, null);
            }
        } else if (TextUtils.equals(lowerCase, "EVENT_CURRENT_USER_CHANGED") || TextUtils.equals(lowerCase, "K_CONVERSATION_UNREAD_MODE_CHANGE")) {
            LogUtils.debug("RecentConstant", "EVENT_CURRENT_USER_CHANGED:" + CurrentUser.getUserId());
            // Both events refresh the badge of every account from UserAccountManager. Only the
            // unread-mode change also updates folder counts and then refreshes all notices once,
            // after the loop.
            boolean unreadMode = TextUtils.equals(lowerCase, "K_CONVERSATION_UNREAD_MODE_CHANGE");
            for (UserInfo userInfo : UserAccountManager.getInstance().getAccounts()) {
                ConversationRouter.getConversationStore(userInfo.getUserId()).refreshBadge();
                if (unreadMode) {
                    ConversationHelper.getFolderManager(CurrentUser.getUserId()).updateCounts();
                }
            }
            if (unreadMode) {
                NoticeManager3.refreshAllNotices();
            }
        }
    }

    /**
     * Callback for the join query. It refreshes discussion data only when a conversation came back
     * and it has no messages yet, so an existing chat with history is left as it is.
     */
    private static void handleGroupJoinedConversation(EventBus.Event e, Boolean bool, Conversation conversation) {
        if (conversation != null && !conversation.isHasMessage()) {
            DiscussionManager.getInstance(e.delay).refreshFromConversation(conversation);
        }
    }

    @Override
    public void onObserverException(String str) {
    }

    /**
     * All six subscriptions share dispatcherKey and the singleton INSTANCE, so onEvent receives
     * every one of these keys and must branch on the target.
     */
    private static final void registerEventListeners() {
        EventBus.getInstance().subscribe("CTT-ADD-FRIEND", dispatcherKey, true, INSTANCE);
        EventBus.getInstance().subscribe("CTT-SEND-ADD-REQ", dispatcherKey, true, INSTANCE);
        EventBus.getInstance().subscribe("GROUP-PUSH-JOINED", dispatcherKey, true, INSTANCE);
        EventBus.getInstance().subscribe("GROUP-PUSH-LEAVED", dispatcherKey, true, INSTANCE);
        EventBus.getInstance().subscribe("EVENT_CURRENT_USER_CHANGED", dispatcherKey, true, INSTANCE);
        EventBus.getInstance().subscribe("K_CONVERSATION_UNREAD_MODE_CHANGE", dispatcherKey, true, INSTANCE);
    }
}
