/*
 * Draws a custom seek bar whose positions map onto a discrete array of int values: progress is an
 * index, and callers work with the mapped values. The values come from an int-array resource, a
 * min/max/step range, or a fallback range up to max, and setProgressValues then sets the base max
 * to the last index. onMeasure forces an exact height that fits the thumb plus an optional row of
 * tips. onDraw refreshes a DrawState and then paints either dotted steps or a plain two-color
 * track. While attached, the active color follows AppearanceManager, and the data-binding adapters
 * expose the mapped value as the two-way attribute progressValue.
 */
package com.im.setting.appearance.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Paint.Cap.ROUND
import android.graphics.Paint.Style.FILL
import android.graphics.Paint.Style.STROKE
import android.os.Build
import android.text.TextPaint
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.SeekBar
import androidx.annotation.ColorInt
import androidx.annotation.IntDef
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.toColorInt
import androidx.databinding.BindingAdapter
import androidx.databinding.InverseBindingAdapter
import androidx.databinding.InverseBindingListener
import com.im.R
import com.im.common.ktx.NearestIndexFinder
import com.im.common.ktx.getViewColor
import com.im.common.ktx.getViewDimenPixelSize
import com.im.main.CurrentUser
import com.im.setting.appearance.AppearanceManager
import com.im.setting.appearance.OnColorChangedListener

