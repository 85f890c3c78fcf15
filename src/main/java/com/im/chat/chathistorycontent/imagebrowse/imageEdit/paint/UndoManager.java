/*
 * Keeps a linear undo/redo history of paired actions keyed by UUID, guarded by a fair read-write
 * lock. index marks the last applied entry, where -1 means none applied. Undo runs the entry at
 * index and then steps back, while redo steps forward and then runs that entry. Push discards any
 * redo tail. Each mutation ends by scheduling the change listener through
 * ApplicationUtil.runOnMain. Actions run outside the lock.
 */
package com.im.chat.chathistorycontent.imagebrowse.imageEdit.paint;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.im.chat.chathistorycontent.imagebrowse.imageEdit.paint.views.EntityView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class UndoManager {
    private int index = -1;
    private List<HistoryEntry> entries = new ArrayList<>();
    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock(true);

    /**
     * The listener is copied into a local variable so that a setListener call between the null
     * check and the call cannot change which listener is invoked.
     */
    private void notifyListener() {
        ApplicationUtil.runOnMain(new Runnable() {
            @Override
            public void run() {
                ChangeListener current = listener;
                if (current != null) {
                    current.onChanged();
                }
            }
        });

    }

    /**
     * Points both actions of the first entry with this uuid at a new view, and re-keys the entry
     * to that view's UUID. If either action is not an EntityAction, nothing is changed, but the
     * search still stops at the first match.
     */
    public void rebindView(EntityView view, UUID uuid) {
        lock.writeLock().lock();
        try {
            for (HistoryEntry e : entries) {
                if (e.uuid.equals(uuid)) {
                    if (e.redoAction instanceof EntityAction && e.undoAction instanceof EntityAction) {
                        ((EntityAction) e.redoAction).setView(view);
                        ((EntityAction) e.undoAction).setView(view);
                        e.uuid = view.getUUID();
                    }
                    break;
                }
            }
        } finally {
            lock.writeLock().unlock();
        }
        notifyListener();
    }

    /**
     * Applies to whatever view is currently held rather than one fixed at creation, so rebindView
     * can redirect history entries to a replacement view.
     */
    abstract static class EntityAction implements Runnable {
        private EntityView view;

        EntityAction(EntityView view) {
            this.view = view;
        }

        void setView(EntityView view) {
            this.view = view;
        }

        abstract void apply(EntityView view);

        @Override
        public void run() {
            apply(view);
        }
    }

    /**
     * Equality and hash use only the uuid, which stays mutable so that rebindView can re-key an
     * entry.
     */
    static class HistoryEntry {
        private UUID uuid;
        private final Runnable undoAction;
        private final Runnable redoAction;

        HistoryEntry(UUID uuid, Runnable undoAction, Runnable redoAction) {
            this.uuid = uuid;
            this.undoAction = undoAction;
            this.redoAction = redoAction;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof HistoryEntry)) return false;
            HistoryEntry entry = (HistoryEntry) o;
            return Objects.equals(uuid, entry.uuid);
        }

        @Override
        public int hashCode() {
            return uuid != null ? uuid.hashCode() : 0;
        }
    }

    public static interface ChangeListener {
        void onChanged();
    }

    protected ChangeListener listener;


    public boolean canRedo() {
        lock.readLock().lock();
        try {
            // For example, with 3 entries and index 1, one redo is available.
            return index < entries.size() - 1;
        } finally {

            lock.readLock().unlock();
        }
    }

    public boolean canUndo() {
        lock.readLock().lock();
        try {
            return !entries.isEmpty() && index >= 0;
        } finally {
            lock.readLock().unlock();
        }
    }

    public void redo() {
        if (!canRedo()) {
            return;
        }
        HistoryEntry e = null;
        lock.writeLock().lock();
        try {
            // This re-checks under the write lock because the history may have changed since
            // canRedo released the read lock.
            if (index < entries.size() - 1) {
                index++;
                e = entries.get(index);
            }
        } finally {
            lock.writeLock().unlock();
        }
        // Runs outside the lock. An action that calls push or remove takes the write lock
        // itself.
        if (e != null) {
            e.redoAction.run();
        }
        notifyListener();
    }

    public void push(UUID uuid, Runnable undo, Runnable redo) {
        lock.writeLock().lock();
        try {
            HistoryEntry entry = new HistoryEntry(uuid, undo, redo);
            // drop the redo tail before appending a new entry
            if (index < entries.size() - 1) {
                entries.subList(index + 1, entries.size()).clear();
            }
            entries.add(entry);
            index = entries.size() - 1;
        } finally {
            lock.writeLock().unlock();
        }
        notifyListener();
    }

    public void clear() {
        lock.writeLock().lock();
        try {
            entries.clear();
            // This sets index to -1 because the list is now empty.
            index = entries.size() - 1;
        } finally {
            lock.writeLock().unlock();
        }
        LogUtils.debug("Painting", "after reset: " + entries.size());
        notifyListener();
    }

    public void setListener(ChangeListener listener) {
        this.listener = listener;
    }

    public void undo() {
        if (!canUndo()) {
            return;
        }
        HistoryEntry e = null;
        lock.writeLock().lock();
        try {
            // This re-checks under the write lock for the same reason as in redo. The entry is
            // taken before index is decremented, so the undone entry is the one that was last
            // applied.
            if (!entries.isEmpty() && index >= 0) {
                e = entries.get(index);
                index--;
            }
        } finally {
            lock.writeLock().unlock();
        }
        if (e != null) {
            e.undoAction.run();
        }
        notifyListener();
    }

    /**
     * Only the first entry with a matching uuid is removed. If it was at or before index, index
     * moves back so it still points at the same entry. For example, with [A,B,C] and index 1,
     * removing A leaves [B,C] with index 0.
     */
    public void remove(UUID uuid) {
        lock.writeLock().lock();
        try {
            for (int i = 0; i < entries.size(); i++) {
                HistoryEntry e = entries.get(i);
                if (e.uuid.equals(uuid)) {
                    if (index >= i) {
                        index--;
                    }
                    entries.remove(i);
                    break;
                }
            }
        } finally {
            lock.writeLock().unlock();
        }
        notifyListener();
    }

}
