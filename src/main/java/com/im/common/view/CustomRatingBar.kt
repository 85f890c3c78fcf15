/*
 * Draws a row of star bitmaps, selected ones for the first rating stars and unselected ones for
 * the rest, and lets touches set the rating. Star count, bitmaps, spacing and size come from XML
 * attributes, with the defaults above. Measuring sizes the view to exactly that row. Each down,
 * move or up event maps the x position to a whole rating, which redraws the view and notifies the
 * listener when it changes.
 */
package com.im.common.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.im.R
import com.im.common.ktx.getViewDimenPixelSize
import com.im.common.util.BitmapUtil

class CustomRatingBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var maxStars = 5 // 最大星星数量

    private var unselectedStarResId = R.drawable.star_unselect
    private var selectedStarResId = R.drawable.star_select
    private var starSpacing = getViewDimenPixelSize(R.dimen.dp_8)

    /**
     * Lazy, so the bitmap is loaded on first draw with the resource id that init has already
     * replaced from XML.
     */
    private val starBackgroundBitmap : Bitmap by lazy {
        BitmapUtil.getBitmap(unselectedStarResId)
    }

    private val starProgressBitmap : Bitmap by lazy {
        BitmapUtil.getBitmap(selectedStarResId)
    }

    /**
     * Bitmaps are drawn at their own pixel size, so starSize sets only the layout width, height
     * and star positions.
     */
    private var starSize = getViewDimenPixelSize(R.dimen.dp_24) // 星星的大小
    private var rating = 0 // 当前评分

    /**
     * Read-only view of the rating; it is changed only by touch events.
     */
    val starCount : Int
        get() = rating

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomRatingBar)

        // styleable indices: 0 unselected star, 1 star count, 2 spacing, 3 selected star, 4 star size
        if (typedArray.hasValue(1))
        maxStars = typedArray.getInt(1, maxStars)

        if (typedArray.hasValue(0))
        unselectedStarResId = typedArray.getResourceId(0, unselectedStarResId)

        if (typedArray.hasValue(3))
        selectedStarResId = typedArray.getResourceId(3, selectedStarResId)

        if (typedArray.hasValue(2))
        starSpacing = typedArray.getDimensionPixelSize(2, starSpacing)

        if (typedArray.hasValue(4))
        starSize = typedArray.getDimensionPixelSize(4, starSize)

        typedArray.recycle()
    }


    override fun onDraw(canvas: Canvas) {
        for (i in 0 until maxStars) {
            // Example: with no padding, size 24 and spacing 8, star i starts at x = 32 * i, so the
            // third star starts at 64.
            val left = paddingLeft + i * (starSize + starSpacing)
            val top = paddingTop // 假设顶部位置不变

            if (rating > i) {
                canvas?.drawBitmap(starProgressBitmap, left.toFloat(), top.toFloat(), null)
            } else {
                canvas?.drawBitmap(starBackgroundBitmap, left.toFloat(), top.toFloat(), null)
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The row holds maxStars stars and one fewer gaps, so 5 stars of 24 with spacing 8 give
        // 152 px plus padding; the parent's measure specs are not consulted.
        val desiredWidth = (starSize + starSpacing) * maxStars - starSpacing + paddingLeft + paddingRight
        val desiredHeight = starSize + paddingTop + paddingBottom

        setMeasuredDimension(desiredWidth, desiredHeight)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        when (event!!.action) {
            MotionEvent.ACTION_MOVE, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP -> {
                // Under half of the first star gives 0; otherwise the touched star counts, and a
                // touch in the gap after a star counts that star. The result is capped at maxStars.
                // For example, x = 80 with no padding, size 24 and spacing 8 is on the third star
                // (2.5 + 1), so rating 3.
                var float = (event.x - paddingLeft) / (starSize + starSpacing) + 1
                if (event.x - paddingLeft < starSize / 2f){
                    float = 0f
                }
                if (float > maxStars) {
                    float = maxStars.toFloat()
                }
                val newRating = float.toInt()
                // The listener fires only on a change, so dragging within one star sends no
                // repeated callbacks.
                if (rating != newRating) {
                    rating = newRating
                    invalidate() // 重绘视图以更新星星状态
                    ratingChangeListener?.onRatingChanged(rating) // 通知监听器
                }
                return true
            }
        }
        return true
    }

    private var ratingChangeListener: OnRatingChangeListener? = null

    fun setOnRatingChangeListener(listener: OnRatingChangeListener) {
        ratingChangeListener = listener
    }

    interface OnRatingChangeListener {
        fun onRatingChanged(rating: Int)
    }

}
