/*
 * Shows the drive nodes picked for sending as rows with size, name, cover image and an editable
 * comment, all backed by the items list of DriveNodeComment. Rows arrive through addItems, which
 * appends without notifying the RecyclerView. Binding reads from items, the text watcher writes
 * typed comments back into the matching entry, and the delete listener removes an entry and passes
 * the remaining list to dataCallback. The listener given to the constructor runs on a row tap and
 * after each delete.
 */
package com.im.clouddrive.adapter

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.drive.formatSize
import com.zenlenix.database.RowDriveNodeBean
import com.im.R
import com.im.chat.chathistorycontent.manager.FileTypeUtils
import com.im.clouddrive.dialog.DriveNodeComment
import com.im.common.ktx.loadImage
import com.im.common.view.EmojiAppCompatEditText
import com.im.common.view.EmojiAppCompatTextView

class DriveNodeSelectAdapter(private val hideSoftInputClickListener: View.OnClickListener) :
    RecyclerView.Adapter<DriveNodeSelectAdapter.ItemViewHolder>() {
    /**
     * getData hands out this same list object, so changes made by callers alter what the adapter
     * binds.
     */
    private val items = mutableListOf<DriveNodeComment>()

    fun getData() = items
    /**
     * Invoked only after a delete, with the items that remain; addItems and comment edits do not
     * call it.
     */
    var dataCallback: ((List<DriveNodeComment>) -> Unit)? = null

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = items[position]
        val drv: RowDriveNodeBean = item.bean

        holder.itemView.findViewById<TextView>(R.id.describe).text =
            formatSize(drv.size)
        holder.itemView.findViewById<EmojiAppCompatTextView>(R.id.title).text = drv.getName()

        val thumbData = drv.thumbNailData
        val cover = holder.itemView.findViewById<AppCompatImageView>(R.id.cover)
        // Stored thumbnail bytes take priority; with none, folders get the folder icon and files
        // get an icon chosen from their name.
        if (thumbData?.isNotEmpty() == true) {
            cover.loadImage(thumbData)
        } else {
            cover.loadImage(
                if (drv.isFolder) {
                    R.drawable.ic_file_folder
                } else {
                    FileTypeUtils.getIconResFromPath(drv.name)
                }
            )
        }

        // A new listener is created on every bind, so its 500 ms guard starts over each time the
        // row is rebound.
        holder.itemView.findViewById<ImageView>(R.id.delete)
            .setOnClickListener(DeleteClickListener(holder))
        holder.itemView.findViewById<EmojiAppCompatEditText>(R.id.commentEdit)
            .setText(item.coment)
        // Hides the divider under the last row only; with 3 items, position 2 has no divider.
        holder.itemView.findViewById<View>(R.id.line).visibility =
            if (position == items.size - 1) View.GONE else View.VISIBLE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(
            R.layout.send_chat_dialog_list_item, parent, false
        )
        val holder = ItemViewHolder(itemView)
        // The watcher is attached once per created holder and looks up the position on each
        // change, so it follows the holder as it is rebound; setText during bind also fires it,
        // which writes the same text back.
        itemView.findViewById<EmojiAppCompatEditText>(R.id.commentEdit)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    items[holder.bindingAdapterPosition].coment = s?.toString()
                }
            })

        itemView.setOnClickListener(hideSoftInputClickListener)
        return holder
    }

    // Removes the row, ignoring clicks that come within 500 ms of the last handled one
    inner class DeleteClickListener(val itemHolder: ItemViewHolder) : View.OnClickListener {
        private var lastClickTime = 0L

        override fun onClick(p0: View) {
            if (System.currentTimeMillis() - lastClickTime > 500) {
                lastClickTime = System.currentTimeMillis()
                // The entry is removed before dataCallback runs, so the callback sees the list
                // without it.
                items.removeAt(itemHolder.absoluteAdapterPosition)
                notifyItemRemoved(itemHolder.absoluteAdapterPosition)
                dataCallback?.invoke(items)
                hideSoftInputClickListener.onClick(p0)
            }
        }
    }

    fun addItems(list: List<DriveNodeComment>?) {
        list?.let { items.addAll(it) }
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
