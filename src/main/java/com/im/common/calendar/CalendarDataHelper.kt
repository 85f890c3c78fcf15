/*
 * Builds calendar data for one conversation, one entry per natural month with a flag for each day
 * that has messages, and shows it in a CalendarContentDialog. The constructor starts loadData on a
 * background task: queryMessages fetches a map of message days, fillMonths walks month by month
 * from startCalendar to endCalendar into resultData, and the result is copied into loadedData. A
 * main-thread completion step then hands the data to the dialog and may start loadThumbs to fill
 * in media previews. showDialog polls while the first load runs and retries reloads when no months
 * were produced. release cancels both tagged tasks and drops the dialog.
 */
package com.im.common.calendar

import androidx.appcompat.app.AppCompatActivity
import com.zenlenix.database.message.RowImMessageDao
import com.zenlenix.database.message.searchbytime.MsgBeanForTime
import com.zenlenix.database.search.SearchApi
import com.zenlenix.utils.ApplicationUtil
import com.zenlenix.utils.ExecutorsManager
import com.zenlenix.utils.LogUtils
import com.zenlenix.utils.PopTipUtils
import com.im.chat.group.GroupPermissionManager
import com.im.chat.group.util.GroupMemberUtils
import com.im.chat.message.attachment.FileAttachment
import com.im.chat.message.imMsgCenter.ImMessageCache
import com.im.chat.recent.ConversationRouter
import com.im.common.ktx.work
import com.im.common.media.file.fileupdownload.FileTranslateHelper
import com.im.common.string.StringUtils2
import com.im.main.CurrentUser
import com.im.search.chat.calendar.DateUtils2
import com.im.setting.dataManager.indexman.engine.ChatIndexManager
import java.util.Calendar

/**
 * 根据每个会话的所有聊天记录，返回一个按照“自然月”范围数据的对象
 *
 * @param [openCalendarTimestamp] 指定绘制日历的选中日期，默认选中当日
 *
 * @param [startCalendar] 起始时间，默认返回2018/02/01
 *
 * @param [endCalendar] 结束时间，当日
 *
 * */
class CalendarDataHelper @JvmOverloads constructor(chatDialog: String = "", openCalendarTimestamp: Long = 0, private var searchModel: Boolean = false, startCalendar: Calendar? = null, endCalendar: Calendar = Calendar.getInstance()) {
    // Fields
    private val today: Calendar = Calendar.getInstance()
    /**
     * The same instance is handed to the dialog and refilled through copyFrom after each load, so
     * the dialog keeps a valid reference across reloads.
     */
    private var loadedData: CalendarData = CalendarData()
    /**
     * Scratch data built by fillMonths on the worker; cleared after its contents are copied into
     * loadedData.
     */
    private var resultData: CalendarData = CalendarData()
    /**
     * Created on first use from the last key of the message map; selectPreviousDay moves it back
     * one day.
     */
    private var latestCalendar: Calendar? = null
    private val endCalendar: Calendar
    /**
     * Blocks a second loadData while one is running; cleared by the completion runnable and by
     * release.
     */
    private var loading: Boolean = false
    private var dialogShowing: Boolean = false
    private val loadTag = "calendar_work_tag"
    var dialogId = ""
    private var searchType: SearchApi.FtsMsgType? = null
    /**
     * Keys are millisecond timestamps as strings; fillMonths looks up each day by its own
     * timeInMillis, so only an exact key match counts as a day with messages.
     */
    private var messageMap: Map<String, MsgBeanForTime>? = null
    private val openCalendar: Calendar
    private val startCalendar: Calendar
    /**
     * Index of the month that contains openCalendar, used to scroll the dialog.
     */
    var openPosition = 0
    private var dialog: CalendarContentDialog? = null
    private val thumbTag = "calendar_work_thumb_tag"
    /**
     * When a previous load produced months, fillMonths reuses their day objects instead of
     * creating new ones.
     */
    private var hasCachedData = false
    private var mentionEnabled = false //艾特我筛选是否可用
    private var searchEnabled = false //指定成员筛选是否可用
    /**
     * Set when the dialog is dismissed so the next showDialog refreshes data after showing it.
     */
    private var needReload = false
    /**
     * True when the first query took over 3000 ms; fillMonths then skips media lookups and
     * loadThumbs fills them in afterwards.
     */
    private var firstNotLoadThumb = false
    private var released = false
    private var firstLoad = false
    private var retryCount = 0

