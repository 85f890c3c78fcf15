/*
 * Turns user-card buttons into popup options taking text, optional color, tint, end drawable and
 * the button itself from popupDesc, then shows them as a drop-down under the more button.
 */
package com.im.contact.ui.usercard

import android.content.Context
import android.view.Gravity
import android.widget.TextView
import com.im.R
import com.im.common.ktx.getDialogColor
import com.im.common.ktx.getDimenPixelSize
import com.im.common.widget.StackableOptionsDialog

class UsercardMoreDialog(context: Context) : StackableOptionsDialog(context) {

    fun showMoreMenu(moreButton: TextView, popupButtons: List<UsercardButton>) {
        val topItemGap = getDimenPixelSize(R.dimen.dp_10)
        val options: MutableList<Option> = ArrayList(popupButtons.size)
        var index = 0
        for (button in popupButtons) {
            val popupDesc = button.popupDesc
            val option = Option(
                popupDesc.getText(), null, 0, 0, 0,
                null, null, button
            )
            if (popupDesc.colorRes != 0) {
                option.textColor = getDialogColor(popupDesc.colorRes)
                option.drawableTint = option.textColor
            }
            if (popupDesc.drawableRes != 0) {
                option.drawableEnd = popupDesc.drawableRes
            }
            // The first option never gets a gap. DeleteChat always does, and RemoveMember does
            // unless it directly follows DeleteChat. So [Chat, DeleteChat, RemoveMember] has one
            // gap, above DeleteChat.
            if (index != 0) {
                if (button === UsercardButton.DeleteChat) {
                    option.topItemGap = topItemGap
                } else if (button === UsercardButton.RemoveMember &&
                    popupButtons[index - 1] !== UsercardButton.DeleteChat
                ) {
                    option.topItemGap = topItemGap
                }
            }
            ++index
            options.add(option)
        }
        setRootOptions(options)

        val metrics = moreButton.paint.fontMetricsInt
        // The y offset lifts the popup by one text-line height. The x offset shifts it by half of
        // button width minus drawable width, for example -(100 - 24) / 2 = -38. This needs a top
        // compound drawable at index 1.
        val popupY = -(metrics.bottom - metrics.top)
        val drawable = moreButton.compoundDrawables[1]
        val popupX = -(moreButton.width - drawable.intrinsicWidth) / 2
        showAsDropDown(moreButton, Gravity.END, popupX, popupY)
    }
}
