package com.im.chat.emot.widget

import android.content.Context
import com.zenlenix.CallbackUtils
import com.im.contact.dialog.ContactDialogs
import kotlin.jvm.internal.Ref

class ShowDialogCallback(
    val helper: AbsShowDialog.ShareContactsCallback,
    val resultRef: Ref.ObjectRef<*>,
    val context: Context,
    val items: List<*>,
    val listener: CallbackUtils.Callback2,
    val dialog: AbsShowDialog<*, *>
) : ContactDialogs.ShareActionListener {

    /**
     * Confirming forwards every captured value unchanged to helper.shareAndSend.
     */
    override fun onConfirm() {
        helper.shareAndSend(resultRef, context, items, listener, dialog)
    }
}