    /**
     * Resolved on first access using the dialogId at that moment; later changes to dialogId do not
     * change it.
     */
    private val conversation by lazy {
        ConversationRouter.getInstance(CurrentUser.getUserId()).getConversation(dialogId, false)
    }

    private val mentionDialogLazy by lazy { ConversationRouter.getConversationStore(CurrentUser.getUserId()).mentionDialogId }

    init {
        this.dialogId = chatDialog
        this.endCalendar = endCalendar
        this.openCalendar = Calendar.getInstance()
        this.firstLoad = true
        DateUtils2.truncateToDay(today)
        when {
            openCalendarTimestamp <= 0 -> openCalendar.timeInMillis = today.timeInMillis
            else -> {
                openCalendar.timeInMillis = openCalendarTimestamp
                DateUtils2.truncateToDay(openCalendar)
            }
        }
        // Calendar months are zero-based, so set(2018, 1, 1, ...) gives midnight on 1 February
        // 2018.
        this.startCalendar = when {
            startCalendar == null -> Calendar.getInstance().apply {
                set(2018, 1, 1, 0, 0, 0)
                set(Calendar.MILLISECOND, 0)
            }

            else -> {
                DateUtils2.truncateToDay(startCalendar)
                startCalendar
            }
        }

        // Runs last so every field above is set before the worker reads it.
        loadData()
    }

    private fun loadData() {
        if (loading) return
        LogUtils.debug("TAG_CALENDAR_DEBUG", "start load dialogId = $dialogId")
        loading = true
        // Posted from the finally block, so loading is cleared and the dialog is refreshed even
        // after an exception or an early return on cancellation.
        val onComplete = Runnable {
            LogUtils.debug("TAG_CALENDAR_DEBUG", "load complete")
            loading = false
            dialog?.setCalendarData(loadedData)
            loadThumbs()
        }
        work(loadTag) {
            try {
                queryMessages()
                if (isCanceling) return@work

                resultData.apply {
                    startDate = this@CalendarDataHelper.startCalendar
                    endDate = this@CalendarDataHelper.endCalendar
                    currentDate = this@CalendarDataHelper.openCalendar
                }
                // Decided before fillMonths runs, so the first load always builds fresh day
                // objects.
                hasCachedData = loadedData.months.isNotEmpty()
                LogUtils.debug("TAG_CALENDAR_DEBUG", "start load calendar data,firstNotLoadThumb = $firstNotLoadThumb")
                // A clone is passed because fillMonths advances its argument day by day, while
                // startCalendar itself is also stored as resultData.startDate.
                fillMonths(startCalendar.clone() as Calendar)
                if (isCanceling) return@work
                LogUtils.debug("TAG_CALENDAR_DEBUG", "load calendar data complete")

                //查询当前会话数据
                val conversation = this@CalendarDataHelper.conversation
                val groupId = if (conversation?.isGroupChat == true && conversation != null) conversation.readTime.toInt() else 0
                // 非搜索模式且会话有效，或具备群权限时，开放艾特我筛选
                mentionEnabled = (!searchModel && dialogId.isNotEmpty() && !StringUtils2.isBlank(dialogId)) ||
                        (groupId > 0 && GroupPermissionManager.getInstance().hasDelMsgPermissionInGroup(CurrentUser.getUserId(), groupId))

                searchEnabled = if (!dialogId.isNullOrEmpty() && !StringUtils2.isBlank(dialogId)) true else GroupMemberUtils.isOwnerOrManagerByGroupId(CurrentUser.getUserId(), groupId)

                // Copying then clearing leaves resultData empty for the next reload.
                loadedData.copyFrom(resultData)
                resultData.clear()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                ApplicationUtil.runOnMain(onComplete)
            }
        }
    }

