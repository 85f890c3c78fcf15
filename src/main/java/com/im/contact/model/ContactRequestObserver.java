/*
 * Keeps the current user's pending contact requests and group join requests in one set, and hands
 * a sorted copy to a listener whenever bus events change it. Bus subscriptions are made on the
 * owner's ON_CREATE and dropped on ON_DESTROY or release, and only events whose delay equals both
 * the owner id and the current user id get through. handleEvent adds or removes RequestEntry
 * values, whose equality rests on type, user id and group id. Nothing reaches the listener until
 * both full-load events have arrived.
 */
package com.im.contact.model;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.EventUtils;
import com.zenlenix.utils.LogUtils;
import com.google.protobuf.GeneratedMessageV3;
import com.im.chat.group.model.PendingMemberInfo;
import com.im.contact.item.NewRequestItem;
import com.im.main.CurrentUser;
import com.im.setting.screenlock.LockManager;

import im.ContactRequest;
import im.PendingGroupMember;
import im.User;
import im.user.DeleteContactRequestReq;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class ContactRequestObserver {

    /**
     * Kind codes stored in RequestEntry.type; matches and removeByType compare against them.
     */
    private static final int TYPE_GROUP_MEMBER = 1;
    private static final int TYPE_CONTACT_REQUEST = 2;

    public interface OnRequestsUpdatedListener {
        void onRequestsUpdated(List<RequestEntry> requests);
    }

    /**
     * One pending request wrapped from its protobuf message: identity is type, userId and groupId,
     * updateTime only drives ordering, and source keeps the original message.
     */
    public static class RequestEntry implements Comparable<RequestEntry> {

        @Type
        private final int type;
        private final long userId;
        private final long groupId;
        private final long updateTime;
        private final GeneratedMessageV3 source;

        // 按更新时间倒序排列
        @Override
        public int compareTo(RequestEntry other) {
            // Arguments are swapped to get newest first: with this at 200 and other at 100,
            // Long.compare(100, 200) is negative, so the 200 entry sorts ahead.
            return Long.compare(other.updateTime, this.updateTime);
        }

        /**
         * True when data names the same person as this entry: a ContactRequest matches a contact
         * entry by sender id, and a PendingGroupMember matches a group entry by user id and group
         * id; null or any other message type matches nothing.
         */
        public boolean matches(GeneratedMessageV3 data) {
            if (data == null) {
                return false;
            }
            if (data instanceof ContactRequest) {
                return type == TYPE_CONTACT_REQUEST && userId == ((ContactRequest) data).getSender().getUserId();
            }
            if (data instanceof PendingGroupMember) {
                PendingGroupMember pendingMember = (PendingGroupMember) data;
                return type == TYPE_GROUP_MEMBER
                        && userId == pendingMember.getUserInfo().getUserId()
                        && groupId == pendingMember.getGroupId();
            }
            return false;
        }

        public GeneratedMessageV3 getSource() {
            return source;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            RequestEntry that = (RequestEntry) o;
            // updateTime and source are left out, so a newer message from the same sender equals
            // the stored entry and HashSet.add keeps the old one instead of replacing it.
            return type == that.type && userId == that.userId && groupId == that.groupId;
        }

        @Override
        public int hashCode() {
            return Objects.hash(type, userId, groupId);
        }

        /**
         * Accepts only ContactRequest or PendingGroupMember and throws IllegalArgumentException
         * for anything else; contact entries get groupId -1 and the request's update time, group
         * entries the member's group id and create time.
         */
        private RequestEntry(GeneratedMessageV3 request) {
            source = request;
            User user;
            if (request instanceof ContactRequest) {
                type = TYPE_CONTACT_REQUEST;
                user = ((ContactRequest) request).getSender();
                groupId = -1;
                updateTime = ((ContactRequest) request).getUpdateTime();
            } else if (request instanceof PendingGroupMember) {
                type = TYPE_GROUP_MEMBER;
                user = ((PendingGroupMember) request).getUserInfo();
                groupId = ((PendingGroupMember) request).getGroupId();
                updateTime = ((PendingGroupMember) request).getCreateTime();
            } else {
                throw new IllegalArgumentException();
            }
            userId = user.getUserId();
        }
    }

    /**
     * Lint-only constraint on the kind codes; source retention leaves nothing at runtime.
     */
    @IntDef({TYPE_CONTACT_REQUEST, TYPE_GROUP_MEMBER})
    @Retention(RetentionPolicy.SOURCE)
    private @interface Type {

    }

    /**
     * Built from the storage id, so storage id 42 gives BF109_ContactRequestObserver[42]; it also
     * serves as the subscriber tag, so subscribe and unsubscribe must pass the same value.
     */
    private final String logTag;
    private final long ownerId;
    private final Set<RequestEntry> requests = new HashSet<>();
    private OnRequestsUpdatedListener listener;
    /**
     * Both flags start true and mean the matching full list has not yet arrived; each is set false
     * only by its own refresh event and is never set back.
     */
    private boolean groupLoaded = true;
    private boolean contactLoaded = true;
    private final EventBus.EventCallback eventListener = new EventBus.EventCallback() {
        @Override
        public void onEvent(EventBus.Event evt) {
            // Every event is dropped while the lock manager reports destroyed mode.
            if (LockManager.getInstance().isDestroyedMode()) {
                return;
            }
            // Passes only when the event's delay equals both this observer's owner id and the
            // logged-in user's id, so an observer built for another storage id stays silent.
            if (evt.delay == ownerId && evt.delay == CurrentUser.getUserId()) {
                handleEvent(evt);
            }
        }

        @Override
        public void onObserverException(String message) {
            EventUtils.onObserverException(this, message);
        }
    };

    private final LifecycleEventObserver lifecycleObserver = new LifecycleEventObserver() {
        @Override
        public void onStateChanged(@NonNull LifecycleOwner owner, @NonNull Lifecycle.Event event) {
            // Adding the observer to an owner that is already created still delivers ON_CREATE,
            // because lifecycle observers are brought up to the owner's current state when added.
            if (event == Lifecycle.Event.ON_CREATE) {
                registerEvents();
            } else if (event == Lifecycle.Event.ON_DESTROY) {
                // 务必取消注册生命周期回调
                owner.getLifecycle().removeObserver(this);
                // Pairs with the ON_CREATE subscription so the bus stops calling this observer
                // after destroy.
                unregisterEvents();
            }
        }
    };

    public ContactRequestObserver(@NonNull LifecycleOwner lifeCycle, long storageId) {
        logTag = "BF109_" + ContactRequestObserver.class.getSimpleName() + "[" + storageId + "]";
        this.ownerId = storageId;
        // 添加生命周期回调
        lifeCycle.getLifecycle().addObserver(lifecycleObserver);
    }

    private void handleEvent(EventBus.Event evt) {
        // The event target is turned into a string and used as the switch key; it must match the
        // names passed to subscribe.
        String key = String.valueOf(evt.target);
        LogUtils.verbose(logTag, "onEvent:" + key);
        switch (key) {
            case "CTT-REQ-PEND-EDL": {
                // The payload is taken as a NewRequestItem, and its contact request removes the
                // matching entry.
                removeMatching(((NewRequestItem) evt.payload).getContactRequest());
                notifyIfReady();
            }
            break;
            case "CTT-REQ-HANDLE": {
                ContactRequest request = (ContactRequest) evt.payload;
                if (request == null) {
                    break;
                }
                // State 0 adds the sender, states 1 through 5 remove the matching entry, and any
                // other state leaves the set untouched and sends no update.
                switch (request.getStateValue()) {
                    case 0:
                        requests.add(new RequestEntry(request));
                        notifyIfReady();
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        removeMatching(request);
                        notifyIfReady();
                        break;
                }
            }
            break;
            case "CTT-REQ-DELETE-ALL": {
                DeleteContactRequestReq.Type typeValue = (DeleteContactRequestReq.Type) evt.payload;
                // Only type numbers 0 and 2 clear the set, and the clear drops group entries as
                // well as contact entries; a null payload does nothing.
                if (typeValue != null && (typeValue.getNumber() == 2 || typeValue.getNumber() == 0)) {
                    requests.clear();
                    notifyIfReady();
                }
            }
            break;
            case "CTT-REQ-READ-ALL": {
                requests.clear();
                notifyIfReady();
            }
            break;
            case "CTT-RFS-REQ-PENDING-DATA": {
                // A payload that is not a List is treated as an empty list.
                @NonNull List<ContactRequest> data = evt.payload instanceof List ? (List<ContactRequest>) evt.payload : Collections.emptyList();
                // An empty list removes every contact entry; a non-empty list only adds, so
                // contact entries absent from it remain and equal ones keep their stored version.
                if (data.isEmpty()) {
                    removeByType(TYPE_CONTACT_REQUEST);
                } else {
                    for (ContactRequest request : data) {
                        requests.add(new RequestEntry(request));
                    }
                }
                contactLoaded = false;
            }
            notifyIfReady();
            break;
            case "GROUP-PENDING-JOIN-USER-READ-UPDATE": {
                // Group entries are replaced as a whole: all are removed first, then each pending
                // member in the payload is added.
                removeByType(TYPE_GROUP_MEMBER);
                PendingMemberInfo payload = (PendingMemberInfo) evt.payload;
                for (PendingGroupMember member : payload.getPendingMembers()) {
                    requests.add(new RequestEntry(member));
                }
                groupLoaded = false;
            }
            notifyIfReady();
            break;
        }
    }

    private void notifyIfReady() {
        // Silent until both refresh events have cleared their flags; changes made earlier build up
        // in the set and go out with the first notification.
        if (!contactLoaded && !groupLoaded) {
            // A fresh sorted list is built on each call, so the listener can keep it without
            // seeing later changes to the set.
            List<RequestEntry> list = new ArrayList<>(requests);
            Collections.sort(list);
            OnRequestsUpdatedListener listener = this.listener;
            if (listener != null) {
                listener.onRequestsUpdated(list);
            }
        }
    }

    private void registerEvents() {
        String typeTag = logTag;
        // All six subscriptions share the log tag and one callback; unregisterEvents must list the
        // same six keys.
        EventBus.getInstance().subscribe("CTT-REQ-HANDLE", typeTag, false, eventListener);
        EventBus.getInstance().subscribe("CTT-REQ-PEND-EDL", typeTag, false, eventListener);
        EventBus.getInstance().subscribe("CTT-REQ-READ-ALL", typeTag, false, eventListener);
        EventBus.getInstance().subscribe("CTT-REQ-DELETE-ALL", typeTag, false, eventListener);
        EventBus.getInstance().subscribe("CTT-RFS-REQ-PENDING-DATA", typeTag, false, eventListener);
        EventBus.getInstance().subscribe("GROUP-PENDING-JOIN-USER-READ-UPDATE", typeTag, false, eventListener);
    }

    private void unregisterEvents() {
        String typeTag = logTag;
        EventBus.getInstance().unsubscribe("CTT-REQ-HANDLE", typeTag);
        EventBus.getInstance().unsubscribe("CTT-REQ-PEND-EDL", typeTag);
        EventBus.getInstance().unsubscribe("CTT-REQ-READ-ALL", typeTag);
        EventBus.getInstance().unsubscribe("CTT-REQ-DELETE-ALL", typeTag);
        EventBus.getInstance().unsubscribe("CTT-RFS-REQ-PENDING-DATA", typeTag);
        EventBus.getInstance().unsubscribe("GROUP-PENDING-JOIN-USER-READ-UPDATE", typeTag);
    }

    private void removeMatching(GeneratedMessageV3 data) {
        // Removal waits until the loop ends so the set is not changed during its own iteration; at
        // most one entry can match, since matches uses the same fields as equality and contact
        // entries always carry groupId -1.
        RequestEntry first = null;
        for (RequestEntry entry : requests) {
            if (entry.matches(data)) {
                first = entry;
                break;
            }
        }
        if (first != null) {
            requests.remove(first);
        }
    }

    private void removeByType(@Type int typeTag) {
        // Iterator.remove deletes during the walk without a ConcurrentModificationException.
        Iterator<RequestEntry> each = requests.iterator();
        while (each.hasNext()) {
            if (each.next().type == typeTag) {
                each.remove();
            }
        }
    }

    /**
     * Unsubscribes and detaches the lifecycle observer, so a later ON_DESTROY no longer reaches
     * this object.
     */
    public void release(LifecycleOwner lifeCycle) {
        unregisterEvents();
        lifeCycle.getLifecycle().removeObserver(lifecycleObserver);
    }

    /**
     * Replaces any earlier listener; null stops notifications.
     */
    public void setOnRequestsUpdatedListener(OnRequestsUpdatedListener listener) {
        this.listener = listener;
    }
}
