/*
 * Shows a contact-list dialog for the contacts passed in by a share picker, and sends the prepared
 * invite messages to them when the dialog's action fires. The dialog is kept in a field so that
 * the static send step can read any text typed into it. For that reason, accept must run before
 * sendShare for the typed text to be found.
 */
package com.im.chat.topic.ui

import android.content.Context
import android.text.TextUtils
import com.zenlenix.CallbackUtils.Callback2
import com.zenlenix.CallbackUtils.TriConsumer
import com.zenlenix.utils.PopTipUtils
import com.im.R
import com.im.chat.chatwindow.controller.Depot
import com.im.chat.message.imMsgCenter.MsgManager
import com.im.common.activity.ActivityStack
import com.im.contact.dialog.ContactListDialog
import com.im.contact.dialog.ShareDialog
import com.im.contact.model.IContact
import com.im.main.CurrentUser

class InviteShareCallback(val messages: List<MsgManager.SendMsgData>) :
    TriConsumer<Context, List<IContact>?, Callback2<Boolean?>> {
    var dialog: ShareDialog? = null
    override fun accept(
        context: Context?,
        iContacts: List<IContact>?,
        first: Callback2<Boolean?>
    ) {
        // The dialog is stored in the field before it is shown, because sendShare is reached from
        // its action listener and reads the typed text through cb.dialog.
        dialog = ContactListDialog(context, iContacts).setActionListener {
            sendShare(this, messages, iContacts, first)
        }
        dialog?.show()
    }

    companion object {
        fun sendShare(
            cb: InviteShareCallback,
            messages: List<MsgManager.SendMsgData>,
            iContacts: List<IContact>?,
            callback: Callback2<Boolean?>
        ) {
            run {
                // Text typed into the share dialog is sent along with the invite
                var text: CharSequence? = null
                if (cb.dialog != null) {
                    if (!TextUtils.isEmpty(cb.dialog!!.inputText)) {
                        text = cb.dialog!!.inputChars
                    }
                }
                // The storage is looked up by the current user id as an Int, and the messages, the
                // optional text and the chosen contacts are handed over in one call.
                Depot.getFreStorage(CurrentUser.getUserId().toInt())
                    .sendShareMsg(
                        ActivityStack.getInstance().currentOrPreviousActivity,
                        messages,
                        text,
                        iContacts
                    )

                // Success is reported as soon as the send call returns; no outcome of the send
                // itself is checked here.
                callback.onCallBack(true)
                PopTipUtils.showShortToastRes(R.string.group_anony_invite_success_tip)
            }
        }
    }
}
