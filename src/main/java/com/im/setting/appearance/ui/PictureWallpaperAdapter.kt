/*
 * Turns a list of WallPaper items into RecyclerView rows. Each row shows a thumbnail, a selection
 * check, an upload-state overlay and a download-state overlay. The adapter owns the mutable list
 * and the selected id, and every Holder reads its item through bindingAdapterPosition. bind sets
 * the thumbnail, the check and both overlay states. It then either registers the holder's upload
 * and download listeners with AppearanceManager or releases them through resumeTransfer. Listener
 * callbacks ignore any id other than the holder's current wallpaper, and clicks and long presses
 * are passed to the outer WallPaperListener.
 */
package com.im.setting.appearance.ui

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.zenlenix.utils.LogUtils
import com.zenlenix.utils.PopTipUtils
import com.im.R
import com.im.chat.chathistorycontent.imagebrowse.BrowseDownloadView
import com.im.chat.chatwindow.base.CallResourceHelper
import com.im.chat.group.callback.DebouncedClickListener
import com.im.common.ktx.ViewUtils
import com.im.common.ktx.getDimenPixelSize
import com.im.common.ktx.notifyDataRangeChanged
import com.im.main.MyApplication
import com.im.setting.appearance.AppearanceManager
import com.im.setting.appearance.ChatBackgroundBean
import com.im.setting.appearance.WallpaperListener
import com.im.setting.appearance.hasHiResFile
import com.im.setting.appearance.requiresUploadPaper
import com.im.setting.appearance.widget.SelectImageView
import im.WallPaper

