/*
 * Throwable whose message is its class name; it is not a subtype of InterruptedException.
 */
package com.im.common.CustomException;

public class ThreadInterruptedException extends Throwable {
    public ThreadInterruptedException() {
        super("ThreadInterruptedException");
    }
}
