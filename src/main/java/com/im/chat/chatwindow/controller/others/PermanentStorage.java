/*
 * Keeps per-account in-memory state for chat links, all held only for the life of the instance. It
 * holds a cache of LinkObject instances keyed by origin URL, a second map of objects to refresh
 * keyed by link type and id, and a list refreshed after a TCP connection. It also holds a set of
 * message uuids and heavy-operation bit flags that are reported to weakly held listeners. The
 * constructor registers the instance with the chat event bus for its account, so the subscribed
 * methods receive group-push and TCP events until release unregisters it. The uuid set, both maps
 * and the retry list are synchronized wrappers; the weak listener set and the flag field are not.
 */
package com.im.chat.chatwindow.controller.others;

import androidx.annotation.NonNull;

import com.im.chat.chatwindow.base.ChatSubscribe;
import com.im.chat.chatwindow.base.ChatEventBus;
import com.im.chat.chatwindow.base.ChatEventUtils;
import com.im.chat.chatwindow.base.ChatEventHost;
import com.im.chat.group.model.GroupPushBean;
import com.lorrotor.utilities.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * 保存在内存中
 */
public class PermanentStorage implements ChatEventHost {
    /**
     * Membership is checked by noNeedCut(String); adding the same uuid twice leaves a single
     * entry.
     */
    private final Set<String> noNeedCut;
    /**
     * Keys are the link type's toString, an underscore and the id, so a type printing as GROUP
     * with id "42" gives "GROUP_42"; every update method rebuilds the same format to find its
     * entry.
     */
    private final Map<String, LinkObject> objectUpdater;
    /**
     * Backed by a WeakHashMap, so a listener is held only weakly and can vanish once nothing else
     * references it; callers must keep their own reference and pair add with
     * removeHeavyOperationsUpdate.
     */
    private final Set<HeavyOperationsUpdate> operationsUpdates;
    /**
     * Cache from origin URL to LinkObject, filled only by the four-argument getLinkObject.
     */
    private final Map<String, LinkObject> linkObjects;
    /**
     * Everything added here is refreshed together when a TCP-CONNECTED event arrives.
     */
    private List<LinkObject> netFailObjects;
    private final int accountId;
    /**
     * A set bit means that operation was stopped by stopAllHeavyOperations and not started again
     * since; the value starts at 0.
     */
    private int currentHeavyOperationFlags;

    public PermanentStorage(int accountId) {
        this.noNeedCut = Collections.synchronizedSet(new HashSet<>());
        this.objectUpdater = Collections.synchronizedMap(new HashMap<>());
        this.operationsUpdates = Collections.newSetFromMap(new WeakHashMap<>());
        this.linkObjects = Collections.synchronizedMap(new HashMap<>());
        this.netFailObjects = Collections.synchronizedList(new ArrayList<>());
        this.accountId = accountId;
        // Because registration happens here, every instance listens for events from creation on,
        // and release must be called to undo it.
        onOpen(accountId);
    }

    private void refreshLinkObject() {
        List<LinkObject> snapshot;
        // A synchronizedList has to be locked by hand while it is iterated; copying under the lock
        // and refreshing outside it keeps the lock free during refresh calls.
        synchronized (this.netFailObjects) {
            snapshot = new ArrayList<>(this.netFailObjects);
        }
        for (LinkObject linkObject : snapshot) {
            linkObject.refresh();
        }
    }

    @Override
    public void onOpen(int accountId) {
        ChatEventUtils.register(this, accountId);
    }

    public void addHeavyOperationsUpdate(HeavyOperationsUpdate heavyOperationsUpdate) {
        this.operationsUpdates.add(heavyOperationsUpdate);
    }

    public void addLinkObjectUpdater(LinkObject.LinkType linkType, String id, @NonNull LinkObject linkObject) {
        this.objectUpdater.put(String.format(Locale.getDefault(), "%s_%s", linkType.toString(), id), linkObject);
    }

    public void addNetFailLink(@NonNull LinkObject linkObject) {
        this.netFailObjects.add(linkObject);
    }

    public void addNoNeedCut(@NonNull String messageUuid) {
        this.noNeedCut.add(messageUuid);
    }

    @Override
    public void onClose(int accountId) {
        ChatEventUtils.unregister(this, accountId);
    }

    @Override
    public ChatEventBus getEventBus(int accountId) {
        return ChatEventUtils.getOrCreateBus(this, accountId);
    }

    public int getAccountId() {
        return this.accountId;
    }

    public int getCurrentHeavyOperationFlags() {
        return this.currentHeavyOperationFlags;
    }

    @Override
    public String getEventTypePrefix(String eventType) {
        return ChatEventUtils.getEventPrefix(this, eventType);
    }

