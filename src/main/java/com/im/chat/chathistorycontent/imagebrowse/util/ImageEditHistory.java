/*
 * Keeps an undo/redo list of image edit operations, with a cursor (currentIndex) on the last
 * applied one; entries after the cursor form the redo tail. addOperation cuts that tail and
 * appends, undo returns the entry at the cursor and steps back, redo steps forward and returns the
 * new entry, and reset moves the cursor before the first entry without removing any. Every mutator
 * holds the write lock, including while it reports undo/redo availability to the optional
 * HistoryListener.
 */
package com.im.chat.chathistorycontent.imagebrowse.util;

import com.zenlenix.utils.LogUtils;
import com.im.chat.chathistorycontent.bean.BaseImageEditOperation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ImageEditHistory<T extends BaseImageEditOperation> {
    private final ReentrantReadWriteLock lock;
    private final List<T> operations;
    private final HistoryListener listener;
    /**
     * Index of the last applied operation; -1 means none is applied, which is the start state and
     * also the state after reset.
     */
    private int currentIndex = -1;

    public ImageEditHistory(HistoryListener listener) {
        this.listener = listener;
        this.lock = new ReentrantReadWriteLock(true);
        this.operations = new ArrayList<>();
    }

    public void addOperation(T operation) {
        lock.writeLock().lock();
        try {
            if (operations.size() > 0) {
                // Removes from the end down to just above the cursor, so the indices still to be
                // visited don't shift; e.g. with [A,B,C] and currentIndex 0, C then B go, and
                // adding D gives [A,D] with currentIndex 1.
                for (int i = operations.size() - 1; i > currentIndex; i--) {
                    operations.remove(i);
                }
            }
            if (listener != null) {
                listener.onUndoEnabled();
                listener.onRedoDisabled();
            }
            operations.add(operation);
            currentIndex = operations.size() - 1;
        } catch (Exception exception) {
            LogUtils.logException(exception);
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Counts undone entries too, so this can be true while currentIndex is -1.
     */
    public boolean hasOperations() {
        lock.readLock().lock();
        try {
            return operations.size() > 0;
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Drops the redo tail the same way addOperation does, but appends nothing and calls no
     * listener.
     */
    public void discardRedo() {
        lock.writeLock().lock();
        try {
            if (currentIndex < operations.size() - 1) {
                for (int i = operations.size() - 1; i > currentIndex; i--) {
                    operations.remove(i);
                }
            }
        } catch (Exception exception) {
            LogUtils.logException(exception);
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Returns the entry the cursor moves onto, for the caller to apply again, or null when nothing
     * follows the cursor or an exception is caught.
     */
    public T redo() {
        lock.writeLock().lock();
        try {
            if (operations.size() > 0 && currentIndex < operations.size() - 1) {
                currentIndex++;
                if (listener != null) {
                    if (operations.size() > 0) {
                        listener.onUndoEnabled();
                    }
                    if (currentIndex == (operations.size() - 1)) {
                        listener.onRedoDisabled();
                    }
                }
                return operations.get(currentIndex);
            }
        } catch (Exception exception) {
            LogUtils.logException(exception);
        } finally {
            lock.writeLock().unlock();
        }
        return null;
    }

    public final T undo() {
        lock.writeLock().lock();
        T t = null;
        try {
            if (currentIndex >= 0) {
                // The entry is read before decrementing, so the caller gets the operation to
                // revert; with currentIndex at -1 nothing changes and null is returned.
                t = operations.get(currentIndex);
                currentIndex--;
                if (listener != null) {
                    if (currentIndex < 0) {
                        listener.onUndoDisabled();
                    }
                    if (operations.size() > 0 && currentIndex < operations.size() - 1) {
                        listener.onRedoEnabled();
                    }
                }
            }
        } catch (Exception exception) {
            LogUtils.logException(exception);
        } finally {
            lock.writeLock().unlock();
        }
        return t;
    }

    public final void reset() {
        lock.writeLock().lock();
        try {
            // Only the cursor moves; the entries stay, so after reset every stored operation can
            // be redone starting from the first.
            if (currentIndex >= 0) {
                currentIndex = -1;
            }
            if (listener != null) {
                if (currentIndex < 0) {
                    listener.onUndoDisabled();
                }
                if (operations.size() > 0 && currentIndex < operations.size() - 1) {
                    listener.onRedoEnabled();
                }
            }
        } catch (Exception exception) {
            LogUtils.logException(exception);
        } finally {
            lock.writeLock().unlock();
        }
    }

    public interface HistoryListener {
        void onRedoDisabled();
        void onUndoDisabled();
        void onRedoEnabled();
        void onUndoEnabled();
    }
}