class StyledSeekBar @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int = 0
) : AppCompatSeekBar(context, attrs, defStyleAttr),
    OnColorChangedListener,
    DividerProvider {
    /**
     * 风格类型
     */
    @Retention(AnnotationRetention.RUNTIME)
    @IntDef(Style.Dotted, Style.Normal)
    annotation class Style {
        companion object {
            /**
             * 虚线风格
             *
             * - 背景为虚线
             * - 当前值会填充为实线
             * - 拖动点位于当前值
             */
            const val Dotted = 0

            /**
             * 普通风格
             *
             * 拖动点为当前值
             */
            const val Normal = 1
        }
    }

    interface OnProgressValueChangedListener {
        /**
         * Notification that the Value has changed.
         * @param value The mapped value of the progress.
         * @param fromUser True if the progress change was initiated by the user.
         */
        fun onValueChanged(value: Int, fromUser: Boolean)
    }

    /**
     * Setting the active color also derives the disabled color by blending it 40% toward white, so
     * the two always change together.
     */
    @ColorInt
    private var activeColor: Int = 0
        set(value) {
            field = value
            disabledColor = ColorUtils.blendARGB(value, Color.WHITE, 0.4f)
        }

    @ColorInt
    private var disabledColor: Int = 0

    /**
     * This is the index-to-value table: progress indexes it, and while it is non-null the base max
     * equals its last index.
     */
    private var progressValues: IntArray? = null
    /**
     * The height of one tips line comes from the tips paint's font metrics, so it depends on the
     * text size that onMeasure applies.
     */
    private val tipsHeight get() = tipsPaint.fontMetricsInt.run { bottom - top }
    /**
     * The caller's listener is kept here because setOnSeekBarChangeListener is overridden, and the
     * listener installed in init forwards to it.
     */
    private var seekBarChangeListener: OnSeekBarChangeListener? = null
    private var progressValueListener: OnProgressValueChangedListener? = null
    private val trackColor = "#cccccc".toColorInt()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val drawState = DrawState()
    private val tipsPaint by lazy { TextPaint(Paint.ANTI_ALIAS_FLAG) }
    private var tipsGravity = Gravity.TOP
    private var style: Int = Style.Dotted
    private var tips: Array<String>? = null
    @ColorInt
    private var tipsColor: Int = 0
    private var tipsTextSize: Float = 0f
    private var tipsMargin: Int = 0
    private val dotRadius: Int
    private val thumbRadius: Int
    private val touchSlop: Int
    private val mDefaultDivider: DividerProvider.Divider by lazy {
        DividerProvider.Divider(context)
    }

    init {
        // Attributes are read by index from the SettingSeekBar styleable.
        val array = context.obtainStyledAttributes(attrs, R.styleable.SettingSeekBar)
        style = array.getInt(0, Style.Dotted)
        // An explicit values array wins; otherwise a range is built. For example, min 0, max 10
        // and step 2 give a size of 10/2+1 = 6, with values 0,2,4,6,8,10. A range no larger than
        // the step, or a step of 0, gives null.
        var stepValues = array.getResourceId(8, -1).let {
            if (it != -1) {
                resources.getIntArray(it)
            } else {
                val max = array.getInteger(6, 0)
                val min = array.getInteger(7, 0)
                val step = array.getInteger(9, 1)
                if ((max - min) > step && step != 0) {
                    val range = max - min
                    val size = range / step + 1
                    IntArray(size) {
                        min + it * step
                    }
                } else null
            }
        }
        val tipsResId = array.getResourceId(10, -1)
        if (tipsResId != -1) {
            tips = resources.getStringArray(tipsResId)
        }
        tipsGravity = array.getInt(1, Gravity.TOP)
        tipsColor = array.getColor(2, getViewColor(R.color.prompt_text))
        tipsTextSize = array.getDimensionPixelSize(3, getViewDimenPixelSize(R.dimen.sp_14)).toFloat()
        tipsMargin = array.getDimensionPixelSize(4, getViewDimenPixelSize(R.dimen.dp_9))
        // The default is a value, not an index. Without the attribute it is the first step value,
        // or -1, which means no default.
        val defaultProgress = array.getInteger(5, stepValues?.first() ?: -1)
        array.recycle()
        // The dot radius doubles as the stroke width of the lines between dots.
        dotRadius = resources.getDimensionPixelSize(R.dimen.dp_2).also {
            paint.strokeWidth = it.toFloat()
        }
        thumbRadius = resources.getDimensionPixelSize(R.dimen.dp_8)
        ContextCompat.getDrawable(this.context, R.drawable.shape_circle)?.let {
            it.setTint(activeColor)
            thumb = it
        }
        touchSlop = ViewConfiguration.get(this.context).scaledTouchSlop
        if (isInEditMode) {
            activeColor = getViewColor(R.color.brand)
        }

        // When no values are configured, there is one value per position, starting from min (API
        // 26 and up) or 0 and running to max. For example, min 2 and max 4 give 2,3,4, and max
        // then becomes 2.
        if (stepValues == null && max != 0) {
            val step1 = if (Build.VERSION.SDK_INT >= 26) min else 0
            val count = max - step1 + 1
            stepValues = IntArray(count) { step1 + it }
        }

        setProgressValues(stepValues)

        // This runs after the values table exists, since setProgressByValue maps the value to an
        // index in it.
        if (defaultProgress != -1) {
            setProgressByValue(defaultProgress)
        }
        // super is called because the override below only stores the listener. This internal
        // listener is the one the base class notifies, and it forwards the raw progress plus the
        // mapped value.
        super.setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                seekBarChangeListener?.onProgressChanged(seekBar, progress, fromUser)
                progressValueListener?.onValueChanged(getValueAt(progress), fromUser)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                seekBarChangeListener?.onStartTrackingTouch(seekBar)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                seekBarChangeListener?.onStopTrackingTouch(seekBar)
            }

        })
    }

    override fun onColorChanged(color: Int) {
        activeColor = color
        invalidate()
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                //拖动时控制父控件不截断事件
                parent.requestDisallowInterceptTouchEvent(true)
            }
            // The disallow flag is cleared on up or cancel so the parent can intercept later
            // gestures again.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                parent.requestDisallowInterceptTouchEvent(false)
            }
        }
        return super.dispatchTouchEvent(event)
    }

    override val divider: DividerProvider.Divider
        get() = mDefaultDivider

    /**
     * 通过给定值获取位于不连续的[progressValues]的index
     *
     * @param value Value
     */
    fun indexOfValue(value: Int): Int {
        return with(NearestIndexFinder) { progressValues.nearestIndex(value) }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (isInEditMode) {
            return
        }
        // The view is registered on attach and removed on detach, so theme color changes reach
        // onColorChanged only while it is in a window; edit mode skips both.
        AppearanceManager.addRefreshColorThemeListener(CurrentUser.getUserId(), this, true)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (isInEditMode) {
            return
        }
        AppearanceManager.removeRefreshColorThemeListener(this)
    }

    override fun onDraw(canvas: Canvas) {
        // Geometry and colors are refreshed first because both drawing paths read them from
        // drawState. The base class drawing is not invoked, so everything visible comes from these
        // two methods.
        drawState.update(this)
        if (style == Style.Dotted) {
            drawSteps(canvas)
        } else {
            drawTrack(canvas)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        //默认TipsGravity=Top

        var height = paddingTop + thumbRadius * 2 + paddingBottom

        if (shouldDrawTips()) {
            tipsPaint.run {
                textSize = tipsTextSize
                color = tipsColor
            }
            height += tipsHeight + tipsMargin
        }
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
    }

    /**
     * Tips need exactly one label per value and the dotted style; a count mismatch hides them all.
     */
    private fun shouldDrawTips() = tips?.size == progressValues?.size &&
            tips?.isNotEmpty() == true && style == Style.Dotted

    /**
     * 获取指定进度位置的值
     *
     * @param progress Progress
     */
    fun getValueAt(progress: Int): Int {
        // progress is taken modulo the table size, and with no table the result is -1. For
        // example, four values and progress 2 give the third value.
        return progressValues?.getOrNull(progress % progressValues!!.size) ?: -1
    }

    private fun drawSteps(canvas: Canvas) {
        val max = max
        val progress = progress
        // This is the gap left between each connecting line and the dot centers. A dot radius of 4
        // px, which is also the stroke width, gives 8 + 2 = 10 px.
        val dotDiameter = dotRadius * 2 + (paint.strokeWidth / 2.0F).toInt()
        val centerY = drawState.centerY
        var startX = drawState.startX
        for (index in 0..max) {
            // Positions up to and including the current one use the fill color; later ones use the
            // gray track color.
            paint.color = if (index > progress) {
                drawState.backgroundColor
            } else {
                drawState.fillColor
            }
            // Each line joins the previous dot to this one, so the first position has no line.
            if (index > 0) {
                paint.style = STROKE
                paint.strokeCap = ROUND
                canvas.drawLine(
                        startX - drawState.stepWidth + dotDiameter,
                        centerY,
                        startX - dotDiameter,
                        centerY,
                        paint
                )
            }
            paint.style = FILL
            // The current position skips its small dot because the larger thumb is drawn there at
            // the end.
            if (index != progress) {
                canvas.drawCircle(startX, centerY, dotRadius.toFloat(), paint)
            }
            if (drawState.showTips) {
                // Each label is centered on its dot but clamped so that none starts left of the
                // start padding.
                val text = tips?.getOrNull(index) ?: "$index"
                canvas.drawText(
                        text,
                        kotlin.math.max(
                                startX - tipsPaint.measureText(text) / 2,
                                paddingStart.toFloat()
                        ),
                        drawState.tipsBaseline,
                        tipsPaint
                )
            }
            startX += drawState.stepWidth
        }
        // The thumb is drawn after the loop so it stays on top of the dots, lines and labels.
        paint.color = drawState.fillColor
        canvas.drawCircle(drawState.currentX, centerY, thumbRadius.toFloat(), paint)
    }

    /**
     * In the normal style, the fill color runs from the start to the thumb and the track color
     * from the thumb to the end, and then the thumb is drawn.
     */
    private fun drawTrack(canvas: Canvas) {
        paint.style = STROKE
        paint.strokeCap = ROUND
        paint.color = drawState.fillColor
        canvas.drawLine(
                drawState.startX,
                drawState.centerY,
                drawState.currentX,
                drawState.centerY,
                paint
        )

        paint.color = drawState.backgroundColor
        canvas.drawLine(
                drawState.currentX,
                drawState.centerY,
                drawState.endX,
                drawState.centerY,
                paint
        )
        paint.color = drawState.fillColor
        paint.style = FILL
        canvas.drawCircle(drawState.currentX, drawState.centerY, thumbRadius.toFloat(), paint)
    }

    fun setOnProgressValueChangedListener(listener: OnProgressValueChangedListener?) {
        progressValueListener = listener
        // The new listener is called at once with the current value and fromUser false, so it
        // starts in sync.
        listener?.onValueChanged(getValueAt(progress), false)
    }

    override fun setOnSeekBarChangeListener(l: OnSeekBarChangeListener?) {
        seekBarChangeListener = l
    }

    /**
     * 根据值设置进度
     *
     * @param value Value
     */
    fun setProgressByValue(value: Int) {
        progress = indexOfValue(value)
    }

    /**
     * 设置进度值
     *
     * @param values IntArray
     */
    fun setProgressValues(values: IntArray?) {
        // A null table leaves max unchanged; otherwise max becomes the last index, so five values
        // give max 4.
        progressValues = values
        values?.run {
            super.setMax(size - 1)
            invalidate()
        }
    }

    /**
     * 设置风格类型
     * @param style [Style]
     */
    fun setStyle(@Style style: Int) {
        this.style = style
        invalidate()
    }

    /**
     * Holds the cached geometry and colors shared by drawSteps and drawTrack.
     */
    private class DrawState {
        var fillColor: Int = 0
        var backgroundColor: Int = 0
        var stepWidth: Float = 0f
        var centerY: Float = 0f
        var currentX: Float = 0f
        var startX: Float = 0f
        var endX: Float = 0f
        var showTips: Boolean = false
        var tipsBaseline: Float = 0f
        /**
         * Layout geometry is recomputed on every draw with a non-zero size, so size, values and
         * style changes are picked up. Colors and thumb position are refreshed on every draw.
         */
        fun update(view: StyledSeekBar) {
            if (view.width != 0 && view.height != 0) {
                showTips = view.shouldDrawTips()
                backgroundColor = view.trackColor
                if (!showTips) {
                    centerY = (view.paddingTop + view.thumbRadius).toFloat()
                } else {
                    val tipsTop: Int
                    if (view.tipsGravity == Gravity.TOP) {
                        // With tips on top, the track moves down by one tips line plus the margin,
                        // and the tips start at the top padding. Otherwise the tips go below the
                        // thumb, after the margin.
                        centerY = (view.paddingTop + view.tipsHeight + view.tipsMargin + view.thumbRadius).toFloat()
                        tipsTop = view.paddingTop
                    } else {
                        centerY = (view.paddingTop + view.thumbRadius).toFloat()
                        tipsTop = view.paddingTop + view.thumbRadius * 2 + view.tipsMargin
                    }
                    // fontMetricsInt.top is negative, so subtracting it puts the baseline far
                    // enough below tipsTop for the tallest glyphs to fit.
                    tipsBaseline = (tipsTop - view.tipsPaint.fontMetricsInt.top).toFloat()
                }
                // The start and end are inset by the thumb radius so the thumb stays within the
                // padding at both ends.
                startX = view.paddingStart + view.thumbRadius.toFloat()
                endX = (view.width - view.paddingEnd - view.thumbRadius).toFloat()
                // For example, a span of 300 px with max 3 gives steps of 100 px.
                stepWidth = ((endX - startX) / view.max)
            }
            fillColor = if (view.isEnabled) view.activeColor else view.disabledColor
            // For example, progress 2 with 100 px steps and startX 20 gives currentX 220.
            currentX = (view.progress * stepWidth) + startX
        }
    }

    companion object {
        /**
         * Returns the mapped value, not the raw index, for two-way binding.
         */
        @InverseBindingAdapter(attribute = "progressValue")
        @JvmStatic
        fun getProgressValue(seekBar: StyledSeekBar): Int {
            return seekBar.getValueAt(seekBar.progress)
        }

        private fun invokeListener(
                listener: OnProgressValueChangedListener?,
                attr: InverseBindingListener,
                value: Int,
                fromUser: Boolean
        ) {
            listener?.onValueChanged(value, fromUser)
            attr.onChange()
        }

        @BindingAdapter(
                value = ["onProgressValueChanged", "progressValueAttrChanged"],
                requireAll = false
        )
        @JvmStatic
        fun bindProgressValueChanged(
                seekbar: StyledSeekBar,
                listener: OnProgressValueChangedListener?,
                attrChange: InverseBindingListener?
        ) {
            // With two-way binding, each value change reaches the optional listener and then
            // notifies data binding; without it, the listener is set directly. Since
            // setOnProgressValueChangedListener fires at once, binding is also notified once
            // during setup.
            if (attrChange != null) {
                seekbar.setOnProgressValueChangedListener(object : OnProgressValueChangedListener {
                    override fun onValueChanged(value: Int, fromUser: Boolean) {
                        invokeListener(listener, attrChange, value, fromUser)
                    }
                })
            } else {
                seekbar.setOnProgressValueChangedListener(listener)
            }
        }

        /**
         * 根据值设置进度
         *
         * @param seekBar Seekbar
         * @param value Value
         */
        @BindingAdapter("progressValue")
        @JvmStatic
        fun setProgressValue(seekBar: StyledSeekBar, value: Int) {
            // Returns early when the current mapped value already equals the bound value, so a
            // value echoed back through inverse binding does not set progress again.
            if (seekBar.getValueAt(seekBar.progress) == value) {
                return
            }
            seekBar.setProgressByValue(value)
        }
    }
}