    private fun queryMessages() {
        // With no dialog id the previous messageMap is kept and fillMonths adds no message data.
        if (dialogId.isEmpty()) return
        val startTime = System.currentTimeMillis()
        LogUtils.debug("TAG_CALENDAR_DEBUG", "start query")
        val currentUserId = CurrentUser.getUserId()
        // Source of day data: media counts when searchType is set, the message table for the
        // mention dialog or chats without an index, otherwise the search index.
        messageMap = when {
            searchType != null -> RowImMessageDao.getInstance(currentUserId)
                    .queryMediasCountAllDay(dialogId) as Map<String, MsgBeanForTime>?

            dialogId == mentionDialogLazy || ChatIndexManager.getInstance(currentUserId).isNoIndexChat(dialogId) -> {
                RowImMessageDao.getInstance(currentUserId).queryMsgTimeMap(dialogId) as Map<String, MsgBeanForTime>?
            }

            else -> SearchApi.getInstance(currentUserId).getMsgExistDateMap(dialogId)
        }
        LogUtils.debug("TAG_CALENDAR_DEBUG", "query dialogId = $dialogId queryMap size = ${messageMap?.size}")

        // The map's iteration order decides which keys are taken as the earliest and latest times.
        val times = messageMap?.keys?.toList()
        val firstTime = times?.firstOrNull()
        val lastTime = times?.lastOrNull()
        // Moves the calendar's start to the first message time, so months begin there instead of
        // at the default start.
        if (firstTime != null) startCalendar.timeInMillis = firstTime.toLong()
        if (lastTime != null) (latestCalendar
                ?: Calendar.getInstance().also { latestCalendar = it }).timeInMillis = lastTime.toLong()
        // Example: a first load whose query takes 3500 ms sets this true; reload clears firstLoad,
        // so later loads set it false.
        firstNotLoadThumb = firstLoad && System.currentTimeMillis() - startTime > 3000
        LogUtils.debug("TAG_CALENDAR_DEBUG", "firstTime = $firstTime lastTime = $lastTime")
    }

    private fun showLoadingDialog() {
        if (dialogShowing) return
        // Cancelling the loading popup releases the helper, which also stops the pending
        // showDialog retries.
        PopTipUtils.showLoadingDialog {
            dialogShowing = false
            release()
        }
        dialogShowing = true
    }

    private fun findTimeMessage(key: String): MsgBeanForTime? = messageMap?.get(key)

    /**
     * Exact millisecond equality, so both calendars must already be truncated to the day; today
     * and openCalendar are truncated in init.
     */
    private fun isSameTime(calendar: Calendar, comCalendar: Calendar): Boolean {
        val time = calendar.timeInMillis
        val comTime = comCalendar.timeInMillis
        return time == comTime
    }

