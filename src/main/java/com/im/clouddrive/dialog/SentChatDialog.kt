/*
 * Bottom sheet that lists DriveNodeComment items and passes the adapter's current list to the send
 * listener. It also passes the copy-file checkbox state and a message type of 10 or 9, depending
 * on the group toggle. Items must be set with setSentChatBeans before the dialog is created,
 * because initView copies them into the adapter once during onCreate. The dialog closes when the
 * adapter reports an empty list. Sending leaves the dialog open.
 */
package com.im.clouddrive.dialog

import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.zenlenix.utils.KeyboardUtils
import com.im.R
import com.im.clouddrive.adapter.DriveNodeSelectAdapter
import com.im.common.dialog.CommonDialog
import com.im.common.view.tintview.TintCheckBox
import com.im.common.view.tintview.TintSelectImageView
import com.im.common.view.tintview.TintTextView

class SentChatDialog(context: Context) : BaseBottomSheetDialog(context) {

    /**
     * Reads window at click time and does nothing if the dialog has no window. The same listener
     * is given to the adapter and to the root layout.
     */
    private val hideSoftInputClickListener by lazy {
        View.OnClickListener {
            window?.let { window ->
                KeyboardUtils.hideSoftInput(window)
            }
        }
    }

    private val adapter = DriveNodeSelectAdapter(hideSoftInputClickListener)
    /**
     * Held only until initView. Setting it after onCreate does not change the shown list.
     */
    private var sentChatBeans: List<DriveNodeComment>? = null
    private var sendListener: ((dialog: SentChatDialog, beans: List<DriveNodeComment>, copyFile: Boolean, messageType: Int) -> Unit)? =
        null

    fun setSentChatBeans(sentChatBeans: List<DriveNodeComment>) = apply {
        this.sentChatBeans = sentChatBeans
    }

    fun setSendListener(
        sendListener: (dialog: SentChatDialog, sentList: List<DriveNodeComment>, copyFile: Boolean, messageType: Int) -> Unit
    ) = apply {
        this.sendListener = sendListener
    }

    override fun getLayoutId(): Int {
        return R.layout.sent_chat_dialog_layout
    }

    override fun initView() {
        var lastClickCancel = 0L
        findViewById<TintTextView>(R.id.cancel)!!.setOnClickListener {
            val now = System.currentTimeMillis()
            if (now - lastClickCancel > 500) {
                lastClickCancel = System.currentTimeMillis()
                dismiss()
            }
        }

        var lastClickTip = 0L
        findViewById<ImageView>(R.id.tip_icon)!!.setOnClickListener {
            val now = System.currentTimeMillis()
            if (now - lastClickTip > 500) {
                lastClickTip = System.currentTimeMillis()
                CommonDialog.Builder(context).run {
                    setMessageText(context.getString(R.string.drive_send_copyfile_tip))
                    setLeftButtonTextRes(R.string.ok)
                    build().show()
                }
            }
        }

        // Group starts selected, so send passes 10 unless the user toggles it off.
        findViewById<TintSelectImageView>(R.id.group)!!.isSelected = true
        var lastClickGroup = 0L
        findViewById<TintSelectImageView>(R.id.group)!!.setOnClickListener {
            val now = System.currentTimeMillis()
            if (now - lastClickGroup > 500) {
                lastClickGroup = System.currentTimeMillis()
                findViewById<TintSelectImageView>(R.id.group)!!.run {
                    isSelected = !isSelected
                }
            }
        }

        // Dismisses the dialog whenever the adapter's callback delivers an empty list.
        adapter.dataCallback = {
            if (it.isEmpty()) {
                dismiss()
            }
        }

        var lastClickSend = 0L
        findViewById<TintTextView>(R.id.send)!!.setOnClickListener {
            val now = System.currentTimeMillis()
            // Send does not dismiss. The listener receives this dialog so it can close it after
            // handling the items.
            if (now - lastClickSend > 500) {
                lastClickSend = System.currentTimeMillis()
                // 10 when sending to a group, 9 otherwise
                sendListener?.invoke(
                    this,
                    adapter.getData(),
                    findViewById<TintCheckBox>(R.id.copy_box)!!.isChecked,
                    if (findViewById<TintSelectImageView>(R.id.group)!!.isSelected) 10 else 9
                )
            }
        }

        // Items are added after dataCallback is assigned, so the callback is already in place for
        // later list changes.
        adapter.addItems(sentChatBeans)
        findViewById<RecyclerView>(R.id.file_list)!!.adapter = adapter

        findViewById<ConstraintLayout>(R.id.root)!!.setOnClickListener(hideSoftInputClickListener)
    }

    /**
     * Nothing to load here because the list is filled in initView, so reloadData has no effect on
     * this dialog.
     */
    override fun initData() {

    }
}
