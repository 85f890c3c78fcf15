/*
 * Shares a pack link with the contacts picked in the contact selector. accept shows a
 * ContactListDialog for the chosen contacts, and that dialog's action calls doShareMessage.
 * doShareMessage builds one text message holding the link's current value and sends it, with any
 * typed text, through the current user's storage. It then reports true to the selector's callback
 * and dismisses the sticker dialog.
 */
package com.im.chat.emot.widget

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.zenlenix.CallbackUtils
import com.im.chat.chatwindow.controller.Depot
import com.im.chat.message.constant.SessionTypeEnum
import com.im.chat.message.imMsgCenter.MessageBuilder
import com.im.chat.message.imMsgCenter.MsgManager
import com.im.chat.message.model.DefaultImplMessage
import com.im.contact.dialog.ContactListDialog
import com.im.contact.model.IContact
import com.im.main.CurrentUser
import kotlin.jvm.internal.Ref

internal class ShareContactsCallback(
    private val link: Ref.ObjectRef<String>,
    private val dialog: AbsShowDialog<*,*>
) : CallbackUtils.TriConsumer<Context, List<IContact>, CallbackUtils.Callback2<Boolean>> {

    /**
     * Kept so that doShareMessage can read the text typed into the contact dialog.
     */
    var contactDialog: ContactListDialog? = null

    override fun accept(
        context: Context,
        contacts: List<IContact>,
        callBack1: CallbackUtils.Callback2<Boolean>
    ) {
        contactDialog = ContactListDialog(context, contacts).apply {
            setActionListener {
                doShareMessage(contacts, context, this@ShareContactsCallback.link, callBack1, this@ShareContactsCallback.dialog)
            }
        }
        contactDialog?.show()
    }

    internal fun doShareMessage(
        contacts: List<IContact>,
        context: Context,
        link: Ref.ObjectRef<String>,
        callBack1: CallbackUtils.Callback2<Boolean>,
        dialog: AbsShowDialog<*,*>
    ) {
        // Typed text is passed on only when it is non-empty; otherwise the value is null.
        val text = if (contactDialog == null || TextUtils.isEmpty(contactDialog?.inputText)) null else contactDialog?.inputText
        val currentUserId = CurrentUser.getUserId()
        val builder = MessageBuilder.getInstance(currentUserId)
        val content: DefaultImplMessage = builder.buildTextMessage(
            MessageBuilder.getInstance(currentUserId)
                .createMessage("", "$currentUserId", "", SessionTypeEnum.P2P, "Normal", true),
            link.element
        )
        val dataList = listOf(MsgManager.SendMsgData().apply { msgs.add(content) })
        // context must be an Activity; any other Context type makes this cast throw.
        Depot.getFreStorage(currentUserId.toInt()).sendShareMsg(context as Activity, dataList, text, contacts)
        callBack1.onCallBack(true)
        dialog.dismiss()
    }
}
