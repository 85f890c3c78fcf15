/*
 * Declares two callbacks, onShow and onHide, for show and hide events.
 */
package com.im.common.adapter;

public interface PageLifecycle {

    void onShow();

    void onHide();
}
