package com.im.chat.message.loader.load;

/**
 * A loader of a dialog's messages, as handed to a message list view (MessageListView2.setLoader)
 * and kept beside it in CacheLoadingHolder.
 */
public interface MessageLoadRequest {
}
