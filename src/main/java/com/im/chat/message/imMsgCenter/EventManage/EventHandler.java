/*
 * Lazily creates one shared MessageEventHandlerImpl through double-checked locking on the volatile
 * field; getInstance only constructs it, so callers must still call register to subscribe it.
 */
package com.im.chat.message.imMsgCenter.EventManage;

public abstract class EventHandler {
    private static volatile EventHandler instance = null;
    public static final String TAG = "MSG_PUSH_HANDLE_THREAD_TAG";
    public static final int HANDLE_THREAD_COUNT = 5;

    public static EventHandler getInstance() {
        if (instance == null) {
            synchronized (EventHandler.class) {
                if (instance == null) {
                    instance = new MessageEventHandlerImpl();
                }
            }
        }

        return instance;
    }

    abstract void register();
}