    private fun loadThumbs() {
        if (!firstNotLoadThumb) return
        work(thumbTag) {
            LogUtils.debug("TAG_CALENDAR_DEBUG", "start loadThumb")
            if (loadedData.months.isEmpty()) return@work
            // Months are appended oldest first, so walking from the end fills the newest months
            // first and refreshes each one in the dialog as it finishes.
            var index = loadedData.months.size - 1
            while (index >= 0) {
                if (isCanceling) return@work
                val calendarMonth = loadedData.months[index]
                LogUtils.debug("TAG_CALENDAR_DEBUG", "loadThumb index = $index month = ${calendarMonth.monthName}")

                calendarMonth.dayList.forEach { calendarDay ->
                    if (isCanceling) return@work
                    val message = calendarDay.message
                    if (message?.firstMediaMsgId != null) {
                        val tempMsg = ImMessageCache.getInstance(CurrentUser.getUserId()).getMsgByUuid(dialogId, message.firstMediaMsgId, message.firstMediaUuid)
                        if (tempMsg != null && tempMsg.attachment is FileAttachment) {
                            calendarDay.text = FileTranslateHelper.getMessageFileKey(tempMsg)
                            // A file key takes precedence; the thumbnail is kept only when no key
                            // is found.
                            if (calendarDay.text.isNullOrEmpty()) {
                                calendarDay.image = tempMsg.thumbNail
                            }
                        }
                    }
                }
                LogUtils.debug("TAG_CALENDAR_DEBUG", "loadThumb ${calendarMonth.monthName} complete")
                val position = index
                ApplicationUtil.runOnMain {
                    dialog?.notifyItemChanged(position)
                }
                index--
            }
            // Only cleared after a full pass; a cancelled pass leaves it true.
            firstNotLoadThumb = false
            LogUtils.debug("TAG_CALENDAR_DEBUG", "finish loadThumb")
        }
    }

    private fun fillMonths(calendar: Calendar) {
        // Example: given 15 March, this moves to 1 March, days is 31, the loop leaves calendar at
        // 1 April, the extra day added before recursing gives 2 April, and the next call resets it
        // to 1 April.
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        val days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        val yearMonth = DateUtils2.formatYearMonthName(calendar)
        // Cached days are matched by formatted month name; reused days keep their earlier selected
        // state and do not update openPosition.
        var days0 = if (hasCachedData) {
            loadedData.months.firstOrNull {
                it.monthName == yearMonth
            }?.dayList
        } else null

        if (!days0.isNullOrEmpty()) {
            days0.forEach {
                if (dialogId.isNotEmpty()) {
                    val timeMessage = findTimeMessage(it.timeMillis.toString())
                    it.message = timeMessage
                    // inMonth here means the day has messages, not that it belongs to the month.
                    it.inMonth = timeMessage != null
                    if (!firstNotLoadThumb && timeMessage != null && timeMessage.firstMediaMsgId > 0) {
                        val tempMsg = ImMessageCache.getInstance(CurrentUser.getUserId()).getMsgByUuid(dialogId, timeMessage.firstMediaMsgId, timeMessage.firstMediaUuid)
                        if (tempMsg != null && tempMsg.attachment is FileAttachment) {
                            it.text = FileTranslateHelper.getMessageFileKey(tempMsg)
                            if (it.text.isNullOrEmpty()) {
                                it.image = tempMsg.thumbNail
                            }
                        }
                    } else it.clearMedia()
                }
                calendar.add(Calendar.DATE, 1)
            }
        } else {
            days0 = mutableListOf<CalendarData.CalendarDay>()
            while (days0.size < days) {
                val copyCal = calendar.clone() as Calendar
                val day = CalendarData.CalendarDay(copyCal)
                if (dialogId.isNotEmpty()) {
                    val timeMessage = findTimeMessage(copyCal.timeInMillis.toString())
                    day.message = timeMessage
                    day.inMonth = timeMessage != null
                    if (!firstNotLoadThumb && timeMessage != null && timeMessage.firstMediaMsgId > 0) {
                        val tempMsg = ImMessageCache.getInstance(CurrentUser.getUserId()).getMsgByUuid(dialogId, timeMessage.firstMediaMsgId, timeMessage.firstMediaUuid)
                        if (tempMsg != null && tempMsg.attachment is FileAttachment) {
                            day.text = FileTranslateHelper.getMessageFileKey(tempMsg)
                            if (day.text.isNullOrEmpty()) {
                                day.image = tempMsg.thumbNail
                            }
                        }
                    }
                }
                if (isSameTime(today, copyCal)) day.selected = true
                // The month count so far is the index this month will get in resultData.months.
                if (isSameTime(openCalendar, copyCal)) openPosition = resultData.months.size
                days0?.add(day)
                calendar.add(Calendar.DATE, 1)
            }
        }

        // Every month has at least 28 days, so first() and last() do not throw; these flags go on
        // the first and last day of each month whatever the date.
        days0?.first()?.marked = true
        days0?.last()?.today = true
        resultData.months.add(CalendarData.CalendarMonth(yearMonth, days0))

        // Recursion continues while the month's end is before endCalendar, so the month containing
        // endCalendar is the last one built; depth grows by one per month.
        if (calendar.before(endCalendar)) {
            calendar.add(Calendar.DATE, 1)
            fillMonths(calendar)
        }
    }

