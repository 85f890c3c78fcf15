/*
 * Process-wide singleton that tracks the user ID for syncing. Creating it subscribes to the
 * EventBus topic for current-user changes. Each matching event copies CurrentUser.getUserId() into
 * a field that is read and written under the instance lock. getUserId returns 0 until such an
 * event has been handled.
 */
package com.im.setting.dataManager.syncfile;

import com.zenlenix.utils.EventBus;
import com.im.main.CurrentUser;

/**
 * 用户变更监听器
 * 主要是多账号登录切换之后自动更新用户ID
 */
public class SyncUserWatcher {
    /**
     * 标签
     */
    private String tag = SyncUserWatcher.class.getSimpleName();

    /**
     * 用户ID
     */
    private long userId = 0;

    private SyncUserWatcher() {
        registerUserListener();
    }

    /**
     * volatile lets the double-checked getInstance hand a fully constructed instance to other
     * threads.
     */
    private volatile static SyncUserWatcher instance;

    /**
     * 注册用户变更监听器
     */
    private void registerUserListener() {
        EventBus.EventCallback eventCallback = new EventBus.EventCallback() {
            @Override
            public void onEvent(EventBus.Event event) throws InterruptedException {
                onUserChangedEvent(event);
            }

            @Override
            public void onObserverException(String str) {
            }
        };
        EventBus.getInstance().subscribe("EVENT_CURRENT_USER_CHANGED", tag, true, eventCallback);
    }

    /**
     * 获取单例对象
     *
     * @return 对象
     */
    public static SyncUserWatcher getInstance() {
        if (instance == null) {
            synchronized (SyncUserWatcher.class) {
                if (instance == null) {
                    instance = new SyncUserWatcher();
                }
            }
        }
        return instance;
    }

    /**
     * 用户变更回调
     *
     * @param event 事件对象
     */
    private void onUserChangedEvent(EventBus.Event event) {
        if (event != null) {
            // The event's target must be a String equal to the topic name; any other event is
            // ignored.
            if (event.target instanceof String) {
                if (String.valueOf(event.target).equals("EVENT_CURRENT_USER_CHANGED")) {
                    setUserId(CurrentUser.getUserId());
                }
            }
        }
    }

    public synchronized long getUserId() {
        return userId;
    }

    /**
     * 设置用户ID
     *
     * @param userId 用户ID
     */
    public synchronized void setUserId(long userId) {
        this.userId = userId;
    }
}
