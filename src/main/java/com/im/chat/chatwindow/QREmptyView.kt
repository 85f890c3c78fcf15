/*
 * A fixed empty-state panel built entirely in init. It stacks a centered 160dp image, a bold title
 * and a grey hint line vertically on the chat background color, all taken from resources.
 */
package com.im.chat.chatwindow

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import com.im.R
import com.im.chat.chatwindow.widgets.BaseLayout

class QREmptyView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER

        addView(View(context).apply {
            setBackgroundResource(R.drawable.result_empty)

        }, LayoutParams(BaseLayout.getDp160(), BaseLayout.getDp160()))

        // This view is added without params, so the vertical LinearLayout defaults apply: full
        // width and wrapped height, with the text centered inside.
        addView(AppCompatTextView(context).apply {
            setTextColor(context.resources.getColor(R.color.color_ff333333_ffffffff))
            setText(R.string.block_list_empty)
            paint.isFakeBoldText = true
            gravity = Gravity.CENTER
            textSize = 16f
        })

        // The hint wraps its content, is centered by the parent's gravity and sits 4dp below the
        // title.
        addView(AppCompatTextView(context).apply {
            setTextColor(context.resources.getColor(R.color.color_ff909399_ff909399))
            setText(R.string.quick_keyword_no_content_tip)
            gravity = Gravity.CENTER
            textSize = 14f
        }, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            topMargin = BaseLayout.getDp4()
        })
        setBackgroundColor(resources.getColor(R.color.chat_back))
    }
}
