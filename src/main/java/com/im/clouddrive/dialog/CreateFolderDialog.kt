/*
 * Full-height name-entry sheet that passes the trimmed, non-empty text to the confirm listener.
 * When a node is set, the sheet is filled from that node's name and shows its thumbnail or type
 * icon. setNodeBean stores the node and calls reloadData, so fields update right away if the view
 * exists, or later through onCreate's initData. Each button keeps its own closure timestamp and
 * ignores clicks within 500 ms of its last accepted click.
 */
package com.im.clouddrive.dialog

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.zenlenix.database.RowDriveNodeBean
import com.im.R
import com.im.chat.chathistorycontent.manager.FileTypeUtils
import com.im.common.ktx.focusWithSoftInputMode
import com.im.common.ktx.loadImage
import com.im.common.view.EmojiAppCompatEditText
import com.im.common.view.EmojiAppCompatTextView
import com.im.common.view.tintview.TintTextView

class CreateFolderDialog(context: Context) : BaseBottomSheetDialog(context) {

    private var onConfirmListener: ((String) -> Unit)? = null
    fun getOnConfirmListener() = onConfirmListener

    private var nodeBean: RowDriveNodeBean? = null

    fun setOnConfirmListener(listener: ((String) -> Unit)?) {
        this.onConfirmListener = listener
    }

    fun setNodeBean(bean: RowDriveNodeBean) {
        this.nodeBean = bean
        reloadData()
    }

    override fun getLayoutId(): Int {
        return R.layout.drive_create_folder_dialog
    }

    override fun initView() {
        // The timestamp starts at 0, so the first click always passes. A second click 300 ms later
        // is dropped.
        var lastClickCancel = 0L
        findViewById<AppCompatTextView>(R.id.cancel)!!.setOnClickListener {
            val now = System.currentTimeMillis()
            if (now - lastClickCancel > 500) {
                lastClickCancel = System.currentTimeMillis()
                dismiss()
            }
        }
        var lastClickDone = 0L
        findViewById<TintTextView>(R.id.done)!!.setOnClickListener {
            val now = System.currentTimeMillis()
            if (now - lastClickDone > 500) {
                lastClickDone = System.currentTimeMillis()
                val text =
                    findViewById<EmojiAppCompatEditText>(R.id.name_view)!!.text.toString().trim()
                // Blank or whitespace-only input skips the listener, but the dialog still closes.
                if (text.isNotEmpty()) {
                    onConfirmListener?.invoke(text)
                }
                dismiss()
            }
        }
        var lastClickDel = 0L
        findViewById<AppCompatImageView>(R.id.name_del)!!.setOnClickListener {
            val now = System.currentTimeMillis()
            if (now - lastClickDel > 500) {
                lastClickDel = System.currentTimeMillis()
                findViewById<EmojiAppCompatEditText>(R.id.name_view)!!.text?.clear()
            }
        }

        findViewById<EmojiAppCompatEditText>(R.id.name_view)!!.addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Trimming means whitespace-only content also hides the clear icon.
            override fun afterTextChanged(s: Editable?) {
                val text = s.toString().trim()
                findViewById<AppCompatImageView>(R.id.name_del)!!.visibility =
                    if (text.isNotEmpty()) View.VISIBLE else View.GONE
            }

        })

        findViewById<EmojiAppCompatEditText>(R.id.name_view)!!.focusWithSoftInputMode(window)
    }

    /**
     * Makes the base class size the content to the screen height in onCreate.
     */
    override fun isFullHeight(): Boolean {
        return true
    }

    override fun initData() {
        // Without a node, the typed name is capped at 40 characters.
        if (nodeBean == null) {
            findViewById<EmojiAppCompatEditText>(R.id.name_view)!!.filters =
                arrayOf(InputFilter.LengthFilter(40))
        }
        nodeBean?.let { node ->
            findViewById<EmojiAppCompatTextView>(R.id.title)!!.text = node.name
            findViewById<EmojiAppCompatEditText>(R.id.name_view)!!.filters =
                arrayOf(InputFilter.LengthFilter(40.coerceAtLeast(node.name.length)))
            findViewById<EmojiAppCompatEditText>(R.id.name_view)!!.setText(node.name)
            if (node.isFolder) {
                findViewById<EmojiAppCompatEditText>(R.id.name_view)!!.setSelection(node.name.length)
            } else {
                // For files the cursor is placed before the extension. In "report.pdf" the last
                // dot is at 6, so the cursor sits after "report". A name without a dot puts the
                // cursor at the end.
                var length = node.name.lastIndexOf(".")
                if (length < 0) {
                    length = node.name.length
                }
                findViewById<EmojiAppCompatEditText>(R.id.name_view)!!.setSelection(length)
            }
            // When neither thumbnail source is non-empty, a static icon is shown: the folder icon,
            // or one chosen from the file name. Otherwise thumbPath wins whenever it is non-empty.
            if (!(node.thumbNailData?.isNotEmpty() == true || node.thumbPath?.isNotEmpty() == true)) {
                if (node.isFolder) {
                    findViewById<AppCompatImageView>(R.id.cover)!!.setImageResource(R.drawable.ic_file_folder)
                } else {
                    findViewById<AppCompatImageView>(R.id.cover)!!.setImageResource(
                        FileTypeUtils.getIconResFromPath(
                            node.name
                        )
                    )
                }
            } else {
                findViewById<AppCompatImageView>(R.id.cover)!!.loadImage(
                    node.thumbPath?.takeIf { it.isNotEmpty() } ?: node.thumbNailData
                )
            }
        }
    }
}
