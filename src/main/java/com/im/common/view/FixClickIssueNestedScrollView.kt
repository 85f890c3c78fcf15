/*
 * Nested scroll view that stops a fling's scroller once the fling reaches the top or bottom edge.
 * At construction it reads the parent class's private mScroller by reflection. fling() marks a
 * fling in progress, and onScrollChanged aborts that scroller when the offset reaches 0 or the
 * child height minus the view height.
 */
package com.im.common.view

import android.content.Context
import android.util.AttributeSet
import android.widget.OverScroller
import androidx.annotation.Keep
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import com.zenlenix.utils.LogUtils

@Keep
class FixClickIssueNestedScrollView(context: Context, attrs: AttributeSet?) :
    NestedScrollView(context, attrs) {

    private var isFling: Boolean = false
    /**
     * Null if the field is missing or is not an OverScroller; the edge check then only clears the
     * flag.
     */
    private val scroller = try {
        val field = FixClickIssueNestedScrollView::class.java.superclass.getDeclaredField("mScroller")
        field.isAccessible = true
        (field.get(this) as? OverScroller)
    } catch (e: Exception) {
        LogUtils.errorWithThrowable("BF109", "can't get mScroller", e)
        null
    }

    override fun fling(velocityY: Int) {
        super.fling(velocityY)
        if (childCount > 0) {
            ViewCompat.postInvalidateOnAnimation(this)
            isFling = true
        }
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        if (isFling && (t == 0 || t == getChildAt(0).measuredHeight - measuredHeight)) {
            isFling = false
            scroller?.run {
                if (!isFinished) {
                    abortAnimation()
                }
            }
        }
    }
}