class PictureWallpaperAdapter(
    val uid: Long,
    val chatBackgroundBean: ChatBackgroundBean,
    val listener: WallPaperListener,
) :
    RecyclerView.Adapter<PictureWallpaperAdapter.Holder>() {
    /**
     * Stays null until setWallPapers is called, and while it is null getItemCount reports 0.
     */
    private var wallPapers: MutableList<WallPaper>? = null
    val wallPaperList: List<WallPaper>? get() = wallPapers
    /**
     * The setter repaints both the previously selected row and the newly selected row. An id
     * missing from the list gives index -1 and is skipped, so choosing an absent id only clears
     * the old check. For example, moving the selection from position 2 to position 5 notifies rows
     * 2 and 5.
     */
    var selectedWallpaperId: String? = null
        set(value) {
            // The old index has to be read before field is overwritten, or the previously checked
            // row would never be redrawn unchecked.
            val oldIndex = wallPaperList.indexOfWallpaper(field)
            field = value
            val newIndex = wallPaperList.indexOfWallpaper(field)
            if (oldIndex > -1) {
                notifyItemChanged(oldIndex)
            }
            if (newIndex > -1) {
                notifyItemChanged(newIndex)
            }
        }
    private val thumbnailCache by lazy { WallPaperDrawableCache(uid) }
    /**
     * A bitmap-less placeholder drawable, created once and set on every row in bind until a cached
     * thumbnail replaces it.
     */
    private val defaultThumbnail by lazy { BitmapDrawable(MyApplication.getInstance4().resources, null as? Bitmap) }
    private val manager by lazy { AppearanceManager.getInstance(uid) }

    override fun getItemCount(): Int = wallPaperList?.size ?: 0

    /**
     * Inserts at index 0 so the new wallpaper appears first, then hands it to the manager.
     */
    fun addWallPaper(wallPaper: WallPaper) {
        wallPapers?.add(0, wallPaper)
        notifyItemInserted(0)
        manager.addWallpaper(wallPaper)
    }

    /**
     * The position must lie inside the list, since removeAt throws IndexOutOfBoundsException
     * otherwise.
     */
    fun removeWallPaperAt(position: Int) {
        wallPapers?.removeAt(position)
        notifyItemRemoved(position)
    }


    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.bind(wallPaperList?.getOrNull(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_pattern_list, parent, false)
        return Holder(view)
    }

    /**
     * Calls resumeTransfer for both directions with whatever wallpaper ids are tagged on the
     * holder's views.
     */
    override fun onViewDetachedFromWindow(holder: Holder) {
        super.onViewDetachedFromWindow(holder)
        holder.releaseTransfers()
    }

    fun clearThumbnailCache() {
        thumbnailCache.evictAll()
    }

    /**
     * Reads the old count before swapping the list, so notifyDataRangeChanged gets both sizes, for
     * example 4 old items replaced by 6 new ones.
     */
    private fun replaceWallPapers(value: MutableList<WallPaper>?) {
        val oldCount = itemCount
        wallPapers = value
        notifyDataRangeChanged(0, oldCount, itemCount)
    }

    fun setWallPapers(value: List<WallPaper>?) {
        // toMutableList builds a new list, so later adds and removals do not touch the caller's
        // list.
        replaceWallPapers(value?.toMutableList())
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val imageView = itemView.findViewById<SelectImageView>(R.id.src_img)
        private val loadView = itemView.findViewById<BrowseDownloadView>(R.id.load_view)
        private val downloadView = itemView.findViewById<View>(R.id.iv_down)
        private val reuploadView = itemView.findViewById<ImageView>(R.id.re_upload)

        /**
         * Lazy, so each holder keeps one instance, and the same object is passed both when
         * registering and when releasing.
         */
        private val uploadingListener by lazy {
            object : WallpaperListener {
                override fun onUpdated(sourceWallpaperId: String, wallPaper: WallPaper) {
                    // The holder may have been rebound to another wallpaper since it registered,
                    // so callbacks for any other id are dropped.
                    val current = currentPaper ?: return
                    if (sourceWallpaperId != current.wallpaperId) return
                    val index = wallPapers.indexOfWallpaper(sourceWallpaperId)
                    if (index < 0) return
                    LogUtils.verbose(
                        "BF109",
                        "upload success:$sourceWallpaperId at $index"
                    )
                    // Replaces the item in place with the returned wallpaper, whose id may differ.
                    // If the old id was selected, the selection moves to the new id so the check
                    // stays on this row.
                    wallPapers?.set(index, wallPaper)
                    if (sourceWallpaperId == selectedWallpaperId) {
                        selectedWallpaperId = wallPaper.wallpaperId
                    }
                    notifyItemChanged(index)
                }

                override fun onProgress(wallpaperId: String, progress: Float) {
                    val current = currentPaper ?: return
                    if (wallpaperId != current.wallpaperId) return
                    updateUploadProgress(progress)
                }
            }
        }

        /**
         * Unlike uploadingListener, this one never changes the list: it either rebinds the row or
         * updates the progress ring.
         */
        private val downloadingListener by lazy {
            object : WallpaperListener {
                override fun onUpdated(sourceWallpaperId: String, wallPaper: WallPaper) {
                    val current = currentPaper ?: return
                    if (sourceWallpaperId != current.wallpaperId) return
                    notifyItemChanged(bindingAdapterPosition)
                }

                override fun onProgress(wallpaperId: String, progress: Float) {
                    val current = currentPaper ?: return
                    if (wallpaperId != current.wallpaperId) return
                    updateDownloadState(progress)
                }

                override fun onStart(wallpaperId: String) {
                    val current = currentPaper ?: return
                    if (wallpaperId != current.wallpaperId) return
                    notifyItemChanged(bindingAdapterPosition)
                }

                /**
                 * A non-null err is shown as a short toast before the row is rebound.
                 */
                override fun onResult(wallpaperId: String, err: String?) {
                    val current = currentPaper ?: return
                    if (wallpaperId != current.wallpaperId) return
                    err?.let {
                        PopTipUtils.showShortToast(it)
                    }
                    notifyItemChanged(bindingAdapterPosition)
                }
            }
        }

        init {
            ViewUtils
            // Acts only when the tag equals -1f, which is STATE_NEEDS_TRANSFER as stored by
            // updateUploadProgress. Clicks closer together than 300 ms are debounced.
            reuploadView.setOnClickListener(object : DebouncedClickListener<Any>(300) {
                override fun onSafeClick(view: View?) {
                    if (reuploadView.tag == -1f) {
                        currentPaper?.let {
                            startTransfer(it.wallpaperId, isUpload = true)
                            manager.uploadWallpaper(it)
                        }

                    }
                }
            })
            // If the manager reports the wallpaper as locally available, the click goes to
            // cancelDownload. If the download arrow is visible, it starts downloadPaper. Otherwise
            // it selects the wallpaper and reports it to the listener.
            imageView.setOnClickListener(object : DebouncedClickListener<Any>(300) {
                override fun onSafeClick(view: View?) {
                    currentPaper?.let {
                        if (manager.isLocalAvailable(it.wallpaperId)) {
                            manager.cancelDownload(it.wallpaperId)
                        } else if (downloadView.visibility == View.VISIBLE) {
                            downloadPaper()
                        } else {
                            selectedWallpaperId = it.wallpaperId
                            listener.onWallPaperSelected(it)
                        }
                    }
                }
            })
            downloadView.setOnClickListener(object : DebouncedClickListener<Any>(300) {
                override fun onSafeClick(view: View?) {
                    downloadPaper()
                }
            })
            // Returns false (not consumed) for the selected wallpaper and for any wallpaper
            // manager.hasWallpaper reports. Otherwise the listener's return value decides whether
            // the press is consumed.
            val longPressListener = View.OnLongClickListener {
                val current = currentPaper ?: return@OnLongClickListener false
                if (selectedWallpaperId == current.wallpaperId) return@OnLongClickListener false
                if (manager.hasWallpaper(current.wallpaperId)) return@OnLongClickListener false
                listener.onWallPaperLongPress(current, bindingAdapterPosition)
            }
            imageView.setOnLongClickListener(longPressListener)
            downloadView.setOnLongClickListener(longPressListener)
            loadView.setImageDrawable(
                ContextCompat.getDrawable(
                    loadView.context,
                    R.drawable.chat_msg_circle_light_back
                )
            )
            loadView.setSize(getDimenPixelSize(R.dimen.dp_23))
            loadView.setIcon(
                CallResourceHelper.getInstance().getTransferIcon(
                    0,
                    loadView.context
                ), true, true
            )

        }

        /**
         * bindingAdapterPosition is NO_POSITION (-1) when the holder is unbound; getOrNull then
         * yields null, and every caller returns early.
         */
        val currentPaper: WallPaper? get() = wallPaperList?.getOrNull(bindingAdapterPosition)

        /**
         * The last state is cached in loadView.tag, so repeating the same value does no work.
         */
        private fun updateDownloadState(state: Float) {
            if (loadView.tag == state) return
            loadView.tag = state
            // -2f hides both views and -1f shows the download arrow. Any other value, including
            // STATE_DONE at 0f, shows the loading ring at that progress, for example 0.4f draws
            // the ring at 0.4.
            when (state) {
                STATE_NONE -> {
                    loadView.visibility = View.GONE
                    downloadView.visibility = View.GONE
                }

                STATE_NEEDS_TRANSFER -> {
                    downloadView.visibility = View.VISIBLE
                    loadView.visibility = View.GONE
                }

                else -> {
                    loadView.visibility = View.VISIBLE
                    downloadView.visibility = View.GONE
                    loadView.setProgress(state, true)
                }
            }
        }

        /**
         * resumeTransfer first releases the id previously tagged on the target view, then the new
         * id is tagged. This keeps at most one registration per direction per holder.
         */
        private fun startTransfer(wid: String, isUpload: Boolean) {
            resumeTransfer(isUpload).setTag(R.id.extraViewTag1, wid)
            if (isUpload) {
                manager.fetchThumbnail(wid, uploadingListener)
            } else {
                manager.loadDetail(wid, downloadingListener)
            }
        }

        /**
         * Uses the same tag caching as updateDownloadState. STATE_NONE hides the icon. Any other
         * value reuses the UploadingDrawable already on the view, or creates one the first time.
         */
        private fun updateUploadProgress(newProgress: Float) {
            if (reuploadView.tag == newProgress) {
                return
            }
            reuploadView.tag = newProgress
            if (newProgress == STATE_NONE) {
                reuploadView.visibility = View.GONE
                return
            }
            reuploadView.visibility = View.VISIBLE
            val drawable =
                reuploadView.drawable as? UploadingDrawable ?: UploadingDrawable(reuploadView.context).also {
                    reuploadView.setImageDrawable(it)
                }
            drawable.setProgress(newProgress)
        }

        private fun downloadPaper() {
            val wallpaper = currentPaper ?: return
            startTransfer(wallpaper.wallpaperId, isUpload = false)
            manager.deleteWallpaper(wallpaper)
        }

        // Releases the transfer bound to the view's tagged wallpaper id, if any, and returns that view.
        private fun resumeTransfer(isUpload: Boolean): View {
            val view = if (isUpload) reuploadView else loadView
            val wid = view.getTag(R.id.extraViewTag1) as? String ?: return view
            if (isUpload) {
                manager.downloadPhoto(wid, uploadingListener)
            } else {
                manager.renameWallpaper(wid, downloadingListener)
            }
            return view
        }

        fun releaseTransfers() {
            resumeTransfer(true)
            resumeTransfer(false)
        }

        /**
         * A null wallpaper returns before anything is set, leaving the row's previous content in
         * place.
         */
        fun bind(wallPaper: WallPaper?) {
            val wid = wallPaper?.wallpaperId ?: return
            imageView.setImageDrawable(defaultThumbnail)
            imageView.setBackground(chatBackgroundBean.getColorDrawable(imageView.radius))
            imageView.setChecked(TextUtils.equals(selectedWallpaperId, wid))
            // The callback reads currentPaper again instead of wallPaper, so a late callback draws
            // the thumbnail of whatever the holder now shows. A cache miss leaves the placeholder.
            manager.applyWallpaper(wallPaper) {
                currentPaper?.let {
                    val drawable = thumbnailCache.get(it) ?: return@applyWallpaper
                    imageView.setImageDrawable(drawable)
                }
            }
            // A wallpaper manager.hasWallpaper reports gives 0f. One needing upload gives -1f,
            // which matches the tag the re-upload click checks for. Anything else hides the icon.
            val uploadState = if (manager.hasWallpaper(wid)) {
                STATE_DONE
            } else if (wallPaper.requiresUploadPaper()) {
                STATE_NEEDS_TRANSFER
            } else {
                STATE_NONE
            }
            updateUploadProgress(uploadState)
            // STATE_DONE registers the upload listener, and every other state releases any
            // previous upload registration.
            if (uploadState == STATE_DONE) {
                startTransfer(wid, isUpload = true)
            } else {
                resumeTransfer(true)
            }
            // A locally available wallpaper gives 0f, so the ring shows at zero progress. A
            // wallpaper with a hi-res file hides both views. Any other shows the download arrow.
            val downloadState = if (manager.isLocalAvailable(wid)) {
                STATE_DONE
            } else if (wallPaper.hasHiResFile(uid)) {
                STATE_NONE
            } else {
                STATE_NEEDS_TRANSFER
            }
            updateDownloadState(downloadState)
            // As with upload, only STATE_DONE registers the download listener, and other states
            // release the earlier one.
            if (downloadState == STATE_DONE) {
                startTransfer(wid, isUpload = false)
            } else {
                resumeTransfer(false)
            }
        }
    }

    interface WallPaperListener {
        fun onWallPaperSelected(wallPaper: WallPaper)
        /**
         * The returned value becomes the long-click result, so true consumes the press.
         */
        fun onWallPaperLongPress(wallPaper: WallPaper, position: Int): Boolean
    }

    companion object {
        // Negative values mark a state instead of a transfer progress.
        private const val STATE_NEEDS_TRANSFER = -1f
        /**
         * STATE_DONE is 0f, not negative, so updateDownloadState treats it as progress 0 rather
         * than as a hide state.
         */
        private const val STATE_DONE = 0f
        private const val STATE_NONE = -2f
    }
}
