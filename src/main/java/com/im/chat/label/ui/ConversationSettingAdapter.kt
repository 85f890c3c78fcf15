/*
 * Builds and fills the rows of a conversation picker list, where each row shows an avatar, a name
 * and a hint for either a one-to-one contact or a group. bindSelection first tags the hint view
 * with the conversation's readTime and group flag, then binds from locally cached data. When that
 * local bind is incomplete, a background fetch starts only if the list is idle and the TCP client
 * is usable, and its callback rebinds only if the row still shows the same target. When the fetch
 * is not allowed, the row position is appended to pendingPositions instead. createContentView
 * remembers the hosting RecyclerView while it is attached, so that canLoadAsync can read its
 * scroll state.
 */
package com.im.chat.label.ui

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.zenlenix.database.Conversation
import com.zenlenix.utils.LogUtils
import com.dorlalor.im.R
import com.im.chat.group.model.IMTeam
import com.im.common.ktx.setTextOrHide
import com.im.common.network.tcp.TcpClient
import com.im.common.widget.imageview.HeadImageView
import com.im.contact.ContactManager
import com.im.contact.GroupManager
import com.im.contact.model.ContactBean
import com.im.contact.utils.ContactUtils
import com.im.main.CurrentUser
import com.im.main.MyApplication
import com.im.setting.notification.isUnavailable
import com.im.setting.notification.widget.DefaultItemViewFactory
import com.im.setting.notification.widget.Config
import com.im.setting.notification.widget.SettingListItem

class ConversationSettingAdapter : DefaultItemViewFactory<Conversation>() {

    /**
     * Set only by createContentView while the parent is attached, and cleared when it detaches.
     * While it is null, the safe-call scrollState is null, so it never equals SCROLL_STATE_IDLE
     * and canLoadAsync returns false.
     */
    private var recyclerView: RecyclerView? = null
    /**
     * Positions whose background load was skipped because canLoadAsync returned false. This class
     * only appends to the list, so the same position can appear more than once.
     */
    val pendingPositions: MutableList<Int> = mutableListOf()


    /**
     * Fills the avatar, name and hint from the contact, falling back to the conversation when the
     * contact is null. Returns false when either the name or the account name had to be replaced
     * by the str_undef placeholder, and the caller treats false as a reason to fetch the contact.
     */
    private fun bindContactInfo(
        item: View,
        contact: ContactBean?,
        data: Conversation,
    ): Boolean {
        item.findViewById<HeadImageView>(R.id.avatar)?.run {
            // Contacts with contactType 5 get a fixed drawable. Any other contact, or a missing
            // one, loads an avatar by contactIdL, or by the conversation's readTime when the
            // contact is null.
            if (contact == null || contact.contactType != 5) {
                this.loadBuddyAvatar(
                    (contact?.contactIdL ?: data.readTime).toInt(),
                    "",
                    false
                )
            } else {
                this.setImageResourceRestData(R.drawable.im_contact_self)
            }
        }
        var flag = true
        item.findViewById<TextView>(R.id.name).apply {
            text = contact?.displayName ?: data.conversationName
            // The placeholder is used only when both displayName and conversationName give empty
            // text, and that marks the result as incomplete.
            if(text.isNullOrEmpty()) {
                text = context.getString(R.string.str_undef)
                flag = false
            }
            setCompoundDrawables(null, null, null, null)
        }
        // The hint is chosen in this order: empty for contactType 5, bot_account for userType 1,
        // official_account for certified contacts, and otherwise the account name formatted into
        // nt_contact_id. For a null contact the last branch runs with a null userName, so the
        // placeholder is shown and the method always returns false.
        val hint =
            if (contact?.contactType == 5) {
                ""
            } else if (contact?.userType == 1) {
                item.context.getString(R.string.bot_account)
            } else {
                if (contact?.isCertified == true) {
                    item.context.getString(R.string.official_account)
                } else {
                    var accountName = contact?.userName
                    if (TextUtils.isEmpty(accountName)) {
                        accountName = item.context.getString(R.string.str_undef)
                        flag = false
                    }
                    item.context.getString(R.string.nt_contact_id, accountName)
                }
            }
        item.findViewById<TextView>(R.id.hint).setTextOrHide(hint)
        return flag
    }

