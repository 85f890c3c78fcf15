/*
 * Lets the user choose which conversations a search is limited to, and shows the chosen ones as
 * avatars. showSelectDialog builds a FilterParam from the filter's current dialog ids and opens
 * SelectContactsActivity. The picked contacts come back through onContactsPicked, which resolves
 * them to dialog ids. When the resulting set has changed, it rewrites the shared filter, rebinds
 * and notifies the change listener. createDetailViews and isEmptySelection read the same
 * filter.dialogIds list.
 */
package com.im.search.glob.filter

import android.content.Context
import android.view.View
import com.zenlenix.CallbackUtils
import com.zenlenix.utils.ApplicationUtil
import com.zenlenix.utils.KeyboardUtils
import com.im.R
import com.im.chat.recent.ConversationManager
import com.im.chat.recent.ConversationRouter
import com.im.common.string.StringUtils2
import com.im.contact.model.IContact
import com.im.main.CurrentUser
import com.im.search.SelectContactsActivity
import com.im.search.model.FilterParam
import com.im.search.model.SearchFilter

/**
 * select the chat range
 *
 */
class InItemHolder(
    filter: SearchFilter,
    itemView: SearchFilterItemView,
    changeListener: CallbackUtils.VoidCallback
) : FilterItemHolder(
    FilterItemType.In,
    filter, itemView, changeListener
) {

    companion object {
        /**
         * Each contact id is parsed to a long, and a Team contact is looked up as a super group.
         * Contacts with no dialog found are dropped. The lists are compared after sorting, so
         * order does not count: [3,1] against [1,3] is treated as unchanged, and nothing is
         * rebound or notified.
         */
        private fun onContactsPicked(q: ConversationRouter, holder: InItemHolder, items: List<IContact>) {
            val selectedDialogs = items.mapNotNull { item ->
                val id = StringUtils2.toLong(item.contactId)
                val isSuperGroup = item.contactType == IContact.Type.Team
                val dialog = q.getDialogInfoFromAll(id, isSuperGroup)
                dialog?.normalizedDialogId
            }

            val currentIds = holder.filter.dialogIds?.sorted()
            val selectedIds = selectedDialogs.sorted()
            if (currentIds != selectedIds) {
                // Clearing and refilling in place keeps the same list object that the filter and
                // this holder share.
                holder.filter.dialogIds.clear()
                holder.filter.dialogIds.addAll(selectedDialogs)
                holder.bindFilter(holder.filter)
                holder.changeListener.run2()
            }
        }
    }

    override fun resetSelection() {
        filter.dialogIds.clear()
    }

    override fun createDetailViews(): MutableList<View> {
        val q = ConversationRouter.getInstance(CurrentUser.getUserId())
        // Dialog ids with no conversation found are skipped, so there may be fewer avatars than
        // ids.
        val conversations = filter.dialogIds.mapNotNull {
            q.getConversation(it, true)
        }

        return FilterViews.createAvatarViews(
            conversations, itemLayout.context
        ) { conversation, headView ->
            ConversationManager.loadAvatar(headView, conversation, true, false)
        }.toMutableList()
    }

    override fun isEmptySelection() = filter.dialogIds.isEmpty()

    override fun showSelectDialog(context: Context) {
        KeyboardUtils.hideKeyboard(itemLayout.windowToken)
        val q = ConversationRouter.getInstance(CurrentUser.getUserId())

        val param = FilterParam().apply {
            setTitle(ApplicationUtil.getResString(R.string.search_in))
            setMaxSelectCount(Int.MAX_VALUE)
            setRightActionName(ApplicationUtil.getResString(R.string.ok))
            setCanReselectedItem(true)
            setMultiSelectModel(true)
            setFixedSelectModel(true)
            setIncludeLeft(true)
            setExcludeMentions(true)
            setTagExpand(true)
            setMaxSelectCount(30)
        }

        // Conversations are split under the keys "groups" and "users" by isGroupChat. A key is
        // missing when no conversation falls in it, which is why the lookups below fall back to
        // empty lists.
        val conversations = filter.dialogIds.mapNotNull { id ->
            q.getConversation(id, true)
                ?.takeUnless { it.isHasMessage }
        }.groupBy { conversation ->
            if (conversation.isGroupChat) "groups" else "users"
        }.mapValues { (_, convs) ->
            convs.map { it.readTime }
        }

        val selectedUsers = conversations["users"] ?: emptyList()
        val selectedGroups = conversations["groups"] ?: emptyList()

        param.setSelectedUids(ArrayList(selectedUsers))
        param.setSelectedGroupIds(ArrayList(selectedGroups))
        SelectContactsActivity.launch(context, param) {
            onContactsPicked(q, this, it)
        }
    }
}
