/*
 * Keeps the latest MessageReaction for one message and tells weakly held listeners when it
 * changes. Pushed values replace the current one only when forced, when nothing is held yet, or
 * when their lastUpdated time is newer. An incoming value without the user's own reactions keeps
 * the ones already held. Listeners are always called on the UI thread, even when the update
 * arrives on a background thread.
 */
package com.im.chat.chatwindow.controller.reaction;

import com.zenlenix.database.Reaction;
import com.lorrotor.utilities.Utilities;

import im.MessageReaction;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The atomic value may be null until a reaction is loaded or pushed.
 */
public class ReactionObject extends AtomicReference<MessageReaction> {
    private final String dialogId;
    private final long msgId;

    public interface UpdateListener {
        void onReactionUpdate();

        void onReactionDeleted();
    }

    /**
     * Backed by a WeakHashMap, so a registered listener that nothing else references can drop out
     * without removeListener.
     */
    private final Set<UpdateListener> updateListeners = Collections.newSetFromMap(new WeakHashMap<>());

    public ReactionObject(String dialogId, long msgId) {
        this.dialogId = dialogId;
        this.msgId = msgId;
    }

    /**
     * Must only be called when a value is held, because get() is read for the current
     * own-reactions list.
     */
    private void compareMyReactionsAndSet(MessageReaction other) {
        if (other.getWithMyReactions()) {
            set(other);
        } else {
            MessageReaction merge = MessageReaction.newBuilder().mergeFrom(other)
                    .clearMyReactions().addAllMyReactions(get().getMyReactionsList()).build();
            set(merge);
        }
    }

    /**
     * The row key joins dialogId and messageId directly, e.g. "D1" and 42 give "D142". The
     * selected flag stores the deleted state, and the full message is kept as bytes in extra.
     */
    public static Reaction createRowReaction(MessageReaction reaction) {
        Reaction row = new Reaction();
        row.setReaction(reaction.getDialogId() + reaction.getMessageId());
        row.setSelected(reaction.getDeleted());
        row.setExtra(reaction.toByteArray());
        return row;
    }

    private void notifyDeleted() {
        // On a background thread the call re-posts itself to the UI handler, and the loop runs
        // over a snapshot so listeners may unregister while being called.
        if (Utilities.isOnBackgroundThread()) {
            Utilities.ui().post(this::notifyDeleted);
        } else {
            for (UpdateListener listener : Utilities.getSnapshot(updateListeners)) {
                listener.onReactionDeleted();
            }
        }
    }

    private void notifyUpdate() {
        if (Utilities.isOnBackgroundThread()) {
            Utilities.ui().post(this::notifyUpdate);
        } else {
            for (UpdateListener listener : Utilities.getSnapshot(updateListeners)) {
                listener.onReactionUpdate();
            }
        }
    }


    public void addListener(UpdateListener listener) {
        updateListeners.add(listener);
    }

    public void clearListener() {
        updateListeners.clear();
    }

    public String getDialogId() {
        return dialogId;
    }

    public long getLastUpdateTime() {
        return get() != null ? get().getLastUpdated() : 0;
    }

    public long getMsgId() {
        return msgId;
    }

    public boolean hasListener() {
        return !updateListeners.isEmpty();
    }

    public void removeListener(UpdateListener listener) {
        updateListeners.remove(listener);
    }

    /**
     * 根据外界推送更新
     *
     * @param forceUpdate 强制更新，跳过时间比较
     */
    public boolean updateByOther(MessageReaction reaction, boolean forceUpdate) {
        if (forceUpdate || get() == null) {
            set(reaction);
            notifyUpdate();
        } else {
            if (reaction.getLastUpdated() > get().getLastUpdated()) {
                compareMyReactionsAndSet(reaction);
            } else {
                return false;
            }
            if (reaction.getDeleted()) {
                notifyDeleted();
            } else {
                notifyUpdate();
            }
        }
        return true;
    }
}
