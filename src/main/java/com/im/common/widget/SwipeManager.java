/*
 * Tracks the single SwipeLayout that currently owns a swipe, so that only it may swipe while it is
 * held. shouldSwipe grants a swipe when no layout is held or when the asking layout is the held
 * one, compared by identity. setCurrent, clearCurrent and resetCurrent change which layout is
 * held. The close and cancel calls are forwarded to the held layout and do nothing when none is
 * held.
 */
package com.im.common.widget;

import android.view.ViewGroup;
import android.view.ViewParent;

import com.zenlenix.utils.LogUtils;

public class SwipeManager {
    private boolean disableSplitOnSwipe;
    private boolean splitDisabled;
    private SwipeLayout currentLayout;

    public SwipeManager(boolean disableSplitOnSwipe) {
        this.disableSplitOnSwipe = disableSplitOnSwipe;
    }

    public SwipeManager() {
    }

    public void clearCurrent() {
        this.currentLayout = null;
    }

    /**
     * Closes before clearing; the reverse order would drop the layout without closing it.
     */
    public void resetCurrent() {
        this.closeCurrent(true);
        this.clearCurrent();
    }

    public void closeCurrent() {
        this.closeCurrent(true);
    }

    public void closeCurrent(boolean value) {
        if (this.currentLayout != null) {
            this.currentLayout.close(value);
        }
    }

    public boolean isCurrent(SwipeLayout layout) {
        return this.currentLayout == layout;
    }

    public boolean isEmpty() {
        return this.currentLayout == null;
    }

    public boolean shouldSwipe(SwipeLayout layout) {
        // Turn off multi-touch splitting on the parent once, so only one item can be swiped at a time
        if (!this.splitDisabled && this.disableSplitOnSwipe) {
            ViewParent parent = layout.getParent();
            if (parent instanceof ViewGroup) {
                ViewGroup vp = (ViewGroup)parent;
                if (vp.isMotionEventSplittingEnabled()) {
                    vp.setMotionEventSplittingEnabled(false);
                }

                // Set only once a ViewGroup parent is found, so a layout without one leaves the
                // check to run again on the next call.
                this.splitDisabled = true;
            }
        }

        LogUtils.debug("isShouldSwipe", layout);
        if (this.currentLayout == null) {
            return true;
        } else {
            return this.currentLayout == layout;
        }
    }

    public void cancelCurrentSwipe() {
        if (this.currentLayout != null) {
            this.currentLayout.cancelSwipe();
        }
    }

    public void setCurrent(SwipeLayout layout) {
        this.currentLayout = layout;
    }
}
