/*
 * Shows cloud-drive transfers in a RecyclerView as section header rows and per-file transfer rows,
 * all held in one list of Any. setData diffs a new list against the current one and swaps it in,
 * and onBindViewHolder routes each entry to the matching holder. Header and row clicks are
 * forwarded to an optional DriveTransferListener. Transfer rows in status 1 or 2 attach a
 * FileDownloadListener that pushes live bytes, speed and progress into the row. A holder releases
 * that listener when it is rebound. All rows share one SwipeManager, which is reset whenever the
 * list changes or a row is deleted.
 */
package com.im.clouddrive.page.transfer

import android.content.res.ColorStateList
import android.graphics.Paint
import android.os.Build
import android.os.SystemClock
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
import com.zenlenix.database.DriveTransferBean
import com.zenlenix.utils.ApplicationUtil
import com.im.R
import com.im.chat.chathistorycontent.manager.FileTypeUtils
import com.im.common.ktx.loadImage
import com.im.common.media.file.fileupdownload.DownloadTask
import com.im.common.media.file.fileupdownload.FileTranslateHelper
import com.im.common.media.file.fileupdownload.listener.FileDownloadListener
import com.im.common.view.tintview.TintBgImageView
import com.im.common.view.tintview.TintImageView
import com.im.common.view.tintview.TintTextView
import com.im.common.widget.SwipeLayout
import com.im.common.widget.SwipeManager
import com.im.main.CurrentUser
import com.im.setting.appearance.AppearanceManager
import com.im.setting.crash.ByteCountFormatter
import util.SizeFormatter

/**
 * Each entry in dataList is either a HeaderItem or a TransferItem, and the view type is chosen
 * from the entry's class.
 */
class TransferAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val viewTypeHeader = 1
    private val viewTypeItem = 2

    private var listener: DriveTransferListener? = null
    fun getListener() = listener

    /**
     * Owned by the adapter: setData clears this list and copies the new entries into it rather
     * than keeping the caller's list.
     */
    private var dataList = arrayListOf<Any>()
    /**
     * One instance is shared by every row's SwipeLayout, so resetting it here affects whichever
     * row is currently swiped.
     */
    private val swipeManager = SwipeManager()

    fun setListener(listener: DriveTransferListener?) {
        this.listener = listener
    }

    override fun getItemCount() = dataList.size

    override fun getItemViewType(position: Int): Int {
        val item = dataList[position]
        return if (item is HeaderItem) viewTypeHeader else viewTypeItem
    }

    /**
     * Any open swipe is reset first, so a row whose position changes does not stay open.
     */
    fun setData(newDataList: ArrayList<Any>) {
        swipeManager.resetCurrent()
        val diffResult = DiffUtil.calculateDiff(object : DiffUtil.Callback() {

            // The callback reads dataList as the old list, so dataList must not be replaced until
            // calculateDiff has run.
            override fun getOldListSize() = dataList.size

            override fun getNewListSize() = newDataList.size

            // Headers match by section type, and transfers match by both id and direction, so an
            // upload and a download with the same id count as different rows.
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {

                val oldItem = dataList[oldItemPosition]
                val newItem = newDataList[newItemPosition]

                if (oldItem is HeaderItem && newItem is HeaderItem) {
                    return oldItem.getType() == newItem.getType()
                }

                if (oldItem is TransferItem && newItem is TransferItem) {
                    return oldItem.getId() == newItem.getId() && oldItem.getDirection() == newItem.getDirection()
                }

                // A header and a transfer never match, so a change of class at a position is
                // treated as a remove plus an insert.
                return false
            }

            // Only status and file name are compared, so a row whose bytes change but whose status
            // stays the same is not rebound; its live figures come from the progress listener
            // instead.
            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {

                val oldItem = dataList[oldItemPosition]
                val newItem = newDataList[newItemPosition]
                if (oldItem is HeaderItem && newItem is HeaderItem) {
                    return oldItem.isAllPause() == newItem.isAllPause()
                }
                if (oldItem is TransferItem && newItem is TransferItem) {
                    return oldItem.getStatus() == newItem.getStatus() && TextUtils.equals(
                        oldItem.getFileName(),
                        newItem.getFileName()
                    )
                }

                return false
            }
        })

        diffResult.dispatchUpdatesTo(this)
        // The old list is swapped for the new one after the updates are dispatched.
        dataList.clear()
        dataList.addAll(newDataList)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (holder is HeaderViewHolder) {
            holder.bind(dataList[position] as HeaderItem)
        } else if (holder is TransferViewHolder) {
            // A divider is drawn only when the next entry is also a transfer, so the last row of
            // each section and the last row overall get none.
            val displayDivider =
                position < dataList.size - 1 && dataList[position + 1] is TransferItem
            holder.bind(dataList[position] as TransferItem, displayDivider)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        return if (viewType == viewTypeHeader) {
            HeaderViewHolder(parent)
        } else if (viewType == viewTypeItem) {
            TransferViewHolder(parent)
        } else {
            HeaderViewHolder(parent)
        }
    }

    /**
     * The type is one of the four constants below, and HeaderViewHolder.bind switches on the same
     * literal values 1 to 4.
     */
    class HeaderItem(private var type: Int, private var allPause: Boolean = false) {

        fun getType() = type

        fun isAllPause() = allPause

        fun setAllPause(allPause: Boolean) {
            this.allPause = allPause
        }

        fun setType(type: Int) {
            this.type = type
        }

        companion object {
            const val TYPE_IN_PROGRESS = 1
            const val TYPE_DELETED = 2
            const val TYPE_DOWNLOADED = 3
            const val TYPE_UPLOADED = 4

            fun createInProgressHeader() = HeaderItem(TYPE_IN_PROGRESS)
        }
    }

    inner class HeaderViewHolder(parent: ViewGroup) :
        RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_drive_transfer_header, parent, false)
        ) {

        private var headItem: HeaderItem? = null

        /**
         * The action button gets a new click listener on every bind, which replaces the one set
         * for the previous header.
         */
        fun bind(head: HeaderItem) {

            headItem = head

            when (head.getType()) {
                1 -> {
                    // The in-progress header's action text flips with allPause between start-all
                    // and pause-all.
                    setTitles(R.string.drive_in_progress, if (head.isAllPause()) R.string.drive_start_all else R.string.drive_pause_all)
                    itemView.findViewById<TintTextView>(R.id.titleAction).setOnClickListener {
                        listener?.apply {
                            // When allPause is true the click calls onTransferCancel; otherwise it
                            // calls onTransferStart.
                            if (head.isAllPause()) onTransferCancel() else onTransferStart()
                        }
                    }
                }
                // The deleted, downloaded and uploaded headers all show the clear label, but each
                // sends a different listener callback.
                2 -> {
                    setTitles(R.string.drive_deleted, R.string.drive_clear)
                    itemView.findViewById<TintTextView>(R.id.titleAction).setOnClickListener {
                        listener?.onTransferAllDone()
                    }
                }
                3 -> {
                    setTitles(R.string.drive_downloaded_uppercase, R.string.drive_clear)
                    itemView.findViewById<TintTextView>(R.id.titleAction).setOnClickListener {
                        listener?.onTransferPause()
                    }
                }
                4 -> {
                    setTitles(R.string.drive_uploaded_uppercase, R.string.drive_clear)
                    itemView.findViewById<TintTextView>(R.id.titleAction).setOnClickListener {
                        listener?.onTransferError()
                    }
                }
            }
        }

        fun setTitles(@StringRes titleRes: Int, @StringRes actionRes: Int) {
            itemView.findViewById<AppCompatTextView>(R.id.titleName).setText(titleRes)
            itemView.findViewById<TintTextView>(R.id.titleAction).setText(actionRes)
        }
    }

    /**
     * Takes a snapshot of the bean when it is built: status and the other fields keep their values
     * from that moment. The bean itself is kept so callbacks can read its current state.
     */
    class TransferItem(rowDriveTransfer: DriveTransferBean) {

        private val id = rowDriveTransfer.transferId.toLong()
        private val status = rowDriveTransfer.state
        private val direction = rowDriveTransfer.mode
        /**
         * The displayed file name is the bean's localPath.
         */
        private val fileName = rowDriveTransfer.localPath
        /**
         * remoteDeleted is copied from the bean's isCompleted flag.
         */
        private val remoteDeleted = rowDriveTransfer.isCompleted
        private val row = rowDriveTransfer

        fun getFileName() = fileName

        fun getId() = id

        fun getRow() = row

        fun getStatus() = status

        fun getDirection() = direction

        fun isRemoteDeleted() = remoteDeleted
    }

    inner class TransferViewHolder(parent: ViewGroup) :
        RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_drive_transfer, parent, false)
        ) {

        /**
         * This is the item currently bound to the holder; the delete and progress callbacks read
         * it instead of the bind argument.
         */
        private var transferItem: TransferItem? = null
        private var progressListener: FileDownloadListener? = null

        init {
            // Attaching the shared manager once here is enough, because the same SwipeLayout is
            // reused for every item this holder binds.
            itemView.findViewById<SwipeLayout>(R.id.swipeLayout).setSwipeManager(swipeManager)
        }

        /**
         * Zeroes all four progress slots, so the sampled speed restarts from scratch for the newly
         * bound item.
         */
        fun startProgressListening() {

            progressState.fill(0)
            // The new listener replaces the field, and bind is the code that releases the previous
            // one.
            progressListener = object : FileDownloadListener(true) {
                override fun onSuccess(task: DownloadTask?) {
                    // Setting written equal to total makes updateProgress show 100% and
                    // "size/size".
                    progressState[0] = task?.fileSize ?: 0
                    progressState[1] = task?.fileSize ?: 0
                    updateProgress()
                }

                override fun onFail(task: DownloadTask?, errorCode: Int, message: String?) {

                    // This branch reads the bean's current state rather than the status snapshot
                    // taken when the item was built.
                    if (transferItem?.getRow()?.state == 1) {
                        // Only error code 15 changes the view, and only while the state is 1: it
                        // hides the done icon and speed, shows the error tip and writes the
                        // waiting-network text. Other codes leave the row unchanged.
                        if (errorCode == 15) {
                            itemView.findViewById<AppCompatImageView>(R.id.errorTip).visibility =
                                View.VISIBLE
                            itemView.findViewById<TintBgImageView>(R.id.downloadOk).visibility =
                                View.GONE
                            itemView.findViewById<AppCompatTextView>(R.id.speed).visibility =
                                View.GONE
                            itemView.findViewById<AppCompatTextView>(R.id.stateDescribe).text =
                                ApplicationUtil.getResString(R.string.drive_waiting_network_tip)
                        }
                    } else if (transferItem?.getRow()?.state == 2) {

                        // In state 2 the row shows the bytes the task reached before it failed.
                        progressState[0] = task?.progress ?: 0
                        progressState[1] = task?.fileSize ?: 0
                        updateProgress()
                    }
                }

                override fun onProgress(task: DownloadTask?, total: Long, writed: Long, speed: Long) {
                    // A new speed sample starts on the first callback, when the timestamp slot is
                    // 0, or when the written count goes backwards; in that case the speed reported
                    // by the task is shown.
                    if (progressState[2] == 0L || writed < progressState[3]) {
                        progressState[2] = SystemClock.elapsedRealtime()
                        progressState[3] = writed
                        itemView.findViewById<AppCompatTextView>(R.id.speed).text =
                            "${SizeFormatter.formatSize(speed)}/s "
                    } else {
                        val now = SystemClock.elapsedRealtime()
                        val oldMicros = now - progressState[2]
                        // Otherwise speed is recalculated at most once per elapsed-time second.
                        // For example, 512000 bytes over 1250 ms gives 512000 * 1000 / 1250 =
                        // 409600 bytes/s.
                        if (oldMicros >= 1000) {
                            val targetPos = writed - progressState[3]
                            progressState[3] = writed
                            progressState[2] = now
                            itemView.findViewById<AppCompatTextView>(R.id.speed).text =  "${SizeFormatter.formatSize(targetPos * 1000 / oldMicros)}/s "

                        }
                    }
                    // Every progress callback forces the running layout: done icon and error tip
                    // hidden, speed shown.
                    itemView.findViewById<TintBgImageView>(R.id.downloadOk).visibility = View.GONE
                    itemView.findViewById<AppCompatImageView>(R.id.errorTip).visibility = View.GONE
                    itemView.findViewById<AppCompatTextView>(R.id.speed).visibility = View.VISIBLE
                    progressState[0] = writed
                    progressState[1] = total
                    updateProgress()
                }
            }
        }

        /**
         * Slots: [0] bytes written, [1] total bytes, [2] elapsedRealtime of the last speed sample,
         * [3] bytes written at that sample.
         */
        private val progressState = LongArray(4)
        fun updateProgress() {

            // With no known total, nothing is drawn, which avoids dividing by zero.
            if (progressState[1] == 0L) return

            // Percent is computed in float and truncated. For example, 250 of 1000 gives 25, and 3
            // of 1000 gives 0, which the next line raises to 1 so a started transfer never shows
            // an empty bar.
            var progress = (progressState[0] * 1.0f / progressState[1] * 100).toInt()
            if (progress == 0) progress = 1

            // The animated setProgress overload exists only from API 24, so older devices set the
            // value without animation.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                itemView.findViewById<ProgressBar>(R.id.progressbar).setProgress(progress, true)
            } else {
                itemView.findViewById<ProgressBar>(R.id.progressbar).setProgress(progress)
            }
            itemView.findViewById<AppCompatTextView>(R.id.stateDescribe).text =
                "${ByteCountFormatter.formatBytes(progressState[0])}/${ByteCountFormatter.formatBytes(progressState[1])}"
        }

        fun bind(newTransferItem: TransferItem, displayDivider: Boolean) {

            // A recycled holder first detaches its listener from the previous item's remote path;
            // otherwise callbacks for that transfer would keep writing into this row.
            transferItem?.apply {
                FileTranslateHelper.releaseListener(getRow().remotePath, progressListener)
            }

            transferItem = newTransferItem

            val name = itemView.findViewById<TintTextView>(R.id.fileName)
            //去掉横线
            name.paint.flags = name.paint.flags and Paint.STRIKE_THRU_TEXT_FLAG.inv()

            name.text = newTransferItem.getFileName()
            itemView.findViewById<View>(R.id.divider).visibility =
                if (displayDivider) View.VISIBLE else View.INVISIBLE

            // The bar is tinted with the current user's chat background colour on every bind.
            itemView.findViewById<ProgressBar>(R.id.progressbar).progressTintList =
                ColorStateList.valueOf(AppearanceManager.getChatBackgroundColor(CurrentUser.getUserId()))

            // Swiping (and so the delete action) is turned off for status 4 rows.
            itemView.findViewById<SwipeLayout>(R.id.swipeLayout)
                .setDisabled(newTransferItem.getStatus() == 4)

            itemView.findViewById<AppCompatImageView>(R.id.errorTip).visibility =
                if (newTransferItem.getStatus() == 3) View.VISIBLE else View.GONE
            itemView.findViewById<AppCompatTextView>(R.id.speed).visibility =
                if (newTransferItem.getStatus() == 1) View.VISIBLE else View.GONE

            // The state icon is hidden, and the cover shown, only for a status 4 row whose
            // isRemoteDeleted flag is set.
            val state = itemView.findViewById<TintImageView>(R.id.state)
            state.visibility = if (newTransferItem.getStatus() == 4
                && newTransferItem.isRemoteDeleted()
            ) {
                View.INVISIBLE
            } else {
                View.VISIBLE
            }

            itemView.findViewById<View>(R.id.deletedCover).visibility =
                if (newTransferItem.getStatus() == 4
                    && newTransferItem.isRemoteDeleted()
                ) {
                    View.VISIBLE
                } else {
                    View.GONE
                }

            // The delete click closes the open swipe before asking the listener to delete the
            // currently bound row.
            itemView.findViewById<AppCompatTextView>(R.id.delete).setOnClickListener {
                transferItem?.apply {
                    swipeManager.resetCurrent()
                    getListener()?.onDeleteItem(getRow())
                }
            }

            val fileThumb = itemView.findViewById<AppCompatImageView>(R.id.fileThumb)
            // The bean's owner field is used as the thumbnail source; when it is null or empty, an
            // icon chosen from the file path is used instead.
            val thumb = newTransferItem.getRow().owner
            if (thumb.isNullOrEmpty()) {
                fileThumb.loadImage(FileTypeUtils.getIconResFromPath(newTransferItem.getFileName()))
            } else {
                fileThumb.loadImage(thumb)
            }

            // These defaults apply to any status other than 1 to 4: no text, no progress bar, done
            // icon hidden, and image resource 0.
            var stateDescribe = ""
            var progressbarVisibility = View.GONE
            var imageResId = 0
            var downOkVisibility = View.GONE

            when (newTransferItem.getStatus()) {
                // Status 1 shows the bar and a pause icon, and a tap asks the listener to pause
                // this row.
                1 -> {
                    progressbarVisibility = View.VISIBLE
                    downOkVisibility = View.GONE
                    imageResId = R.drawable.cloud_drive_pause
                    state.setOnClickListener {
                        listener?.onPauseItem(newTransferItem.getRow())
                    }
                }
                // Status 2 shows the bar with an icon chosen by direction (1 gets the upload icon,
                // anything else the download icon), and a tap asks for a retry.
                2 -> {

                    progressbarVisibility = View.VISIBLE
                    imageResId =
                        if (newTransferItem.getDirection() == 1) {
                            R.drawable.cloud_drive_upload
                        } else R.drawable.cloud_drive_download
                    state.setOnClickListener {
                        listener?.onRetryItem(newTransferItem.getRow())
                    }
                }
                // Status 3 shows the retry icon and failure text, which is download-specific only
                // when direction is 2.
                3 -> {

                    imageResId = R.drawable.cloud_drive_retry
                    downOkVisibility = View.VISIBLE
                    if (newTransferItem.getDirection() == 2) {
                        stateDescribe =
                            ApplicationUtil.getResString(R.string.setting_download_fail)
                    } else {
                        stateDescribe = ApplicationUtil.getResString(R.string.drive_upload_failed_tip)
                    }
                    state.setOnClickListener {
                        listener?.onRetryItem(newTransferItem.getRow())
                    }
                }
                4 -> {
                    // For status 4 the description is the bean's cacheKey, or empty when it is
                    // null.
                    stateDescribe =
                        newTransferItem.getRow().cacheKey ?: ""
                    imageResId = R.drawable.cloud_drive_more
                    downOkVisibility = View.VISIBLE

                    // The done icon stays visible only for direction 2 when isRemoteDeleted is
                    // false; a remotely deleted download gets its name struck through instead.
                    if (newTransferItem.getDirection() == 2) {
                        if (newTransferItem.isRemoteDeleted()) {
                            //加一条横线
                            name.paint.flags = name.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
                            downOkVisibility = View.GONE
                        }
                    } else {
                        downOkVisibility = View.GONE
                    }

                    state.setOnClickListener {
                        listener?.onMoreItem(newTransferItem.getRow())
                    }
                }
            }

            itemView.findViewById<AppCompatTextView>(R.id.stateDescribe).text = stateDescribe
            state.setImageResource(imageResId)

            itemView.findViewById<TintBgImageView>(R.id.downloadOk).visibility = downOkVisibility
            itemView.findViewById<ProgressBar>(R.id.progressbar).visibility = progressbarVisibility

            // Only rows in status 1 or 2 get live progress: a fresh listener is created, then
            // passed with the remote path to FileTranslateHelper.downloadFileTask.
            if (newTransferItem.getStatus() == 2 || newTransferItem.getStatus() == 1) {
                startProgressListening()
                FileTranslateHelper.downloadFileTask(
                    newTransferItem.getRow().remotePath,
                    progressListener
                )
            }

        }
    }
}
