/*
 * Stages of an export job in order, each with the int saved in prefs; toState maps a saved int
 * back and treats any unknown value as INITIAL.
 */
package com.im.chat.message.loader;

public enum LoadState {
    INITIAL(0),
    WAIT_TASK_ID(1),
    WAIT_SERVER_COMPRESS(2),
    DOWNLOAD_FILE(3),
    DECRYPT_MSGS(4),
    FINISH(5);
    private final int mValue;

    LoadState(int value) {
        this.mValue = value;
    }

    public static LoadState toState(int value) {
        if (value == WAIT_TASK_ID.value()) return WAIT_TASK_ID;
        if (value == WAIT_SERVER_COMPRESS.value()) return WAIT_SERVER_COMPRESS;
        if (value == DOWNLOAD_FILE.value()) return DOWNLOAD_FILE;
        if (value == DECRYPT_MSGS.value()) return DECRYPT_MSGS;
        if (value == FINISH.value()) return FINISH;
        return INITIAL;
    }

    /**
     * This is the value written under the loader's state key.
     */
    public final int value() {
        return mValue;
    }
}
