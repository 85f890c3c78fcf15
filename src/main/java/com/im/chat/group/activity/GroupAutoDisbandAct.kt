/*
 * Lets the user choose how long until a group is automatically disbanded, using a seekbar of fixed
 * choices plus the current setting. Callers build the launch intent with newIntent. onCreate reads
 * the extras in initData, then fills the seekbar and wires the listeners. The confirm button is
 * enabled only while the choice differs from the starting value. On confirm, the chosen duration
 * is either returned to the caller in milliseconds, or, when needUpdateNow is set, sent to the
 * server as an absolute disband time, with the cached group updated on success before the same
 * result is returned.
 */
package com.im.chat.group.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.zenlenix.utils.LogUtils
import com.zenlenix.utils.PopTipUtils
import com.dorlalor.im.R
import com.im.chat.group.GroupEventSender
import com.im.chat.group.callback.DebouncedClickListener
import com.im.chat.group.model.IMTeam
import com.im.chat.group.ui.MGroupLinkSeekbar
import com.im.chat.group.util.GroupUtils
import com.im.common.activity.DefaultTitleBarBuilder
import com.im.common.network.tcp.ReqManager
import com.im.common.network.tcp.TcpReqObserver
import com.im.common.pbManageCenter.Packet
import com.im.common.util.OverlayPermissionHelper
import com.im.common.view.tintview.TintTextView
import com.im.contact.GroupManager
import com.im.main.CurrentUser
import com.im.model.ServerData.ErrorUtils
import com.im.setting.appearance.AppearanceManager
import im.group.UpdateGroupReq
import java.util.Collections

class GroupAutoDisbandAct : GroupBaseActivity() {
    private val tag3 = GroupAutoDisbandAct::class.java.simpleName
    private val userId = CurrentUser.getUserId()
    private val themeColor = AppearanceManager.getChatBackgroundColor(userId)
    private var groupId = 0
    /**
     * Loaded only when groupId is positive; initData guarantees it is non-null whenever
     * needUpdateNow is true, which the `!!` in onSuccess relies on.
     */
    private var team: IMTeam? = null
    /**
     * Current auto-disband duration in milliseconds, clamped to at least 0; the seekbar works in
     * seconds, so it is divided by 1000 wherever it is compared.
     */
    private var timeMillis = 0L
    /**
     * Base time in milliseconds that a positive chosen duration is added to when building the
     * server request.
     */
    private var nowTime = 0L
    private var needUpdateNow = false

