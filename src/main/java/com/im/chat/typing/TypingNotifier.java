/*
 * Sends typing changes to observers registered per key. dialogObservers get the dialog id with
 * dialog-level data; groupObservers, keyed by the same dialog id, get the typing user's id as text
 * with that user's data. A null data argument means typing stopped.
 */
package com.im.chat.typing;

import androidx.annotation.Nullable;

import com.zenlenix.utils.LogUtils;
import com.im.common.util.ObservablesMap;

import kotlin.Unit;

public class TypingNotifier {
    private final ObservablesMap<TypingObserver> dialogObservers = new ObservablesMap<>();
    private final ObservablesMap<TypingObserver> groupObservers = new ObservablesMap<>();
    private final long userId;

    public TypingNotifier(long userId) {
        this.userId = userId;
    }

    /**
     * The Unit return type lets these act as the callback body for ObservablesMap.notify; the
     * value returned is null.
     */
    private static Unit notifyDialog(String did, @Nullable BaseTypingData data, TypingObserver o) {
        o.onTypingChanged(did, data);
        return null;
    }

    private static Unit notifyUser(long uid, @Nullable BaseTypingData data, TypingObserver o) {
        o.onTypingChanged(uid + "", data);
        return null;
    }

    public void addGroupObserver(String gid, TypingObserver observer) {
        LogUtils.debug("Typing", "  addGroupObserver:" + gid);
        groupObservers.put(gid, observer);
    }

    public void addObserver(String did, TypingObserver observer) {
        LogUtils.debug("Typing", "  addObserver:" + did);
        dialogObservers.put(did, observer);
    }

    /**
     * Reaches only observers added with addGroupObserver for gid, and each receives uid, not gid,
     * as its first argument.
     */
    void notifyUserTyping(String gid, long uid, @Nullable BaseTypingData data) {
        LogUtils.debug("Typing", "  notifyUpdateTyping user:" + gid + "|" + uid + "|" + data);
        groupObservers.notify(gid, o -> notifyUser(uid, data, o));
    }

    void notifyDialogTyping(String did, @Nullable BaseTypingData data) {
        dialogObservers.notify(did, o -> notifyDialog(did, data, o));
    }

    public void removeGroupObserver(String gid, TypingObserver observer) {
        LogUtils.debug("Typing", "  removeGroupObserver:" + gid);
        groupObservers.remove(gid, observer);
    }

    public void removeObserver(String did, TypingObserver observer) {
        LogUtils.debug("Typing", "  removeObserver:" + did);
        dialogObservers.remove(did, observer);
    }
}
