/*
 * Shows mention candidates in a scrolling popup above or below the input cursor; tapping a row
 * hands the chosen member to the AitDelegate for insertion. An optional leading "all" row uses its
 * own layout and height and shows a count fetched from AtAllPermitManager. In a team chat with
 * mentions enabled, the popup registers a callback that rebinds that first row, and removes it
 * when dismissed.
 */
package com.im.chat.chatwindow.helper.input.ait

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.im.R
import com.im.chat.chatwindow.helper.input.BaseInputPopup
import com.im.chat.chatwindow.helper.input.ShortDelayInputHelper
import com.im.chat.chatwindow.helper.input.ait.AitHelper2.AitMember
import com.im.chat.chatwindow.helper.input.ait.AitView.AitDelegate
import com.im.chat.chatwindow.widgets.BaseLayout
import com.im.chat.emot.emoji.EmojiTextHelper
import com.im.chat.emot.emoji.EmojiUtils2
import com.im.common.dialog.CommonDialog
import com.im.common.ktx.ViewUtils
import com.im.common.widget.imageview.HeadImageView
import com.im.main.CurrentUser
import com.im.setting.manager.SettingManager

class AitMemberPopup(
    context: Context,
    private val members: List<AitMember>,
    private val delegate: AitDelegate
) : BaseInputPopup(context) {

    /**
     * Only index 0 is checked, the same rule getItemViewType uses to pick the "all" layout.
     */
    private val firstIsAll = members.isNotEmpty() && members[0].isAll
    private val allItemType = 0

    /**
     * Every row is 42dp except a leading "all" row of 36dp. For example, five members with "all"
     * first give 4 × 42 + 36 = 204dp.
     */
    override val contentHeight: Int
        get() = if (members.isEmpty()) 0
        else (members.size - 1) * BaseLayout.getDp42() + if (firstIsAll) BaseLayout.getDp36() else BaseLayout.getDp42()

    /**
     * Caps the list at two and a half member rows plus the first row, so a half-visible row shows
     * there is more. With "all" first this is 105 + 36 = 141dp, so the five-member example above
     * gets a fixed 141dp height.
     */
    override val maxHeight: Int
        get() = if (members.isEmpty()) 0
        else (BaseLayout.getDp42() * 2.5f).toInt() + if (firstIsAll) BaseLayout.getDp36() else BaseLayout.getDp42()

    /**
     * Builds the content as a RecyclerView inset by 8dp on each side inside a FrameLayout.
     * applyStyle runs only after contentView is set.
     */
    init {
        val root = FrameLayout(context)
        val listView = RecyclerView(context).also {
            it.adapter = AitAdapter()
            it.layoutManager = LinearLayoutManager(context)
        }
        val lp = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        lp.leftMargin = BaseLayout.getDp8()
        lp.rightMargin = BaseLayout.getDp8()
        root.addView(listView, lp)
        contentView = root
        applyStyle(context)
        // Null unless mentions are enabled, the chat is a team chat and groupId parses as an Int;
        // in that case no callback is added and no dismiss listener is set.
        val teamId = if (delegate.isAitEnabled && delegate.isTeamChat) {
            delegate.groupId.toIntOrNull()
        } else null
        if (teamId != null) {
            AtAllPermitManager.getInstance(CurrentUser.getUserId()).addCallback(teamId) {
                refreshAdapter(listView, it)
            }
            // Pairs the callback added above with its removal, using the same team id, once this
            // popup closes.
            setOnDismissListener { clearAitCount(teamId) }
        }
    }

    /**
     * Sends id 0 for the "all" row, the member's uid otherwise, and -1 when the member or uid is
     * missing. The search text passes through the emoji helpers with the delegate's text paint
     * before insertion.
     */
    private fun insertMember(aitMember: AitMember) {
        val memberId = if (aitMember.isAll) 0 else aitMember.member?.uid?.toInt()
        val emojiName = EmojiTextHelper.identity(aitMember.searchText)
        val searchText = EmojiUtils2.replaceEmoji(emojiName, delegate.textPaint)
        delegate.insertAit(searchText, memberId ?: -1, aitMember.matchType)
    }

    /**
     * Rebinds only position 0, where the "all" row and its count live.
     */
    private fun refreshAdapter(recyclerView: RecyclerView, teamId: Int) {
        recyclerView.adapter?.notifyItemChanged(0)
    }

    private fun clearAitCount(teamId: Int) {
        AtAllPermitManager.getInstance(CurrentUser.getUserId()).removeCallback(teamId)
    }

    private inner class AitAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * An isAll entry at any later position gets the member layout. MemberViewHolder.bind then
         * binds nothing for it if it has no member.
         */
        override fun getItemViewType(position: Int): Int {
            return if (position == 0 && members[position].isAll) {
                allItemType
            } else {
                allItemType + 1
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (viewType == allItemType) {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.popup_item_ait_all, parent, false)
                AllItemViewHolder(view)
            } else {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.popup_item_ait, parent, false)
                MemberViewHolder(view)
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is AllItemViewHolder) {
                holder.bind(members[position])
            } else if (holder is MemberViewHolder) {
                holder.bind(members[position], position)
            }
        }

        override fun getItemCount(): Int {
            return members.size
        }
    }

    inner class MemberViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val nameView = itemView.findViewById<TextView>(com.zenlenix.R.id.tv_name)
        private val idView = itemView.findViewById<TextView>(R.id.tv_id)
        private val headView = itemView.findViewById<HeadImageView>(R.id.iv_head)
        private val dividerView = itemView.findViewById<View>(com.dorlalor.im.R.id.divider)

        /**
         * The id line appears only when the delegate allows it and appLogicId is non-empty; in
         * every other case it is GONE. The click listener is replaced on each bind, so it always
         * inserts the member currently shown.
         */
        fun bind(aitMember: AitMember, position: Int) {
            val member = aitMember.member ?: return
            headView.loadTeamMemberHead(member, false, true)
            nameView.text = aitMember.displayName
            if (!delegate.shouldShowId(member)) {
                idView.visibility = View.GONE
            } else {
                val id = member.appLogicId
                if (id.isNullOrEmpty()) {
                    idView.visibility = View.GONE
                } else {
                    idView.visibility = View.VISIBLE
                    idView.text = id
                }
            }
            itemView.setOnClickListener(object : ShortDelayInputHelper() {
                override fun onThrottledClick(v: View?) {
                    insertMember(aitMember)
                }
            })
            // Hides the divider under the last row only.
            with(ViewUtils) { dividerView.setGone(position == members.size - 1) }
        }
    }

    inner class AllItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val titleView = itemView.findViewById<TextView>(R.id.tv_all)
        private val tipView = itemView.findViewById<TextView>(R.id.tv_tip)
        private val answerIcon = itemView.findViewById<ImageView>(R.id.iv_answer)

        /**
         * In a team chat the tip and answer icon reflect the "all" mention count for the group.
         * Outside team chats both are hidden and only the title and click remain.
         */
        fun bind(aitMember: AitMember) {
            titleView.text = aitMember.displayName
            if (delegate.isTeamChat) {
                answerIcon.visibility = View.VISIBLE
                // A groupId that is not numeric falls back to 0, which gives a count of 0 and
                // hides the icon.
                val teamId = delegate.groupId.toIntOrNull() ?: 0
                val aitNum = if (teamId > 0) {
                    AtAllPermitManager.getInstance(CurrentUser.getUserId()).getAitNum(teamId)
                } else {
                    0
                }
                val aitTip = if (aitNum > 0) {
                    // The plural form is chosen by aitNum and then filled with the same number.
                    String.format(
                        itemView.context.resources.getQuantityString(R.plurals.ait_num, aitNum),
                        aitNum
                    )
                } else {
                    ""
                }
                tipView.text = aitTip
                // Overrides the VISIBLE set above whenever the count is 0.
                ViewUtils.setGoneAll(aitNum == 0, answerIcon)
                // Tapping the icon opens a cancelable dialog explaining the count, with an OK
                // button and the user's theme color on the right button.
                answerIcon.setOnClickListener(object : ShortDelayInputHelper() {
                    override fun onThrottledClick(v: View) {
                        val dialog = CommonDialog.Builder(itemView.context).also {
                            it.setMessageRes(R.string.ait_answer)
                            it.setCancelable3(true)
                            val themeColor = SettingManager
                                .getInstance(CurrentUser.getUserId())
                                .themeColor
                            it.setRightColor(themeColor)
                            it.setLeftButtonRes(R.string.ok, null)
                        }
                        dialog.build().show()
                    }
                })
            } else {
                answerIcon.visibility = View.GONE
                tipView.visibility = View.GONE
            }
            // Choosing the "all" row inserts it with member id 0 through insertMember.
            itemView.setOnClickListener(object : ShortDelayInputHelper() {
                override fun onThrottledClick(v: View?) {
                    insertMember(aitMember)
                }
            })
        }
    }
}
