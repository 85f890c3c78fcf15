/*
 * Base for per-user managers that tie work to one user's session. onLogin and onLogout flip a
 * flag, and onLogout cancels running workers and forgets every worker started through
 * scheduleWork. Helper methods defer a block until this uid's database is ready or its TCP client
 * is connected. They run the block at once when the condition already holds, or otherwise register
 * an event observer. The worker list is shared with worker threads and is guarded by locking on
 * the list itself.
 */
package com.im.common.manager

import androidx.annotation.CallSuper
import com.zenlenix.database.DatabaseHelper
import com.zenlenix.utils.ApplicationUtil
import com.zenlenix.utils.LogUtils
import com.zenlenix.utils.TaskRunner
import com.im.common.ktx.EventCompat
import com.im.common.ktx.work
import com.im.common.network.tcp.TcpClient
import com.im.main.CurrentUser

abstract class AbstractManager(final override val uid: Long) : UserSessionListener {

    private var loggedIn = false
    /**
     * Built once per instance from the runtime subclass name, so a subclass Foo with uid 7 gives
     * "Foo[7]".
     */
    private val tag = "${this::class.java.simpleName}[$uid]"
    /**
     * Only touched under synchronized(workers); tasks remove themselves from their own threads and
     * onLogout clears it.
     */
    private val workers = mutableListOf<TaskRunner.TaskCallback>()

    @CallSuper
    override fun onLogin() {
        loggedIn = true
    }

    @CallSuper
    override fun onLogout() {
        loggedIn = false

        synchronized(workers) {
            if (workers.isEmpty()) {
                return
            }

            for (worker in workers) {
                // Only workers still running are cancelled, but the whole list is cleared below
                // either way.
                if (worker.inTask()) {
                    worker.cancel()
                }
            }

            LogUtils.info("BF109", "clear ${workers.size} workers when logout $tag")
            workers.clear()
        }
    }

    override fun toString(): String {
        return "${this::class.java.simpleName}(uid=$uid)"
    }

    fun getLogTag(): String = tag

    // Tag made unique per call: time plus a frame of the current stack trace.
    protected fun createLogTag(): String = "$tag-${System.currentTimeMillis()}-${Thread.currentThread().stackTrace.drop(4)}"

    fun isLoggedIn(): Boolean = loggedIn

    protected fun runWhenDatabaseReady(run: () -> Unit) {

        val uid = this.uid
        val logTag = createLogTag()

        // If the uid is not accessible, run is dropped entirely: it is not called and no observer
        // is registered.
        if (CurrentUser.isUserAccessible(uid)) {
            if (DatabaseHelper.isUserReady(uid)) {
                run.invoke()
            } else {
                EventCompat.createEventObserver(
                    uid, listOf("database_init_done"), logTag, oneShot = true
                ) { run.invoke(); true }
            }
        }
    }

    protected fun runWhenTcpConnected(run: () -> Unit) {

        val uid = this.uid
        val logTag = createLogTag()

        if (CurrentUser.isUserAccessible(uid)) {
            if (TcpClient.getInstance(uid).connectState == TcpClient.ConnectState.connected) {
                run.invoke()
            } else {
                EventCompat.createEventObserver(
                    uid, listOf("TCP-CONNECTED"), logTag, oneShot = true
                ) { run.invoke(); true }
            }
        }
    }

    // On the main thread the work is moved to a scheduled worker, otherwise it runs directly.
    protected fun doWork(invoke: () -> Unit) {
        if (ApplicationUtil.isMainThread()) {
            scheduleWork(null, null) {
                invoke.invoke()
            }
        } else {
            invoke.invoke()
        }
    }

    protected fun observeTcpConnected(run: () -> Unit) {
        val uid = this.uid
        val logTag = createLogTag()
        // Unlike runWhenTcpConnected, this checks neither accessibility nor the current state and
        // passes no oneShot flag, so the block waits for a connected event and its lambda returns
        // false.
        EventCompat.createEventObserver(
            uid, listOf("TCP-CONNECTED"), logTag
        ) { run.invoke(); false }
    }

    // Tracked workers are cancelled on logout; each one drops itself from the list once done.
    protected fun scheduleWork(
        workTag: String? = null, delay: Long? = null, invoke: TaskRunner.TaskCallback.() -> Unit
    ): TaskRunner.TaskCallback {

        var done = false
        val task = work(workTag, delay) {
            invoke.invoke(this)
            synchronized(workers) {
                done = true
                workers.remove(this)
            }
        }

        // The task may finish before reaching this point; done is set under the same lock, so a
        // finished task is never added and cannot linger in the list until logout.
        synchronized(workers) {
            if (!done) workers.add(task)
        }
        return task
    }
}
