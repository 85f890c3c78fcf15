package com.im.common.ktx

import java.util.concurrent.CountDownLatch

/**
 * Setting value releases await(). The count is 1, so later sets only replace value.
 */
class ValueLatch<T> : CountDownLatch(1) {
    var value: T? = null
        set(value) {
            field = value
            countDown()
        }

    /**
     * Hands the value over, for use as a callback: this::consume.
     */
    fun consume(value: T?) {
        this.value = value
    }
}
