/*
 * Bundles one Conversation with the ChangeFlags that describe what changed, a sticky flag and a
 * RefreshFlags state that is created with the object. The withX methods return this for chaining.
 * The predicates return false when no flags are attached.
 */
package com.im.chat.recent;

import com.zenlenix.database.Conversation;

public class ConversationUpdate {
    private Conversation conversation;
    private ChangeFlags changeFlags;
    private boolean stickyFlag;
    private RefreshFlags state = new RefreshFlags();

    public Conversation getConversation() {
        return this.conversation;
    }

    public RefreshFlags getState() {
        return this.state;
    }

    public ChangeFlags getChangeFlags() {
        return this.changeFlags;
    }

    public boolean isChanged() {
        return this.changeFlags != null && this.changeFlags.isChanged();
    }

    public boolean isUnreadChanged() {
        // Also needs a conversation once the flags report a read change, and is true only when
        // that conversation has a message.
        return this.changeFlags != null && this.changeFlags.isReadChanged() && this.conversation.isHasMessage();
    }

    public boolean isForced() {
        return this.changeFlags != null && this.changeFlags.isForced();
    }

    public boolean isStickyFlag() {
        return this.stickyFlag;
    }

    public ConversationUpdate withConversation(Conversation conversation) {
        this.conversation = conversation;
        return this;
    }

    public ConversationUpdate withChangeFlags(ChangeFlags changeFlags) {
        this.changeFlags = changeFlags;
        return this;
    }

    public void setStickyFlag(boolean sticky) {
        this.stickyFlag = sticky;
    }
}
