/*
 * Filter row for message types: it shows the chosen types as prompt lines and edits them in a
 * dialog that holds a checkable list. The dialog works on a set of type values built from
 * filter.messageTypes. Each list row toggles its value in that set and refreshes the adapter. Only
 * the OK button writes the set back into the filter, rebinds the row and notifies the change
 * listener. Cancel dismisses the dialog and leaves the filter as it was.
 */
package com.im.search.glob.filter

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenlenix.CallbackUtils
import com.zenlenix.utils.getColorWithContext
import com.zenlenix.utils.getDimensionInt
import com.im.R
import com.im.common.adapter.BaseRecyclerAdapter
import com.im.common.adapter.DividerItemDecoration
import com.im.common.adapter.SimpleViewHolder
import com.im.common.dialog.CommonDialog
import com.im.search.model.MessageType
import com.im.search.model.SearchFilter

class MessageTypeItemHolder(filter: SearchFilter, itemView: SearchFilterItemView, changeListener: CallbackUtils.VoidCallback) : FilterItemHolder(FilterItemType.MessageType, filter, itemView, changeListener) {
    override fun resetSelection() {
        filter.messageTypes.clear()
    }

    override fun createDetailViews(): MutableList<View> {
        return FilterViews.createPromptList(itemLayout.context, filter.getTypesDescription())
    }

    override fun isEmptySelection(): Boolean {
        return filter.messageTypes.isEmpty()
    }

    override fun showSelectDialog(context: Context) {
        // This HashSet is built fresh for each dialog and is shared by the adapter and the OK
        // handler, so toggles reach the filter only through onConfirmSelection.
        val selectedType = filter.messageTypes.map {
            it.type.value
        }.toHashSet()

        val builder = CommonDialog.Builder(itemLayout.context)
        builder.setTitleText(FilterItemType.MessageType.getTitle())
        builder.setLeftButtonRes(R.string.cancel, object : CommonDialog.OnBtnClick {
                    override fun onBtnClick(dialog: DialogInterface, which: Int) {
                        dismissDialog(dialog, which)
                    }

                })
        builder.setRightButtonAction(R.string.ok, object : CommonDialog.OnBtnClick {
                    override fun onBtnClick(dialog: DialogInterface, which: Int) {
                        // this@MessageTypeItemHolder passes the outer holder, not the anonymous
                        // OnBtnClick object.
                        onConfirmSelection(selectedType, this@MessageTypeItemHolder, dialog, which)
                    }
                })
        val view = RecyclerView(itemLayout.context).apply {
            // Dividers use a 16dp inset and the gray line color.
            val itemDecoration = DividerItemDecoration(R.dimen.dp_16.getDimensionInt(), R.color.gray_line.getColorWithContext(context))
            addItemDecoration(itemDecoration)
            layoutManager = LinearLayoutManager(context)
            val adapter = MessageTypeAdapter(selectedType)
            // The list offers only these five types, in this order, whatever the filter currently
            // holds.
            adapter.setData2(arrayListOf(MessageType.FILE, MessageType.LINK, MessageType.IMAGE, MessageType.VIDEO, MessageType.MUSIC))
            this.adapter = adapter
        }
        builder.setCustomView(view, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        builder.build().show()
    }

    private fun dismissDialog(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    // Applies the chosen types only when they differ from the filter's current ones
    private fun onConfirmSelection(selectedType: HashSet<Int>, typeItemHolder: MessageTypeItemHolder?, dialog: DialogInterface, which: Int) {
        // Both sides become sorted lists of the raw values, so the order of selection does not
        // matter. For example, a set {3, 1} against filter types valued 1 and 3 gives [1, 3] on
        // both sides and returns here.
        val selectList = selectedType.sorted()
        val filterList = typeItemHolder!!.filter.messageTypes.map {
            it.type.value
        }.sorted()
        if (selectList == filterList) {
            // An unchanged selection returns before the filter is replaced, the row is rebound or
            // the listener is called.
            return
        }
        // replaceMessageType receives the raw int values, not MessageType objects.
        typeItemHolder.filter.replaceMessageType(selectedType)
        typeItemHolder.bindFilter(typeItemHolder.filter)
        typeItemHolder.changeListener.run2()
        dialog.dismiss()
    }

    /**
     * The adapter and every view holder it creates share the dialog's set instance, so a toggle in
     * any row is seen by the OK handler.
     */
    class MessageTypeAdapter(private val selectedType: HashSet<Int>) : BaseRecyclerAdapter<MessageType>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SimpleViewHolder<MessageType> {
            val view = createView(R.layout.filter_message_type_item_layout, parent)
            return MessageTypeViewHolder(selectedType, this, view)
        }

        class MessageTypeViewHolder(private val selectedType: HashSet<Int>, private val adapter: BaseRecyclerAdapter<MessageType>, view: View) : SimpleViewHolder<MessageType>(view, true) {
            override fun bindData(position: Int, type: MessageType?) {
                type?.run {
                    // Each row's select view shows selected exactly when its value is in the
                    // shared set.
                    itemView.findViewById<View>(R.id.select).isSelected = selectedType.contains(type.type.value)
                    itemView.findViewById<TextView>(R.id.title).text = type.hint
                }
            }

            // Toggles the clicked type in the selection
            override fun dispatchClick(view: View?, type: MessageType?) {
                type?.run {
                    if (selectedType.contains(type.type.value)) {
                        selectedType.remove(type.type.value)
                    } else {
                        selectedType.add(type.type.value)
                    }
                    // The whole adapter is refreshed after a toggle so the select marks are
                    // redrawn from the set.
                    adapter.refreshSafely()
                }
            }
        }
    }
}
