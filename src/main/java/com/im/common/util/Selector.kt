/*
 * Builds a StateListDrawable from GradientDrawables through a chained ShapeSelector. The setters
 * record colors, corner radii, stroke width and shape. buildStateList then makes one
 * GradientDrawable per state that has a color set and adds them in the order disabled, pressed,
 * selected, checked, then default. StateListDrawable uses the first entry whose states match, so a
 * view that is both pressed and checked shows the pressed look, and the default entry, which
 * matches anything, comes last.
 */
package com.im.common.util

import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import androidx.annotation.ColorInt
import androidx.annotation.Dimension

object Selector {

    fun newShapeSelector() = ShapeSelector()

    class ShapeSelector {
        private var checkedSolidColor: Int = 0
        private var checkedStrokeColor: Int = 0
        private var cornerRadius: Int = 0
        private var defaultSolidColor: Int = 0
        private var defaultStrokeColor: Int = 0
        private var enabledSolidColor: Int = 0
        private var enabledStrokeColor: Int = 0
        private var pressedSolidColor: Int = 0
        private var pressedStrokeColor: Int = 0
        private var selectedSolidColor: Int = 0
        private var selectedStrokeColor: Int = 0
        // The has* flags mark colors set explicitly: a state gets an entry only if its solid or
        // stroke flag is true, and setDefault* copies only into colors whose flag is false.
        private var hasCheckedSolidColor = false
        private var hasCheckedStrokeColor = false
        private var hasEnabledSolidColor = false
        private var hasEnabledStrokeColor = false
        private var hasPressedSolidColor = false
        private var hasPressedStrokeColor = false
        private var hasSelectedSolidColor = false
        private var hasSelectedStrokeColor = false
        private var strokeWidth: Int = 0
        private var shape = GradientDrawable.RECTANGLE
        // The top and bottom radii are used only while cornerRadius is 0.
        private var topCornerRadius = 0
        private var bottomCornerRadius = 0

        private fun createDrawable(@Shape shape: Int, @Dimension cornerRadius: Int, @ColorInt solidColor: Int, @Dimension strokeSize: Int, @ColorInt strokeColor: Int, @Dimension topCorner: Int, @Dimension bottomCorner: Int) = GradientDrawable().apply {
            setShape(shape)
            // Stroke width, shape and radii are the same for every state's drawable; only the
            // colors differ per state.
            setStroke(strokeSize, strokeColor)
            // cornerRadii lists x and y radii for top-left, top-right, bottom-right and
            // bottom-left in that order, so the first four values round the top corners and the
            // last four the bottom ones. For example, cornerRadius 0, top 16 and bottom 0 give a
            // shape rounded only on top, while any nonzero cornerRadius ignores both.
            if (cornerRadius == 0 && (topCorner > 0 || bottomCorner > 0)) cornerRadii = floatArrayOf(topCorner.toFloat(), topCorner.toFloat(), topCorner.toFloat(), topCorner.toFloat(), bottomCorner.toFloat(), bottomCorner.toFloat(), bottomCorner.toFloat(), bottomCorner.toFloat())
            else this.cornerRadius = cornerRadius.toFloat()
            setColor(solidColor)
        }

        fun buildStateList(): StateListDrawable {
            val stateListDrawable = StateListDrawable()

            if (hasEnabledSolidColor || hasEnabledStrokeColor) {
                val drawable = createDrawable(shape, cornerRadius, enabledSolidColor, strokeWidth, enabledStrokeColor, topCornerRadius, bottomCornerRadius)
                // The minus sign makes this entry match when state_enabled is absent, so the
                // enabled* colors are what a disabled view shows.
                stateListDrawable.addState(intArrayOf(-android.R.attr.state_enabled), drawable)

            }
            if (hasPressedSolidColor || hasPressedStrokeColor) {
                val drawable = createDrawable(shape, cornerRadius, pressedSolidColor, strokeWidth, pressedStrokeColor, topCornerRadius, bottomCornerRadius)
                stateListDrawable.addState(intArrayOf(android.R.attr.state_pressed), drawable)
            }
            if (hasSelectedSolidColor || hasSelectedStrokeColor) {
                val drawable = createDrawable(shape, cornerRadius, selectedSolidColor, strokeWidth, selectedStrokeColor, topCornerRadius, bottomCornerRadius)
                stateListDrawable.addState(intArrayOf(android.R.attr.state_selected), drawable)
            }
            // setDefault* never copies into the checked colors. If only one checked color is set,
            // the other falls back to the default here.
            if (hasCheckedSolidColor || hasCheckedStrokeColor) {
                val drawable = createDrawable(shape, cornerRadius, if (hasCheckedSolidColor) checkedSolidColor else defaultSolidColor, strokeWidth, if (hasCheckedStrokeColor) checkedStrokeColor else defaultStrokeColor, topCornerRadius, bottomCornerRadius)
                stateListDrawable.addState(intArrayOf(android.R.attr.state_checked), drawable)
            }

            // This entry is built even when no default color is set; both colors then stay 0,
            // which gives a transparent fill and stroke.
            val drawable = createDrawable(shape, cornerRadius, defaultSolidColor, strokeWidth, defaultStrokeColor, topCornerRadius, bottomCornerRadius)
            stateListDrawable.addState(intArrayOf(), drawable)
            return stateListDrawable
        }

