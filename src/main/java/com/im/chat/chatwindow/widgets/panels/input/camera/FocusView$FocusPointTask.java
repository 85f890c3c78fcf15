/*
 * Runnable that FocusView posts on the main thread after a tap. It passes the stored point to the
 * focus delegate. When ControlView.sDefaultEnabled is set and an exposure view exists, it also
 * shows that view around the point. It does nothing if no point is stored or no delegate is set.
 */
package com.im.chat.chatwindow.widgets.panels.input.camera;

import android.graphics.Rect;

import com.im.chat.chatwindow.widgets.panels.input.camera.exposure.CameraExposureView;

class FocusView$FocusPointTask extends FocusView.PointTaskBase {
    final FocusView focusView;

    FocusView$FocusPointTask(FocusView focusView) {
        // PointTaskBase is an inner class of FocusView and needs its enclosing instance
        focusView.super();
        this.focusView = focusView;
    }

    public void run() {
        if (this.point != null) {
            if (focusView.delegate != null) {
                focusView.delegate.onFocusPoint(this.point);
                if (ControlView.sDefaultEnabled) {
                    if (focusView.exposureView != null) {
                        // Builds a square of side focusSize centred on the tap, using integer
                        // halves: point (300, 400) with focusSize 100 gives (250, 350, 350, 450).
                        focusView.exposureView.showAt(new Rect(this.point.x - CameraExposureView.focusSize / 2, this.point.y - CameraExposureView.focusSize / 2, this.point.x + CameraExposureView.focusSize / 2, this.point.y + CameraExposureView.focusSize / 2));
                    }
                    return;
                }
                return;
            }
        }
    }
}
