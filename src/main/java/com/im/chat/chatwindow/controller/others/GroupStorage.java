/*
 * Caches GroupObject instances for one account, keyed by group id, and refreshes them when group
 * info changes. It subscribes to the account's chat event bus on construction and unsubscribes in
 * release().
 */
package com.im.chat.chatwindow.controller.others;

import android.util.LruCache;

import com.im.chat.chatwindow.base.ChatEventBus;
import com.im.chat.chatwindow.base.ChatEventHost;
import com.im.chat.chatwindow.base.ChatEventUtils;
import com.im.chat.chatwindow.base.ChatSubscribe;
import com.im.chat.group.model.IMTeam;

public class GroupStorage implements ChatEventHost {

    /**
     * Entries beyond 30 are evicted least recently used first; an evicted object still works for
     * holders but no longer gets update events.
     */
    private final LruCache<Long, GroupObject> groups = new LruCache<>(30);
    private final int accountId;

    public GroupStorage(int accountId) {
        this.accountId = accountId;
        onOpen(accountId);
    }

    @Override
    public void onOpen(int accountId) {
        ChatEventUtils.register(this, accountId);
    }

    @Override
    public void onClose(int accountId) {
        ChatEventUtils.unregister(this, accountId);
    }

    @Override
    public ChatEventBus getEventBus(int accountId) {
        return ChatEventUtils.getOrCreateBus(this, accountId);
    }

    @Override
    public String getEventTypePrefix(String eventType) {
        return ChatEventUtils.getEventPrefix(this, eventType);
    }

    /**
     * Synchronized so that concurrent callers cannot create two objects for the same id. A cached
     * object is refreshed on every lookup.
     */
    public synchronized GroupObject getGroup(long groupId) {
        GroupObject groupObject = groups.get(groupId);
        if (groupObject == null) {
            groupObject = new GroupObject(accountId, groupId);
            groups.put(groupId, groupObject);
        } else {
            groupObject.refresh();
        }
        return groupObject;
    }

    @ChatSubscribe(eventType = "GROUP-UPDATE-GROUP-INFO")
    public void onGroupUpdateGroupInfo(IMTeam team) {
        // The team id string must parse as a long; groups not in the cache are ignored.
        GroupObject obj = groups.get(Long.parseLong(team.getId()));
        if (obj != null) {
            obj.refresh();
        }
    }

    /**
     * Cached objects are dropped before event delivery for the account stops.
     */
    public void release() {
        groups.evictAll();
        onClose(accountId);
    }
}
