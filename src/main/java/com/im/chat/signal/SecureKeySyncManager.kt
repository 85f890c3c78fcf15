/*
 * Uploads locally stored secure keys of one type group to the user's other devices. A public sync
 * call starts a task that reads matching RowSecureKey rows from the user's signal database. The
 * task hands the rows to buildAndSendSecureKeys, which packs them into one SecureKeys protobuf,
 * has SignalManager turn it into device messages and sends them through ReqManager. The caller's
 * callback gets true on success or when there is nothing to send, and error code 1 on every
 * failure path.
 */
package com.im.chat.signal

import com.zenlenix.CallbackUtils.CodeResultCallback
import com.zenlenix.database.DatabaseHelper
import com.zenlenix.database.DatabaseHelper.DBCategory
import com.zenlenix.database.RowSecureKey
import com.zenlenix.greendaogen.RowSecureKeyDao
import com.zenlenix.utils.TaskRunner.ThreadTask
import com.google.protobuf.ByteString
import com.google.protobuf.InvalidProtocolBufferException
import com.im.common.network.tcp.ReqManager
import com.im.common.network.tcp.TcpReqObserver
import com.im.common.pbManageCenter.Packet
import im.DeviceMessage
import im.SecureKey
import im.SecureKeys

object SecureKeySyncManager {

    //secureKey同步

    private fun buildAndSendSecureKeys(
        uid: Long,
        keys: List<RowSecureKey>,
        callBack: CodeResultCallback<Boolean>
    ) {
        if (keys.isEmpty()) {
            callBack.onResult(true)
            return
        }
        val secureKeys = SecureKeys.newBuilder()
        keys.forEach {
            secureKeys.addKeys(
                SecureKey.newBuilder()
                    .setId(it.alias)
                    .setKey(ByteString.copyFrom(it.secret))
                    .setType(SecureKey.Type.forNumber(it.algorithm))
            )
        }

        // If SignalManager is interrupted while building the device messages, or returns null, the
        // callback gets error 1 and nothing is sent.
        val deviceMessage: List<DeviceMessage?>?
        try {
            deviceMessage =
                SignalManager.getInstance(uid)
                    .getSecureKeyDeviceMessage(uid, secureKeys.build().toByteArray())
        } catch (e: InterruptedException) {
            callBack.onError(1)
            return
        }
        if (deviceMessage == null) {
            callBack.onError(1)
            return
        }
        // From here on, the outcome reaches callBack only through SendKeysCallback.
        ReqManager.getInstance(uid).sendDeviceMessages(
            deviceMessage,
            SendKeysCallback(callBack)
        )
    }

    /**
     * Type 4 keys and type 1 and 2 keys are synced by separate calls, and both tasks carry the
     * same tag.
     */
    fun syncKeysOfType4(uid: Long, callBack: CodeResultCallback<Boolean>) {
        QueryType4KeysTask(uid, callBack).setTag("createDeviceMessage").start()
    }

    fun syncKeysOfType1And2(uid: Long, callBack: CodeResultCallback<Boolean>) {
        QueryType1And2KeysTask(uid, callBack).setTag("createDeviceMessage").start()
    }

    /**
     * Selects rows whose Type column is 1 or 2. The query and the send both happen inside run().
     */
    private class QueryType1And2KeysTask(
        private val uid: Long,
        private val callBack: CodeResultCallback<Boolean>
    ) : ThreadTask() {
        override fun run() {
            val keys =
                DatabaseHelper.getUserSession(uid, DBCategory.signal.name).rowSecureKeyDao.queryBuilder()
                    .where(RowSecureKeyDao.Properties.Type.`in`(1, 2)).list()
            buildAndSendSecureKeys(uid, keys, callBack)
        }
    }

    private class QueryType4KeysTask(
        private val uid: Long,
        private val callBack: CodeResultCallback<Boolean>
    ) :
        ThreadTask() {
        override fun run() {
            val keys =
                DatabaseHelper.getUserSession(uid, DBCategory.signal.name).rowSecureKeyDao.queryBuilder()
                    .where(
                        RowSecureKeyDao.Properties.Type.eq(4)
                    )
                    .list()
            buildAndSendSecureKeys(uid, keys, callBack)
        }
    }

    /**
     * Adapts the network observer to the Boolean callback. Any success reports true. An exception
     * or a server error reports code 1, after the base observer's own handling has run. Nothing in
     * the response is used, so parseFromPB returns Unit.
     */
    private class SendKeysCallback(private val callBack: CodeResultCallback<Boolean>) :
        TcpReqObserver<Any?>(false) {
        override fun onSuccess(result: Any?) {
            callBack.onResult(true)
        }

        override fun onException(throwable: Throwable, flag: Boolean) {
            super.onException(throwable, flag)
            callBack.onError(1)
        }

        override fun onError(code: Int, msgProtocol: Packet) {
            super.onError(code, msgProtocol)
            callBack.onError(1)
        }

        @Throws(InvalidProtocolBufferException::class)
        override fun parseFromPB(msgProtocol: Packet): Any {
            return Unit
        }
    }

}
