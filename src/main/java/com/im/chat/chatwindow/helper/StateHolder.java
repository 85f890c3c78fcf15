/*
 * Process-wide holder of a three-value state with one listener, reached through the getInstance
 * singleton.
 */
package com.im.chat.chatwindow.helper;

public class StateHolder {

    public final static int STATE_NONE = 0;
    public final static int STATE_PENDING = 1;
    public final static int STATE_READY = 2;

    private static StateHolder instance = new StateHolder();

    public static StateHolder getInstance() {
        return instance;
    }

    /**
     * Volatile so that a state set on one thread is seen by dispatchIfActive on another.
     */
    private volatile int state = STATE_NONE;
    private StateListener listener;

    private void setup() {

    }

    /**
     * 校验
     *
     * @return 是否校验通过
     */
    public boolean dispatchIfActive() {
        // Both the pending and ready states count as active: the listener is notified and true is
        // returned. The none state returns false with no call.
        if (state != STATE_READY && state != STATE_PENDING) {
            return false;
        }
        if (listener != null) {
            listener.onStateChanged();
        }
        return true;
    }

    public void setListener(StateListener listener) {
        this.listener = listener;
    }

    public void setState(int state) {
        // Values outside 0 to 2 are stored as STATE_NONE, so a stray 5 resets the state.
        this.state = (state < STATE_NONE || state > STATE_READY) ? STATE_NONE : state;
    }

    public interface StateListener {
        void onStateChanged();
    }
}
