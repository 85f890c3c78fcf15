package com.im.chat.message.ttl;

/**
 * Holds the callback that timed work gets when its time is up.
 */
public class TtlManager {

    public interface ExpireListener {
        void onExpire();
    }
}
