/*
 * Paints gradient strips at a host view's left and right edges while that view can still scroll
 * toward that edge. A subclass supplies the styleable array and the two attribute indexes, the
 * init block reads the starting flags from the constructor's AttributeSet, and the host calls
 * drawShadows from its own draw pass. Each property setter invalidates the view so a change shows
 * on the next frame.
 */
package com.im.common.view

import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import com.zenlenix.utils.ApplicationUtil
import com.im.R
import com.im.common.ktx.getColorRes

abstract class ScrollShadowHelper(
    var view: View,
    attrs: AttributeSet
) {

    var showRightShadow: Boolean = false
        get() = field
        set(value) {
            field = value
            view.invalidate()
        }
    var showLeftShadow: Boolean = false
        get() = field
        set(value) {
            field = value
            view.invalidate()
        }
    /**
     * The default width comes from the dp_40 dimension, resolved once when the helper is created.
     */
    var shadowWidth: Int = ApplicationUtil.getDimensionInt(R.dimen.dp_40)
        get() = field
        set(value) {
            field = value
            view.invalidate()
        }

    /**
     * Each strip needs its flag on and the view able to scroll that way (1 is right, -1 is left),
     * so the right strip disappears once the content is scrolled to its end.
     */
    fun drawShadows(canvas: Canvas?){
        if(showRightShadow && view.canScrollHorizontally(1) && canvas != null){
            canvas.save()
            // Canvas coordinates are in scrolled content space, so scrollX is added to keep the
            // strip on the visible right edge; for example, width 1080, shadowWidth 120 and
            // scrollX 300 give x = 1260.
            canvas.translate(view.measuredWidth.toFloat() - shadowWidth + view.scrollX, 0f)
            rightDrawable.setBounds(0, 0, shadowWidth, view.measuredHeight)
            rightDrawable.draw(canvas)
            canvas.restore()
        }
        if(showLeftShadow && view.canScrollHorizontally(-1) && canvas != null){
            canvas.save()
            canvas.translate(view.scrollX.toFloat(), 0f)
            leftDrawable.setBounds(0, 0, shadowWidth, view.measuredHeight)
            leftDrawable.draw(canvas)
            canvas.restore()
        }
    }

    abstract fun getStyleableAttrs(): IntArray

    abstract fun getRightShadowAttr(): Int

    abstract fun getLeftShadowAttr(): Int

    /**
     * Built lazily on first draw; it fades from transparent to white toward the right edge, and
     * leftDrawable mirrors it toward the left.
     */
    private val rightDrawable: GradientDrawable by lazy {
        GradientDrawable(
            GradientDrawable.Orientation.LEFT_RIGHT,
            intArrayOf(R.color.transparent.getColorRes(view.context), R.color.white.getColorRes(view.context))
        )
    }
    private val leftDrawable: GradientDrawable by lazy {
        GradientDrawable(
            GradientDrawable.Orientation.LEFT_RIGHT,
            intArrayOf(R.color.white.getColorRes(view.context), R.color.transparent.getColorRes(view.context))
        )
    }

    // Runs after the property initializers so the attribute values are not reset.
    init{
        var ta: TypedArray? = null
        try{
            // If this throws, the error is printed, both flags stay false, and finally still
            // recycles the array.
            ta = view.context.obtainStyledAttributes(attrs, getStyleableAttrs())
            ta?.let{
                showRightShadow = it.getBoolean(getRightShadowAttr(), false)
                showLeftShadow = it.getBoolean(getLeftShadowAttr(), false)
            }
        } catch (e: Exception){ e.printStackTrace() }
        finally { ta?.recycle() }
    }

}
