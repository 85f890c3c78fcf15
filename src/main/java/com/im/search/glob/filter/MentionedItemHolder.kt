/*
 * Lets the user choose whose mentions a search is limited to, and shows those people as buddy
 * avatars. showSelectDialog opens SelectContactsActivity for people only, with groups, chats and
 * tags hidden and the current mentions preselected. onMentionsPicked stores the picked contact ids
 * in filter.mentioneds only when the set differs from the current one, then rebinds and notifies
 * the change listener.
 */
package com.im.search.glob.filter

import android.content.Context
import android.view.View
import com.zenlenix.CallbackUtils
import com.zenlenix.utils.ApplicationUtil
import com.zenlenix.utils.KeyboardUtils
import com.im.R
import com.im.common.string.StringUtils2
import com.im.contact.model.IContact
import com.im.search.SelectContactsActivity
import com.im.search.model.FilterParam
import com.im.search.model.SearchFilter

/**
 * select who has mentioned me
 *
 */
class MentionedItemHolder(
    filter: SearchFilter,
    itemView: SearchFilterItemView,
    changeListener: CallbackUtils.VoidCallback
) : FilterItemHolder(
    FilterItemType.Mentioned, filter, itemView, changeListener
) {

    companion object {
        /**
         * Contact ids are parsed to longs and compared after sorting, so re-picking the same
         * people in another order, such as [7,2] against [2,7], changes nothing. Duplicate ids
         * still count: [2,2] differs from [2].
         */
        private fun onMentionsPicked(holder: MentionedItemHolder, items: List<IContact>) {
            val mentionIds = items.map { StringUtils2.toLong(it.contactId) }
            //sorted mentions
            val existsMentions = holder.filter.mentioneds?.sorted()
            val collect = mentionIds.sorted()
            if (existsMentions != collect) {
                // The list is refilled in place, so the filter keeps the same list object.
                holder.filter.mentioneds.clear()
                holder.filter.mentioneds.addAll(mentionIds)
                holder.bindFilter(holder.filter)
                holder.changeListener.run2()
            }
        }
    }

    override fun resetSelection() {
        filter.mentioneds.clear()
    }

    /**
     * One avatar is made per stored mention id. Each id is narrowed to Int for loadBuddyAvatar.
     */
    override fun createDetailViews(): MutableList<View> {
        return FilterViews.createAvatarViews(
            filter.mentioneds, itemLayout.context
        ) { mention, headView ->
            headView.loadBuddyAvatar(mention.toInt(), "", false)
        }.toMutableList()
    }

    override fun isEmptySelection() = filter.mentioneds.isEmpty()

    override fun showSelectDialog(context: Context) {
        KeyboardUtils.hideKeyboard(itemLayout.windowToken)
        val param = FilterParam().apply {
            setTitle(ApplicationUtil.getResString(R.string.search_mentioned))
            setMaxSelectCount(Int.MAX_VALUE)
            setRightActionName(ApplicationUtil.getResString(R.string.ok))
            setCanReselectedItem(true)
            setMultiSelectModel(true)
            setFixedSelectModel(true)
            setExcludeGroup(true)
            setSelectedUids(filter.mentioneds)
        }

        // The picker opens on table 1, with chats and tags hidden and the current user shown (with
        // the value 2 passed along).
        val tables = FilterParam.ShowTables().apply {
            setShowChats(false)
            setShowTags(false)
            setDefaultTable(1)
            setShowSelf(true, 2)
        }
        param.setShowTables(tables)
        SelectContactsActivity.launch(context, param) {
            onMentionsPicked(this, it)
        }
    }

}
