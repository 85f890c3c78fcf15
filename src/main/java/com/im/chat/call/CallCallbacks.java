package com.im.chat.call;

/**
 * Callbacks of the call and meeting flows: joining a call, and a step that signals that it is done.
 */
public class CallCallbacks {

    public interface CallJoinCallback {
        void onSuccess();

        void onFailed();
    }

    public interface CompletionCallback {
        void complete();
    }
}
