/*
 * Draws one calendar day cell: a range background when the day is in the current selection, an
 * optional image clipped to a circle, and the day number centered on top. Selection state comes
 * from the shared CalendarViewModel through three forever-observers. They are registered at
 * construction and on attach, and dropped once the loading indicator emits true. Clicks go to the
 * view model's day selection. Long clicks open a mini chat window and listen for its close
 * broadcast, which either closes the calendar or clears the day's image. The image is decoded on
 * the first draw, so it relies on the view already having its size.
 */
package com.im.common.calendar

import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.media.ThumbnailUtils
import android.text.TextUtils
import android.view.View

import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.zenlenix.utils.ApplicationUtil
import com.im.R
import com.im.chat.chatwindow.MiniChatActivity
import com.im.common.ktx.getColorRes
import com.im.common.ktx.getDimenPixelSize
import com.im.common.ktx.getViewColor
import com.im.common.ktx.getViewDimenPixelSize
import com.im.common.util.BitmapUtil
import com.im.main.CurrentUser
import com.im.setting.appearance.AppearanceManager
import com.im.setting.appearance.ui.WallpaperBitmapUtils
import com.im.setting.utils.ColorUtils
import com.lorrotor.utilities.BaseAndroidUtilities

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

@SuppressLint("ViewConstructor")
open class CalendarDayView(
    private val context: Context, private val calendarDay: CalendarData.CalendarDay,
    private val viewModel: CalendarViewModel
) : View(
    context
) {

    /**
     * Square image for the day, loaded by loadBitmap and released by clearBitmap; null when the
     * day has neither text nor image.
     */
    private var bitmap: Bitmap? = null
    private val textPaint = Paint()
    private val circlePaint = Paint()
    /**
     * True while the day lies inside the selection reported by dayObserver; rangeStart and
     * rangeEnd are refreshed only while this is true.
     */
    private var selected = false
    private var rangeStart = false
    private var rangeEnd = false
    /**
     * Set by CalendarMonthContentView during layout for the first and last cell of each row and
     * never reset, so drawRange can round the range background at row edges.
     */
    private var weekStart = false
    private var weekEnd = false
    /**
     * Set after the first load attempt even when nothing was loaded, so decoding runs at most once
     * per view; clearBitmap does not reset it.
     */
    private var bitmapLoaded = false
    private var observing = false
    private val bgPaint = Paint()
    /**
     * Lazy, so the value is fixed at first use and must first be read after layout. Example: in a
     * 50x56 px cell with 2dp = 4 px and dp2(44f) larger than both, the result is min(46, 52) = 46
     * px.
     */
    private val viewSize by lazy {
        min(min(BaseAndroidUtilities.dp2(44f), this.width - 2.dpToPx()), this.height - 2.dpToPx())
            .toFloat()
    }
    private val bitmapPaint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).also {
            it.color = Color.WHITE
            it.isAntiAlias = true
        }
    }

    /**
     * Clip for the image when the day is not selected, radius viewSize/2 around the cell center;
     * also lazy, so it keeps the size seen at the first draw.
     */
    private val circlePath by lazy {
        Path().apply {
            addCircle(
                (width / 2).toFloat(),
                (this@CalendarDayView.height / 2).toFloat(),
                viewSize / 2,
                Path.Direction.CW
            )
        }

    }
    /**
     * Clip used while selected: with viewSize at 44dp, the ring from drawRange has radius 22dp
     * minus its stroke, and this clip has radius 17dp.
     */
    private val circlePathSelect by lazy {
        Path().apply {
            addCircle(
                (width / 2).toFloat(),
                (this@CalendarDayView.height / 2).toFloat(),
                BaseAndroidUtilities.dp2(34f).toFloat() / 2,
                Path.Direction.CW
            )
        }
    }

    /**
     * Once the loading indicator reports true, the cell stops listening; it listens again only
     * through registerObservers on the next attach.
     */
    private val visibleObserver = Observer<Boolean> {
        if (it) {
            unregisterObservers()
        }
    }

    /**
     * On a close event, a selected day deselects itself and drops its image and day data.
     */
    private val selectObserver = Observer<Boolean> { select ->
        if (select && selected) {
            selected = false
            clearBitmap()
        }
    }

    /**
     * The hint check reads calendarDay.selected after reset(), so it sees whatever state reset
     * leaves behind.
     */
    private fun clearBitmap() {
        calendarDay.reset()
        bitmap?.recycle()
        bitmap = null
        updateTextPaintColor(false)
        invalidate()
        if (calendarDay.selected) {
            viewModel.hintVisible.setValue(true)
        }

    }

    /**
     * White is used for a selected range start or end, or when paintUpdate is true (text over an
     * image) and the day is not flagged selected. Otherwise a flagged day gets the theme color, at
     * 60% alpha outside the month. Other days get the normal font color in the month and the
     * disabled color outside it.
     */
    private fun updateTextPaintColor(paintUpdate: Boolean) {
        if (selected && (rangeEnd || rangeStart) || paintUpdate && !calendarDay.selected) {
            textPaint.color = getColorRes(R.color.white)
        } else {
            if (calendarDay.selected) {
                if (!calendarDay.inMonth) {
                    textPaint.color =
                        ColorUtils.adjustAlpha(AppearanceManager.getThemeColorDefault(this), 0.6f)
                } else {
                    textPaint.color = AppearanceManager.getThemeColorDefault(this)
                }
            } else if (calendarDay.inMonth)
                textPaint.color = getViewColor(R.color.black_font)
            else {
                textPaint.color = getViewColor(R.color.black_font_disable)
            }
        }
    }

    // 监听小聊天窗口关闭时发来的广播事件
    private fun addCloseListener() {
        val appContext = ApplicationUtil.getApplication()
        val localBroadcastManager =
            LocalBroadcastManager.getInstance(appContext)

        // 动态注册 BroadcastReceiver
        localBroadcastManager.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Registered only after the mini chat opens successfully; the receiver handles one
                // broadcast and then unregisters itself.
                val isJump = intent.getBooleanExtra("calendar_jump_to_date", false)
                val isDelete =
                    intent.getBooleanExtra("calendar_delete_message", false)

                // 注销广播接收器
                localBroadcastManager.unregisterReceiver(this)

                // A jump request closes the calendar and skips the delete branch, even when both
                // extras are true.
                if (isJump) {
                    viewModel.closeView.setValue(true)
                    return
                }
                if (isDelete) {
                    clearBitmap()
                }
            }
        }, IntentFilter("MiniChatActivityclose"))
    }

    /**
     * Redraws when membership changes, or while the day stays inside an active range, so endpoints
     * follow a growing range. When the day leaves the range, rangeStart and rangeEnd keep their
     * last values, but drawRange and the text color check selected first.
     */
    private val dayObserver = Observer<CalendarSelection> {
        val before = it.isInRange(calendarDay)
        if (selected != before || before && it.isRangeActive()) {
            selected = before
            if (before) {
                rangeStart = it.isStartDay(calendarDay)
                rangeEnd = it.isEndDay(calendarDay)
            }
            updateTextPaintColor(paintUpdate = false)
            invalidate()
        }
    }

    /**
     * The semicolon sets both listeners on one line. Observers are registered here and again in
     * onAttachedToWindow, where the observing flag turns the repeat into a no-op.
     */
    init {
        setOnClickListener {
            toggleSelect()
        };setOnLongClickListener { openMiniChat() }
        initTextPaint(textPaint)
        updateCirclePaint(false)
        initBgPaint(bgPaint)
        registerObservers()
    }

    private fun initBgPaint(bgPaint: Paint) {
        // Range background is the theme color at alpha 20 out of 255.
        bgPaint.color =
            androidx.core.graphics.ColorUtils.setAlphaComponent(
                AppearanceManager.getThemeColorDefault(this), 20
            )
        bgPaint.style = Paint.Style.FILL
        bgPaint.isAntiAlias = true
    }

    open fun toggleSelect() {
        if (!calendarDay.inMonth) return
        viewModel.selectDay(calendarDay, !viewModel.isCalendarVisible())
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        registerObservers()

    }

    private fun registerObservers() {
        // observeForever keeps an observer until removeObserver, so this flag prevents registering
        // the same three observers twice.
        if (observing) return
        observing = true
        viewModel.loadingIndicator.observeForever(visibleObserver)
        viewModel.selectCalendar.observeForever(dayObserver)
        viewModel.closeEvent.observeForever(selectObserver)
    }

    private fun unregisterObservers() {
        observing = false
        viewModel.loadingIndicator.removeObserver(visibleObserver)
        viewModel.selectCalendar.removeObserver(dayObserver)
        viewModel.closeEvent.removeObserver(selectObserver)
    }


    private fun initTextPaint(textPaint: Paint) {
        // The color comes from the current state; style, alignment and size stay fixed for the
        // view's life.
        updateTextPaintColor(false)
        textPaint.style = Paint.Style.FILL
        textPaint.textAlign = Paint.Align.CENTER
        textPaint.textSize = getDimenPixelSize(R.dimen.dp_16).toFloat()
        textPaint.isAntiAlias = true
    }

    fun markWeekStart() {
        weekStart = true
    }

    fun markWeekEnd() {
        weekEnd = true
    }

    /**
     * The range background is drawn first, then the circular image, then the day number, so the
     * text stays on top.
     */
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        drawRange(canvas)

        // Needs width and height, so the first load happens here rather than in the constructor.
        loadBitmap()
        bitmap?.let { it ->
            if (selected) {
                // The clip is not restored, so it also applies to the text drawn below.
                canvas?.clipPath(circlePathSelect)
            } else {
                canvas?.clipPath(circlePath)

            }
            canvas?.drawBitmap(
                it,
                0f,
                0f,
                bitmapPaint
            )
            // Text over an image turns white unless the day is flagged selected.
            updateTextPaintColor(true)
        }

        // fontMetrics.top is negative, so the baseline is centered. With top = -40 and bottom = 10
        // it sits at height/2 - 5 + 20 = height/2 + 15.
        canvas?.drawText(
            calendarDay.dayText,
            (measuredWidth / 2).toFloat(),
            (this.height / 2).toFloat() - textPaint.fontMetrics.bottom / 2 - textPaint.fontMetrics.top / 2,
            textPaint
        )

    }

    private fun loadBitmap() {
        if (bitmapLoaded) return

        // Text takes priority over image; with neither, bitmap stays null and only the flag is
        // set.
        if (!TextUtils.isEmpty(calendarDay.text) || calendarDay.image != null) {
            // A square of the larger side, so the circular clip is fully covered.
            val size = max(this.width, this.height)
            this.bitmap = if (!TextUtils.isEmpty(calendarDay.text)) {
                WallpaperBitmapUtils.loadFileBitmap(2, calendarDay.text, size, size, 0)
            } else {
                val decodeSampled = BitmapUtil.decodeSampled(
                    calendarDay.image, size.toFloat(), size.toFloat(), null
                )
                // A decode within 40 px of the target on both sides is kept as is. Otherwise
                // extractThumbnail scales and center-crops it to size x size, and the intermediate
                // is recycled. Example: size 120 and a 150x110 decode give differences 30 and 10,
                // so it is kept.
                if (abs(decodeSampled.width - size) <= 40 && abs(decodeSampled.height - size) <= 40) {
                    decodeSampled
                } else {
                    ThumbnailUtils.extractThumbnail(decodeSampled, size, size).also {
                        decodeSampled.recycle()
                    }
                }
            }
        }

        bitmapLoaded = true
    }

    /**
     * Draws only for selected days. Range ends get a theme circle plus a half-cell strip toward
     * the inside of the range, and a one-day range gets just the circle. Inner days get a full
     * strip, rounded on the side where a row begins or ends.
     */
    open fun drawRange(canvas: Canvas?) {
        if (!selected) return
        val w = width.toFloat();val h = height.toFloat()
        if (rangeStart || rangeEnd) {
            updateCirclePaint(bitmap == null)
            canvas?.drawCircle(
                (width / 2).toFloat(),
                (this.height / 2).toFloat(),
                this.viewSize / 2 - circlePaint.strokeWidth,
                circlePaint
            )
            // Start day: fill the right half toward the next day, unless the cell ends its row.
            if (rangeStart && !rangeEnd) {
                if (!weekEnd) {
                    canvas?.drawRect(
                        (width / 2).toFloat(),
                        0f,
                        w.toFloat(),
                        h.toFloat(),
                        bgPaint
                    )
                }
            } else if (rangeEnd && !rangeStart) {
                // End day: fill the left half toward the previous day.
                canvas?.drawRect(
                    0f,
                    0f,
                    (width / 2).toFloat(),
                    h.toFloat(),
                    bgPaint
                )
            }

        } else if (weekStart && weekEnd) {
            // Alone in its row: a disk whose diameter is the shorter side.
            canvas?.drawCircle(
                (width / 2).toFloat(),
                (this.height / 2).toFloat(),
                min(width, height).toFloat() / 2,
                bgPaint
            )
        } else if (weekStart) {
            // Row start: a half oval over the left side (180 degrees from 90) joined to a
            // right-half rectangle.
            canvas?.drawArc(
                0f, 0f,
                w,
                h,
                90f, 180f, false, bgPaint
            )
            canvas?.drawRect(
                w / 2, 0f,
                w, h, bgPaint
            )
        } else if (weekEnd) {
            // Row end: the mirrored half oval over the right side and a left-half rectangle.
            canvas?.drawArc(
                0f, 0f,
                w,
                h,
                90f, -180f, false, bgPaint
            )
            canvas?.drawRect(
                0f, 0f,
                w / 2, h, bgPaint
            )
        } else {
            canvas?.drawRect(0f, 0f, w, h, bgPaint)
        }
    }

    fun getWeekDay(): Int {
        return calendarDay.dayOfWeek
    }

    /**
     * bottom is true when there is no image: a solid disk. Otherwise a 2dp outline, so the image
     * shows inside it.
     */
    private fun updateCirclePaint(bottom: Boolean) {
        val themePrimaryColor =
            AppearanceManager.getThemeColorDefault(
                this
            )
        circlePaint.color = themePrimaryColor
        if (bottom) {
            circlePaint.style = Paint.Style.FILL
            circlePaint.strokeWidth = 0f
        } else {
            circlePaint.style = Paint.Style.STROKE
            circlePaint.strokeWidth = getViewDimenPixelSize(R.dimen.dp_2).toFloat()
        }
        circlePaint.isAntiAlias = true
    }

    // 打开小聊天窗口
    open fun openMiniChat(): Boolean {
        if (!calendarDay.inMonth) {
            return false
        }
        // Returning false leaves the long click unconsumed.
        val chatWindowName: String = viewModel.titleLiveData.getValue() ?: return false
        val intArray = IntArray(2)
        // The cell's vertical screen position, intArray[1], is passed to the mini chat.
        this.getLocationOnScreen(intArray)
        // Missing message ids fall back to 0; the close listener is added only when opening
        // returns true.
        MiniChatActivity.openChatWithOptions(
            CurrentUser.getUserId(), this.context as Activity, chatWindowName, intArray[1],
            calendarDay.message?.firstMsgId ?: 0L,
            calendarDay.message?.firstMsgSubId ?: 0L,
            calendarDay.calendar.getTimeInMillis(),
            this.viewModel.isNextButtonEnabled(),
            this.viewModel.isPrevButtonEnabled(), this.viewModel.isSubmitEnabled()
        ).let {if (!it) return@let;addCloseListener() }
        return true
    }

}
