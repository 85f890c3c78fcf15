/*
 * Row view for a single filter item: it inflates search_filter_item into itself and, on every size
 * change, replaces its background with a white rounded rectangle that has a thin gray border.
 */
package com.im.search.glob.filter

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.zenlenix.utils.getColor
import com.zenlenix.utils.getColorWithContext
import com.zenlenix.utils.getDimensionInt
import com.im.R

class SearchFilterItemView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    init {
        LayoutInflater.from(context).inflate(R.layout.search_filter_item, this)
    }

    override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
        val drawable = GradientDrawable()
        drawable.shape = GradientDrawable.RECTANGLE
        // A radius of half the height gives a pill shape. For example, a height of 40 gives a
        // radius of 20, so both ends are fully round. This is why the background is rebuilt
        // whenever the size changes.
        drawable.cornerRadius = (height / 2).toFloat()
        drawable.setStroke(R.dimen.dp_1.getDimensionInt(), R.color.color_10_909399.getColor())
        drawable.setColor(R.color.white.getColorWithContext(context))
        background = drawable
    }
}
