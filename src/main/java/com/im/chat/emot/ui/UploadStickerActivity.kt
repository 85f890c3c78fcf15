/*
 * Shows the stickers passed in through the intent, uploads each one's static file (and its
 * animated file when shouldUploadAnimFile is set), and on confirm copies the uploaded files into
 * place and adds them as favourite stickers. onCreate runs init, which fills uploadStickers from
 * the intent and wires the views, and then startUploads, which submits one task per file with a
 * StickerUploadListener bound to its sticker. Each listener writes progress and result fields onto
 * its sticker, refreshes that sticker's row and re-evaluates the add button. The uploadStickers
 * list is shared by the adapter, the listeners and the per-row delete buttons. Listeners are
 * detached in finish and onDestroy; uploads are cancelled on back press, on row delete and on
 * recreation without finishing.
 */
package com.im.chat.emot.ui

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.zenlenix.database.AnimatedSticker
import com.zenlenix.utils.AppFileUtils
import com.zenlenix.utils.KeyboardUtils
import com.zenlenix.utils.LogUtils
import com.zenlenix.utils.TaskRunner
import com.im.R
import com.im.chat.chatwindow.helper.ChatThemeUtils
import com.im.chat.chatwindow.widgets.BaseLayout
import com.im.chat.emot.UploadSticker
import com.im.chat.emot.sticker.GlobalStickerLoader
import com.im.chat.emot.sticker.StickerInfo
import com.im.chat.emot.sticker.UserStickerManager
import com.im.chat.emot.widget.StickerHintEditText
import com.im.common.activity.BaseUI
import com.im.common.activity.DefaultTitleBarBuilder
import com.im.common.media.file.fileupdownload.DownloadTask
import com.im.common.media.file.fileupdownload.DownloadTaskBuilder
import com.im.common.media.file.fileupdownload.FileTranslateHelper
import com.im.common.media.file.fileupdownload.listener.FileDownloadListener
import com.im.common.view.EmojiAppCompatTextView
import com.im.common.view.tintview.TintTextView
import com.im.setting.utils.ColorUtils
import com.util.WaitDialog

/**
 * 上传sticker
 */
class UploadStickerActivity : BaseUI() {

    /**
     * Holds the stickers in display order; list positions are adapter positions, and rows,
     * listeners and delete handlers all read or change it.
     */
    private val uploadStickers = arrayListOf<UploadSticker>()

    /**
     * Read once from the intent; it picks the local night mode in onCreate, the toolbar icon and
     * the row background colour.
     */
    private val nightMode by lazy {
        intent.getBooleanExtra("extra_night", false)
    }

    /**
     * Only forwarded to the relaunch when the day/night toggle is tapped; its default here is
     * false, while useEnterAnim reads the same extra with a default of true.
     */
    private val isFirst by lazy { intent.getBooleanExtra("extra_is_first", false) }

    private val adapter: StickerAdapter by lazy {
        StickerAdapter().apply {
            setHasStableIds(true)
        }
    }

    /**
     * Shared by the root layout and every row so that tapping outside the hint field closes the
     * keyboard.
     */
    private val hideSoftInputClickListener = View.OnClickListener {
        val window = window ?: return@OnClickListener
        KeyboardUtils.hideSoftInput(window)
    }

    private fun init() {
        // With a missing or empty list the activity finishes at once; the empty list then makes
        // startUploads a no-op.
        val list = intent.getSerializableExtra("extra_upload_list") as ArrayList<UploadSticker>?
        if (list.isNullOrEmpty()) {
            finish()
            return
        }
        uploadStickers.addAll(list)
        setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar,
            DefaultTitleBarBuilder().apply {
                titleRes = R.string.sticker_add
            }
        )

