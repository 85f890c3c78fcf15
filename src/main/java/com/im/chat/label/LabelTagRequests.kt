/*
 * Sends the label requests for one user through that user's ReqManager and folds each request's
 * three possible outcomes into a single callback. Each public method looks up the ReqManager for
 * the current userId at call time, so changing userId affects only later requests, and wraps the
 * caller's lambda in a matching observer class. The observers report success as result code 0 with
 * the response, a server error as its error code with no response, and an exception as 1 for a
 * network failure or -1 otherwise, passing the throwable along.
 */
package com.im.chat.label

import com.im.common.network.tcp.ProtoTcpReqObserver2
import com.im.common.network.tcp.ReqManager
import com.im.common.pbManageCenter.Packet
import im.chat.CreateOrUpdateTagResp
import im.chat.ListDialogTagsResp
import im.chat.UpdateTagsListResp
import im.chat.UpdateTagsOnDialogResp

class LabelTagRequests(var userId: Long) {

    /**
     * Sends the label together with the dialog ids to attach and detach in one request.
     */
    fun createOrUpdateTag(
        label: Label,
        addDialogs: List<String>,
        removeDialogs: List<String>,
        callBack: (resp: CreateOrUpdateTagResp?, resultCode: Int, exception: Throwable?) -> Unit
    ) {
        val reqManager = ReqManager.getInstance(userId)
        reqManager.createOrUpdateTag(label, addDialogs, removeDialogs,
            CreateOrUpdateTagCallback(callBack)
        )
    }

    /**
     * Asks for the tags of the dialog given by baseDialogId.
     */
    fun listDialogTags(
        baseDialogId: Long,
        callBack: (resp: ListDialogTagsResp?, resultCode: Int, exception: Throwable?) -> Unit
    ) {
        val reqManager = ReqManager.getInstance(userId)
        reqManager.listDialogTags(baseDialogId, ListDialogTagsCallback(callBack))
    }

    /**
     * Sends the given labels for the list identified by tagsListId.
     */
    fun updateTagsList(
        tagsListId: Long,
        labels: List<Label>,
        callBack: (resp: UpdateTagsListResp?, resultCode: Int, exception: Throwable?) -> Unit
    ) {
        val reqManager = ReqManager.getInstance(userId)
        reqManager.updateTagsList(tagsListId, labels, UpdateTagsListCallback(callBack))
    }

    /**
     * Sends the labels to attach to and detach from one dialog in a single request.
     */
    fun updateTagsOnDialog(
        dialogId: String,
        addLabels: List<Label>,
        removeLabels: List<Label>,
        callBack: (resp: UpdateTagsOnDialogResp?, resultCode: Int, exception: Throwable?) -> Unit
    ) {
        val reqManager = ReqManager.getInstance(userId)
        reqManager.updateTagsOnDialog(dialogId, addLabels, removeLabels, UpdateTagsOnDialogCallback(callBack))
    }

    /**
     * Adapts the observer callbacks to the single lambda; the other three observer classes apply
     * the same mapping to their own response types.
     */
    class CreateOrUpdateTagCallback(private val callBack: (resp: CreateOrUpdateTagResp?, resultCode: Int, exception: Throwable?) -> Unit): ProtoTcpReqObserver2<CreateOrUpdateTagResp>() {
        override fun onSuccess(resp: CreateOrUpdateTagResp?) {
            callBack.invoke(resp, 0, null)
        }

        override fun onError(errorCode: Int, packet: Packet?) {
            // The packet is dropped, so callers see only the numeric code.
            callBack.invoke(null, errorCode, null)
        }

        override fun onException(throwable: Throwable?, isNetEx: Boolean) {
            // Example: a network failure yields (null, 1, throwable); any other exception yields
            // (null, -1, throwable).
            callBack.invoke(null, if (isNetEx) 1 else -1, throwable)
        }
    }

    /**
     * Same result mapping as CreateOrUpdateTagCallback, for the dialog tag listing.
     */
    class ListDialogTagsCallback(private val callBack: (resp: ListDialogTagsResp?, resultCode: Int, exception: Throwable?) -> Unit): ProtoTcpReqObserver2<ListDialogTagsResp>() {
        override fun onSuccess(resp: ListDialogTagsResp?) {
            callBack.invoke(resp, 0, null)
        }

        override fun onError(errorCode: Int, packet: Packet?) {
            callBack.invoke(null, errorCode, null)
        }

        override fun onException(throwable: Throwable?, isNetEx: Boolean) {
            callBack.invoke(null, if (isNetEx) 1 else -1, throwable)
        }
    }

    /**
     * Same result mapping, for the tag list update.
     */
    class UpdateTagsListCallback(private val callBack: (resp: UpdateTagsListResp?, resultCode: Int, exception: Throwable?) -> Unit): ProtoTcpReqObserver2<UpdateTagsListResp>() {
        override fun onSuccess(resp: UpdateTagsListResp?) {
            callBack.invoke(resp, 0, null)
        }

        override fun onError(errorCode: Int, packet: Packet?) {
            callBack.invoke(null, errorCode, null)
        }

        override fun onException(throwable: Throwable?, isNetEx: Boolean) {
            callBack.invoke(null, if (isNetEx) 1 else -1, throwable)
        }
    }

    /**
     * Same result mapping, for the per-dialog tag update.
     */
    class UpdateTagsOnDialogCallback(private val callBack: (resp: UpdateTagsOnDialogResp?, resultCode: Int, exception: Throwable?) -> Unit): ProtoTcpReqObserver2<UpdateTagsOnDialogResp>() {
        override fun onSuccess(resp: UpdateTagsOnDialogResp?) {
            callBack.invoke(resp, 0, null)
        }

        override fun onError(errorCode: Int, packet: Packet?) {
            callBack.invoke(null, errorCode, null)
        }

        override fun onException(throwable: Throwable?, isNetEx: Boolean) {
            // A result code of 1 here only means a network exception, never success.
            callBack.invoke(null, if (isNetEx) 1 else -1, throwable)
        }
    }
}
