/*
 * Declares the two callback interfaces through which one-off message loads hand back their
 * FetchResult.
 */
package com.im.chat.message.imMsgCenter;

/**
 * Callbacks of ChatMsgLoader's one-off loads.
 */
public class MsgCallbacks {
    public interface ScheduleMsgListCallback {
        void onLoadScheduleMsgList(FetchResult result);
    }

    public interface SingleMsgsFetchCallback {
        void onFetchSingleMsgs(FetchResult result);
    }
}
