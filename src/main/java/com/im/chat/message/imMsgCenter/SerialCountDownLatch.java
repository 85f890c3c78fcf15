/*
 * A CountDownLatch also marked Serializable, with no added fields or behavior; the count passed in
 * sets how many countDown calls release the waiters.
 */
package com.im.chat.message.imMsgCenter;

import java.io.Serializable;
import java.util.concurrent.CountDownLatch;

// ============================================================================
// Serial Countdown Latch
// ============================================================================

public class SerialCountDownLatch extends CountDownLatch implements Serializable {
    public SerialCountDownLatch(int count) {
        super(count);
    }
}