    /**
     * linkType, token and param are used only when the first call for originUrl creates the object. The
     * second lookup under the class-wide lock stops two threads from creating two objects for one
     * key between get and put.
     */
    public LinkObject getLinkObject(@NonNull LinkObject.LinkType linkType, @NonNull String originUrl, @NonNull String token, String param) {
        LinkObject linkObject = this.linkObjects.get(originUrl);
        if (linkObject == null) {
            // Locking on LinkObject.class serializes creation across all PermanentStorage
            // instances, not only this one.
            synchronized (LinkObject.class) {
                linkObject = this.linkObjects.get(originUrl);
                if (linkObject == null) {
                    linkObject = new LinkObject(getAccountId(), linkType, originUrl, token, param);
                    this.linkObjects.put(originUrl, linkObject);
                }
            }
        }
        return linkObject;
    }

    public boolean noNeedCut(@NonNull String messageUuid) {
        return this.noNeedCut.contains(messageUuid);
    }

    /**
     * Only unregisters from the event bus; the cached objects, sets and flags stay in memory.
     */
    public void release() {
        onClose(this.accountId);
    }

    public void removeHeavyOperationsUpdate(HeavyOperationsUpdate heavyOperationsUpdate) {
        this.operationsUpdates.remove(heavyOperationsUpdate);
    }

    public void startAllHeavyOperations(int operations) {
        // operations ^ -1 is the bitwise complement, so this clears the given bits: flags 0b0110
        // started with 0b0010 become 0b0100. Listeners then get started=true with the mask passed
        // in, not the resulting flags.
        this.currentHeavyOperationFlags &= operations ^ -1;
        for (HeavyOperationsUpdate heavyOperationsUpdate : Utilities.getSnapshot(this.operationsUpdates)) {
            heavyOperationsUpdate.onHeavyOperationsUpdate(true, operations);
        }
    }

    public void stopAllHeavyOperations(int operations) {
        // Sets the given bits: flags 0b0100 stopped with 0b0001 become 0b0101, and listeners get
        // started=false with the same mask.
        this.currentHeavyOperationFlags |= operations;
        for (HeavyOperationsUpdate heavyOperationsUpdate : Utilities.getSnapshot(this.operationsUpdates)) {
            heavyOperationsUpdate.onHeavyOperationsUpdate(false, operations);
        }
    }

    @ChatSubscribe(eventType = "GROUP-PUSH-UPDATE-NAME")
    public void updateGroupName(@NonNull GroupPushBean withTag) {
        // Name and photo pushes both just refresh the GROUP entry registered under the group id;
        // nothing happens if none was registered.
        updateLinkObject(LinkObject.LinkType.GROUP, String.valueOf(withTag.getGroupId()));
    }

    @ChatSubscribe(eventType = "GROUP-PUSH-UPDATE-PHOTO")
    public void updateGroupPhoto(@NonNull GroupPushBean withTag) {
        updateLinkObject(LinkObject.LinkType.GROUP, String.valueOf(withTag.getGroupId()));
    }

    public void updateLinkObject(LinkObject.LinkType linkType, String id) {
        LinkObject linkObject = this.objectUpdater.get(String.format(Locale.getDefault(), "%s_%s", linkType.toString(), id));
        if (linkObject == null) {
            return;
        }
        linkObject.refresh();
    }

    public void updateMessage(String messageUuid) {
        // %s applies the same toString to the enum as addLinkObjectUpdater, so an updater added
        // with MESSAGE and this uuid is found.
        LinkObject linkObject = this.objectUpdater.get(String.format(Locale.getDefault(), "%s_%s", LinkObject.LinkType.MESSAGE, messageUuid));
        if (linkObject != null) {
            linkObject.refresh();
        }
    }

    @ChatSubscribe(eventType = "TCP-CONNECTED")
    public void updateTcpConnected() {
        refreshLinkObject();
    }

    public void updateUser(int userId) {
        // Integer.valueOf(userId) formats as plain decimal, matching an updater registered with
        // String.valueOf(userId); both the MESSAGE and USER entries for that number are refreshed,
        // each only if present.
        LinkObject messageLinkObject = this.objectUpdater.get(String.format(Locale.getDefault(), "%s_%s", LinkObject.LinkType.MESSAGE, Integer.valueOf(userId)));
        if (messageLinkObject != null) {
            messageLinkObject.refresh();
        }
        LinkObject userLinkObject = this.objectUpdater.get(String.format(Locale.getDefault(), "%s_%s", LinkObject.LinkType.USER, Integer.valueOf(userId)));
        if (userLinkObject != null) {
            userLinkObject.refresh();
        }
    }

    /**
     * Returns null when the other overload never created an object for originUrl.
     */
    public LinkObject getLinkObject(@NonNull String originUrl) {
        return linkObjects.get(originUrl);
    }

    /**
     * started is true after a start and false after a stop; operations is the bit mask that was passed in.
     */
    public interface HeavyOperationsUpdate {
        void onHeavyOperationsUpdate(boolean started, int operations);
    }
}
