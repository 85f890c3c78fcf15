package com.im.chat.message.loader.load;

import com.im.chat.chatwindow.base.Pair2;
import com.im.chat.message.loader.DialogRangeBuilder;
import com.zenlenix.database.Conversation;

/**
 * A loader of a dialog's messages, as handed to a message list view (MessageListView2.setLoader)
 * and kept beside it in CacheLoadingHolder.
 */
public interface MessageLoadRequest {
    /** The range of the dialog loaded so far, as a pair of bounds. */
    Pair2<Long, Long> getLoadedRange();

    DialogRangeBuilder getRangeRequest();

    DialogInfo getDialogInfo();

    void pause();

    void destroy();

    /** The dialog the loader reads; a new conversation applies to later loads. */
    interface DialogInfo {
        void setConversation(Conversation conversation);
    }
}
