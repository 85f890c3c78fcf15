/*
 * Shows a scrollable popup list of bot commands, where each row shows "/name", the description and
 * an avatar loaded by the command id, and tapping a row hands that command to the delegate. The
 * init block builds the content once from the fixed command list, so the list height is set at
 * construction. maxHeight and contentHeight report sizes for the base popup class.
 */
package com.im.chat.chatwindow.helper.input.bot

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.im.R
import com.im.chat.chatwindow.helper.input.BaseInputPopup
import com.im.chat.chatwindow.widgets.BaseLayout
import com.im.common.widget.imageview.HeadImageView

class BotCommandPanel(
    context: Context,
    private val commands: List<BotCommand2>,
    private val delegate: BotView.CommandDelegate
) : BaseInputPopup(context) {

    init {
        val content = FrameLayout(context)

        val recyclerView = RecyclerView(context).apply {
            adapter = CommandAdapter()
            layoutManager = LinearLayoutManager(context)
        }

        // The list is pinned to the top with a fixed height from visibleHeight() rather than
        // wrap_content, and is inset by dp8 on each side.
        content.addView(recyclerView, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            visibleHeight(),
            Gravity.TOP
        ).apply {
            leftMargin = BaseLayout.getDp8()
            rightMargin = BaseLayout.getDp8()
        })

        contentView = content
        applyStyle(context)
    }

    /**
     * At most three rows of dp52 are visible. 2 commands give 2 × dp52, 5 commands give 3 × dp52
     * and the rest scroll, and an empty list gives 0.
     */
    private fun visibleHeight() = BaseLayout.getDp52() * commands.size.coerceAtMost(3)

    override val maxHeight: Int get() {
        return BaseLayout.getDp52() * 3 + BaseLayout.getDp8()
    }

    /**
     * Counts every command, so it can exceed maxHeight. With 5 commands it is 5 × dp52 + dp8,
     * against 3 × dp52 + dp8.
     */
    override val contentHeight: Int get() {
        return commands.size * BaseLayout.getDp52() + BaseLayout.getDp8()
    }

    private inner class CommandAdapter : RecyclerView.Adapter<CommandViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommandViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.popup_item_bot, parent, false)
            return CommandViewHolder(view)
        }

        override fun onBindViewHolder(holder: CommandViewHolder, position: Int) {
            holder.bind(commands[position])
        }

        override fun getItemCount() = commands.size
    }

    private inner class CommandViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val commandText: TextView = itemView.findViewById(R.id.tv_cmd)
        private val descText: TextView = itemView.findViewById(R.id.tv_desc)
        private val avatar: HeadImageView = itemView.findViewById(R.id.iv_head)

        fun bind(botCommand: BotCommand2) {
            // The listener is set again on every bind because holders are reused for other
            // positions.
            itemView.setOnClickListener {
                delegate.onCommandClick(botCommand)
            }

            commandText.text = "/${botCommand.name}"
            descText.text = botCommand.desc
            avatar.loadAvatarByIdOnly(botCommand.id.toString(), false)
        }
    }
}
