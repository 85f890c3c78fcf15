/*
 * Runnable that FocusView posts 500 ms after large device motion; with a delegate set, it resets
 * focus and hides any exposure view.
 */
package com.im.chat.chatwindow.widgets.panels.input.camera;

class FocusView$ResetTask implements Runnable {
    final FocusView focusView;

    FocusView$ResetTask(FocusView focusView) {
        this.focusView = focusView;
    }

    @Override
    public void run() {
        if (focusView.delegate != null) {
            focusView.delegate.onFocusReset();
            if (focusView.exposureView != null) {
                focusView.exposureView.hide();
            }
        }
    }
}
