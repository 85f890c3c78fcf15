package com.im.common.push.apppush;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A receiver of app pushes. Each one is registered when it is created and gets every push that
 * dispatch hands on.
 */
public abstract class AppPushDispatcher {
    private static final List<AppPushDispatcher> DISPATCHERS = new CopyOnWriteArrayList<>();

    public AppPushDispatcher() {
        DISPATCHERS.add(this);
    }

    public abstract void handleMessage(PushMessage pushMessage);

    public static void dispatch(PushMessage pushMessage) {
        for (AppPushDispatcher dispatcher : DISPATCHERS) {
            dispatcher.handleMessage(pushMessage);
        }
    }
}
