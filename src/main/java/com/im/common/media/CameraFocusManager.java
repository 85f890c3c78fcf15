/*
 * Keeps a process-wide registry of camera focus listeners so that one listener at a time holds the
 * camera. A request makes every other registered listener release through onReleaseCameraFocus,
 * and the requester is registered and granted only when the shared release callback fires. A
 * detach removes a listener and notifies the rest. The active flag adds onFocusDropped for
 * released listeners and onFocusRetained after each suspension, and the public requestFocus and
 * releaseFocus always pass false.
 */
package com.im.common.media;

import com.zenlenix.utils.LogUtils;
import com.im.chat.call.CallListeners;

import java.util.ArrayList;
import java.util.List;

public class CameraFocusManager {

    private CameraFocusListener activeListener;

    private static final String TAG = "camera_focus";

    /**
     * The holder class gives lazy creation on the first getInstance call, made thread-safe by
     * class initialization.
     */
    private static final class SingletonHolder {
        private static final CameraFocusManager INSTANCE = new CameraFocusManager();
    }

    public static CameraFocusManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private final List<CameraFocusListener> listeners = new ArrayList<>();

    public interface CameraFocusListener {

        void onFocusGranted();

        void onFocusRetained();

        void onFocusSuspended();

        void onFocusDropped();

        void onReleaseCameraFocus(CallListeners.ReleaseListener listener);
    }

    /**
     * With nobody registered, the callback runs at once, so the first requester is granted
     * synchronously. The loop walks a copy so a listener may unregister itself inside its
     * callback, and it skips the requester.
     */
    private void releaseOtherListeners(boolean active, CameraFocusListener listener, CallListeners.ReleaseListener releaseListener) {
        if (listeners.isEmpty()) {
            if (releaseListener != null) {
                releaseListener.onReleased();
            }
            return;
        }
        for (CameraFocusListener listener_ : new ArrayList<>(listeners)) {
            if (listener_ == listener) {
                continue;
            }
            listener_.onReleaseCameraFocus(releaseListener);
            if (active) {
                listener_.onFocusDropped();
            }
        }
    }

    private void notifyFocusReset(boolean screenshot) {
        if (listeners.isEmpty()) {
            return;
        }
        // Each remaining listener is suspended and, when the flag is true, immediately retained
        // again.
        for (CameraFocusListener listener_ : listeners) {
            listener_.onFocusSuspended();
            if (screenshot) {
                listener_.onFocusRetained();
            }
        }
    }

    public void releaseFocusInternal(boolean active, CameraFocusListener listener) {
        detachFocus(active, listener, null);
        LogUtils.error(TAG, "release Focus called: " + listener.hashCode());
    }

    /**
     * The departing listener receives the release callback before it is removed. activeListener is
     * cleared by matching hash codes, not by identity.
     */
    public void detachFocus(boolean active, CameraFocusListener listener, CallListeners.ReleaseListener releaseListener) {
        if (listener == null) return;
        listener.onReleaseCameraFocus(releaseListener);
        listeners.remove(listener);
        if (activeListener != null && activeListener.hashCode() == listener.hashCode()) {
            activeListener = null;
        }
        notifyFocusReset(active);
    }

    public void requestFocusInternal(boolean active, CameraFocusListener listener) {
        if (listener == null) return;
        LogUtils.error(TAG, "request Focus called: " + listener.hashCode());
        // A new listener is added and granted only once the release callback runs. The contains
        // check keeps it from being added twice when several listeners fire that callback, and the
        // flag grants it only once per request.
        if (listener != activeListener) {
            final boolean[] granted = {false};
            releaseOtherListeners(active, listener, () -> {
                if (granted[0]) {
                    return;
                }
                granted[0] = true;
                if (!listeners.contains(listener)) {
                    listeners.add(listener);
                }
                listener.onFocusGranted();
            });
        } else {
            listener.onFocusGranted();
        }
        // Set right away, before the grant, which may arrive later when the released listeners
        // call back.
        activeListener = listener;
    }


    public void releaseFocus(CameraFocusListener listener) {
        releaseFocusInternal(false, listener);
    }


    //请求专注
    public void requestFocus(CameraFocusListener listener) {
        requestFocusInternal(false, listener);
    }

    private CameraFocusManager() {

    }

}
