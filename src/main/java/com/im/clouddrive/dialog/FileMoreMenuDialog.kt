/*
 * Shows a bottom sheet menu for one drive node and forwards the chosen action to a listener.
 * initData picks a cover image and title, then shows or hides four menu groups and their rows from
 * the node's trash, created, folder, download and starred flags and the page type. initView sends
 * every tap through one shared handler that calls the matching MenuActionListener method and then
 * dismisses. bind must run first, because bean is lateinit and both initData and the click handler
 * read it; reading it earlier throws UninitializedPropertyAccessException.
 */
package com.im.clouddrive.dialog

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.isVisible
import com.zenlenix.database.RowDriveNodeBean
import com.im.R
import com.im.chat.chathistorycontent.manager.FileTypeUtils
import com.im.common.ktx.loadImage
import com.im.common.ktx.setOnThrottledClickListener
import com.im.common.view.EmojiAppCompatTextView

class FileMoreMenuDialog(context: Context) : BaseBottomSheetDialog(context) {
    /**
     * Callbacks for the host screen; each one receives the node most recently passed to bind.
     */
    interface MenuActionListener {
        fun onSendToChat(bean: RowDriveNodeBean)
        fun onDownload(bean: RowDriveNodeBean)
        fun onMove(bean: RowDriveNodeBean)
        fun onShowInFolder(bean: RowDriveNodeBean)
        fun onClearDownloadHistory(bean: RowDriveNodeBean)
        fun onRename(bean: RowDriveNodeBean)
        fun onPreview(bean: RowDriveNodeBean)
        fun onToggleStarred(bean: RowDriveNodeBean)
        fun onDuplicate(bean: RowDriveNodeBean)
        fun onShare(bean: RowDriveNodeBean)
        fun onCopy(bean: RowDriveNodeBean)
        /**
         * The dialog passes refresh as true only when the page type is TYPE_DOWNLOAD_PAGE; other
         * callers get false by default.
         */
        fun delete(bean: RowDriveNodeBean, refresh: Boolean = false)

    }
    /**
     * Page types for bind, compared by string equality; any other string is treated as neither the
     * download nor the upload page, yet still counts as not TYPE_NORMAL.
     */
    companion object {
        const val TYPE_NORMAL = "TYPE_NORMAL"
        const val TYPE_DOWNLOAD_PAGE = "TYPE_DOWNLOAD_PAGE"
        const val TYPE_UPLOAD_PAGE = "TYPE_UPLOAD_PAGE"
    }
    /**
     * When this is null, taps only dismiss the dialog.
     */
    var listener: MenuActionListener? = null
    private lateinit var bean: RowDriveNodeBean
    private var type: String = TYPE_NORMAL
    override fun getLayoutId(): Int = R.layout.drive_file_more_menu_dialog

    override fun initData() {
        // Prefer a thumbnail; otherwise fall back to a folder or file-type icon
        if (bean.thumbNailData == null || bean.thumbNailData.isEmpty()) {
            if (bean.thumbPath.isNullOrEmpty()) {
                findViewById<AppCompatImageView>(R.id.cover)!!.apply {
                    if (bean.isFolder) {
                        setImageResource(R.drawable.ic_file_folder)
                    } else {
                        setImageResource(FileTypeUtils.getIconResFromPath(bean.name))
                    }
                }

            } else {
                findViewById<AppCompatImageView>(R.id.cover)!!.apply {
                    // In this branch thumbPath is known to be non-empty, so the fallback never
                    // applies and the path is loaded.
                    loadImage(bean.thumbPath ?: bean.thumbNailData)
                }
            }
        } else {
            findViewById<AppCompatImageView>(R.id.cover)!!.apply {
                // Thumbnail data exists here, but a non-empty path is still preferred.
                loadImage(bean.thumbPath.takeUnless { it.isNullOrEmpty() } ?: bean.thumbNailData)
            }
        }
        findViewById<TextView>(R.id.title)!!.apply {
            text = bean.name
        }

        // Menu group 1 appears only for created, non-trash nodes outside the upload page, and its
        // star row reads unstar or add-starred from the current flag.
        if(bean.isTrash){
            findViewById<LinearLayout>(R.id.file_layout_menu1)!!.isVisible = false
        }else{
            if(bean.created&&type!=TYPE_UPLOAD_PAGE){
                findViewById<LinearLayout>(R.id.file_layout_menu1)!!.isVisible = true
                findViewById<TextView>(R.id.starred)!!.setText(
                    if (bean.starred) R.string.drive_unstar else R.string.drive_add_starred
                )
            }else{
                findViewById<LinearLayout>(R.id.file_layout_menu1)!!.isVisible = false
            }
        }
        if (bean.isTrash){
            findViewById<LinearLayout>(R.id.file_layout_menu2)!!.isVisible = false
        }else{
             // Menu group 2 appears only for created, non-trash files, never for folders; its send
             // divider and show-in-folder row are hidden on the normal page.
             if (!bean.isFolder) {
                 if(bean.created){
                     findViewById<LinearLayout>(R.id.file_layout_menu2)!!.isVisible = true
                     findViewById<View>(R.id.send_line)!!.isVisible = type!= TYPE_NORMAL
                     findViewById<TextView>(R.id.show_in_folder)!!.isVisible = type!= TYPE_NORMAL
                 }else{
                     findViewById<LinearLayout>(R.id.file_layout_menu2)!!.isVisible = false
                 }
             }else{
                 findViewById<LinearLayout>(R.id.file_layout_menu2)!!.isVisible = false
             }
        }
        // Shown when created, unless on the upload page with a non-trash node. Example: a created
        // trash node on the upload page still shows group 3, but its download, share and copy rows
        // are all hidden because isTrash is true.
        if(bean.created&&!(type == TYPE_UPLOAD_PAGE&&!bean.isTrash)){
            findViewById<LinearLayout>(R.id.file_layout_menu3)!!.isVisible = true
            // For non-trash nodes, download is shown for folders and for files not yet downloaded,
            // so a downloaded file shows share and copy instead.
            val isShowDownload = (if(!bean.isTrash){
                if (bean.isFolder){
                    true
                }else{
                    !bean.isDownload
                }
            }else{
                false
            })
            findViewById<TextView>(R.id.download)!!.isVisible = isShowDownload
            findViewById<View>(R.id.download_line)!!.isVisible = isShowDownload

            val isShowShare = if (!bean.isTrash) {
                if (bean.isFolder) {
                    false
                } else {
                    bean.isDownload
                }
            } else {
                false
            }
            findViewById<TextView>(R.id.share)!!.isVisible =isShowShare
            findViewById<View>(R.id.share_line)!!.isVisible = isShowShare
            findViewById<TextView>(R.id.copy)!!.isVisible = isShowShare
            findViewById<View>(R.id.copy_line)!!.isVisible = isShowShare
        }else{
            // Both branches hide the group, so created has no effect here.
            if(bean.created){
                findViewById<LinearLayout>(R.id.file_layout_menu3)!!.isVisible = false
            }else{
                findViewById<LinearLayout>(R.id.file_layout_menu3)!!.isVisible = false
            }

        }
        // Group 4 is hidden only for non-trash nodes on the upload page; the clear-history row
        // inside it needs a downloaded node on the download page.
        if(type == TYPE_UPLOAD_PAGE&&!bean.isTrash){
            findViewById<LinearLayout>(R.id.file_layout_menu4)!!.isVisible = false
        }else{
            findViewById<LinearLayout>(R.id.file_layout_menu4)!!.isVisible = true
            val isShowClearDownloadHistory = (if (bean.isDownload) {
                type == TYPE_DOWNLOAD_PAGE
            } else {
                false
            })
            findViewById<TextView>(R.id.clear_download_history)!!.isVisible =
                isShowClearDownloadHistory
            findViewById<View>(R.id.clear_download_history_line)!!.isVisible =
                isShowClearDownloadHistory
        }
    }

