/*
 * Shows a loading state only when work outlasts a delay: a Timer task calls the delegate with
 * true, and dismiss calls it with false. start schedules the task and registers for the activity's
 * lifecycle, so ON_DESTROY also leads to dismiss. dismiss cancels the timer, notifies, unregisters
 * and drops both references. A cancelled Timer cannot schedule again, so each instance is
 * single-use.
 */
package com.im.common.ktx

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.zenlenix.BaseActivity
import com.zenlenix.utils.ApplicationUtil
import java.util.Timer
import java.util.TimerTask

/**
 * Invokes the delegate with `true` after [delayMillis] unless the activity is gone by then;
 * [dismiss] invokes it with `false` and releases the activity.
 */
class DelayLoading(
    val delayMillis: Long,
    activity: BaseActivity? = null,
    delegate: (activity: BaseActivity?, show: Boolean) -> Unit
) : Timer(), LifecycleEventObserver {

    /**
     * With no activity given, the shared BaseActivity.instance is used.
     */
    private var activity: BaseActivity? = activity ?: BaseActivity.instance
    private var delegate: ((activity: BaseActivity?, show: Boolean) -> Unit)? = delegate

    fun dismiss() {
        cancel()
        delegate?.invoke(activity, false)
        if (ApplicationUtil.isMainThread()) {
            activity?.lifecycle?.removeObserver(this)
        } else {
            // Captured first because activity is set to null below, before the posted removal
            // runs.
            val current = activity
            ApplicationUtil.runOnMain {
                current?.lifecycle?.removeObserver(this@DelayLoading)
            }
        }
        activity = null
        delegate = null
    }

    fun shutdown() = dismiss()

    fun start(): DelayLoading {
        schedule(object : TimerTask() {
            override fun run() {
                // With a null activity both checks are true (null != false), so the delegate never
                // gets true without a live activity.
                if ((activity?.isFinishing != false ||
                            activity?.isDestroyed != false)
                ) {
                    return
                }
                delegate?.invoke(activity, true)
            }
        }, delayMillis)
        // Lifecycle observers are added on the main thread, so calls from other threads are posted
        // there.
        if (ApplicationUtil.isMainThread()) {
            activity?.lifecycle?.addObserver(this)
        } else {
            ApplicationUtil.runOnMain {
                activity?.lifecycle?.addObserver(this@DelayLoading)
            }
        }
        return this
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            dismiss()
        }
    }
}
