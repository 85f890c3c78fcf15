/*
 * Runs a callback once on the main thread after a fixed delay; start restarts the countdown,
 * cancel drops a pending run, and pause also blocks every later start.
 */
package com.im.common.util

import android.os.Handler
import android.os.Looper

class TimerManager(
    val time: Long, callback: () -> Unit
) {
    private val handle by lazy { Handler(Looper.getMainLooper()) }
    private val runnable by lazy { Runnable { callback() }  }
    private var paused = false
    private var posted = false

    fun cancel() {
        if (posted) {
            posted = false
            handle.removeCallbacks(runnable)
        }
    }

    fun pause() {
        paused = true
        cancel()
    }

    fun start() {
        if (paused){
            return
        }
        // Removing any pending run first makes repeated starts reset the delay rather than queue
        // several callbacks.
        cancel()

        handle.postDelayed(runnable, time)
        posted = true
    }
}