    /**
     * With a null team, only the avatar (keyed by readTime) and the conversation name are set, and
     * the hint text is not touched.
     */
    private fun bindGroupInfo(
        item: View,
        team: IMTeam?,
        data: Conversation,
    ) {
        item.findViewById<HeadImageView>(R.id.avatar).apply {
            this.loadTeamHeadSimple(
                team?.id ?: data.readTime.toString(),
                false
            )
        }
        item.findViewById<TextView>(R.id.name).apply {
            text = team?.name ?: data.conversationName
            if (team == null) {
                setCompoundDrawables(null, null, null, null)
                // apply is inline, so this return exits bindGroupInfo itself, which means the
                // team!! below runs only for a non-null team.
                return
            }
            // Draws the anonymous or regular group icon at the start of the name, using the icon's
            // intrinsic size.
            setCompoundDrawablesWithIntrinsicBounds(
                if (team.isAnonymous) {
                    R.drawable.group_anonymous
                } else {
                    R.drawable.group_icon
                },
                0,
                0,
                0
            )
        }
        // The plural form is picked by memberCount, and the hint becomes the count followed by
        // that text; for example, 12 plus the plural string for 12.
        val groupMembers = MyApplication.getInstance().resources
            .getQuantityString(
                R.plurals.group_num_member,
                team!!.memberCount
            )
        item.findViewById<TextView>(R.id.hint).apply {
            text = String.format(
                "%d%s",
                team.memberCount,
                groupMembers
            )
        }
    }

    /**
     * Stops late callbacks from writing into rows that were recycled for other conversations. It
     * compares the (id, isGroup) tag that bindSelection put on the hint view, and also requires
     * the row to still be attached to a window.
     */
    private fun isSameTarget(item: View, isGroup: Boolean, targetId: Long): Boolean {
        val tag = item.findViewById<View>(R.id.hint).tag as? Pair<*, *>
        val r = if (tag != null) {
            val id = (tag.first as Number).toLong()
            val group = tag.second as Boolean
            id == targetId && group == isGroup
        } else {
            false
        }
        return r && item.isAttachedToWindow
    }

    /**
     * A background load is allowed only while the list is idle and the current user's TCP client
     * is not unavailable. If no list has been captured, this counts as not idle.
     */
    private fun canLoadAsync(): Boolean {
        val r = recyclerView?.scrollState == RecyclerView.SCROLL_STATE_IDLE
        if (!r) LogUtils.warn("BF109_Tag", "stop async load because not idle")
        return r && !TcpClient.getInstance(
            CurrentUser.getUserId()
        ).isUnavailable()
    }

    /**
     * Binds synchronously from the local lookup first. A network load follows only when that bind
     * was incomplete and the contact is not type 5.
     */
    private fun loadContactAsync(
        data: Conversation,
        item: View,
        position: Int,
    ) {
        // Self chats use a locally built storage contact instead of a contact lookup.
        val bean = if (data.isSelfChat) {
            ContactUtils.createStorageContactBean(data.userId)
        } else {
            ContactManager.getInstance(data.userId).findContact(data.readTime, true)
        }
        val succeed = bindContactInfo(item, bean, data)
        if (succeed || bean?.contactType == 5) {
            return
        }
        // This text is used only in log lines; for example, it reads [name-42] for conversation
        // name "name" and readTime 42.
        val targetName = buildString {
            append("[")
            append(data.conversationName)
            append("-")
            append(data.readTime)
            append("]")
        }
        // When a load is not allowed, the row keeps its placeholder binding and only its position
        // is recorded.
        val canLoad = canLoadAsync()
        if (!canLoad) {
            LogUtils.warn("BF109_Tag", "record failed load position $position for $targetName")
            pendingPositions.add(position)
            return
        }
        LogUtils.warn("BF109_Tag", "async load contact $targetName")
        ContactManager.getInstance(data.userId)
            .loadContactWithCallback(
                data.userId,
                data.readTime,
                null,
                false,
                object : ContactManager.ContactLoadCallback<Any>() {
                    override fun onError(msg: String?) {
                    }

                    override fun onLoaded(bean: ContactBean?, extra: Any?) {
                        // The row may have been rebound to another conversation by the time this
                        // runs, so the bind happens only when the tag still matches this contact
                        // id with the group flag false.
                        if (bean != null && isSameTarget(item, false, bean.contactIdL)) {
                            LogUtils.debug(
                                "BF109_Tag",
                                "found contact(${bean.displayName}:${bean.userName}) async for $targetName"
                            )
                            bindContactInfo(item, bean, data)
                        }
                    }
                }
            )

    }

