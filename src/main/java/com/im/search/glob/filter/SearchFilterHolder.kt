/*
 * Drives the search filter bar: five item holders, each bound to its own row view, plus a menu
 * with save and reset buttons. The holder keeps the current SearchFilter and passes that same
 * instance to every row, so row edits change it directly. Assigning filter rebinds all five rows
 * and calls refresh, and each row's change callback calls refresh too. refresh hides the menu for
 * an empty filter, switches the save button between save and discard depending on whether
 * dataManager has a matching filter, and reports a copy to action.onFilterCleared.
 */
package com.im.search.glob.filter

import android.content.DialogInterface
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.zenlenix.CallbackUtils
import com.zenlenix.utils.ToastUtils
import com.im.R
import com.im.common.dialog.InputDialog
import com.im.common.ktx.getStringWithArgs
import com.im.common.view.ShadowHorizontalScrollView
import com.im.search.model.SearchFilter

class SearchFilterHolder(val dataManager: SavedFilterManager, private val filterLayout: ViewGroup, val action: SearchFilterListener) {
    private val selectLayout: ViewGroup by lazy { filterLayout.findViewById<ViewGroup>(R.id.filter_select_layout) }
    private val menuLayout: LinearLayout by lazy { filterLayout.findViewById<LinearLayout>(R.id.menu_layout) }
    private val selectScrollView by lazy { filterLayout.findViewById<ShadowHorizontalScrollView>(R.id.filter_select_scroll_view) }
    /**
     * The initializer sets the backing field directly, so the setter, which reads the item
     * holders, does not run before init creates them.
     */
    var filter: SearchFilter = SearchFilter()
        set(value) {
            // Filters are compared by uuid alone. A value with the current uuid is ignored
            // entirely, even if its contents differ, so there is no rebind and no refresh.
            if (TextUtils.equals(field.uuid, value.uuid)) {
                return
            }
            // All five rows are rebound to the stored object returned by copy, not to the caller's
            // value.
            field = value.copy()
            fromItemHolder.bindFilter(field)
            inItemHolder.bindFilter(field)
            dataItemHolder.bindFilter(field)
            mentionedItemHolder.bindFilter(field)
            messageTypeItemHolder.bindFilter(field)
            refresh()
        }
    var filterLayoutVisible = true
        set(value) {
            field = value
            filterLayout.visibility = if (value) View.VISIBLE else View.GONE
        }
    var saveVisible = true
        set(value) {
            field = value
            saveButton.visibility = if (value) View.VISIBLE else View.GONE
            // With the save button shown the menu sits below the filter row, otherwise at its right end
            val params = menuLayout.layoutParams as RelativeLayout.LayoutParams
            if (value) {
                // Below the filter row the menu sits under the scroll view, so the right-alignment
                // and vertical-centering rules are dropped.
                params.addRule(RelativeLayout.BELOW, R.id.filter_select_scroll_view)
                params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                params.removeRule(RelativeLayout.CENTER_VERTICAL)
            } else {
                params.addRule(RelativeLayout.CENTER_VERTICAL)
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                params.removeRule(RelativeLayout.BELOW)
            }
            val selectScrollParams = selectScrollView.layoutParams as RelativeLayout.LayoutParams
            if (value) {
                selectScrollParams.removeRule(RelativeLayout.LEFT_OF)
            } else {
                // With the menu beside the row, the scroll view ends left of the menu so the two
                // do not overlap.
                selectScrollParams.addRule(RelativeLayout.LEFT_OF, R.id.menu_layout)
            }
            // The right shadow is shown only when the save button is hidden, that is, when the
            // scroll view's right edge meets the menu.
            selectScrollView.setShowRightShadow(!saveVisible)
        }
    var messageTypeVisible = true
        set(value) {
            field = value
            messageTypeItemHolder.itemVisible = value
        }
    var mentionedVisible = true
        set(value) {
            field = value
            mentionedItemHolder.itemVisible = value
        }
    var inItemVisible = true
        set(value) {
            field = value
            inItemHolder.itemVisible = value
        }

    /**
     * These holders are assigned once in init, after the lazy views they look up can resolve.
     */
    private val fromItemHolder: FromItemHolder
    private val inItemHolder: InItemHolder
    private val dataItemHolder: DataItemHolder
    private val mentionedItemHolder: MentionedItemHolder
    private val messageTypeItemHolder: MessageTypeItemHolder
    private val saveButton: TextView

