/*
 * Positions a non-focusable popup next to the text cursor of a chat input panel. A subclass
 * reports contentHeight and maxHeight, sets its contentView and then calls applyStyle. showAtInput
 * then opens the popup below the cursor's line when it fits above send_shadow, and above the line
 * otherwise.
 */
package com.im.chat.chatwindow.helper.input

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import com.im.R
import com.im.chat.chatwindow.widgets.BaseLayout
import com.im.chat.chatwindow.widgets.panels.briefinput.BaseInputPanel
import com.im.common.util.ChatViewUtilities
import com.im.setting.appearance.AppearanceManager
import kotlin.math.min

abstract class BaseInputPopup(context: Context) : PopupWindow(context) {

    abstract val contentHeight: Int

    abstract val maxHeight: Int

    /**
     * Height used for placement: with contentHeight 200 and maxHeight 150 this is 150.
     */
    private val popupHeight: Int
        get() = min(contentHeight, maxHeight)



    /**
     * Reads contentHeight and maxHeight, so any subclass state they depend on must be set first.
     * Short content wraps; taller content gets the fixed maxHeight so the list inside scrolls.
     */
    protected fun applyStyle(context: Context) {
        width = ChatViewUtilities.getScreenHeight() - BaseLayout.getDp8() * 2
        height = if (contentHeight > maxHeight) maxHeight else ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = false
        isOutsideTouchable = true


        val popupBg = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = BaseLayout.getDp8().toFloat()
            setColor(context.resources.getColor(R.color.color_ffffffff_ff333333))
        }
        setBackgroundDrawable(popupBg)
        elevation = BaseLayout.getDp6().toFloat()
    }

    fun showAtInput(inputPanel: BaseInputPanel) {
        if (AppearanceManager.getInstance().getInputBoxStyle() == 1) {
            return
        }
        val shadowRect = Rect()
        inputPanel.findViewById<View>(R.id.send_shadow).getGlobalVisibleRect(shadowRect)

        val editText = inputPanel.editText
        val editRect = Rect()
        editText.getGlobalVisibleRect(editRect)

        val layout = editText.layout

        val curPos = editText.selectionStart
        // selectionStart is negative when the field has no cursor, which leaves nothing to anchor
        // to.
        if (curPos < 0) {
            return
        }

        val line = layout.getLineForOffset(curPos)
        if (line < 0) {
            return
        }
        val hSpace = popupHeight
        // Screen y of the bottom of the cursor's line: the field's top, its top padding, the
        // line's top inside the layout, plus one line height.
        val cursorPos = editRect.top + editText.compoundPaddingTop + layout.getLineTop(line) + editText.lineHeight

        val xOffset = BaseLayout.getDp8()
        // Drops below the cursor if the popup plus an 8dp gap ends above send_shadow. Otherwise it
        // is lifted by its own height, one more line and the field's scroll, so it opens above the
        // cursor line.
        val yOffset = if (cursorPos + hSpace + BaseLayout.getDp8() < shadowRect.top) {
            // 从上滚出
            cursorPos - inputPanel.measuredHeight + BaseLayout.getDp4()
        } else {
            // 从下滚出
            (cursorPos - inputPanel.measuredHeight - hSpace
                    - editText.lineHeight - BaseLayout.getDp4() - editText.scrollY
                    )
        }

        showAsDropDown(inputPanel, xOffset, yOffset)
    }
}
