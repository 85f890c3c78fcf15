/*
 * Shows manual file downloads as a RecyclerView list that mixes HeaderItem rows with TransferItem
 * rows, each TransferItem wrapping a RowManualDownload. setData diffs the incoming list against
 * the current one with DiffUtil, and onBindViewHolder passes each row to HeaderViewHolder or
 * ItemViewHolder according to getItemViewType. Item rows register a FileDownloadListener through
 * FileTranslateHelper, so progress callbacks update that row's bar and byte count in place. Taps,
 * long presses and header buttons all go to the single ActionListener. The adapter and its item
 * holders share the selectMode flag and the selectedItems map, which is keyed by fileId;
 * setSelectMode empties that map before rebinding the rows.
 */
package com.im.common.filetransfer.manual

import android.content.res.ColorStateList
import android.os.Build
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.zenlenix.database.RowManualDownload
import com.zenlenix.utils.AppFileUtils
import com.im.R
import com.im.chat.chathistorycontent.manager.FileOpenUtil
import com.im.chat.chathistorycontent.manager.FileTypeUtils
import com.im.chat.message.imMsgCenter.ImMessageCache
import com.im.common.ktx.loadImage
import com.im.common.media.file.fileupdownload.DownloadTask
import com.im.common.media.file.fileupdownload.FileTranslateHelper
import com.im.common.media.file.fileupdownload.listener.FileDownloadListener
import com.im.common.util.ChatViewUtilities
import com.im.common.view.EmojiAppCompatTextView
import com.im.common.view.tintview.TintBgImageView
import com.im.common.view.tintview.TintImageView
import com.im.common.view.tintview.TintSelectCheckBox
import com.im.common.view.tintview.TintTextView
import com.im.main.CurrentUser
import com.im.setting.appearance.AppearanceManager
import com.im.setting.crash.ByteCountFormatter

class DriveTransferAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * View type codes returned by getItemViewType; onCreateViewHolder also falls back to a header
     * holder for any other code.
     */
    private val headerType = 1
    private val itemType = 2
    /**
     * Rows in display order. Every element must be a HeaderItem or a TransferItem, because
     * anything else gets the item view type and the TransferItem cast in onBindViewHolder throws.
     */
    private var dataList = ArrayList<Any>()
    private var listener: ActionListener? = null
    private val tag = "DriveTransferAdapter"
    /**
     * Checked completed downloads keyed by fileId, so checking the same file twice keeps a single
     * entry. onCheckboxClick adds and removes entries, and setSelectMode empties the map.
     */
    private val selectedItems = HashMap<String, RowManualDownload>()
    private var selectMode = false

    override fun getItemCount() = dataList.size

    override fun getItemViewType(position: Int) =
        if (dataList[position] is HeaderItem) headerType else itemType

    /**
     * Returns a new list holding the selected rows, so callers can change it without changing the
     * selection. Its order follows HashMap iteration, not the on-screen order.
     */
    fun getSelectedDownloads() = ArrayList<RowManualDownload>(selectedItems.values)

    /**
     * Diffs the current rows against newDataList and then replaces the contents. Headers count as
     * the same row when their type matches, transfers when their fileId matches, and a header
     * never matches a transfer.
     */
    fun setData(newDataList: List<Any>) {
        val diffUtilCallback: DiffUtil.Callback = object : DiffUtil.Callback() {
            override fun areItemsTheSame(oldPosition: Int, newPosition: Int): Boolean {
                val oldItem: Any = dataList[oldPosition]
                val newItem: Any = newDataList[newPosition]
                if (oldItem is HeaderItem && newItem is HeaderItem) {
                    return oldItem.type == newItem.type
                }
                if (oldItem is TransferItem && newItem is TransferItem) {
                    return TextUtils.equals(oldItem.fileId, newItem.fileId)
                }
                return false
            }

            override fun areContentsTheSame(oldPosition: Int, newPosition: Int): Boolean {
                val oldItem: Any = dataList[oldPosition]
                val newItem: Any = newDataList[newPosition]
                if (oldItem is HeaderItem && newItem is HeaderItem) {
                    // A header is redrawn only when its start/pause toggle flips.
                    return oldItem.isAllPause == newItem.isAllPause
                }
                // Progress is not compared here, because TransferItem carries no progress and the
                // download listener updates the bar directly.
                if (oldItem is TransferItem && newItem is TransferItem) {
                    //check tên đoạn chat người chuyển, tên đoạn chat nhận
                    return oldItem.state == newItem.state && TextUtils.equals(
                        oldItem.senderName,
                        newItem.senderName
                    ) && TextUtils.equals(
                        oldItem.dialogName,
                        newItem.dialogName
                    )
                }
                return false
            }

            override fun getOldListSize(): Int {
                return dataList.size
            }

            override fun getNewListSize(): Int {
                return newDataList.size
            }
        }
        // calculateDiff runs on the calling thread and detects moves by default.
        val diffResult = DiffUtil.calculateDiff(diffUtilCallback)
        diffResult.dispatchUpdatesTo(this)
        dataList.clear()
        dataList.addAll(newDataList)
    }

    fun setActionListener(action: ActionListener) {
        this.listener = action
    }

    /**
     * Empties the selection, then rebinds from the first completed transfer to the end of the list
     * so checkboxes appear or disappear. Example: with 10 rows and the first done row at index 6,
     * rows 6 to 9 are rebound. If no row is done, nothing is redrawn. Entering select mode reports
     * a count of zero.
     */
    fun setSelectMode(enabled: Boolean) {
        selectedItems.clear()
        selectMode = enabled
        val index = dataList.indexOfFirst { it is TransferItem && it.state == RowManualDownload.STATE_DONE}
        if (index > -1) {
            notifyItemRangeChanged(index, dataList.size - index)
        }
        if (selectMode) {
            listener?.onSelectionChanged(0)
        }
    }

    /**
     * Only resets the flag. The selection and any visible checkboxes stay as they are until rows
     * are bound again.
     */
    fun cancelSelectMode() {
        selectMode = false
    }

    /**
     * Stores into the same field as setActionListener, so whichever of the two is called last
     * wins.
     */
    fun setActionHandler(action: ActionListener) {
        this.listener = action
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, pos: Int) {
        if (holder is HeaderViewHolder) {
            holder.bind(dataList[pos] as HeaderItem)
        } else if (holder is ItemViewHolder) {
            // The divider is hidden on the last row and on any row followed by a header.
            val hasNext: Boolean = pos < dataList.size - 1 && dataList[pos + 1] is TransferItem
            holder.bind(dataList[pos] as TransferItem, hasNext)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == headerType) {
            return HeaderViewHolder(parent)
        } else if (viewType == itemType) {
            return ItemViewHolder(parent)
        }
        return HeaderViewHolder(parent)
    }

    /**
     * TYPE_ACTIONS shows start-all or pause-all depending on isAllPause, and TYPE_CLEAR shows the
     * clear action. createDefault leaves isAllPause false, so the header it makes offers
     * pause-all.
     */
    class HeaderItem(var type: Int, var isAllPause: Boolean = false) {
        companion object {
            const val TYPE_ACTIONS = 1
            const val TYPE_CLEAR = 3
            fun createDefault() = HeaderItem(TYPE_ACTIONS)
        }
    }

    /**
     * Copies fileId, state and both names when the item is built. A later change to the
     * RowManualDownload is seen only after a new TransferItem goes through setData, and these
     * copies are what the diff compares.
     */
    class TransferItem(val rowDownload: RowManualDownload) {
        val fileId: String = rowDownload.fileId
        val state = rowDownload.state
        val senderName: String = rowDownload.senderName
        val dialogName: String? = rowDownload.dialogName
    }

    interface ActionListener {
        //BẮT ĐẦU TẤT CẢ
        fun startAll()

        //DỪNG LẠI TẤT CẢ
        fun pauseAll()

        //xóa hết đã hoàn tất
        fun clearAll()

        //BẮT ĐẦU TẢI CÁI NÀY
        fun startDownload(rowDownload: RowManualDownload)

        //DỪNG TẢI CÁI NÀY
        fun pauseDownload(rowDownload: RowManualDownload)

        /**
         * Receives the number of checked rows after each checkbox tap, and zero when select mode
         * is turned on.
         */
        fun onSelectionChanged(size: Int)

        fun onItemLongPress(itemView: View, it: RowManualDownload)
    }

    /**
     * item is the row from the latest bind and progressListener the callback made for it; both are
     * replaced on later binds.
     */
    private inner class ItemViewHolder(parent: ViewGroup) :
        RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_manual_download, parent, false)) {
        private var item: TransferItem? = null
        private var progressListener: FileDownloadListener? = null
        fun bind(newTransferItem: TransferItem, hasNext: Boolean) {
            //Kiểm tra xem có nỗi 2 lượt tải k?
            if (item != null) {
                FileTranslateHelper.attachListener(item!!.rowDownload.fileId, progressListener)
            }
            item = newTransferItem

            newTransferItem.apply {
                // Inside apply, this is newTransferItem, so the click handlers capture the row
                // being bound.
                itemView.setOnLongClickListener { onItemLongClick(this, it) }
                itemView.setOnClickListener { onItemClick(this, it) }
                itemView.findViewById<TintTextView>(R.id.fileName).text = newTransferItem.rowDownload.fileName
                itemView.findViewById<View>(R.id.divider).visibility =
                    if (!hasNext) View.INVISIBLE else View.VISIBLE

                itemView.findViewById<ProgressBar>(R.id.progressbar).progressTintList =
                    ColorStateList.valueOf(AppearanceManager.getChatBackgroundColor(CurrentUser.getUserId()))
                // The progress bar and the done tick never show together: done rows show only the
                // tick.
                itemView.findViewById<ProgressBar>(R.id.progressbar).visibility =
                    if (this.state != RowManualDownload.STATE_DONE) View.VISIBLE else View.GONE

                itemView.findViewById<TintBgImageView>(R.id.downloadOk).visibility =
                    if (this.state != RowManualDownload.STATE_DONE) View.GONE else View.VISIBLE

                // Checkboxes show only on completed rows while select mode is on. Their checked
                // look is read back from selectedItems, so a recycled view shows the right state.
                itemView.findViewById<TintSelectCheckBox>(R.id.checkbox).visibility =
                    if (this.state == RowManualDownload.STATE_DONE && selectMode) View.VISIBLE else View.GONE

                if (itemView.findViewById<TintSelectCheckBox>(R.id.checkbox).visibility == View.VISIBLE) {
                    itemView.findViewById<TintSelectCheckBox>(R.id.checkbox).isSelected =
                        selectedItems.containsKey(this.fileId)
                }

                itemView.findViewById<TintSelectCheckBox>(R.id.checkbox).setOnClickListener { onCheckboxClick(this, it) }

                // Example: sender S with dialog D gives " · S -> D", while an empty or null dialog
                // name leaves " · S".
                var senderName = " · ${this.senderName}"
                if (!TextUtils.isEmpty(this.dialogName)) {
                    senderName = "$senderName -> ${this.dialogName}"
                }
                itemView.findViewById<EmojiAppCompatTextView>(R.id.senderInfo).text = senderName

                // Shows the total size; updateProgress later replaces this text with
                // downloaded/total.
                itemView.findViewById<AppCompatTextView>(R.id.fileSize).text =
                    AppFileUtils.formatSizeWithUnit(
                        newTransferItem.rowDownload.fileSize.toDouble()
                    )

                // A non-empty thumbnail is loaded. A null or empty thumbnail falls back to an icon
                // that FileTypeUtils picks from the file name.
                if (newTransferItem.rowDownload.thumbnail != null) {
                    if (newTransferItem.rowDownload.thumbnail!!.isNotEmpty())
                        itemView.findViewById<AppCompatImageView>(R.id.fileThumb).loadImage(
                            newTransferItem.rowDownload.thumbnail!!
                        )
                    else itemView.findViewById<AppCompatImageView>(R.id.fileThumb).loadImage(
                        FileTypeUtils.getIconResFromPath(newTransferItem.rowDownload.fileName)
                    )
                } else {
                    itemView.findViewById<AppCompatImageView>(R.id.fileThumb).loadImage(
                        FileTypeUtils.getIconResFromPath(newTransferItem.rowDownload.fileName)
                    )
                }
                // Done rows match no branch, so iconState stays 0 and setImageResource(0) clears
                // the state icon.
                var iconState = 0
                when (newTransferItem.state) {
                    RowManualDownload.STATE_PAUSE -> {
                        itemView.findViewById<TintImageView>(R.id.state)
                            .setOnClickListener { onStartClick(this, it) }
                        iconState = R.drawable.cloud_drive_download
                    }

                    RowManualDownload.STATE_DOWNLOADING -> {
                        itemView.findViewById<TintImageView>(R.id.state)
                            .setOnClickListener { onPauseClick(this, it) }
                        iconState = R.drawable.cloud_drive_pause
                    }

                    RowManualDownload.STATE_ERROR -> {
                        itemView.findViewById<TintImageView>(R.id.state)
                            .setOnClickListener { onRetryClick(this, it) }
                        iconState = R.drawable.cloud_drive_retry
                    }
                }
                itemView.findViewById<TintImageView>(R.id.state)
                    .setImageResource(iconState)
            }
            //Tải lại listerner
            if (newTransferItem.state == RowManualDownload.STATE_PAUSE || newTransferItem.state == RowManualDownload.STATE_DOWNLOADING) {
                // Paused and downloading rows get a new listener on every bind, which is handed to
                // FileTranslateHelper.startDownload together with the user, dialog and file ids.
                createProgressListener()
                FileTranslateHelper.startDownload(
                    CurrentUser.getUserId(),
                    newTransferItem.rowDownload.dialogId,
                    newTransferItem.rowDownload.fileId,
                    progressListener
                )
            }
        }

        private fun onStartClick(it: TransferItem, v: View) {
            listener?.startDownload(it.rowDownload)
        }

        private fun onPauseClick(it: TransferItem, v: View) {
            listener?.pauseDownload(it.rowDownload)
        }

        private fun onRetryClick(it: TransferItem, v: View) {
            listener?.startDownload(it.rowDownload)
        }

        /**
         * Uses the row's stored fileSize when the task reports zero. Example: progress 512 of 2048
         * gives 512*1.0/2048*100 = 25 percent. When both sizes are zero the bar keeps its value
         * and only the text changes.
         */
        private fun updateProgress(progress: Long, fileSize: Long) {
            var size: Long = fileSize
            if (size == 0L) {
                if (item != null) {
                    size = item?.rowDownload?.fileSize ?: 0
                }
            }
            if (size > 0) {
                val percent = (progress * 1.0f / size * 100).toInt()
                // The animated setProgress overload exists from API 24 on. When the bar still
                // reads 0, the value is set without animation.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && itemView.findViewById<ProgressBar>(
                        R.id.progressbar
                    )
                        .progress != 0
                ) {
                    itemView.findViewById<ProgressBar>(R.id.progressbar).setProgress(percent, true)
                } else {
                    itemView.findViewById<ProgressBar>(R.id.progressbar).setProgress(percent)
                }
            }
            // Replaces the total size that bind wrote with downloaded/total.
            val result = "${ByteCountFormatter.format(progress)}/${ByteCountFormatter.format(size)}"
            itemView.findViewById<AppCompatTextView>(R.id.fileSize).text = result
        }

        fun createProgressListener() {
            // Progress and success both redraw through updateProgress. Only this holder's views
            // change, not the adapter data, so state, icon and tick stay as bound until setData
            // supplies new rows.
            progressListener = object : FileDownloadListener(true) {

                override fun onProgress(task: DownloadTask?, current: Long, count: Long, speed: Long) {
                    updateProgress(task?.progress ?: 0, task?.fileSize ?: 0)
                }

                override fun onSuccess(task: DownloadTask?) {
                    updateProgress(task?.progress ?: 0, task?.fileSize ?: 0)
                }

                override fun onFail(task: DownloadTask?, errorCode: Int, msg: String?) {
                    // A failure redraws only when the bound row is downloading or paused. For a
                    // downloading row, error code 15 also hides the done tick.
                    if (item != null && item!!.state == RowManualDownload.STATE_DOWNLOADING) {
                        if (errorCode == 15) {
                            itemView.findViewById<TintBgImageView>(R.id.downloadOk).visibility =
                                View.GONE
                        }
                        updateProgress(task?.progress ?: 0, task?.fileSize ?: 0)
                    } else if (item != null && item!!.state == RowManualDownload.STATE_PAUSE) {
                        updateProgress(task?.progress ?: 0, task?.fileSize ?: 0)
                    }
                }
            }
        }

        /**
         * Flips the checkbox and its selectedItems entry together, then reports the new count to
         * the listener.
         */
        private fun onCheckboxClick(it: TransferItem, v: View) {
            if (itemView.findViewById<TintSelectCheckBox>(R.id.checkbox).isSelected) {
                itemView.findViewById<TintSelectCheckBox>(R.id.checkbox).isSelected = false
                selectedItems.remove(it.fileId)
            } else {
                selectedItems.put(it.fileId, it.rowDownload)
                itemView.findViewById<TintSelectCheckBox>(R.id.checkbox).isSelected = true
            }
            listener?.onSelectionChanged(selectedItems.size)
        }

        /**
         * Returning true consumes the long press, so no click fires after it.
         */
        private fun onItemLongClick(it: TransferItem, v: View): Boolean {
            ChatViewUtilities.hideKeyboard(itemView)
            listener?.onItemLongPress(itemView, it.rowDownload)
            return true
        }

        /**
         * Only completed rows open. The message is looked up by dialog id and message id and
         * passed to FileOpenUtil with the stored path and file name; taps on other rows do
         * nothing.
         */
        private fun onItemClick(it: TransferItem, v: View) {
            if (it.state == RowManualDownload.STATE_DONE) {
                val msg = ImMessageCache.getInstance(CurrentUser.getUserId())
                    .getMsgByServerIdOrDb(it.rowDownload.dialogId, it.rowDownload.messageId)
                FileOpenUtil.openFile(
                    it.rowDownload.path, it.rowDownload.fileName,
                    msg, false
                )
            }
        }
    }

    inner class HeaderViewHolder(
        itemView: ViewGroup
    ) : RecyclerView.ViewHolder(LayoutInflater.from(itemView.context).inflate(R.layout.item_drive_transfer_header, itemView, false)) {
        private var currentHead: HeaderItem? = null

        /**
         * Reads isAllPause from the header captured at bind: when all downloads are paused it
         * starts them all, otherwise it pauses them all.
         */
        private fun onHeaderActionClick(it: HeaderItem, v: View) {
            if (it.isAllPause) {
                listener?.startAll()
            } else {
                listener?.pauseAll()
            }
        }

        private fun onClearClick(v: View) {
            listener?.clearAll()
        }

        fun bind(head: HeaderItem) {
            currentHead = head
            // Any other type leaves the titles and click listener from an earlier bind in place.
            when (head.type) {
                HeaderItem.TYPE_ACTIONS -> {
                    setTitles(
                        R.string.chat_download_file,
                        if (head.isAllPause)
                            R.string.drive_start_all
                        else
                            R.string.drive_pause_all
                    )
                    itemView.findViewById<TintTextView>(R.id.titleAction)
                        .setOnClickListener { onHeaderActionClick(head, it) }
                }

                HeaderItem.TYPE_CLEAR -> {
                    setTitles(R.string.drive_downloaded_uppercase, R.string.drive_clear)
                    itemView.findViewById<TintTextView>(R.id.titleAction).setOnClickListener { onClearClick(it) }
                }
            }
        }

        /**
         * Both arguments are string resource ids, set as the section title and the action text.
         */
        fun setTitles(@StringRes name: Int, @StringRes action: Int) {
            itemView.findViewById<AppCompatTextView>(R.id.titleName).setText(name)
            itemView.findViewById<TintTextView>(R.id.titleAction).setText(action)
        }
    }
}