    override fun initView() {
        // Each branch compares the tapped view with a fresh lookup by id, and the first match
        // wins; dismiss runs after any tap, whether or not a branch matched.
        val clickListener: (View) -> Unit = {
            when (it) {
                findViewById<TextView>(R.id.rename) -> listener?.onRename(bean)
                findViewById<TextView>(R.id.starred) -> listener?.onToggleStarred(bean)
                findViewById<TextView>(R.id.move) -> listener?.onMove(bean)
                findViewById<TextView>(R.id.duplicate) -> listener?.onDuplicate(bean)
                findViewById<TextView>(R.id.copy) -> listener?.onCopy(bean)
                // The download page requests a refresh along with the delete.
                findViewById<TextView>(R.id.delete) -> listener?.delete(bean,type== TYPE_DOWNLOAD_PAGE)
                findViewById<TextView>(R.id.share) -> listener?.onShare(bean)
                findViewById<TextView>(R.id.download) -> listener?.onDownload(bean)
                findViewById<TextView>(R.id.sent_chat) -> listener?.onSendToChat(bean)
                findViewById<TextView>(R.id.show_in_folder) -> listener?.onShowInFolder(bean)
                findViewById<TextView>(R.id.clear_download_history) -> listener?.onClearDownloadHistory(bean)
                // Tapping either the title or the cover opens a preview.
                findViewById<EmojiAppCompatTextView>(R.id.title) -> listener?.onPreview(bean)
                findViewById<AppCompatImageView>(R.id.cover) -> listener?.onPreview(bean)
            }
            dismiss()
        }
        // Cancel matches no branch above and only dismisses
        findViewById<AppCompatImageView>(R.id.cancel)!!.setOnThrottledClickListener(event = clickListener)
        // Rows hidden in initData are gone, so they cannot be tapped even though they keep this
        // handler.
        findViewById<TextView>(R.id.rename)!!.setOnThrottledClickListener(event = clickListener)
        findViewById<TextView>(R.id.starred)!!.setOnThrottledClickListener(event = clickListener)
        findViewById<TextView>(R.id.move)!!.setOnThrottledClickListener(event = clickListener)
        findViewById<TextView>(R.id.duplicate)!!.setOnThrottledClickListener(event = clickListener)
        findViewById<TextView>(R.id.copy)!!.setOnThrottledClickListener(event = clickListener)
        findViewById<TextView>(R.id.delete)!!.setOnThrottledClickListener(event = clickListener)
        findViewById<TextView>(R.id.share)!!.setOnThrottledClickListener(event = clickListener)
        findViewById<TextView>(R.id.download)!!.setOnThrottledClickListener(event = clickListener)
        findViewById<TextView>(R.id.sent_chat)!!.setOnThrottledClickListener(event = clickListener)
        findViewById<TextView>(R.id.show_in_folder)!!.setOnThrottledClickListener(event = clickListener)
        findViewById<TextView>(R.id.clear_download_history)!!.setOnThrottledClickListener(event = clickListener)
        findViewById<EmojiAppCompatTextView>(R.id.title)!!.setOnThrottledClickListener(event = clickListener)
        findViewById<AppCompatImageView>(R.id.cover)!!.setOnThrottledClickListener(event = clickListener)
    }


    /**
     * Stores the node and page type before reloadData and returns the dialog so calls can be
     * chained; the type defaults to the normal page.
     */
    fun bind(bean: RowDriveNodeBean,type: String= TYPE_NORMAL): FileMoreMenuDialog {
        this.bean = bean
        this.type = type
        reloadData()
        return this
    }

}
