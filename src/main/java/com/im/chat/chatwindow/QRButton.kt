/*
 * A pill-shaped white-text button whose label and visibility follow a three-value status: EDIT
 * clears the text and removes the button from layout, and the other two values show the add-reply
 * or send-to-chats label. Its fill color comes from ChatThemeUtils, keyed by the current user id
 * converted to Int.
 */
package com.im.chat.chatwindow

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.im.R
import com.im.chat.chatwindow.helper.ChatThemeUtils
import com.im.chat.chatwindow.widgets.BaseLayout
import com.im.main.CurrentUser

class QRButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    enum class Status {
        EDIT, // hide it
        ADD_QUICK_REPLY,
        SEND_TO_CHAT
    }

    var status: Status = Status.ADD_QUICK_REPLY
        set(value) {
            field = value
            when (value) {
                Status.EDIT -> setText("")
                Status.ADD_QUICK_REPLY -> setText(R.string.quick_add_reply)
                Status.SEND_TO_CHAT -> setText(R.string.group_send_to_chats)
            }
            // The setter assigns the field before this check, so reading status here already gives
            // the new value.
            visibility = if (status == Status.EDIT) View.GONE else View.VISIBLE
        }

    init {
        textSize = 18f
        gravity = Gravity.CENTER
        // A property initializer does not run the custom setter, so the label for the default
        // ADD_QUICK_REPLY is set here by hand.
        setText(R.string.quick_add_reply)
        setTextColor(Color.WHITE)
        val padding = BaseLayout.getDp32()
        setPadding(padding, 0, padding, 0)

        background = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = BaseLayout.getDp28().toFloat()

            setColor(ChatThemeUtils.getConversationColor(CurrentUser.getUserId().toInt()))
        }
    }
}
