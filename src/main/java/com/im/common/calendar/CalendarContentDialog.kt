/*
 * Shows a full-screen calendar dialog for one conversation (dialogId), whose day list is drawn by
 * CalendarAdapter from CalendarData and whose selection state lives in a CalendarViewModel.
 * Selections flow from the view model's selectCalendar LiveData into itemObserver, which stores
 * them in selectedItem and decides which bottom buttons are visible. In search mode, confirming
 * hands the selection to calendarListener. Otherwise a selected period can be deleted through a
 * TCP request on ReqManager. Observers are added in show() and removed in the dismiss listener set
 * up in onCreate, and views are bound in onCreate before initViews runs.
 */
package com.im.common.calendar

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.zenlenix.BaseDialog
import com.zenlenix.utils.PopTipUtils
import com.im.R
import com.im.chat.call.ui.WindowCutoutUtils
import com.im.chat.chatwindow.list.WrapContentLinearLayoutManager
import com.im.common.dialog.CommonDialog
import com.im.common.ktx.getDialogColor
import com.im.common.network.tcp.ReqManager
import com.im.common.network.tcp.TcpReqObserver
import com.im.common.pbManageCenter.Packet
import com.im.main.CurrentUser
import com.im.search.chat.calendar.DateUtils2
import com.im.user.uinfo.util.UserSessionHelper

import im.chat.DeleteMessageResp

import java.util.Calendar

/**
 * 日历弹窗（支持搜索模式和选择模式）
 */
