/*
 * Holds target times for notices that should appear later, keyed by conversation id and server
 * message id. addDelayNotice records a target time. startDelayNotice, called when a notice is due,
 * schedules that notice on the background handler until the target time. The scheduled task
 * removes both entries before showing the notice through NoticeManager3. Both maps are guarded by
 * the lock on delays.
 */
package com.im.common.notice

import com.zenlenix.utils.ApplicationUtil
import com.zenlenix.utils.LogUtils
import com.im.chat.message.model.DefaultImplMessage
import com.im.chat.recent.RecentBundle
import com.im.common.network.tcp.TcpClient

/**
 * 延迟提醒管理器
 */
class DelayNoticeManager(val mUserId: Long, val noticeManager: NoticeManager3) {
    //延迟信息map
    private val delays = HashMap<String, Long>()
    //执行任务map
    private val pendingTasks = HashMap<String, Runnable>()

    /**
     * @param bundleMessage 需要显示的
     * @return true 准备延迟显示,  false不需要,直接显示
     */
    fun startDelayNotice(bundleMessage: RecentBundle): Boolean {
        val mainMessage = bundleMessage.mainMessage
        val conversationId = mainMessage.dialogId
        val mid = mainMessage.msgServerId
        val key=buildKey(conversationId,mid)
        synchronized(delays) {
        val targetTime = delays[key]
        // The stored value is an absolute server time. For example, a target of 5000 with a server
        // time of 3000 gives a 2000 ms wait. A missing key or a passed time gives -1 or less, so
        // the method returns false and the caller shows the notice directly.
        val duration = if (targetTime != null) targetTime - TcpClient.getInstance(mUserId).serverTime else -1L
        if (duration >= 0) {
            LogUtils.debug(TAG, "startDelay:${key} ,$duration")
            val task = Runnable {
                synchronized(delays) {
                    delays.remove(key)
                    pendingTasks.remove(key)
                    noticeManager.showRecentNotice(bundleMessage)
                }
            }
            pendingTasks[key] = task
            ApplicationUtil.getBgHandler().postDelayed(task, duration)
            return true
        }
        }
        return false
    }

    private fun cancelPending(id: String) {
        pendingTasks.remove(id)?.let {
            ApplicationUtil.getBgHandler().removeCallbacks(it)
        }
    }

    fun addDelayNotice(message: DefaultImplMessage, delayTime: Long) {
        val key = buildKey(message.dialogId,message.msgServerId)
        LogUtils.debug(TAG, "addDelayNotice:$key")
        synchronized(delays) {
            delays[key] = delayTime
        }
    }

    /**
     * Removes scheduled tasks only for keys still present in delays, then forgets all target
     * times.
     */
    fun cancelAll() {
        synchronized(delays) {
            delays.keys.forEach {
                cancelPending(it)
            }
            delays.clear()
        }
    }

    private fun buildKey(conversationId: String, msgId: Long):String{
        return "$conversationId:$msgId"
    }

    companion object {
        private const val TAG = "DelayNoticeManager"
    }
}
