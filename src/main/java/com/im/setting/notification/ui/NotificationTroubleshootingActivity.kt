/*
 * Runs a notification diagnosis over the causes from the cause registry and shows each cause's
 * progress as a row in a list, then lets the user copy the resulting session log. Setup happens in
 * onCreate with the copy button disabled; the diagnosis starts only once the page's enter
 * animation ends, and both back and destroy cancel it. Troubleshooting reports to the adapter,
 * which is its listener, through callbacks marked for a worker thread, and the adapter moves row
 * refreshes and the final callback onto the main thread. When the session finishes, the adapter
 * keeps its log, shows a tip if every cause passed, and re-enables the copy button. Tapping a
 * row's tip for the notification permission cause opens the app settings unless that check passed.
 */
package com.im.setting.notification.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.Space
import android.widget.TextView
import androidx.annotation.WorkerThread
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import com.zenlenix.utils.ApplicationUtil
import com.zenlenix.utils.LogUtils
import com.zenlenix.utils.PopTipUtils
import com.im.R
import com.im.chat.group.callback.DebouncedClickListener
import com.im.common.activity.BaseUI
import com.im.common.ktx.SingleViewAdapter
import com.im.common.ktx.ViewUtils.setTextRes
import com.im.common.ktx.configureToolBar
import com.im.common.notice.NoticeManager3
import com.im.contact.utils.ContactUtils
import com.im.main.CurrentUser
import com.im.setting.notification.NotificationPermissionCause
import com.im.setting.notification.Troubleshooting
import com.im.setting.notification.TroubleshootingCause

class NotificationTroubleshootingActivity : BaseUI() {
    companion object {
        @JvmStatic
        fun start(ctx: Context) {
            val intent = Intent(ctx, NotificationTroubleshootingActivity::class.java)
            ctx.startActivity(intent)
        }
    }

    /**
     * Nullable because the lookup may find no view, and every use goes through a safe call. Being
     * lazy, its first read must come after setContentView, or the null result would be cached for
     * good.
     */
    private val copyButton by lazy {
        findViewById<View?>(R.id.copyDiagnosticLogs)
    }

    /**
     * Built on first access in onCreate, which also creates the Troubleshooting session and
     * registers the adapter as its listener. onFixDone is the only path that turns the copy button
     * back on.
     */
    private val adapter by lazy {
        TroubleshootingAdapter().apply {
            onCauseTipClick = this@NotificationTroubleshootingActivity::onCauseTipClicked
            onFixDone = {
                copyButton?.isEnabled = true
            }
        }
    }

