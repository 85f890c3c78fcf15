/*
 * Draws a draggable fast-scroll thumb beside a RecyclerView of media items. While the thumb is
 * dragged, it shows the month of the content under it and year labels along its track. setData
 * turns the item list into rows: one item each, or up to spanCount items of the same type in a
 * grid. Scroll callbacks measure the attached rows to estimate each row's height, which gives a
 * total range and a current offset. updateIndicatorPosition maps that offset onto the thumb's
 * track, and the touch listener does the reverse through scrollRecyclerToIndicator.
 * setRecyclerView must run before setData or any scroll, because rv is lateinit and both paths
 * read its layout manager.
 */
package com.im.chat.chathistorycontent

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.im.R
import com.im.chat.chathistorycontent.bean.BaseShow
import com.im.chat.chathistorycontent.bean.MultiItemBean
import com.im.chat.util.DateTimeUtils
import com.im.common.util.TimerManager
import com.im.main.CurrentUser
import com.im.setting.appearance.AppearanceHelper
import com.im.setting.manager.SettingManager
import com.im.setting.manager.SettingPreferenceManager
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.math.abs

/**
 * Expects the inflated layout to contain indicator, date_text, tip and time_layout; every member
 * finds them by id through findViewById.
 */
class MediaListSeekbarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
) : FrameLayout(context, attrs) {

    /**
     * Per-user settings storage, fetched from SettingManager only on the first access to sp.
     */
    private val settingsLazy: Lazy<SettingPreferenceManager> = lazy {
        SettingManager.getInstance(CurrentUser.getUserId())
            .storage
    }

    /**
     * Runs hideIndicator when it fires. It is started when scrolling goes idle or a drag ends,
     * cancelled when scrolling or a touch starts, and paused on detach.
     */
    private val animTimerLazy: Lazy<TimerManager> = lazy {
        TimerManager(3000) {
            hideIndicator()
        }
    }
    private val animTimer: TimerManager
        get() = animTimerLazy.value

    /**
     * Both tip timers are rebuilt by initTipTimers each time the tip is shown and set to null by
     * cancelTipTimers, so the null-safe calls elsewhere do nothing while no tip timer exists.
     */
    private var tipTimer: TimerManager? = null
    private var tipHideTimer: TimerManager? = null
    /**
     * Whichever timer fires first hides the tip and drops both timers. tipTimer is started as soon
     * as the tip appears; tipHideTimer only once scrolling goes idle or a drag ends.
     */
    private fun initTipTimers() {
        tipTimer = TimerManager(5000) {
            cancelTipTimers()
            findViewById<TextView>(R.id.tip)?.visibility = GONE
        }
        tipHideTimer = TimerManager(2000) {
            cancelTipTimers()
            findViewById<TextView>(R.id.tip)?.visibility = GONE
        }
    }

    /**
     * These flags make repeated show and hide calls return early, so frequent scroll callbacks do
     * not restart animations.
     */
    private var indicatorShown = false
    private var dateShown = false
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL on the thumb. While it is set, scroll
     * callbacks leave the thumb's position alone, and large scroll steps count as fast drags.
     */
    private var touching = false

    /**
     * 快速拖动
     */
    var isFastDrag = false

    /**
     * 快速拖动开始
     */
    var fastDragListener: (() -> Unit)? = null

    /**
     * 快速拖动结束
     */
    var fastDragEndListener: (() -> Unit)? = null

    private val sp: SettingPreferenceManager
        get() = settingsLazy.value

    private val isShowTip: Boolean
        get() = sp.getBoolean2("MEDIA_SEEK_TIP", true)

    /**
     * A fresh RecyclerView.State passed to each decoration's getItemOffsets when offsets are
     * measured outside a layout pass.
     */
    private val recycledPool = RecyclerView.State()
    private lateinit var rv: RecyclerView
    private val lineBeans = ArrayList<LineBean>()

    /**
     * One visual row of the list. tag holds the itemType of the row's items, and array holds one
     * TimeBean (or null) per item, so the array sizes sum to the number of items given to setData.
     */
    private data class LineBean(
        val tag: Any, val array: ArrayList<TimeBean?> = ArrayList(),
    ) {
        var groupIndex: Int = 0
        // Estimated pixel height of the row, including margins and decoration offsets. It stays 0
        // until a row with the same tag has been measured by updateGroupHeight.
        var groupHeight: Int = 0

        data class TimeBean(val year: String, val yearMonth: String)
    }

    /**
     * Stops every pending timer so none calls back into a detached view.
     */
    override fun onDetachedFromWindow() {
        animTimer.pause()
        fastDragEndTimer.pause()
        cancelTipTimers()
        super.onDetachedFromWindow()
    }

    /**
     * Started again by each large scroll step during a drag. When it fires, it calls the end
     * listener only if a fast drag was active, then clears isFastDrag.
     */
    private val fastDragEndTimer = TimerManager(150) {
        if (isFastDrag) {
            fastDragEndListener?.invoke()
        }
        isFastDrag = false
    }

    /**
     * Appends the dates for the item at index. When that item has no data, the next item's data
     * and then the previous item's are used instead; null is stored when all three are missing.
     */
    private fun addTimeBean(
        array: ArrayList<LineBean.TimeBean?>,
        data: List<MultiItemBean<BaseShow>>,
        index: Int,
    ) {
        var item = data[index].data
        if (item == null && index + 1 < data.size) {
            item = data[index + 1].data
        }
        if (item == null && index - 1 >= 0) {
            item = data[index - 1].data
        }
        if (item == null) {
            array.add(null)
        } else {
            // year feeds the per-year track labels; yearMonth is the text shown beside the thumb.
            val year = SimpleDateFormat("yyyy", Locale.getDefault()).format(item.createTime)
            val yearMonth = DateTimeUtils.formatDate(CurrentUser.getUserId(), item.createTime, true)
            val timeBean = LineBean.TimeBean(year, yearMonth)
            array.add(timeBean)
        }
    }

    /**
     * Shows the thumb, and also the tip, but only while the MEDIA_SEEK_TIP preference is still
     * true. saveTipShown then sets it to false, so the tip appears once for this user's settings.
     */
    private fun showIndicator() {
        if (indicatorShown) {
            return
        }
        if (isShowTip) {
            val tip = findViewById<TextView>(R.id.tip)
            tip.visibility = VISIBLE
            updateTipPosition(0f)
            initTipTimers()
            tipTimer?.start()
            saveTipShown()
        }
        val indicator = findViewById<ConstraintLayout>(R.id.indicator)
        // Cancelling a running hide animation also drops its end action, which would otherwise set
        // the thumb GONE right after it is made visible here.
        indicator.animate().cancel()
        indicator.visibility = VISIBLE
        if (indicator.translationX != 0f) {
            indicator.animate().translationX(0f).setDuration(150).start()
        }
        indicatorShown = true
    }

    /**
     * Slides the thumb out by dp_40 and makes it GONE when the slide ends, or at once if it is
     * already at that offset.
     */
    private fun hideIndicator() {
        if (!indicatorShown) {
            return
        }
        val dimension = resources.getDimension(R.dimen.dp_40)
        val indicator = findViewById<ConstraintLayout>(R.id.indicator)
        if (indicator.translationX != dimension) {
            indicator.animate().translationX(dimension).setDuration(150).withEndAction {
                findViewById<ConstraintLayout>(R.id.indicator)?.visibility = GONE
            }.start()
        } else {
            indicator.visibility = GONE
        }
        indicatorShown = false
    }

    /**
     * Same pattern as the thumb, applied to the date text; it is shown on ACTION_DOWN and slid out
     * by dp_330 on release.
     */
    private fun showDateText() {
        if (dateShown) {
            return
        }
        val dateText = findViewById<TextView>(R.id.date_text)
        dateText.animate().cancel()
        dateText.visibility = VISIBLE
        if (dateText.translationX != 0f) {
            dateText.animate().translationX(0f).setDuration(150).start()
        }
        dateShown = true
    }

    private fun hideDateText() {
        if (!dateShown) {
            return
        }
        val dimension = resources.getDimension(R.dimen.dp_330)
        val dateText = findViewById<TextView>(R.id.date_text)
        if (dateText.translationX != dimension) {
            dateText.animate().translationX(dimension).setDuration(150).withEndAction {
                findViewById<TextView>(R.id.date_text)?.visibility = GONE
            }.start()
        } else {
            dateText.visibility = GONE
        }
        dateShown = false
    }

    /**
     * Maps a position to its row by adding up row sizes. E.g. rows of sizes 1, 3, 3 and position 2
     * give running totals 1 then 4; since 4 > 2, the result is row 1. Positions past the end
     * return the last row.
     */
    private fun findGroupIndex(childAdapterPosition: Int): Int {
        var count = 0
        for ((index, value) in lineBeans.withIndex()) {
            count += value.array.size
            if (count > childAdapterPosition) {
                return index
            }
        }
        return lineBeans.size - 1
    }

    /**
     * Returns where the child's row slot begins inside the RecyclerView: the child's top minus its
     * top margin and every decoration's top offset. The value is negative once the row is partly
     * scrolled off the top.
     */
    private fun getChildTopInset(child: View): Int {
        var inset = child.top
        inset -= (child.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
        inset -= getItemDecorationOffset(child, false)
        return inset
    }

    /**
     * Sums the top offsets of every item decoration, plus the bottom ones when includeBottom is
     * set, matching how updateGroupHeight measures a row.
     */
    private fun getItemDecorationOffset(child: View, includeBottom: Boolean): Int {
        var offset = 0
        for (i in 0 until rv.itemDecorationCount) {
            val decoration = rv.getItemDecorationAt(i)
            val outRect = Rect(0, 0, 0, 0)
            decoration.getItemOffsets(outRect, child, rv, recycledPool)
            offset += outRect.top
            if (includeBottom) {
                offset += outRect.bottom
            }
        }
        return offset
    }

    /**
     * GridLayoutManager also passes this check because it extends LinearLayoutManager; any other
     * layout manager throws.
     */
    private val layoutManager: LinearLayoutManager
        get() {
            val layoutManager = rv.layoutManager
            if (layoutManager !is LinearLayoutManager) {
                throw RuntimeException("layoutManager not LinearLayoutManager")
            }
            return layoutManager
        }

    /**
     * Estimated pixels scrolled: the offset of the first visible row minus that row's top inset.
     * E.g. with 200 px rows, first visible row 3 and an inset of -50, the result is 600 + 50 =
     * 650.
     */
    private val verticalScrollOffset: Int
        get() {
            val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
            val child = rv.findViewHolderForLayoutPosition(firstVisibleItemPosition)?.itemView
            if (child != null) {
                val top = getGroupOffset(findGroupIndex(firstVisibleItemPosition)) - getChildTopInset(child)
                return top
            }
            // Falls back to the RecyclerView's own estimate when no holder is found for the first
            // visible position.
            return rv.computeVerticalScrollOffset()
        }

    /**
     * While no height is known (range 0), every attached child is measured. After that, only the
     * row entering the screen is measured: the first visible one when dy is negative, the last
     * visible one otherwise.
     */
    private fun syncIndicatorToItems(dy: Int) {
        if (verticalScrollRange == 0) {
            for (i in 0 until rv.childCount) {
                val child = rv.getChildAt(i)
                val positionInLayout = (child.layoutParams as RecyclerView.LayoutParams).viewLayoutPosition
                updateGroupHeight(positionInLayout, child)
            }
        } else {
            val layoutManager = this.layoutManager
            val layoutPosition =
                if (dy < 0) layoutManager.findFirstVisibleItemPosition()
                else layoutManager.findLastVisibleItemPosition()
            rv.findViewHolderForLayoutPosition(layoutPosition)?.itemView?.let {
                updateGroupHeight(layoutPosition, it)
            }
        }
    }

    /**
     * Skipped while dragging, so the thumb follows the finger instead of the list's own estimate.
     */
    private fun updateIndicatorPosition() {
        if (touching) {
            return
        }
        // ratio = offset / (range - height), then y = (height - thumb height) * ratio. E.g. range
        // 5000, height 1000 and offset 2000 give a ratio of 0.5; with a 100 px thumb, y = 900 *
        // 0.5 = 450.
        val scrollDelta = verticalScrollRange - height
        val scrollRatio =
            verticalScrollOffset.toFloat() / scrollDelta.toFloat()
        val indicatorY = (height - findViewById<ConstraintLayout>(R.id.indicator).height) * scrollRatio
        moveIndicatorTo(indicatorY)
    }

    /**
     * Inverse of updateIndicatorPosition: scrolls the list by the difference between the offset
     * the thumb position asks for and the current offset. E.g. a thumb at 450 on a 900 px track
     * asks for 0.5 * 4000 = 2000; at offset 1800 the list scrolls by 200.
     */
    private fun scrollRecyclerToIndicator() {
        val trackHeight = height.toFloat() - findViewById<ConstraintLayout>(R.id.indicator).height
        val ratio = findViewById<ConstraintLayout>(R.id.indicator).translationY / trackHeight
        val targetOffset = (ratio * (verticalScrollRange - height)) - verticalScrollOffset
        rv.scrollBy(0, targetOffset.toInt())
    }

    /**
     * Only scrolls that happen while the thumb is held count, and only steps larger than 400 px.
     * The start listener fires on the first such step.
     */
    private fun handleFastDrag(dy: Int) {
        if (touching && abs(dy) > 400) {
            if (!isFastDrag) {
                fastDragListener?.invoke()
            }
            isFastDrag = true
            fastDragEndTimer.start()
        }
    }

    /**
     * Clamps y to the track, from 0 to height minus the thumb height. It then moves the tip and
     * the date text to the same offset and refreshes the date text for the new position.
     */
    private fun moveIndicatorTo(y: Float) {
        val maxMove = this.height.toFloat() - findViewById<ConstraintLayout>(R.id.indicator).height
        val coerceY = y.coerceAtLeast(0f).coerceAtMost(maxMove)
        findViewById<ConstraintLayout>(R.id.indicator).translationY = coerceY
        updateTipPosition(coerceY)
        findViewById<TextView>(R.id.date_text).translationY = coerceY
        updateDateTextFromScroll(coerceY)
    }

    /**
     * Posted so that the tip's top and height are read after layout, which matters right after
     * showIndicator makes it visible. The clamp keeps the whole tip inside this view.
     */
    private fun updateTipPosition(indicatorY: Float) {
        val tip = findViewById<TextView>(R.id.tip)
        if (tip.visibility == VISIBLE) {
            tip.post {
                val tip = findViewById<TextView>(R.id.tip)
                val minTranslation = (-tip.top.toFloat()).coerceAtLeast(0f)
                val maxTranslation = (height - tip.height - tip.top).toFloat()
                tip.translationY = indicatorY
                    .coerceAtLeast(minTranslation)
                    .coerceAtMost(maxTranslation)
            }
        }
    }

    private fun saveTipShown() {
        sp.putBoolean("MEDIA_SEEK_TIP", false)
    }

    private fun cancelTipTimers() {
        tipTimer?.pause()
        tipHideTimer?.pause()
        tipTimer = null
        tipHideTimer = null
    }

    /**
     * Rebuilds the rows for new data. Null or empty data returns early and leaves the previous
     * rows in place.
     */
    fun setData(data: List<MultiItemBean<BaseShow>>?) {
        if (data.isNullOrEmpty()) {
            return
        }
        lineBeans.clear()
        val layoutManager = this.layoutManager
        var i = 0
        var lineIndex = 0
        while (i < data.size) {
            val item = data[i]
            val oneData = LineBean(item.itemType)
            addTimeBean(oneData.array, data, i)
            oneData.groupIndex = lineIndex
            if (layoutManager is GridLayoutManager) {
                i++
                while (i < data.size) {
                    val multiItemBean = data[i]
                    if (multiItemBean.itemType == item.itemType && oneData.array.size < layoutManager.spanCount) {
                        addTimeBean(oneData.array, data, i)
                        i++
                    } else {
                        // Steps back so that the outer i++ lands on the item that ended the row.
                        i--
                        break
                    }
                }
            }
            lineBeans.add(oneData)
            lineIndex++
            i++
        }
        // All heights are 0 right after the rebuild, so this call measures every attached child.
        syncIndicatorToItems(-1)
    }

    /**
     * Estimated total content height: the sum of all row heights, which becomes more accurate as
     * more rows are measured.
     */
    private val verticalScrollRange: Int
        get() {
            var sum = 0
            for (lineBean in lineBeans) {
                sum += lineBean.groupHeight
            }
            return sum
        }

    /**
     * The pixel top of row index, found by summing the heights of all rows above it.
     */
    private fun getGroupOffset(index: Int): Int {
        if (index > lineBeans.size - 1) {
            throw RuntimeException("index error")
        }
        var offset = 0
        var i = 0
        while (i < index) {
            offset += lineBeans[i].groupHeight
            i++
        }
        return offset
    }

    /**
     * Adds one label per distinct year, placed where the thumb's centre sits when the list is
     * scrolled to the first row whose first item has that year. Rows whose first entry is null are
     * skipped.
     */
    private fun buildTimeLabels() {
        val timeLayout = findViewById<FrameLayout>(R.id.time_layout)
        timeLayout.visibility = VISIBLE
        val map = HashMap<String, Int>()
        val dp1 = resources.getDimensionPixelSize(R.dimen.dp_1)
        val dp5 = resources.getDimensionPixelSize(R.dimen.dp_5)
        val bg = ContextCompat.getDrawable(context, R.drawable.media_seekbar_time_bg)
        val color = ContextCompat.getColor(context, R.color.color_ff333333_ffffffff)
        for ((index, lineBean) in lineBeans.withIndex()) {
            val timeBean = lineBean.array.firstOrNull() ?: continue
            if (map.containsKey(timeBean.year)) {
                continue
            }
            map[timeBean.year] = 0
            val textView = TextView(context)
            val layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            textView.layoutParams = layoutParams
            textView.setPadding(dp5, dp1, dp5, dp1)
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppearanceHelper.getDimensionPx(R.dimen.sp_14).toFloat())
            // Copies and mutates the shared background so that each label owns its own drawable
            // state.
            textView.background = bg?.constantState?.newDrawable(resources)?.mutate()
            textView.setTextColor(color)
            textView.text = timeBean.year
            // E.g. a row offset of 2500 in a range of 5000, on a 900 px track with a 100 px thumb,
            // gives 0.5 * 900 + 50 = 500.
            val textViewY =
                getGroupOffset(index).toFloat() / verticalScrollRange.toFloat() * (this.height - findViewById<ConstraintLayout>(R.id.indicator).height) + findViewById<ConstraintLayout>(R.id.indicator).height / 2f
            textView.translationY = textViewY
            findViewById<FrameLayout>(R.id.time_layout).addView(textView)
        }
    }

    private fun clearTimeLayout() {
        val timeLayout = findViewById<FrameLayout>(R.id.time_layout)
        timeLayout.removeAllViews()
        timeLayout.visibility = GONE
    }

    /**
     * Measures a laid-out child's full row height and copies it to every row with the same tag, so
     * unseen rows of that item type get an estimate. E.g. measuring one 120 px image row sets
     * every image row to 120.
     */
    private fun updateGroupHeight(childLayoutPosition: Int, child: View) {
        if (childLayoutPosition < 0) {
            return
        }
        val groupIndex = findGroupIndex(childLayoutPosition)
        val lineBean = lineBeans[groupIndex]
        val verticalMargin = (child.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
        val marginBottom = (child.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
        val height = verticalMargin + marginBottom + child.height + getItemDecorationOffset(child, true)
        if (lineBean.groupHeight != height) {
            for (item in lineBeans) {
                if (lineBean.tag == item.tag) {
                    item.groupHeight = height
                }
            }
        }
    }

    /**
     * Finds the row under the thumb's centre by starting at the first visible row and adding row
     * heights until a row ends at or below the centre. It then shows that row's first yearMonth.
     * E.g. with the centre at 350, a first-row inset of -50 and 200 px rows, the bottoms are 150
     * then 350, so the second row is picked.
     */
    private fun updateDateTextFromScroll(indicatorY: Float) {
        val centerY = indicatorY + findViewById<ConstraintLayout>(R.id.indicator).height / 2f
        val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
        val child = rv.findViewHolderForLayoutPosition(firstVisibleItemPosition)?.itemView ?: return
        var groupIndex = findGroupIndex(firstVisibleItemPosition)
        var groupBottom = getChildTopInset(child) + lineBeans[groupIndex].groupHeight
        while (groupBottom < centerY && groupIndex + 1 < lineBeans.size) {
            groupIndex++
            groupBottom += lineBeans[groupIndex].groupHeight
        }
        val timeBean = lineBeans[groupIndex].array.firstOrNull()
        if (timeBean != null) {
            findViewById<TextView>(R.id.date_text).text = timeBean.yearMonth
        }
    }

    /**
     * Binds this view to its list and must be called before setData. Each call adds another scroll
     * listener.
     */
    fun setRecyclerView(rv: RecyclerView) {
        this.rv = rv
        var userDragging = false

        rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Set on the first scroll state change and never reset, so onScrolled only shows
                // the thumb after the list has changed scroll state at least once.
                userDragging = true
                if (touching) {
                    return
                }
                // State 0 is SCROLL_STATE_IDLE: hiding is scheduled when scrolling stops and
                // cancelled whenever scrolling starts again.
                if (newState == 0) {
                    animTimer.start()
                    tipHideTimer?.start()
                } else {
                    animTimer.cancel()
                    tipHideTimer?.cancel()
                }
            }

            // The order matters: row heights are refreshed before the thumb is placed from the new
            // range and offset.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                handleFastDrag(dy)
                super.onScrolled(recyclerView, dx, dy)
                syncIndicatorToItems(dy)
                updateIndicatorPosition()
                if (userDragging) {
                    showIndicator()
                }
            }
        })
    }

    /**
     * Shared by the thumb and the date text. It returns true, so it consumes every event it
     * receives.
     */
    @SuppressLint("ClickableViewAccessibility")
    private val touchListener = object : OnTouchListener {

        // Set only on ACTION_DOWN. Because the touched view moves with its translationY, event.y
        // minus lastY is how far the finger has drifted from its grab point, and that distance is
        // added to the thumb's translation.
        var lastY = 0f

        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            if (v == null || event == null) {
                return false
            }
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    touching = true
                    // Keeps parent views from intercepting the vertical drag.
                    parent.requestDisallowInterceptTouchEvent(true)
                    lastY = event.y
                    animTimer.cancel()
                    tipHideTimer?.cancel()
                    showDateText()
                    buildTimeLabels()
                }

                MotionEvent.ACTION_MOVE -> {
                    val deltaY = event.y - lastY
                    moveIndicatorTo(findViewById<ConstraintLayout>(R.id.indicator).translationY + deltaY)
                    scrollRecyclerToIndicator()
                }

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    parent.requestDisallowInterceptTouchEvent(false)
                    val deltaY = event.y - lastY
                    moveIndicatorTo(findViewById<ConstraintLayout>(R.id.indicator).translationY + deltaY)
                    scrollRecyclerToIndicator()
                    hideDateText()
                    animTimer.start()
                    tipHideTimer?.start()
                    clearTimeLayout()
                    // Cleared last, after the final move and scroll, so those steps still run with
                    // the thumb treated as held.
                    touching = false
                }
            }
            return true
        }
    }

    /**
     * Must stay below touchListener's declaration. Properties initialise in declaration order, so
     * the listener would otherwise still be null here.
     */
    init {
        val contentView = LayoutInflater.from(context).inflate(R.layout.media_list_seekbar_layout, this)
        val indicator = contentView.findViewById<ConstraintLayout>(R.id.indicator)
        indicator.setOnTouchListener(touchListener)
        val dateText = contentView.findViewById<TextView>(R.id.date_text)
        dateText.setOnTouchListener(touchListener)

        var lastClickTime = 0L
        val tip = contentView.findViewById<TextView>(R.id.tip)
        tip.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // Ignores taps that come within 500 ms of the last accepted one. An accepted tap hides
            // the tip and drops its timers.
            if (currentTimeMillis - lastClickTime > 500) {
                lastClickTime = System.currentTimeMillis()
                cancelTipTimers()
                contentView.findViewById<TextView>(R.id.tip).visibility = GONE
            }
        }
    }
}
