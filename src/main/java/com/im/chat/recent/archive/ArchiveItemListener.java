package com.im.chat.recent.archive;

import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.database.Conversation;
import com.im.chat.recent.ConversationCallback;

/**
 * Passes the archive list's row events to its screen: a picked conversation is opened there.
 */
public final class ArchiveItemListener implements ConversationCallback {
    private final ArchiveConversationActivity activity;

    public ArchiveItemListener(ArchiveConversationActivity activity) {
        this.activity = activity;
    }

    /** The archive list has no drag handle, so a bound row needs nothing. */
    @Override
    public void onViewHolderBind(RecyclerView.ViewHolder holder) {
    }

    @Override
    public void onConversationChanged(Conversation conversation) {
        ArchiveConversationActivity.openConversation(activity, conversation);
    }
}