    /**
     * Follows the same flow as loadContactAsync, except that any cached group, even one bound with
     * placeholder data, skips the network load.
     */
    private fun loadGroupAsync(
        data: Conversation,
        item: View,
        position: Int,
    ) {
        val team =
            GroupManager.getInstance().getGroup(data.userId, data.readTime)
        bindGroupInfo(item, team, data)
        if (team != null) {
            return
        }
        val targetName = buildString {
            append("[")
            append(data.conversationName)
            append("-")
            append(data.readTime)
            append("]")
        }
        val canLoad = canLoadAsync()
        if (!canLoad) {
            LogUtils.warn("BF109_Tag", "record failed load position $position for $targetName")
            pendingPositions.add(position)
            return
        }
        LogUtils.warn("BF109_Tag", "async load group $targetName")
        GroupManager.getInstance().getGroupLocalAndNet(
            data.userId, data.readTime, false,
            object : GroupManager.GroupInfoCallback<Any>() {
                override fun onGroupInfoGetError(msg: String?) {
                }

                override fun onGroupInfoGetSuccess(team: IMTeam?, arg2: Any?) {
                    // A team id that is missing or not numeric makes the elvis return exit
                    // onGroupInfoGetSuccess without binding.
                    if (team != null && isSameTarget(
                            item,
                            true,
                            team.id?.toLongOrNull() ?: return
                        )
                    ) {
                        LogUtils.debug(
                            "BF109_Tag",
                            "found group async for $targetName"
                        )
                        bindGroupInfo(item, team, data)
                    }
                }
            }
        )
    }

    override fun bindSelection(
        item: View,
        position: Int,
        data: SettingListItem.Entity<Conversation>,
        isSelected: Boolean,
        referChecked: Boolean,
    ) {

        val ext = data.extra
        // The tag must be written before binding, because isSameTarget compares later callbacks
        // against it; readTime is the id that both loaders look up.
        item.findViewById<View>(R.id.hint).tag = ext.readTime to ext.isGroupChat
        if (ext.isGroupChat) {
            loadGroupAsync(ext, item, position)
        } else {
            loadContactAsync(ext, item, position)
        }
    }

    override fun createContentView(
        parent: ViewGroup,
        config: Config<Conversation>,
        isSingleChoice: Boolean,
    ): View {
        // The RecyclerView is captured once, and only if the parent is one and is attached. The
        // listener removes itself on detach and clears the reference, so a later call can capture
        // the list again.
        if (recyclerView == null) {
            recyclerView = parent as? RecyclerView
            // 未挂载时直接清空，否则在移除时清空
            if (!ViewCompat.isAttachedToWindow(recyclerView as View)) {
                recyclerView = null
            } else {
                parent.addOnAttachStateChangeListener(object :
                    View.OnAttachStateChangeListener {
                    override fun onViewAttachedToWindow(v: View) {
                    }

                    override fun onViewDetachedFromWindow(v: View) {
                        parent.removeOnAttachStateChangeListener(this)
                        recyclerView = null
                    }
                })
            }
        }
        // Inflated with attachToRoot false, so the parent only supplies layout params and the
        // RecyclerView adds the row itself.
        return LayoutInflater.from(parent.context)
            .inflate(R.layout.item_setting_conversation, parent, false)
    }

}
