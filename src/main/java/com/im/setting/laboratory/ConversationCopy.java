package com.im.setting.laboratory;

import com.im.chat.group.model.IMTeam;
import com.im.contact.GroupManager;
import com.im.main.CurrentUser;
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

    /**
     * The group this chat is with, as the group list has it, or null when it is not loaded.
     */
    public IMTeam getGroupInfo() {
        return GroupManager.getInstance().getGroup(CurrentUser.getUserId(), getTargetId());
    }
}