    init {
        val fromItemView = selectLayout.findViewById<SearchFilterItemView>(R.id.from_item)
        val fromChange = object : CallbackUtils.VoidCallback {
            override fun run2() {
                refresh()
            }
        }
        // Every holder is built with the initial filter object, which is the same instance this
        // class stores until the setter replaces it.
        fromItemHolder = FromItemHolder(filter, fromItemView, fromChange)

        val inItemView = selectLayout.findViewById<SearchFilterItemView>(R.id.in_item)
        val inChange = object : CallbackUtils.VoidCallback {
            override fun run2() {
                refresh()
            }
        }
        inItemHolder = InItemHolder(filter, inItemView, inChange)


        val dataItemView = selectLayout.findViewById<SearchFilterItemView>(R.id.data_item)
        val dataChange = object : CallbackUtils.VoidCallback {
            override fun run2() {
                refresh()
            }
        }
        dataItemHolder = DataItemHolder(filter, dataItemView, dataChange)

        val mentionedItemView = selectLayout.findViewById<SearchFilterItemView>(R.id.mention_item)
        val mentionedChange = object : CallbackUtils.VoidCallback {
            override fun run2() {
                refresh()
            }
        }
        mentionedItemHolder = MentionedItemHolder(filter, mentionedItemView, mentionedChange)

        val messageTypeItemView = selectLayout.findViewById<SearchFilterItemView>(R.id.message_type_item)
        val messageTypeChange = object : CallbackUtils.VoidCallback {
            override fun run2() {
                refresh()
            }
        }
        messageTypeItemHolder = MessageTypeItemHolder(filter, messageTypeItemView, messageTypeChange)

        saveButton = menuLayout.findViewById<TextView>(R.id.save)
        saveButton.setOnClickListener {
            // The same button acts as save or discard. If dataManager finds a matching filter, the
            // click reports that filter through onFilterSelected. Otherwise it starts saving a new
            // one.
            val sameFilter = dataManager.findSameFilter(filter)
            if (sameFilter == null) {
                // When dataManager refuses more filters, a tip toast is shown and no dialog opens.
                if (dataManager.canAddFilter().not()) {
                    ToastUtils.showShortToast(saveButton.context, getStringWithArgs(R.string.search_save_tip))
                    return@setOnClickListener
                }
                InputDialog.Builder(saveButton.context).setTitle(getStringWithArgs(R.string.search_title_search_filter))
                        .setEtHint(getStringWithArgs(R.string.search_search_filter_tip))
                        .setPositiveClickListener(object : InputDialog.PositiveClickListener {
                            override fun onClick(editDialog: InputDialog, di: DialogInterface?, etContent: String) {
                                // The entered name is written onto the stored filter, and a copy
                                // is reported. refresh then runs so the button can switch to
                                // discard if the manager now matches it.
                                filter.name = etContent
                                action.onFilterChanged(filter.copy())
                                refresh()
                                editDialog.dismiss()
                            }
                        }).setMaxNum(SearchFilter.MAX_LENGTH).create2().show()
            } else {
                action.onFilterSelected(sameFilter)
                refresh()
            }
        }
        menuLayout.findViewById<View>(R.id.reset).setOnClickListener {
            // Reset assigns a new SearchFilter through the setter, which rebinds every row and
            // refreshes unless the uuid matches.
            filter = SearchFilter()
        }
    }

    private fun refresh() {
        // The whole menu, save and reset alike, is hidden while the filter is empty.
        menuLayout.visibility = if (filter.isEmpty()) View.GONE else View.VISIBLE
        val sameFilter = dataManager.findSameFilter(filter)
        // The label and the icon both follow the same sameFilter check, so they always switch
        // together.
        saveButton.setText(if (sameFilter == null) R.string.search_save_search_filter else R.string.discard_search_filter)
        val iconRes = if (sameFilter == null) R.drawable.save_filter else R.drawable.search_filter_menu_delete
        saveButton.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0)
        // This callback runs on every refresh, including changes that add selections, and always
        // receives a copy.
        action.onFilterCleared(filter.copy())
    }
}