        findViewById<AppCompatImageView>(R.id.action_bar_right_clickable_imageview).run {
            visibility = View.VISIBLE
            // The icon is chosen from the opposite of nightMode, so it matches the mode that a tap
            // will switch to.
            setImageResource(if (!nightMode) R.drawable.icon_upload_sticker_night else R.drawable.icon_upload_sticker_day)
        }
        val activity = this
        findViewById<AppCompatImageView>(R.id.action_bar_right_clickable_imageview).setOnClickListener {
            // 切换日间/夜间模式后重新打开
            finish()
            // Passes the current list and the flipped night flag; finish has already detached this
            // instance's listeners, and the new instance's onCreate submits the uploads again.
            UploadStickerLauncher.start(activity, uploadStickers, !nightMode, isFirst)
        }
        findViewById<TintTextView>(R.id.tv_add).run {
            // Disabled and enabled backgrounds share the 30dp corner radius; the disabled one is
            // the conversation colour at 40% alpha.
            background = StateListDrawable().apply {
                // isEnabled = false 时使用的背景
                addState(intArrayOf(-android.R.attr.state_enabled), GradientDrawable().apply {
                    cornerRadius = BaseLayout.getDp30().toFloat()
                    setColor(ColorUtils.adjustAlpha(ChatThemeUtils.getConversationColor(accountId.toInt()), 0.4f))
                })

                // isEnabled = true 时使用的背景
                addState(intArrayOf(android.R.attr.state_enabled), GradientDrawable().apply {
                    cornerRadius = BaseLayout.getDp30().toFloat()
                    setColor(ChatThemeUtils.getConversationColor(accountId.toInt()))
                })
            }
        }
        // Text colour follows the same enabled state as the background: white when enabled, white
        // at 40% alpha when disabled.
        findViewById<TintTextView>(R.id.tv_add).setTextColor(
            ColorStateList(
                arrayOf(
                    intArrayOf(-android.R.attr.state_enabled), // 未启用状态
                    intArrayOf(android.R.attr.state_enabled)   // 启用状态
                ),
                intArrayOf(
                    ColorUtils.adjustAlpha(resources.getColor(R.color.white_final), 0.4f),
                    resources.getColor(R.color.white_final)
                )
            )
        )
        findViewById<TintTextView>(R.id.tv_add).setOnClickListener {
            val progress = WaitDialog.show(activity)
            // File copies run off the main thread while the wait dialog is shown; the results are
            // handed back on the UI thread.
            object : TaskRunner.ThreadTask() {
                override fun run() {
                    val stickers = arrayListOf<StickerInfo>()
                    uploadStickers.forEach {
                        // Stickers whose upload has not succeeded are skipped, so they are neither
                        // copied nor added.
                        if (it.isUploadSuccess()) {
                            val st = it.toStickerInfo()
                            st.uploadUserId = accountId.toInt()
                            // Called before the copies, which write into st.staticPath and
                            // st.animPath.
                            GlobalStickerLoader.fillStickerPaths(st)
                            AppFileUtils.copyFile(it.staticPath, st.staticPath)
                            if (it.shouldUploadAnimFile) {
                                AppFileUtils.copyFile(it.animPath, st.animPath)
                            }
                            stickers.add(st)
                        }
                    }
                    runOnUiThread {
                        progress.dismiss()
                        // Favourites are added only after every copy for this batch has run, and
                        // then the activity closes.
                        UserStickerManager.getInstance(accountId).addFavStickers(stickers)
                        finish()
                    }
                }
            }.start()
        }
        findViewById<AppCompatImageView>(R.id.iv_close).setOnClickListener {
            onBackPressed()
        }
        findViewById<RecyclerView>(R.id.rv_sticker).run {
            addItemDecoration(ItemSpacingDecoration())
            adapter = this@UploadStickerActivity.adapter
            this.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
                override fun onInterceptTouchEvent(
                    rv: RecyclerView,
                    e: MotionEvent
                ): Boolean {
                    // Only ACTION_DOWN on an empty area of the list (no child under the touch
                    // point) hides the keyboard.
                    if (e.action == MotionEvent.ACTION_DOWN) {
                        val child = rv.findChildViewUnder(e.x, e.y)
                        if (child == null) {
                            KeyboardUtils.hideSoftInput(window)
                        }
                    }
                    // Returning false means the list never intercepts, so scrolling and row clicks
                    // still work.
                    return false
                }

                override fun onTouchEvent(
                    rv: RecyclerView,
                    e: MotionEvent
                ) {
                }

                override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
                }
            })
        }

        findViewById<ConstraintLayout>(R.id.root).setOnClickListener(hideSoftInputClickListener)
    }

    private fun updateAddButton() {
        // all returns true on an empty list, so the button is enabled once the last row is
        // deleted; with any sticker still uploading or failed it is disabled.
        findViewById<TintTextView>(R.id.tv_add).isEnabled = uploadStickers.all { it.isUploadSuccess() }
    }

    private fun startUploads() {
        for (sticker in uploadStickers) {
            // The listener is stored on the sticker so removeListener can later detach it from the
            // running upload.
            sticker.staticFileUploadListener = StickerUploadListener(sticker)
            // The sticker's staticUUid is passed to the task; the listener later tells the two
            // files apart by comparing it with fileInfo.localPath.
            val staticTask = DownloadTaskBuilder.createCustomDownload2(accountId,
                sticker.staticPath,
                4,
                true,
                false,
                sticker.staticUUid,
                sticker.staticFileUploadListener)
            FileTranslateHelper.submitTaskRequest(staticTask)
            LogUtils.debug(tag, "upload static file: ${sticker.staticUUid}")

            // Stickers without an animated file submit just the static task.
            if (sticker.shouldUploadAnimFile) {
                sticker.animFileUploadListener = StickerUploadListener(sticker)
                val animTask = DownloadTaskBuilder.createCustomDownload2(
                    accountId,
                    sticker.animPath,
                    6,
                    true,
                    false,
                    sticker.animUUid,
                    sticker.animFileUploadListener
                )
                FileTranslateHelper.submitTaskRequest(animTask)
                LogUtils.debug(tag, "upload anim file: ${sticker.animUUid}")
            }

            // Marked as started after its tasks have been submitted.
            sticker.isStart = true
        }
    }

    /**
     * One instance is created per submitted file, but both files of a sticker update the same
     * UploadSticker.
     */
    private inner class StickerUploadListener(private val sticker: UploadSticker) : FileDownloadListener(true) {

        /**
         * 刷新指定位置的item
         */
        private fun refreshItem() {
            // indexOf returns -1 after the sticker's row has been deleted, in which case no row is
            // refreshed.
            val index = uploadStickers.indexOf(sticker)
            if (index >= 0) {
                adapter.notifyItemChanged(index)
            }
        }

        override fun onSuccess(fileInfo: DownloadTask) {
            LogUtils.debug(
                tag,
                "onSuccess, uuid: ${fileInfo.localPath},"
                        + " fileId: ${fileInfo.fileId},"
                        + " md5: ${fileInfo.iv}"
            )

            // Any task whose localPath is not the static UUID is treated as the animated file.
            if (sticker.staticUUid == fileInfo.localPath) {
                sticker.staticFileId = fileInfo.fileId
                // The task's key and iv are kept as the file's AES key and MD5, for later use when
                // the sticker is saved.
                sticker.staticAesKey = fileInfo.key
                sticker.staticMD5 = fileInfo.iv
                sticker.staticUploadProgress = 100f
            } else {
                sticker.animFileId = fileInfo.fileId
                sticker.animAesKey = fileInfo.key
                sticker.animMD5 = fileInfo.iv
                sticker.animUploadProgress = 100f
            }

            refreshItem()
            // Success is the only callback that re-evaluates the add button, so it turns on once
            // the last pending file finishes.
            updateAddButton()
        }

        override fun onProgress(
            fileInfo: DownloadTask,
            total: Long,
            progress: Long,
            speed: Long
        ) {
            LogUtils.debug(
                tag,
                "onProgress, uuid: ${fileInfo.localPath}, progress: $progress, total: $total"
            )
            // Once the sticker has failed, further progress reports for either of its files are
            // ignored so the failed state is kept.
            if (!sticker.isUploadFail()) {
                if (sticker.staticUUid == fileInfo.localPath) {
                    // Progress becomes a percentage, e.g. 512 of 2048 bytes gives 25.0.
                    sticker.staticUploadProgress = progress * 100f / total
                } else {
                    sticker.animUploadProgress = progress * 100f / total
                }
                refreshItem()
            }
        }

        override fun onFail(
            fileInfo: DownloadTask,
            errCode: Int,
            errMsg: String?
        ) {
            LogUtils.debug(
                tag,
                "onFail, uuid: ${fileInfo.localPath}, errCode: $errCode, errMsg: $errMsg"
            )
            if (sticker.staticUUid == fileInfo.localPath) {
                // A progress of -1 is the failure value written here.
                sticker.staticUploadProgress = -1f
            } else {
                sticker.animUploadProgress = -1f
            }
            refreshItem()
        }
    }

    override fun finish() {
        // Listeners are removed after the base finish so that late upload callbacks no longer
        // touch this activity or its adapter.
        super.finish()
        uploadStickers.forEach {
            it.removeListener()
        }
        KeyboardUtils.hideSoftInput(window)
    }

    /**
     * When the activity is recreated without finishing, its uploads are cancelled and detached;
     * the new instance submits them again.
     */
    override fun onDestroy() {
        // A finishing activity leaves cancellation to onBackPressed and the delete buttons, so
        // uploads started before add or the day/night toggle are not cancelled here.
        if (!isFinishing) {
            uploadStickers.forEach {
                it.cancelUpload()
                it.removeListener()
            }
        }
        super.onDestroy()
    }

    override fun onBackPressed() {
        // The base call finishes the activity, which runs the overridden finish and detaches
        // listeners; the uploads are then cancelled.
        super.onBackPressed()
        uploadStickers.forEach {
            it.cancelUpload()
        }
    }

    override fun useEnterAnim(): Boolean {
        // Defaults to true when the extra is missing, unlike isFirst.
        return intent.getBooleanExtra("extra_is_first", true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before init, which looks up views with findViewById.
        setContentView(R.layout.activity_upload_sticker)
        delegate.localNightMode = if (nightMode) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO
        init()
        // Runs after init because it iterates the list that init fills.
        startUploads()
    }

    private inner class StickerAdapter : RecyclerView.Adapter<StickerViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StickerViewHolder {
            return StickerViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_upload_sticker, parent, false)
            )
        }

        override fun onBindViewHolder(holder: StickerViewHolder, position: Int) {
            holder.bind(uploadStickers[position])
        }

        override fun getItemCount() = uploadStickers.size

        override fun getItemId(position: Int): Long {
            // Item ids come from the sticker's hashCode, so stable ids hold only while those
            // values stay distinct and unchanged for listed stickers.
            return uploadStickers[position].hashCode().toLong()
        }
    }

    /**
     * Doubles as the hint field's TextWatcher and as the row's attach listener so that the watcher
     * is active only while the row is on screen.
     */
    private inner class StickerViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView),
        TextWatcher, View.OnAttachStateChangeListener {
        private lateinit var uploadSticker: UploadSticker

        override fun afterTextChanged(s: Editable?) {
            // Writes the typed hint into whichever sticker the holder was last bound to; a null
            // Editable stores an empty hint.
            this.uploadSticker.hint = s?.toString() ?: ""
        }

        override fun beforeTextChanged(
            s: CharSequence?,
            start: Int,
            count: Int,
            after: Int
        ) {
        }

        fun bind(uploadSticker: UploadSticker) {
            // Set first so that the setText call further down, which fires the watcher if the row
            // is attached, writes to the newly bound sticker.
            this.uploadSticker = uploadSticker
            // Builds a preview StickerInfo from the local files and the UUIDs; the animated part
            // is added only when an animated file is being uploaded.
            val sinfo = StickerInfo()
            sinfo.fileId = uploadSticker.staticUUid
            sinfo.width = uploadSticker.staticWidth
            sinfo.height = uploadSticker.staticHeight
            sinfo.size = uploadSticker.staticSize.toInt()
            sinfo.path = uploadSticker.staticPath
            sinfo.fileType = uploadSticker.staticFileType
            if (uploadSticker.shouldUploadAnimFile) {
                sinfo.animatedSticker = AnimatedSticker(
                    uploadSticker.animUUid,
                    uploadSticker.animFileType,
                    "",
                    uploadSticker.animWidth,
                    uploadSticker.animHeight,
                    uploadSticker.animSize.toInt(),
                    ""
                )
                sinfo.animPath = uploadSticker.animPath
            }
            itemView.findViewById<StickerCustomEmojiView>(R.id.iv_sticker).corner = BaseLayout.getDp8()
            itemView.findViewById<StickerCustomEmojiView>(R.id.iv_sticker).setSticker(sinfo)
            // Rows are dimmed to 40% until both files have uploaded.
            itemView.findViewById<StickerCustomEmojiView>(R.id.iv_sticker).setAlpha(if (uploadSticker.isUploadSuccess()) 1.0f else 0.4f)
            itemView.findViewById<AppCompatTextView>(R.id.tv_fail).visibility = if (uploadSticker.isUploadFail()) View.VISIBLE else View.GONE
            itemView.findViewById<UploadProgressView>(R.id.progress).run {
                // The progress bar is shown only while the upload is neither finished nor failed;
                // the fail label covers the failed case.
                val showProgress = !uploadSticker.isUploadSuccess() && !uploadSticker.isUploadFail()
                if (showProgress) {
                    setProgress(uploadSticker.uploadProgress())
                }
                visibility = if (showProgress) View.VISIBLE else View.GONE
            }
            itemView.background = GradientDrawable().apply {
                setColor(if (nightMode) Color.parseColor("#333333") else Color.parseColor("#0d909399"))
                cornerRadius = BaseLayout.getDp12().toFloat()
            }
            itemView.findViewById<AppCompatImageView>(R.id.iv_delete).setOnClickListener {
                // The upload is cancelled and detached before the row goes away, so no callback
                // refers to a removed sticker.
                uploadSticker.cancelUpload()
                uploadSticker.removeListener()
                uploadStickers.remove(uploadSticker)
                // absoluteAdapterPosition still gives the old position here because the adapter
                // has not yet been notified.
                adapter.notifyItemRemoved(absoluteAdapterPosition)
                updateAddButton()
                if (uploadStickers.isEmpty()) {
                    // Deleting the last sticker closes the screen through the back path, which
                    // also cancels uploads.
                    onBackPressed()
                }
            }
            itemView.findViewById<EmojiAppCompatTextView>(R.id.tv_emoji).text = uploadSticker.emoji
            itemView.findViewById<EmojiAppCompatTextView>(R.id.tv_emoji).setOnClickListener {
                val dialog = EmojiDialog(this@UploadStickerActivity, object : EmojiDialog.OnEmojiSelectedListener {
                    override fun onEmojiSelected(emoji: String) {
                        itemView.findViewById<EmojiAppCompatTextView>(R.id.tv_emoji).text = emoji
                        uploadSticker.emoji = emoji
                    }
                })
                showDialog(dialog)
            }
            itemView.findViewById<StickerHintEditText>(R.id.tv_hint).setText(uploadSticker.hint)
            // Removing before adding keeps a single registration when a recycled holder is bound
            // again.
            itemView.removeOnAttachStateChangeListener(this)
            itemView.addOnAttachStateChangeListener(this)
            itemView.setOnClickListener(hideSoftInputClickListener)
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun onViewAttachedToWindow(v: View) {
            // The watcher is attached only while the row is on screen and detached when the row
            // leaves the window.
            itemView.findViewById<StickerHintEditText>(R.id.tv_hint).addTextChangedListener(this)
        }

        override fun onViewDetachedFromWindow(v: View) {
            itemView.findViewById<StickerHintEditText>(R.id.tv_hint).removeTextChangedListener(this)
        }

    }

    private class ItemSpacingDecoration() : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // The layout position decides the side; e.g. position 3 is odd and gets 8dp on the
            // left and 16dp on the right.
            val position = (view.layoutParams as RecyclerView.LayoutParams).viewLayoutPosition

            // Every item gets 16dp above and below.
            outRect.top = BaseLayout.getDp16()
            outRect.bottom =  BaseLayout.getDp16()
            // 左右间距
            if (position % 2 == 0) {
                // Even positions get the 16dp gap on the left and 8dp on the right; odd positions
                // mirror this.
                outRect.left =  BaseLayout.getDp16()
                outRect.right = BaseLayout.getDp8()
            } else {
                outRect.left =  BaseLayout.getDp8()
                outRect.right = BaseLayout.getDp16()
            }
        }
    }
}
