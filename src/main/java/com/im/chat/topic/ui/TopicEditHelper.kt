/*
 * Shows the input dialog for creating or renaming a topic, and reports the outcome. showEditDialog
 * strips disallowed characters as the user types. On confirm it sends the lowercased name to the
 * topic helper of the user's conversation store, with an AddTopicCallback or EditTopicCallback.
 * Those callbacks pass the returned error code to showSaveResult, which picks how to show success
 * or failure.
 */
package com.im.chat.topic.ui

import android.content.Context
import android.content.DialogInterface
import android.widget.EditText
import com.zenlenix.CallbackUtils
import com.zenlenix.utils.LogUtils
import com.zenlenix.utils.PopTipUtils
import com.im.R
import com.im.chat.recent.ConversationRouter
import com.im.common.dialog.CommonDialog
import com.im.common.dialog.InputDialog
import com.im.common.ktx.getStringRes
import com.im.common.util.InputTransformation
import com.im.model.ServerData.ErrorUtils
import kotlin.jvm.JvmStatic

object TopicEditHelper {
    private val TAG = TopicEditHelper::class.java.simpleName


    /**
     * An error code of 0 means success; any other code is mapped by ErrorUtils to a tip string.
     * The input dialog stays open only for code 3601, so the user can edit the name, and the
     * result callback is not notified in that case.
     */
    internal fun showSaveResult(context: Context, editDialog: InputDialog, dialog: DialogInterface?, isCreate: Boolean, error: Int?, callBack: CallbackUtils.ResultCallback<Any>? = null) {
        if (error == 0) {
            dialog?.dismiss()
            callBack?.onResult(null)
            PopTipUtils.showShortToastRes(if (isCreate) R.string.create_group_success else R.string.update_success)
        } else {
            var errorStr = ErrorUtils.getErrorTipStrRes(error!!)
            LogUtils.error(TAG, "showDialog isCreate: $isCreate error: $error, str: $errorStr")
            when (error) {
                // name already in use: show the error inside the input dialog
                3601 -> {
                    editDialog.showError()
                }
                // topic count limit reached
                3571 -> {
                    dialog?.dismiss()
                    if (isCreate) {
                        // When creating, a non-cancelable message dialog explains the limit, and
                        // its right button only dismisses it. When renaming, a toast shows the
                        // mapped error text instead.
                        CommonDialog.Builder(context)
                            .setMessageRes(R.string.topic_create_limit_tip)
                            .setLeftButtonText("", null)
                            .setCancelable3(false)
                            .setRightButtonAction(R.string.ok) { d, which -> dismissDialog(d, which) }.show()
                    } else {
                        PopTipUtils.showShortToast(errorStr)
                    }
                    callBack?.onError(error, errorStr)
                }
                else -> {
                    dialog?.dismiss()
                    // Only when creating, the generic unknown-error text is replaced with a
                    // create-failed message. The result callback then receives that replaced text
                    // too.
                    if (isCreate && errorStr == getStringRes(R.string.chat_net_req_unknown_error)) errorStr = getStringRes(R.string.create_group_failed)
                    PopTipUtils.showShortToast(errorStr)
                    callBack?.onError(error, errorStr)
                }
            }
        }
    }

    private fun dismissDialog(d: DialogInterface?, which: Int) {
        d?.dismiss()
    }



    /**
     * Input is capped at 80 characters and filtered by InputTransformation. The create flag picks
     * both the titles and which store call is made. dialogId is used by both create and rename,
     * and categoryId only by create.
     */
    @JvmStatic
    fun showEditDialog(userId: Long, context: Context, isCreate: Boolean, defaultText: String, dialogId: String, categoryId: String?, callBack: CallbackUtils.ResultCallback<Any>? = null, dismissListener: DialogInterface.OnDismissListener? = null) {
        InputDialog.Builder(context)
            .setTitle(getStringRes(if (isCreate) R.string.topic_add else R.string.topic_edit))
            .setDescribe(getStringRes(R.string.name_accent_tip))
            .setDefaultText(defaultText)
            .setEtHint(getStringRes(if (isCreate) R.string.topic_new else R.string.topic_name))
            .setMaxNum(80)
            .setTransformation(InputTransformation())
            .setErrorDescribe(context.getString(R.string.privacy_duplicate_name_tip))
            .setDismissListener(dismissListener)
            .setTextWatcher(object : InputDialog.EditTextWatcher() {
                override fun onTextChanged3(et: EditText, s: CharSequence?, start: Int, before: Int, count: Int) {
                    if (s.isNullOrEmpty()) return
                    // Removes every '.', space, '。' and newline. For example, "my topic." becomes
                    // "mytopic" and the cursor moves to its end at 7. The new text contains none
                    // of these characters, so a repeat call caused by setText changes nothing.
                    if (s.contains(Regex("\\.|\\ |。|\\\n"))) {
                        s.replace(Regex("\\.|\\ |。|\\\n"), "").apply {
                            et.setText(this)
                            et.setSelection(length)
                        }
                    }
                }
            })
            .setPositiveClickListener(object : InputDialog.PositiveClickListener {
                override fun onClick(editDialog: InputDialog, dialog: DialogInterface?, etContent: String) {
                    // The name is lowercased before it is sent, so "News" and "news" are submitted
                    // identically.
                    val content = etContent.lowercase()
                    if (isCreate) {
                        // Each request gets a callback that holds this dialog, so the result can
                        // show an error inside, or dismiss, the same dialog that submitted it.
                        ConversationRouter.getConversationStore(userId).getTopicHelper().createTopic(dialogId, content, categoryId
                            ?: "", AddTopicCallback(context, editDialog, dialog, isCreate, callBack))
                    } else {
                        ConversationRouter.getConversationStore(userId).getTopicHelper().renameTopic(dialogId, content, EditTopicCallback(context, editDialog, dialog, isCreate, callBack))
                    }
                }
            })
            .show()
    }

}
