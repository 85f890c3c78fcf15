/*
 * Turns a share confirmation from ContactDialogs into a call to
 * ShareContactsCallback.doShareMessage, passing along the contacts, context, result holder,
 * listener and dialog captured at construction.
 */
package com.im.chat.emot.widget

import android.content.Context
import com.zenlenix.CallbackUtils
import com.im.contact.dialog.ContactDialogs
import com.im.contact.model.IContact
import kotlin.jvm.internal.Ref

internal class ShowDialogCallback(
    val helper: ShareContactsCallback,
    val resultRef: Ref.ObjectRef<*>,
    val context: Context,
    val items: List<*>,
    val listener: CallbackUtils.Callback2<Boolean>,
    val dialog: AbsShowDialog<*, *>
) : ContactDialogs.ShareActionListener {

    override fun onConfirm() {
        // The unchecked casts require items to hold IContact and resultRef to hold a String.
        @Suppress("UNCHECKED_CAST")
        helper.doShareMessage(items as List<IContact>, context, resultRef as Ref.ObjectRef<String>, listener, dialog)
    }
}