    fun release() {
        // Cancels both tagged tasks and resets loading so a later loadData can start.
        released = true
        ExecutorsManager.removeTasks(loadTag)
        ExecutorsManager.removeTasks(thumbTag)
        loading = false
        dialog?.dismiss()
        dialog = null
    }

    /**
     * Clearing firstLoad stops a slow query from deferring thumbnails again, and clearing
     * resultData makes fillMonths start from an empty list.
     */
    fun reload() {
        firstLoad = false
        resultData.months.clear()
        loadData()
    }

    fun setDialogLoading(loading: Boolean) {
        dialog?.setSearchMode(loading)
    }

    /**
     * A direct call clears released, while delayed retries pass isAfterReload = true and stop once
     * release has run.
     */
    @JvmOverloads
    fun showDialog(context: AppCompatActivity, openTime: Long = 0, locator: CalendarSelection? = null, listener: OnCalendarSelectListener? = null, isAfterReload: Boolean = false, showFilter: Boolean = true) {
        if (!isAfterReload) {
            released = false
        }
        if (released) return

        // While the first load runs and nothing is loaded yet, this checks again every 200 ms
        // without counting a retry.
        if (loading && loadedData.months.isEmpty()) {
            showLoadingDialog()
            ApplicationUtil.postToMainDelayed({
                showDialog(context, openTime, locator, listener, true, true)
            }, 200)
            return
        }

        // Example: retryCount goes 1 to 9 and each reloads; on the tenth pass it reaches 10 and
        // the dialog opens even with no months.
        if (loadedData.months.isEmpty() && ++retryCount < 10) {
            LogUtils.debug("TAG_CALENDAR_DEBUG", "startView data is empty,reload,retryCount = $retryCount")
            showLoadingDialog()
            reload()
            ApplicationUtil.postToMainDelayed({
                showDialog(context, openTime, locator, listener, true, true)
            }, 200)
            return
        }

        PopTipUtils.dismissLoadingDialogAsync()
        retryCount = 0

        // Reused across calls until release sets it to null.
        if (dialog == null) {
            dialog = CalendarContentDialog(context, openPosition, loadedData, dialogId, searchModel, this, listener)
        }
        // Dismissal releases the helper and marks needReload so the next opening shows the old
        // months and then refreshes them.
        dialog?.setOnDismiss {
            release()
            dialogShowing = false
            needReload = true
        }
        dialog?.scrollToPosition(openPosition)
        dialog?.applyFilterState(mentionEnabled, searchEnabled, showFilter, conversation?.isTopicConversation == true)

        dialog?.apply {
            if (!isShowing) show()
        }
        dialog?.setSelectedItem(locator)
        // The reload's completion step pushes the new data into the already visible dialog through
        // setCalendarData.
        if (needReload) {
            LogUtils.debug("TAG_CALENDAR_DEBUG", "open calendar need reload data")
            reload()
        }
    }

    /**
     * Has no effect until a query has produced a latest time.
     */
    fun selectPreviousDay() {
        latestCalendar?.add(Calendar.DATE, -1)
    }

    /**
     * 日历回调监听
     * */
    interface OnCalendarSelectListener {

        fun onSelect(bean: CalendarData.CalendarDay?, locator: CalendarSelection?)

        fun onClear()

        /**
         * Empty default so implementers only override it when needed.
         */
        fun clearSelect() {}
    }
}