        // Setters return this ShapeSelector, so calls chain and end with buildStateList.
        fun setBottomCornerRadius(@Dimension cornerRadius: Int) = apply {
            bottomCornerRadius = cornerRadius
        }

        fun setCheckedSolidColor(@ColorInt solidColor: Int) = apply {
            checkedSolidColor = solidColor
            hasCheckedSolidColor = true
        }

        fun setCheckedStrokeColor(@ColorInt strokeColor: Int) = apply {
            checkedStrokeColor = strokeColor
            hasCheckedStrokeColor = true
        }

        fun setCornerRadius(@Dimension cornerRadius: Int) = apply {
            this.cornerRadius = cornerRadius
        }

        fun setDefaultSolidColor(@ColorInt solidColor: Int) = apply {
            defaultSolidColor = solidColor
            // Filling in unflagged state colors lets a state with only one explicit color borrow
            // the other. For example, setPressedSolidColor(red) plus setDefaultStrokeColor(gray)
            // gives a red pressed shape with a gray stroke, whichever setter is called first.
            if (!hasEnabledSolidColor) enabledSolidColor = solidColor
            if (!hasPressedSolidColor) pressedSolidColor = solidColor
            if (!hasSelectedSolidColor) selectedSolidColor = solidColor
        }

        fun setDefaultStrokeColor(@ColorInt strokeColor: Int) = apply {
            defaultStrokeColor = strokeColor
            if (!hasEnabledStrokeColor) enabledStrokeColor = strokeColor
            if (!hasPressedStrokeColor) pressedStrokeColor = strokeColor
            if (!hasSelectedStrokeColor) selectedStrokeColor = strokeColor
        }

        fun setEnabledSolidColor(@ColorInt solidColor: Int) = apply {
            enabledSolidColor = solidColor
            hasEnabledSolidColor = true
        }

        fun setEnabledStrokeColor(@ColorInt strokeColor: Int) = apply {
            enabledStrokeColor = strokeColor
            hasEnabledStrokeColor = true
        }

        fun setPressedSolidColor(@ColorInt solidColor: Int) = apply {
            pressedSolidColor = solidColor
            hasPressedSolidColor = true
        }

        fun setPressedStrokeColor(@ColorInt strokeColor: Int) = apply {
            pressedStrokeColor = strokeColor
            hasPressedStrokeColor = true
        }

        fun setSelectedSolidColor(@ColorInt solidColor: Int) = apply {
            selectedSolidColor = solidColor
            hasSelectedSolidColor = true
        }

        fun setSelectedStrokeColor(@ColorInt strokeColor: Int) = apply {
            selectedStrokeColor = strokeColor
            hasSelectedStrokeColor = true
        }

        fun setShape(@Shape shape: Int) = apply {
            this.shape = shape
        }

        fun setStrokeWidth(@Dimension strokeWidth: Int) = apply {
            this.strokeWidth = strokeWidth
        }

        fun setTopCornerRadius(@Dimension cornerRadius: Int) = apply {
            topCornerRadius = cornerRadius
        }

        // Marks parameters that take a GradientDrawable shape constant such as RECTANGLE, the
        // value that createDrawable passes to setShape.
        @Retention(AnnotationRetention.RUNTIME)
        private annotation class Shape
    }
}