    private lateinit var tvRight: TextView
    private lateinit var seekbarTime: MGroupLinkSeekbar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.im.R.layout.activity_group_auto_disband)
        setupToolbarWithConfig(
            R.id.toolbar,
            DefaultTitleBarBuilder()
        )
        toolbar.findViewById<TextView>(com.im.R.id.tv_toolbar_title)
            .setText(com.im.R.string.group_group_dismiss)

        // On failure the views are never initialized, so only the error dialog is shown and the
        // activity closes when it is dismissed.
        if (!initData()) {
            GroupUtils.buildMessageDialog(
                this,
                getString(com.im.R.string.group_data_error)
            ) { dialog, _ ->
                dialog.dismiss()
                finish()
            }
            return
        }
        initViews()
        setupListeners()
    }

    private fun initData(): Boolean {
        // Returns false if there is no intent, or if an immediate server update is requested but
        // the group cannot be found locally; otherwise returns true.
        intent?.let {
            groupId = it.getIntExtra(EXTRA_GROUP_ID, 0)
            timeMillis = it.getLongExtra(EXTRA_TIME_MILLIS, 0)
            nowTime = it.getLongExtra(EXTRA_NOW_TIME, 0)
            needUpdateNow = it.getBooleanExtra(EXTRA_NEED_UPDATE_NOW, false)
            if (timeMillis < 0) {
                timeMillis = 0
            }
            if (groupId > 0) {
                team = GroupManager.getInstance()
                    .getGroupWithOption(userId, groupId.toLong(), true)
            }
            if (needUpdateNow && team == null) {
                LogUtils.error(tag3, "initData needUpdateNow && groupData == null, groupId: $groupId")
                return false
            }
            return true
        } ?: run {
            LogUtils.error(tag3, "initData intent == null")
            return false
        }
    }

    private fun initViews() {
        tvRight = findViewById(R.id.action_bar_right_clickable_textview)
        seekbarTime = findViewById(com.im.R.id.seekbar_limit)

        tvRight.setText(com.im.R.string.ok)
        if (tvRight is TintTextView) {
            // 取消默认着色
            (tvRight as TintTextView).setTextTint(false)
        }
        initSeekbarValues()
        updateConfirmButton()
    }

    /**
     * 初始化 SeekBar 数据
     */
    private fun initSeekbarValues() {
        // 1. 基础数据源：包含所有可能的选项（秒）
        // 0: 不自动解散
        // timeMillis/1000: 当前群组设置值
        // 86400: 1天
        // 604800: 7天
        // 2592000: 30天
        val rawSet = hashSetOf<Long>()
        // For example, timeMillis 3600000 gives 3600, so the seekbar holds 0, 3600, 86400, 604800
        // and 2592000.
        val currentVal = timeMillis / 1000
        // The set removes duplicates, so a current value equal to a preset (such as 86400) appears
        // only once.
        rawSet.run {
            add(0L)                 // 不自动解散
            add(currentVal)         // 当前设置值
            add(86400.toLong())           // 1天
            add(604800.toLong())          // 7天
            add(30 * 86400.toLong())  // 30天
        }

        // 2. 排序
        val sortedList = arrayListOf<Long>()
        for (item in rawSet) {
            sortedList.add(item)
        }
        Collections.sort(sortedList, AscendingLongComparator())
        // 3. 生成显示文案
        val labelArray = arrayListOf<String>()
        sortedList.forEach { value ->
            labelArray.add(formatDuration(value))
        }
        // 4. 设置给控件
        seekbarTime.setItems(sortedList, labelArray)
        // The current value is passed again separately, after the sorted list, with its own label.
        seekbarTime.addItem(currentVal, formatDuration(currentVal))
    }

    /**
     * 持续时长转换
     *  @param value 单位:秒
     */
    private fun formatDuration(value: Long): String {
        // Only values from 1 to 59 take this branch, giving a count plus the singular or plural
        // seconds string, e.g. "45 " followed by the seconds text.
        if (value < 86400 && value != 0L && value < 60) {
            return StringBuilder()
                .append(value)
                .append(' ')
                .append(
                    getString(
                        if (value > 1) {
                            com.im.R.string.seconds
                        } else {
                            com.im.R.string.second
                        }
                    )
                )
                .toString()
        }
        // 0 means no auto-disband and is shown with the never string; every other value is
        // formatted by GroupUtils.formatTimeSpan.
        return if (value == 0L) {
            getString(com.im.R.string.never)
        } else {
            GroupUtils.formatTimeSpan(value)
        }
    }

    private fun setupListeners() {
        tvRight.setOnClickListener(object : DebouncedClickListener<Any>() {
            override fun onSafeClick(v: View?) {
                // currentValue is in seconds, so both branches report it to the caller multiplied
                // by 1000.
                if (needUpdateNow) {
                    // 直接上传服务器
                    updateDismissTime()
                } else {
                    setResult(RESULT_OK, Intent().apply {
                        putExtra(
                            RESULT_PARAM_TIME_MILLIS,
                            seekbarTime.currentValue * 1000
                        )
                    })
                    finish()
                }
            }
        })

        seekbarTime.setChooseListener {
            // 根据是否改变更新确认按钮
            updateConfirmButton()
        }
    }

    /**
     * Disables the button and greys it while the selection equals the starting value. For example,
     * timeMillis 86400000 with 86400 selected gives a disabled button.
     */
    private fun updateConfirmButton() {
        val currentTimeMillis = timeMillis / 1000
        val selectTime = seekbarTime.currentValue
        if (currentTimeMillis == selectTime) {
            tvRight.setTextColor(resources.getColor(com.im.R.color.prompt_text))
            tvRight.isEnabled = false
        } else {
            tvRight.setTextColor(themeColor)
            tvRight.isEnabled = true
        }
    }

    /**
     * The seekbar value is in seconds. A positive choice becomes an absolute time, e.g. nowTime
     * 1000000 with 86400 selected gives 1000000 + 86400000 = 87400000. A choice of 0 is sent
     * unchanged.
     */
    private fun updateDismissTime() {
        val reqTimeMillis = seekbarTime.currentValue
        val finishTimeMillis = if (reqTimeMillis > 0) {
            nowTime + reqTimeMillis * 1000
        } else {
            reqTimeMillis
        }
        val req = UpdateGroupReq.newBuilder()
            .setGroupId(groupId)
            .setDismissAt(finishTimeMillis)
            .build()
        ReqManager.getInstance(userId).updateGroupRaw(
            req,
            object : TcpReqObserver<Any>(true) {
                override fun onSuccess(obj: Any?) {
                    // The response can arrive after the screen is closed, so no toast, cache
                    // update or result is attempted then.
                    if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(this@GroupAutoDisbandAct)) {
                        return
                    }
                    PopTipUtils.showShortToastRes(com.im.R.string.update_success)
                    team!!.let { groupData ->
                        groupData.dismissAt = finishTimeMillis
                        GroupEventSender.sendAutoDismissUpdate(
                            userId,
                            groupId,
                            finishTimeMillis
                        )
                        GroupManager.getInstance().updateGroupInfoLocal(userId, groupData, true)
                    }
                    val intent = Intent()
                    // The caller receives the duration, not the absolute dismissAt sent to the
                    // server, matching the result from the non-immediate path.
                    intent.putExtra(RESULT_PARAM_TIME_MILLIS, reqTimeMillis * 1000)
                    setResult(RESULT_OK, intent)
                    finish()
                }

                override fun onError(errCode: Int, errData: Packet?) {
                    // The error is logged before the finished check, so it is recorded even when
                    // no toast can be shown.
                    super.onError(errCode, errData)
                    val errTipStrRes = ErrorUtils.getErrorTipStrRes(errCode)
                    LogUtils.error(
                        tag3,
                        "updateDismissTime errCode: $errCode, errorStr: $errTipStrRes"
                    )
                    if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(this@GroupAutoDisbandAct)) {
                        return
                    }
                    PopTipUtils.showShortToast(errTipStrRes)
                }

                override fun onException(t: Throwable?, isNetError: Boolean) {
                    super.onException(t, isNetError)
                    LogUtils.error(tag3, "updateDismissTime onException netError: $isNetError")
                    if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(this@GroupAutoDisbandAct)) {
                        return
                    }
                    PopTipUtils.showShortToast(getString(com.im.R.string.net_err))
                }

                // The response body is not needed; success alone drives onSuccess.
                override fun parseFromPB(protocol: Packet?): Any? {
                    return null
                }
            })
    }

    /**
     * Before every touch dispatch, the seekbar's parent is told not to intercept, so an enclosing
     * container does not take over drags on the seekbar.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // The isInitialized check covers touches that arrive before initViews, or when initData
        // failed and initViews never ran.
        if (this::seekbarTime.isInitialized && seekbarTime.parent != null) {
            seekbarTime.parent.requestDisallowInterceptTouchEvent(true)
        }
        return super.dispatchTouchEvent(ev)
    }


    private class AscendingLongComparator : Comparator<Long> {
        /**
         * Null pairs compare as equal. Otherwise the result is -1 when p1 is smaller and 1
         * otherwise; the list comes from a set, so its values are distinct.
         */
        override fun compare(p1: Long?, p2: Long?): Int {
            if (p1 == null || p2 == null) {
                return 0
            }
            return if (p1 < p2) -1 else 1
        }
    }

    companion object {
        private const val EXTRA_GROUP_ID = "request_group_id"
        private const val EXTRA_TIME_MILLIS = "request_time_millis"
        private const val EXTRA_NEED_UPDATE_NOW = "request_need_update_now"
        private const val EXTRA_NOW_TIME = "request_now_time"

        /**
         * Result extra holding the chosen duration in milliseconds, with 0 meaning no
         * auto-disband.
         */
        @JvmField
        val RESULT_PARAM_TIME_MILLIS = "result_param_time_millis"   // 毫秒

        @JvmStatic
        fun newIntent(
            context: Context,
            groupId: Int,
            timeMillis: Long,
            nowTime: Long,
            needUpdateNow: Boolean = false
        ): Intent {
            val intent = Intent(context, GroupAutoDisbandAct::class.java)
            intent.putExtra(EXTRA_GROUP_ID, groupId)
            intent.putExtra(EXTRA_TIME_MILLIS, timeMillis)
            intent.putExtra(EXTRA_NOW_TIME, nowTime)
            intent.putExtra(EXTRA_NEED_UPDATE_NOW, needUpdateNow)
            return intent
        }
    }
}
