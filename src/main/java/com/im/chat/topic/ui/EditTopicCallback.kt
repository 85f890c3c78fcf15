/*
 * Forwards the integer result of a topic save request to TopicEditHelper.showSaveResult, along
 * with the dialogs, the create flag and the optional result callback it captured at construction.
 */
package com.im.chat.topic.ui

import android.content.Context
import android.content.DialogInterface
import com.zenlenix.CallbackUtils
import com.im.common.dialog.InputDialog

class EditTopicCallback(
    private val context: Context,
    private val editDialog: InputDialog,
    private val dialog: DialogInterface?,
    private val isCreate: Boolean,
    private val callBack: CallbackUtils.ResultCallback<Any>? = null
) : CallbackUtils.Callback2<Int> {
    override fun onCallBack(error: Int?) {
        TopicEditHelper.showSaveResult(context = context, editDialog = editDialog, dialog = dialog, isCreate = isCreate, error = error, callBack = callBack)
    }
}
