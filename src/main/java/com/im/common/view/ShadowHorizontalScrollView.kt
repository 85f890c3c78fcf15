/*
 * A HorizontalScrollView that draws edge shadows through a ScrollShadowHelper configured from its
 * own XML attributes. It also stops its parent from intercepting touches whenever it has room to
 * scroll.
 */
package com.im.common.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.HorizontalScrollView
import com.im.R

class ShadowHorizontalScrollView(context: Context, attrs: AttributeSet): HorizontalScrollView(context, attrs) {

    private val shadowHelper: ScrollShadowHelper = object: ScrollShadowHelper(this, attrs){
        override fun getStyleableAttrs(): IntArray = R.styleable.ShadowHorizontalScrollView
        // 1 and 0 are positions within R.styleable.ShadowHorizontalScrollView, so they follow the
        // attribute order in that styleable.
        override fun getRightShadowAttr(): Int = 1

        override fun getLeftShadowAttr(): Int = 0
    }

    fun setShowLeftShadow(show: Boolean) { shadowHelper.showLeftShadow = show }

    fun setShowRightShadow(show: Boolean) { shadowHelper.showRightShadow = show }

    override fun dispatchDraw(canvas: Canvas) {
        // Children draw first, so the shadows overlay them.
        super.dispatchDraw(canvas)
        shadowHelper.drawShadows(canvas)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Content that fits passes false, which leaves the parent free to handle the gesture.
        parent.requestDisallowInterceptTouchEvent(canScrollHorizontally(-1) || canScrollHorizontally(1))
        return super.dispatchTouchEvent(ev)
    }
}