class CalendarContentDialog(
    private val context: Context,
    private val scrollerPosition: Int,
    private var calendarData: CalendarData,
    private val dialogId: String,
    private val isSearchModel: Boolean,
    private val calendarDataHelper: CalendarDataHelper,
    private val calendarListener: CalendarDataHelper.OnCalendarSelectListener?
) : BaseDialog(
    context,
    R.style.Dialog_FullScreen
) {
    private var selectView: TextView? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: CalendarAdapter? = null
    private var confirmButton: TextView? = null
    private var statusBarView: View? = null
    private var navigationBarView: View? = null

    /**
     * Assigned in onCreate; anything that touches these lateinit views, such as
     * updateButtonVisibility, must run after that or it throws.
     */
    private lateinit var handleButton: TextView
    private lateinit var divider: View

    private lateinit var confirmGroup: View
    private lateinit var cancelButton: View

    /**
     * True after setSelectedItem received a preset selection: the confirm button then reads "clear
     * selection" and confirming calls onClear instead of onSelect. itemObserver resets it on the
     * next pick.
     */
    private var hasSelection = false
    /**
     * Latest selection pushed by the view model; confirmSelection and deleteMessages read it.
     */
    private var selectedItem: CalendarSelection? = null
    private var dismissListener: DialogInterface.OnDismissListener? = null
    /**
     * Built once on first use and then reused, so its check text reflects range mode as it was at
     * that first build.
     */
    private var deleteDialog: CommonDialog? = null

    /**
     * Derives the week's last day from the locale's first day, wrapping past Saturday (7).
     * Example: a Monday start (2) gives 8, which wraps to 1 (Sunday); a Sunday start (1) gives 7.
     */
    private val viewModel by lazy {
        CalendarViewModel().apply {
            val weekFirstDay = Calendar.getInstance(DateUtils2.getLocale()).firstDayOfWeek
            val weekLastDay = weekFirstDay + 6
            setFirstDayOfWeek(weekFirstDay)
            setLastDayOfWeek(if (weekLastDay > 7) weekLastDay - 7 else weekLastDay)
        }
    }

    /**
     * Ignores null values and an empty dialogId. In search mode any selection shows the confirm
     * group. Otherwise, a single day while the select calendar is hidden shows the confirm group,
     * and any other selection shows the delete handle button instead. The divider shows whenever
     * either is shown.
     */
    private val itemObserver = Observer<CalendarSelection> {
        if (it != null && !TextUtils.isEmpty(dialogId)) {
            if (hasSelection) {
                hasSelection = false
                confirmButton?.setText(R.string.common_confirm)
            }
            selectedItem = it
            if (isSearchModel) {
                if (it.hasSelection()) {
                    updateButtonVisibility(true, false, true)
                } else {
                    updateButtonVisibility(false, false, false)
                }
            } else {
                if (it.isSingleDaySelected() && !viewModel.isCalendarVisible()) {
                    updateButtonVisibility(true, false, true)
                } else {
                    if (it.hasSelection()) {
                        updateButtonVisibility(false, true, true)
                    } else {
                        updateButtonVisibility(false, false, false)
                    }
                }
            }
        }
    }

    /**
     * Fires when the view model emits closeView true, for example after requestClose on a
     * successful delete.
     */
    private val dismissObserver = Observer<Boolean> {
        if (it) {
            dismiss()
        }
    }

    /**
     * A true hintVisible asks the helper to select the previous day.
     */
    private val refreshObserver = Observer<Boolean> {
        if (it) {
            calendarDataHelper.selectPreviousDay()
        }
    }

    /**
     * observeForever is not tied to a lifecycle, so every call must be matched by
     * unobserveViewModel, which the dismiss listener does.
     */
    private fun observeViewModel() {
        viewModel.selectCalendar.observeForever(itemObserver)
        viewModel.closeView.observeForever(dismissObserver)
        viewModel.hintVisible.observeForever(refreshObserver)
    }

    private fun unobserveViewModel() {
        viewModel.selectCalendar.removeObserver(itemObserver)
        viewModel.closeView.removeObserver(dismissObserver)
        viewModel.hintVisible.removeObserver(refreshObserver)
    }

    private fun refreshViewModel() {
        viewModel.clearSelection()
    }

    /**
     * With a preset selection, confirming clears it via onClear. In search mode a copy of the
     * selection goes out as the second argument. In select mode only a single day is reported, as
     * startDay in the first argument; a multi-day range reports nothing. Every path clears the
     * view model and dismisses.
     */
    private fun confirmSelection() {
        if (hasSelection) {
            calendarListener?.onClear()
        } else {
            if (selectedItem?.isSingleDaySelected() == true) {
                if (isSearchModel) {
                    calendarListener?.onSelect(null, selectedItem?.copy())
                } else {
                    calendarListener?.onSelect(selectedItem?.startDay, null)
                }
            } else {
                if (isSearchModel) {
                    calendarListener?.onSelect(null, selectedItem?.copy())
                }
            }
        }
        viewModel.clearSelection()
        dismiss()
    }

    /**
     * Flips calendar visibility, drops any selection, then labels the button for the new state.
     */
    private fun toggleSelectMode() {
        viewModel.toggleCalendarVisible()
        viewModel.clearSelection()
        if (viewModel.isCalendarVisible()) {
            selectView?.setText(R.string.done)
        } else {
            selectView?.setText(R.string.media_select_btn)
        }
    }

    /**
     * The notify checkbox text is offered only in range mode, and deleteFiles is true only when
     * range mode is on and the box is checked.
     */
    private fun showDeleteDialog() {
        if (deleteDialog == null) {
            deleteDialog = CommonDialog.Builder(context)
                .setTitleRes(R.string.delete)
                .setMessageRes(R.string.msg_op_delete_label)
                .setCheckText(if (viewModel.isRangeMode()) getContext().getString(R.string.msg_op_notify) else null)
                .setRightButtonAction(R.string.common_confirm) { _, _ ->
                    deleteMessages(viewModel.isRangeMode() && deleteDialog?.isCheckBoxChecked() == true)
                }
                .setLeftButtonTextRes(R.string.cancel)
                .setMessageTextColor(getDialogColor(R.color.negative))
                .build()
        }
        deleteDialog?.show()
    }

    /**
     * Run on dismiss so a later show starts with the select calendar hidden and nothing selected.
     */
    private fun resetSelection() {
        viewModel.clearSelection()
        viewModel.setCalendarVisible(false)
        selectView?.setText(R.string.media_select_btn)
    }

    /**
     * Deletes the conversation's messages from the selection's start millis up to the start of the
     * following day. On success, requestClose emits closeView, which dismisses through
     * dismissObserver, and the select mode is toggled back.
     */
    private fun deleteMessages(deleteFiles: Boolean) {
        if (!TextUtils.isEmpty(dialogId) && selectedItem != null) {
            ReqManager.getInstance(CurrentUser.getUserId()).deleteMessage(
                dialogId, selectedItem?.getStartMillis() ?: 0L, selectedItem?.getNextDayMillis() ?: 0L,
                deleteFiles, object : TcpReqObserver<DeleteMessageResp>(true) {

                    override fun onSuccess(result: DeleteMessageResp?) {
                        viewModel.requestClose()
                        toggleSelectMode()
                        PopTipUtils.showShortToastRes(R.string.group_operate_success)
                    }

                    override fun onError(errorCode: Int, packet: Packet?) {
                        super.onError(errorCode, packet)
                        PopTipUtils.showShortToast(UserSessionHelper.getErrorMessageByCode(errorCode))
                    }

                    // Decodes the response from the packet's content bytes.
                    override fun parseFromPB(msgProtocol: Packet?): DeleteMessageResp {
                        return DeleteMessageResp.parseFrom(msgProtocol?.content)
                    }

                    override fun onException(e: Throwable?, canRetry: Boolean) {
                        super.onException(e, canRetry)
                        PopTipUtils.showShortToast(
                            UserSessionHelper.getErrorMessageWithRetry(
                                e,
                                canRetry
                            )
                        )
                    }
                })
        }
    }

    /**
     * Called before super.onCreate so the window flags are in place before content is set. The
     * layout draws under the status bar with a transparent background, and M+ uses dark status
     * icons.
     */
    private fun setupWindow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window?.decorView?.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            window?.decorView?.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }
        window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window?.statusBarColor = Color.TRANSPARENT
        // On P+ a cutout mode is written into the window attributes and then applied back to the
        // window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val params = window?.attributes
            if (params != null) {
                WindowCutoutUtils.setCutoutMode(params, 1)
            }
            window?.setAttributes(params)
        }
    }

    /**
     * Requires the views found in onCreate. If a preset selection already arrived, the confirm
     * label switches to "clear selection" here.
     */
    private fun initViews() {
        viewModel.titleLiveData.setValue(dialogId)
        val layoutManager = WrapContentLinearLayoutManager(getContext())
        recyclerView?.layoutManager = layoutManager
        adapter = CalendarAdapter(context, viewModel)
        recyclerView?.adapter = adapter
        adapter?.updateData(calendarData)
        if (hasSelection) {
            confirmButton?.setText(R.string.clear_selection)
        }
        selectView?.isSelected = true
        selectView?.setOnClickListener(object : View.OnClickListener {

            private var currentClickTime = 0L

            override fun onClick(v: View?) {
                val nowTime = System.currentTimeMillis()
                // 500 ms debounce measured from the last accepted tap: taps at 0 and 300 ms run
                // once, and a tap at 600 ms runs again.
                if (nowTime - currentClickTime > 500) {
                    currentClickTime = System.currentTimeMillis()
                    toggleSelectMode()
                }
            }
        })
        // Delayed 100 ms on the RecyclerView's queue; negative positions are ignored.
        scrollToPosition(scrollerPosition)
        handleButton.setOnClickListener(object : View.OnClickListener {

            private var currentClickTime = 0L

            override fun onClick(v: View?) {
                val nowTime = System.currentTimeMillis()
                if (nowTime - currentClickTime > 500) {
                    currentClickTime = System.currentTimeMillis()
                    showDeleteDialog()
                }
            }
        })
        cancelButton.setOnClickListener(object : View.OnClickListener {

            private var currentClickTime = 0L

            override fun onClick(v: View?) {
                val nowTime = System.currentTimeMillis()
                if (nowTime - currentClickTime > 500) {
                    currentClickTime = System.currentTimeMillis()
                    refreshViewModel()
                }
            }
        })
        confirmButton?.setOnClickListener(object : View.OnClickListener {

            private var currentClickTime = 0L

            override fun onClick(v: View?) {
                val nowTime = System.currentTimeMillis()
                if (nowTime - currentClickTime > 500) {
                    currentClickTime = System.currentTimeMillis()
                    confirmSelection()
                }
            }
        })
        confirmButton?.isSelected = true
        setSearchMode(isSearchModel)

        // 设置状态栏高度
        window?.decorView?.setOnApplyWindowInsetsListener { _, insets ->
            // 设置状态栏高
            val layoutParams = statusBarView?.layoutParams
            // 获取出 WindowInsets 值单位是像素，可以直接使用
            val height = insets.stableInsetTop
            // Insets of 60 px or less keep the layout's own height; for example 24 px is ignored
            // and 96 px is applied.
            if (height > 60) {
                layoutParams?.height = height
                statusBarView?.layoutParams = layoutParams
            }

            // 设置底部导航栏高度
            val navigationLayoutParams = navigationBarView?.layoutParams
            val bottomHeight = insets.stableInsetBottom
            // Same rule for the bottom bar, with a 50 px threshold.
            if (bottomHeight > 50) {
                navigationLayoutParams?.height = bottomHeight
                navigationBarView?.layoutParams = navigationLayoutParams
            }

            insets
        }

        // Re-applies the view model's current flags so selectView visibility matches them.
        applyFilterState(
            viewModel.isNextButtonEnabled(),
            viewModel.isRangeMode(),
            viewModel.isPrevButtonEnabled(),
            viewModel.isSubmitEnabled()
        )
    }

    private fun updateButtonVisibility(showConfirmGroup: Boolean, showHandleBtn: Boolean, showDivider: Boolean) {
        if (showConfirmGroup) {
            confirmGroup.visibility = View.VISIBLE
        } else {
            confirmGroup.visibility = View.GONE
        }

        if (showHandleBtn) {
            handleButton.visibility = View.VISIBLE
        } else {
            handleButton.visibility = View.GONE
        }

        if (showDivider) {
            divider.visibility = View.VISIBLE
        } else {
            divider.visibility = View.GONE
        }
    }

    /**
     * Rebinds every item, for changes that cannot be narrowed to one position.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun notifyAdapterChanged() {
        adapter?.notifyDataSetChanged()
    }

    fun notifyItemChanged(position: Int) {
        adapter?.notifyItemChanged(position)
    }

    fun applyFilterState(
        nextEnabled: Boolean,
        rangeMode: Boolean,
        prevEnabled: Boolean = true,
        submitEnabled: Boolean = false
    ) {
        // The select toggle appears only outside search mode and when the next button is enabled;
        // the four flags are then stored in the view model.
        if (!isSearchModel && nextEnabled) {
            selectView?.visibility = View.VISIBLE
        } else {
            selectView?.visibility = View.GONE
        }

        viewModel.setNextButtonEnabled(nextEnabled)
        viewModel.setRangeMode(rangeMode)
        viewModel.setPrevButtonEnabled(prevEnabled)
        viewModel.setSubmitEnabled(submitEnabled)
    }

    fun scrollToPosition(position: Int) {
        if (position >= 0) {
            recyclerView?.postDelayed({
                recyclerView?.scrollToPosition(position)
            }, 100)
        }
    }

    /**
     * The value is set before hasSelection is raised, because setValue runs itemObserver at once
     * and that observer clears hasSelection; raising it first would lose the flag.
     */
    fun setSelectedItem(dr: CalendarSelection?) {
        if (dr != null) {
            viewModel.selectCalendar.setValue(dr)
            confirmButton?.setText(R.string.clear_selection)
            hasSelection = true
        } else {
            confirmButton?.setText(R.string.common_confirm)
            hasSelection = false
        }
    }

    /**
     * Before onCreate the adapter is null, so the stored data is only used later by initViews.
     */
    fun setCalendarData(calendarData: CalendarData) {
        this.calendarData = calendarData
        adapter?.updateData(calendarData)
    }

    /**
     * Search mode keeps the selection calendar always visible and hides the toggle that would
     * switch it.
     */
    fun setSearchMode(isSearchMode: Boolean) {
        if (isSearchMode) {
            selectView?.visibility = View.GONE
            viewModel.setCalendarVisible(true)
        } else {
            selectView?.visibility = View.VISIBLE
            viewModel.setCalendarVisible(false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setupWindow()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_calendar)

        // The !! calls fail immediately if dialog_calendar lacks one of these ids.
        findViewById<View>(R.id.btn_close)!!.setOnClickListener {
            dismiss()
        }

        selectView = findViewById<TextView>(R.id.select)!!
        recyclerView = findViewById<RecyclerView>(com.dorlalor.im.R.id.recycler_view)!!

        handleButton = findViewById<TextView>(R.id.button_handle)!!
        divider = findViewById<View>(com.dorlalor.im.R.id.line)!!

        confirmGroup = findViewById<View>(R.id.group_confirm)!!
        cancelButton = findViewById<View>(R.id.btn_cancel)!!
        confirmButton = findViewById<TextView>(R.id.btn_confirm)!!

        statusBarView = findViewById(R.id.status)
        navigationBarView = findViewById(R.id.navigation_bar)

        initViews()
        setCancelable(true)
        // The external listener is told first, then selection is reset, the loading indicator is
        // raised and the observers are removed.
        setOnDismissListener { dialogInter ->
            dismissListener?.onDismiss(dialogInter)
            resetSelection()
            viewModel.loadingIndicator.setValue(true)
            unobserveViewModel()
        }
    }

    fun setOnDismiss(dismissListener: DialogInterface.OnDismissListener) {
        this.dismissListener = dismissListener
    }

    /**
     * Observers are attached before super.show so emissions during creation reach them; each show
     * pairs with the removal on dismiss.
     */
    override fun show() {
        observeViewModel()
        super.show()
    }

}
