/*
 * Decides whether a conversation, paired with its contact, should be skipped as a search
 * candidate; shouldFilter returns true to skip it.
 */
package com.im.search.model;

import android.text.TextUtils;

import app.history.HistoryStackManager;
import com.zenlenix.database.Conversation;
import com.im.chat.recent.ConversationRouter;
import com.im.contact.model.ContactBean;
import com.im.main.CurrentUser;

public class SearchCandidate {
    private final Conversation conversation;
    private ContactBean contact;

    public SearchCandidate(ContactBean contactBean, Conversation conversation) {
        this.contact = contactBean;
        this.conversation = conversation;
    }

    public ContactBean getContact() {
        return contact;
    }

    public Conversation getConversation() {
        return conversation;
    }

    /**
     * Returns true at the first match: no conversation, isTop per ConversationRouter, unread
     * messages while not muted, flag bit 1024, a self chat, or the same normalized id as the last
     * opened dialog.
     */
    public boolean shouldFilter() {
        if (conversation == null) {
            return true;
        }
        if (ConversationRouter.getInstance(CurrentUser.getUserId()).isTop(conversation)) {
            return true;
        }
        if (conversation.getUnreadCount() > 0 && !conversation.isMutedState()) {
            return true;
        }
        if (conversation.hasFlagBit1024()) {
            return true;
        }
        if (conversation.isSelfChat()) {
            return true;
        }
        Conversation lastCheckRoamJobDialog = HistoryStackManager.getHistoryManager(CurrentUser.getUserId()).getLastOpenDialog();
        if (lastCheckRoamJobDialog!=null && TextUtils.equals(
                lastCheckRoamJobDialog.getNormalizedDialogId(),
                conversation.getNormalizedDialogId())) {
            return true;
        }
        // Only a conversation that passes every check above and has a status update time of 0 or
        // less is kept. For example, 0 returns false and 5 returns true.
        if (conversation.getStatusUpdateTime() <= 0) {
            return false;
        }
        return true;
    }

    public void setContact(ContactBean contact) {
        this.contact = contact;
    }
}
