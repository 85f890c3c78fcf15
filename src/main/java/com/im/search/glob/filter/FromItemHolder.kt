/*
 * Implements the sender entry of the search filter bar, backed by the filter's seders list of
 * contact ids. The selection screen is launched with the current ids preselected. Its result comes
 * back through onContactsSelected, which writes the ids into the filter, rebinds the row and
 * notifies changeListener when they differ.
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

class FromItemHolder(
    filter: SearchFilter,
    itemView: SearchFilterItemView,
    changeListener: CallbackUtils.VoidCallback
) :
    FilterItemHolder(FilterItemType.From, filter, itemView, changeListener) {

    companion object {
        /**
         * Contact ids are strings and are converted to Long. Both the old and new lists are sorted
         * before comparing, so the same senders in a different order count as unchanged, for
         * example [5, 3] against [3, 5].
         */
        fun onContactsSelected(holder: FromItemHolder, list: MutableList<IContact>) {
            val set: MutableList<Long> = ArrayList<Long>(list.size)
            for (contact in list) {
                set.add(StringUtils2.toLong(contact.contactId))
            }

            // only apply the selection when the set of senders actually changed
            val origin = holder.filter.seders?.sortedWith { o1, o2 -> compareValues(o1, o2) }
            val target = set.sortedWith { o1, o2 -> compareValues(o1, o2) }
            if (origin != target) {
                holder.filter.seders.clear()
                holder.filter.seders.addAll(set)
                holder.bindFilter(holder.filter)
                holder.changeListener.run2()
            }
        }
    }

    override fun resetSelection() {
        filter.seders.clear()
    }

    override fun createDetailViews(): MutableList<View> {
        val list  = filter.seders
        val context = itemLayout.context
        // Builds one avatar view per sender id, each loaded by the id converted to Int.
        return FilterViews.createAvatarViews(list, context) { contactId, imageView ->
            imageView.loadBuddyAvatar(contactId.toInt(), "", false)
        }.toMutableList()
    }

    override fun isEmptySelection(): Boolean {
        return filter.seders.isEmpty()
    }

    override fun showSelectDialog(context: Context) {
        KeyboardUtils.hideSoftInput(itemLayout.windowToken)
        val fromParam = FilterParam()
        fromParam.title = ApplicationUtil.getResString(R.string.search_from)

        // Places no limit on how many senders can be chosen, and already chosen ones can be picked
        // again in multi-select mode.
        fromParam.maxSelectCount = Integer.MAX_VALUE
        fromParam.rightActionName = ApplicationUtil.getResString(R.string.ok)
        fromParam.setCanReselectedItem(true)
        fromParam.setMultiSelectModel(true)
        fromParam.setFixedSelectModel(true)

        fromParam.setExcludeGroup(true)
        fromParam.setExcludeMentions(true)
        fromParam.selectedUids = this.filter.seders
        // Hides the chats and tags tables, opens table 1 by default and shows the user's own entry
        // there.
        val tables = FilterParam.ShowTables()
        tables.setShowChats(false)
        tables.setShowTags(false)
        tables.defaultTable = 1
        tables.setShowSelf(true, 1)
        fromParam.showTables = tables
        SelectContactsActivity.launch(context, fromParam) { list: MutableList<IContact> ->
            onContactsSelected(this, list)
        }
    }
}
