package com.im.setting.laboratory;

import com.zenlenix.database.Conversation;

public class ConversationCopy extends Conversation {
    public int sortKey;

    /**
     * Copies selected fields from the given conversation into this object and returns this, so
     * calls can be chained.
     */
    public ConversationCopy copyFrom(Conversation conversation) {
        setDialogId(conversation.getNormalizedDialogId());
        setLastActiveTime(conversation.getReadTime());
        setDisplayNameIfAllowed(conversation.getDisplayName());
        setGroup(conversation.isGroupFlag());
        setGroupDetail(conversation.getGroupDetail());

        return this;
    }
}