    /**
     * Cancels before leaving by back; onDestroy cancels again, which covers exits that don't pass
     * through here.
     */
    override fun onBackPressed() {
        adapter.cancelDiagnosis()
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_troubleshooting)
        configureToolBar(R.string.notification_troubleshooting)
        //等变化结束了才能开启
        copyButton?.isEnabled = false
        val causeList = findViewById<RecyclerView>(R.id.causeList)
        // With no item animator, each state update redraws its row in place and shows no change
        // animation over the spinning icon.
        causeList.itemAnimator = null
        // Adds a blank row 100dp high after the last cause, via a second adapter in the
        // ConcatAdapter, so the list ends with empty space.
        val space = Space(this).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, resources.getDimensionPixelSize(R.dimen.dp_100))
        }
        causeList.adapter = ConcatAdapter(adapter, SingleViewAdapter(space))
        // The click is debounced at 300 ms. sessionLog stays null until onFinished runs, so a
        // click before then shows the general failure toast. A success toast appears only when
        // copyToClipboard reports true, and the full text is also written to the verbose log.
        copyButton?.setOnClickListener(object : DebouncedClickListener<Any>(300) {
            override fun onSafeClick(v: View?) {
                val log = adapter.sessionLog
                if (log == null) {
                    PopTipUtils.showShortToastRes(R.string.general_fail)
                } else {
                    val text = log.toString()
                    LogUtils.verbose("BF109", "\n$text")
                    if (ContactUtils.copyToClipboard(text)) {
                        PopTipUtils.showShortToast(getString(R.string.copy_success))
                    }
                }
            }
        })
    }

    override fun onDestroy() {
        adapter.cancelDiagnosis()
        super.onDestroy()
    }

    /**
     * Starting here rather than in onCreate keeps rows in their initial state until the enter
     * animation ends.
     */
    override fun onPageEnterAnimEnd() {
        super.onPageEnterAnimEnd()
        adapter.startDiagnosis()
    }

    /**
     * Only the notification permission cause reacts. Any state other than Passed, including
     * Pending or Checking, opens the app settings through the NoticeManager3 for the adapter's
     * user.
     */
    private fun onCauseTipClicked(cause: TroubleshootingCause, state: Troubleshooting.State) {
        if (cause is NotificationPermissionCause) {
            if (state !is Troubleshooting.State.Finished.Passed) {
                val noticeManager = NoticeManager3.getInstance(adapter.userId)
                noticeManager.openAppSettings(this)
            }
        }
    }


    /**
     * Serves a fixed list of rows and also acts as the Troubleshooting listener, so state changes
     * arrive here and become row refreshes.
     */
    private class TroubleshootingAdapter : RecyclerView.Adapter<TroubleshootingAdapter.CauseViewHolder>(), Troubleshooting.TroubleshootingListener {
        /**
         * Captured once, so the session and the settings shortcut both use the user current when
         * the adapter was built.
         */
        val userId = CurrentUser.getUserId()
        private val troubleshooting = Troubleshooting(userId)
        /**
         * Read once; list order sets both the row positions and the index used to find a changed
         * cause.
         */
        private val causes = TroubleshootingCause.CauseRegistry.getAll()
        var sessionLog: Troubleshooting.SessionLog? = null
            private set
        var onCauseTipClick: ((TroubleshootingCause, Troubleshooting.State) -> Unit)? = null
        var onFixDone: (() -> Unit)? = null

        override fun getItemCount(): Int {
            return causes.size
        }

        init {
            notifyItemRangeInserted(0, causes.size)
            troubleshooting.listener = this
        }

        /**
         * A position outside the cause list leaves the holder unbound.
         */
        override fun onBindViewHolder(holder: CauseViewHolder, position: Int) {
            val cause = causes.getOrNull(position)
            if (cause == null) {
                return
            }
            holder.bind(cause, position)
        }

        fun startDiagnosis() {
            troubleshooting.start(causes)
        }

        fun cancelDiagnosis() {
            troubleshooting.cancel()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CauseViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_notification_troubleshooting, parent, false)
            return CauseViewHolder(view)
        }

        @WorkerThread
        override fun onStart() {
            LogUtils.verbose("BF109", "[Troubleshooting]onStart")
        }

        /**
         * Only Finished states are logged. The row is found by indexOf, so a cause missing from
         * the list is ignored. No payload-aware bind exists, so the row gets a full bind, which
         * reads the state from troubleshooting, not from the payload. Example: the cause at index
         * 2 moves to Checking, notifyItemChanged(2, Checking) runs on the main thread, and bind
         * starts the spin.
         */
        @WorkerThread
        override fun onCauseStateChanged(cause: TroubleshootingCause, state: Troubleshooting.State) {
            if (state is Troubleshooting.State.Finished) {
                LogUtils.verbose("BF109", "[Troubleshooting]$cause:$state")
            }
            val position = causes.indexOf(cause)
            if (position >= 0) {
                if (ApplicationUtil.isMainThread()) {
                    notifyItemChanged(position, state)
                } else {
                    ApplicationUtil.runOnMain {
                        notifyItemChanged(position, state)
                    }
                }
            }
        }

        /**
         * A cause counts as a problem when its final state is anything but Passed. An empty map
         * has none and so shows the normal tip. Example: {A: Passed, B: Warning} sets hasException
         * and skips the toast. onFixDone runs in every case and on the main thread, so the copy
         * button is enabled even when problems were found.
         */
        @WorkerThread
        override fun onFinished(result: Troubleshooting.SessionLog, finishStateMap: Map<TroubleshootingCause, Troubleshooting.State.Finished>) {
            LogUtils.verbose("BF109", "[Troubleshooting]onFinish")
            sessionLog = result
            var hasException = false
            if (finishStateMap.isNotEmpty()) {
                for (iterator in finishStateMap.entries) {
                    if (iterator.value !is Troubleshooting.State.Finished.Passed) {
                        hasException = true
                        break
                    }
                }
            }
            if (!hasException) {
                PopTipUtils.showShortToastRes(R.string.detection_normal_tip)
            }
            val callback = onFixDone
            if (callback != null) {
                if (ApplicationUtil.isMainThread()) {
                    callback()
                } else {
                    ApplicationUtil.runOnMain {
                        callback()
                    }
                }
            }
        }

        /**
         * Inner, so it can reach troubleshooting and the click callback. The cause for the row is
         * kept in causeName's tag, which the tip click reads back.
         */
        inner class CauseViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            private val causeName = v.findViewById<TextView>(R.id.causeName)
            private val troubleTip = v.findViewById<TextView>(R.id.troubleTip)
            private val stateIcon = v.findViewById<ImageView>(R.id.stateIcon)
            private val line = v.findViewById<View>(com.dorlalor.im.R.id.line)
            private val context = v.context

            init {
                // The state is looked up at click time, so the callback gets the cause's latest
                // state and not the one from the last bind.
                troubleTip.setOnClickListener(object : DebouncedClickListener<Any>(300) {
                    override fun onSafeClick(v: View?) {
                        val cause = causeName.tag as? TroubleshootingCause ?: return
                        val state = troubleshooting.getState(cause)
                        onCauseTipClick?.invoke(cause, state)
                    }
                })
            }

            fun bind(cause: TroubleshootingCause, position: Int) {
                causeName.text = cause.title
                causeName.tag = cause
                val state = troubleshooting.getState(cause)
                // The margin and divider are always reset; the icon work below is skipped when
                // the icon's tag already holds this state.
                if (ApplicationUtil.isMainThread()) {
                    val lp = itemView.layoutParams as ViewGroup.MarginLayoutParams
                    // Holders are recycled, so the margin is set on every bind: dp_10 on the first
                    // row and 0 elsewhere.
                    if (position == 0) {
                        lp.topMargin = itemView.resources.getDimensionPixelSize(R.dimen.dp_10)
                    } else {
                        lp.topMargin = 0
                    }
                    itemView.layoutParams = lp
                    // itemCount is this adapter's cause count, without the spacer row, so the
                    // divider is hidden under the last cause.
                    line.visibility = if (position == itemCount - 1) View.INVISIBLE else View.VISIBLE
                    val cause = causeName.tag as? TroubleshootingCause ?: return
                    val state = troubleshooting.getState(cause)
                    if (stateIcon.tag as? Troubleshooting.State == state) {
                        return
                    }
                    val stateRes: Int?
                    val tipRes: Int?
                    val isCheckingState: Boolean
                    // Pending and Waiting share the prepared icon. Checking shows the running icon
                    // and spins. Passed shows its icon with no tip. Warning and Failed show their
                    // icons plus the tip from the state. Any other state leaves no icon and no
                    // tip.
                    if (state == Troubleshooting.State.Pending || state == Troubleshooting.State.Waiting) {
                        stateRes = R.drawable.svg_troubleshooting_prepared
                        isCheckingState = false
                        tipRes = null
                    } else if (state == Troubleshooting.State.Checking) {
                        stateRes = R.drawable.svg_troubleshooting_running
                        isCheckingState = true
                        tipRes = null
                    } else if (state is Troubleshooting.State.Finished.Passed) {
                        stateRes = R.drawable.svg_troubleshooting_passed
                        isCheckingState = false
                        tipRes = null
                    } else if (state is Troubleshooting.State.Finished.Warning) {
                        stateRes = R.drawable.svg_troubleshooting_warning
                        isCheckingState = false
                        tipRes = state.tipRes
                    } else if (state is Troubleshooting.State.Finished.Failed) {
                        stateRes = R.drawable.svg_troubleshooting_error
                        isCheckingState = false
                        tipRes = state.tipRes
                    } else {
                        stateRes = null
                        isCheckingState = false
                        tipRes = null
                    }
                    // A null stateRes gives a null drawable, which clears the icon.
                    val drawable = stateRes?.let { ContextCompat.getDrawable(context, it) }
                    if (isCheckingState) {
                        // extraViewTag1 records whether a spin was started, so a bind in Checking
                        // does not restart a rotation that is already running.
                        val isNotRunning = stateIcon.getTag(R.id.extraViewTag1) as? Boolean != true
                        if (isNotRunning) {
                            // One full turn about the icon's centre every second, at a steady
                            // speed, repeated until clearAnimation stops it.
                            val animation = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
                            animation.repeatCount = Animation.INFINITE
                            animation.duration = 1000
                            animation.interpolator = LinearInterpolator()
                            stateIcon.startAnimation(animation)
                        }
                    } else {
                        stateIcon.clearAnimation()
                    }
                    // Both tags are written only after the new look is applied, so the next bind
                    // compares against what is really on screen.
                    stateIcon.setTag(R.id.extraViewTag1, isCheckingState)
                    stateIcon.setTag(state)
                    stateIcon.setImageDrawable(drawable)
                    // Only Warning and Failed supply a tip resource; every other state passes
                    // null.
                    troubleTip.setTextRes(tipRes)
                } else {
                    // Same steps as the branch above, posted to the main thread because view
                    // changes must run there. position is the value captured at call time, and
                    // return@runOnMain ends only the posted block.
                    ApplicationUtil.runOnMain {
                        val lp = itemView.layoutParams as ViewGroup.MarginLayoutParams
                        if (position == 0) {
                            lp.topMargin = itemView.resources.getDimensionPixelSize(R.dimen.dp_10)
                        } else {
                            lp.topMargin = 0
                        }
                        itemView.layoutParams = lp
                        line.visibility = if (position == itemCount - 1) View.INVISIBLE else View.VISIBLE
                        val cause = causeName.tag as? TroubleshootingCause ?: return@runOnMain
                        val state = troubleshooting.getState(cause)
                        if (stateIcon.tag as? Troubleshooting.State == state) {
                            return@runOnMain
                        }
                        val stateRes: Int?
                        val tipRes: Int?
                        val isCheckingState: Boolean
                        if (state == Troubleshooting.State.Pending || state == Troubleshooting.State.Waiting) {
                            stateRes = R.drawable.svg_troubleshooting_prepared
                            isCheckingState = false
                            tipRes = null
                        } else if (state == Troubleshooting.State.Checking) {
                            stateRes = R.drawable.svg_troubleshooting_running
                            isCheckingState = true
                            tipRes = null
                        } else if (state is Troubleshooting.State.Finished.Passed) {
                            stateRes = R.drawable.svg_troubleshooting_passed
                            isCheckingState = false
                            tipRes = null
                        } else if (state is Troubleshooting.State.Finished.Warning) {
                            stateRes = R.drawable.svg_troubleshooting_warning
                            isCheckingState = false
                            tipRes = state.tipRes
                        } else if (state is Troubleshooting.State.Finished.Failed) {
                            stateRes = R.drawable.svg_troubleshooting_error
                            isCheckingState = false
                            tipRes = state.tipRes
                        } else {
                            stateRes = null
                            isCheckingState = false
                            tipRes = null
                        }
                        val drawable = stateRes?.let { ContextCompat.getDrawable(context, it) }
                        if (isCheckingState) {
                            val isNotRunning = stateIcon.getTag(R.id.extraViewTag1) as? Boolean != true
                            if (isNotRunning) {
                                val animation = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
                                animation.repeatCount = Animation.INFINITE
                                animation.duration = 1000
                                animation.interpolator = LinearInterpolator()
                                stateIcon.startAnimation(animation)
                            }
                        } else {
                            stateIcon.clearAnimation()
                        }
                        stateIcon.setTag(R.id.extraViewTag1, isCheckingState)
                        stateIcon.setTag(state)

                        stateIcon.setImageDrawable(drawable)
                        troubleTip.setTextRes(tipRes)
                    }
                }
            }
        }
    }
}
