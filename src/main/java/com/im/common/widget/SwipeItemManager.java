package com.im.common.widget;

/**
 * SwipeManager that closes the open row with or without animation as set.
 */
public class SwipeItemManager extends SwipeManager {

    private boolean closeWithAnim = true;

    public void setCloseWithAnim(boolean closeWithAnim) {
        this.closeWithAnim = closeWithAnim;
    }

    public void closeAll() {
        closeCurrent(closeWithAnim);
    }
}
