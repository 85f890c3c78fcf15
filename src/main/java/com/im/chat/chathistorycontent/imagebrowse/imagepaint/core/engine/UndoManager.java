/*
 * Keeps finished shapes as an undo stack with a cursor: entries 0 through currentIndex are active,
 * and entries above it can be redone. push, undo, redo and remove move the cursor, then tell the
 * listener only about undo or redo availability that actually changed. The public methods that
 * read or change the list are synchronized.
 */
package com.im.chat.chathistorycontent.imagebrowse.imagepaint.core.engine;

import android.graphics.PointF;

import edithistory.EditHistoryListener;

import java.util.ArrayList;
import java.util.List;

public class UndoManager {
    private EditHistoryListener listener;
    private List<PaintShape> strokes = new ArrayList();
    /**
     * -1 means nothing is active; canUndo needs it at least 0, and canRedo needs entries above it.
     */
    private volatile int currentIndex = -1;

    /**
     * Takes the states captured before a change and fires callbacks only for flags that differ,
     * redo before undo.
     */
    private void notifyListener(boolean oldUndo, boolean oldRedo) {
        boolean newUndo = canUndo();
        boolean newRedo = canRedo();
        if (this.listener != null) {
            if (newRedo != oldRedo) {
                this.listener.onRedoStateChanged(newRedo);
            }
            if (newUndo != oldUndo) {
                this.listener.onUndoStateChanged(newUndo);
            }
        }
    }

    public synchronized void push(PaintShape stroke) {
        if (stroke == null) {
            return;
        }
        boolean oldUndo = canUndo();
        boolean oldRedo = canRedo();
        // Pushing after an undo drops the redo tail. Example: [A,B,C] with cursor 0 after two
        // undos; push D removes C then B, giving [A,D] with cursor 1.
        if (canRedo()) {
            for (int i = this.strokes.size() - 1; i > this.currentIndex; i--) {
                this.strokes.remove(i);
            }
        }
        this.strokes.add(stroke);
        this.currentIndex = this.strokes.size() - 1;
        notifyListener(oldUndo, oldRedo);
    }

    public synchronized boolean canRedo() {
        if (this.strokes.size() > 0) {
            if (this.strokes.size() > this.currentIndex + 1) {
                return true;
            }
        }
        return false;
    }

    public synchronized boolean canUndo() {
        return this.strokes.size() > 0 && this.currentIndex >= 0;
    }

    public synchronized void clear() {
        this.currentIndex = -1;
        this.strokes.clear();
        if (this.listener != null) {
            this.listener.onRedoStateChanged(false);
            this.listener.onUndoStateChanged(false);
        }
    }

    /**
     * Clears pending on the last list entry even while it is undone, after which getPendingRect no
     * longer returns it.
     */
    public synchronized void finishLast() {
        if (this.strokes.size() > 0) {
            List<PaintShape> list = this.strokes;
            PaintShape shape = list.get(list.size() - 1);
            shape.pending = false;
        }
    }

    public synchronized void remove(PaintShape stroke) {
        if (stroke != null) {
            if (this.strokes != null && this.strokes.size() > 0) {
                boolean oldUndo = canUndo();
                boolean oldRedo = canRedo();
                int t1 = this.strokes.indexOf(stroke);
                this.strokes.remove(stroke);
                // Removing an entry at or below the cursor shifts active entries down, so the
                // cursor follows. Example: [A,B,C] with cursor 1; removing A gives [B,C] with
                // cursor 0, while removing C leaves cursor 1. A stroke not in the list gives t1 =
                // -1 and moves nothing.
                if (t1 >= 0 && this.currentIndex >= t1) {
                    this.currentIndex--;
                }
                notifyListener(oldUndo, oldRedo);
            }
        }
    }

    /**
     * Walks active entries from newest to oldest, so the topmost rectangle containing the point
     * wins; path shapes and undone entries are never hit.
     */
    public synchronized PaintShape findHit(PointF point) {
        for (int i = this.currentIndex; i >= 0; i--) {
            PaintShape shape = this.strokes.get(i);
            if ((shape.getMode() == PenMode.PixelRect || shape.getMode() == PenMode.ColorRect) && HitTester.contains(shape.rect, point)) {
                return shape;
            }
        }
        return null;
    }

    public synchronized PaintShape getPendingRect() {
        // Only the newest entry can be the pending rect, and only while it is not undone.
        if (this.strokes != null && this.strokes.size() > 0 && this.currentIndex == this.strokes.size() - 1) {
            List<PaintShape> list = this.strokes;
            PaintShape shape = list.get(list.size() - 1);
            if (shape.pending && (shape.getMode() == PenMode.ColorRect || shape.getMode() == PenMode.PixelRect)) {
                return shape;
            }
        }
        return null;
    }

    /**
     * Returns a new list of the active entries in drawing order; changing it does not change the
     * history.
     */
    public synchronized List<PaintShape> getOperations() {
        List<PaintShape> list;
        list = new ArrayList<>();
        for (int i = 0; i <= this.currentIndex; i++) {
            list.add(this.strokes.get(i));
        }
        return list;
    }

    public synchronized void redo() {
        if (canRedo()) {
            boolean oldUndo = canUndo();
            boolean oldRedo = canRedo();
            this.currentIndex++;
            notifyListener(oldUndo, oldRedo);
        }
    }

    /**
     * Sends the current undo state and then the redo state to the new listener at once, so it
     * starts in step.
     */
    public void setListener(EditHistoryListener listener) {
        this.listener = listener;
        if (listener != null) {
            listener.onUndoStateChanged(canUndo());
            this.listener.onRedoStateChanged(canRedo());
        }
    }

    public synchronized void undo() {
        if (canUndo()) {
            boolean oldUndo = canUndo();
            boolean oldRedo = canRedo();
            this.currentIndex--;
            notifyListener(oldUndo, oldRedo);
        }
    }
}
