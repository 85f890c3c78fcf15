/*
 * Abstract callback that keeps its constructor varargs in args; run later receives a
 * DeviceMessageGroup or an error string.
 */
package com.im.chat.signal.core;

public abstract class CallbackTask {
    public Object[] args;

    public CallbackTask(Object... args) {
        this.args = args;
    }

    public abstract void run(DeviceMessageGroup messages, String error);
}
