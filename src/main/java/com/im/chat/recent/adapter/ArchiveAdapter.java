package com.im.chat.recent.adapter;

import com.im.chat.recent.ConversationCallback;
import com.im.chat.recent.ConversationItem;
import com.im.common.adapter.MultiItem;
import com.im.main.CurrentUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Conversation list of the archive folder ("Archive_menu", the folder that
 * ConversationHelper.loadRecentList reads the archived chats for): one row (type 1) per chat.
 */
public class ArchiveAdapter extends ConversationAdapter {

    public ArchiveAdapter(ConversationCallback itemListener) {
        super("Archive_menu", CurrentUser.getUserId(), itemListener);
    }

    @Override
    public List<MultiItem> buildItems(List<ConversationItem> list) {
        List<MultiItem> newList = new ArrayList<>();
        if (list != null) {
            for (ConversationItem item : list) {
                newList.add(new MultiItem(1, item));
            }
        }
        return newList;
    }
}
