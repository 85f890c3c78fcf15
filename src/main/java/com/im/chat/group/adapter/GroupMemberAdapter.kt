/*
 * Shows contacts in a RecyclerView, each row with an avatar, a name, a status line and a checkbox.
 * Tapping a row flips that entry's checked flag in the shared items list, redraws the row and then
 * reports the position to the listener. Binding reads the flag back from the list, so that list is
 * the only place the selection is kept. The status line comes from the contact's type, or else
 * from last-seen data looked up for the signed-in user.
 */
package com.im.chat.group.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.im.R
import com.im.chat.group.callback.DebouncedClickListener
import com.im.common.util.ViewUtils
import com.im.common.widget.imageview.HeadImageView
import com.im.contact.LastSeenManager
import com.im.contact.model.ContactBean
import com.im.contact.utils.LastSeenTimeUtils
import com.im.main.CurrentUser
import com.im.setting.appearance.AppearanceManager

import im.UserLastSeen

class GroupMemberAdapter(
    val context: Context,
    val items: ArrayList<Data>,
    val listener: OnItemClickListener
) : RecyclerView.Adapter<GroupMemberAdapter.MemberViewHolder>() {

    /**
     * Read once when the adapter is built, then used for both the theme color and the last-seen
     * lookup.
     */
    private val currentUserId = CurrentUser.getUserId()

    fun interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    /**
     * Checked defaults to true, so entries start selected unless the caller passes false.
     */
    data class Data(
        val data: ContactBean,
        var checked: Boolean = true
    )

    inner class MemberViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avatar: HeadImageView = itemView.findViewById(R.id.hiv)
        val nameView: TextView = itemView.findViewById(com.zenlenix.R.id.tv_name)
        val statusView: TextView = itemView.findViewById(R.id.tv_status)
        val selectView: ImageView = itemView.findViewById(R.id.iv_select)
        val dividerView: View = itemView.findViewById(R.id.view_line)
        init {
            ViewUtils.setFakeBold(nameView)
            itemView.setOnClickListener(object : DebouncedClickListener<Any>() {
                override fun onSafeClick(view: View?) {
                    val pos = bindingAdapterPosition
                    val item = items[pos]
                    // The flag is flipped and the row redrawn before the listener runs, so the
                    // listener already sees the new state.
                    item.checked = !item.checked
                    notifyItemChanged(pos)
                    listener.onItemClick(pos)
                }
            })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MemberViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.adapter_group_addmem_failed, parent, false)
        return MemberViewHolder(view)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: MemberViewHolder, position: Int) {
        val item = items[position]
        val contact = item.data
        // The id is narrowed to Int, and that Int is used for both the avatar and the last-seen
        // lookup.
        val userId = contact.contactIdL.toInt()
        val res = context.resources
        val checkedColor = AppearanceManager.getThemeColor(
            currentUserId)

        holder.avatar.loadBuddyAvatar(userId, contact.displayName, false)
        holder.nameView.text = contact.displayName

        val lastSeen = LastSeenManager.getInstance(currentUserId).getOrEmpty(userId)
        var statusColor = res.getColor(R.color.prompt_text)
        var statusText = ""
        
        // userType 1 wins over certified, and certified wins over last-seen. Only the last-seen
        // branch can switch the color to the theme color, and only when the user is ONLINE.
        if (contact.userType == 1) {
            statusText = res.getString(R.string.bot_account)
        } else if (contact.isCertified) {
            statusText = res.getString(R.string.official_account)
        } else {
            if (lastSeen.type == UserLastSeen.Type.ONLINE) {
                statusColor = checkedColor
            }
            statusText = LastSeenTimeUtils.getLastSeenText(lastSeen.lastSeenTimestamp, lastSeen.type)
        }

        holder.statusView.setTextColor(statusColor)
        holder.statusView.text = statusText

        if (item.checked) {
            ViewUtils.setImageTint(holder.selectView, checkedColor)
            holder.selectView.setImageResource(R.drawable.im_contact_checkbox_checked_green)
        } else {
            ViewUtils.setImageTint(holder.selectView, Integer.MAX_VALUE)
            holder.selectView.setImageResource(R.drawable.ic_checkbox_unchecked)
        }

        // INVISIBLE keeps the divider's space, so row heights stay equal. With 3 items, only
        // position 2 hides its divider.
        holder.dividerView.visibility = if (position == items.size - 1) View.INVISIBLE else View.VISIBLE
    }
}
