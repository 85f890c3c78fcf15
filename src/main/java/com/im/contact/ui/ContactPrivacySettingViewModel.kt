/*
 * Loads and submits a contact's privacy permission flags, either while accepting an incoming
 * contact request or for someone who is already a contact. The Intent decides the mode: a
 * ContactRequest under "data" means acceptance, and otherwise "contact_id" names the contact.
 * loadPermission asks the server to evaluate the setting, resolves a display name and publishes a
 * FriendPrivacyPermission. submit reads the flags back from that LiveData and sends them through
 * either the accept path or the direct update path. Every outcome reaches the UI through the
 * loading, errorMessage, result and permission LiveData.
 */
package com.im.contact.ui

import android.content.Intent
import android.os.Build
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.zenlenix.utils.LogUtils
import com.im.R
import com.im.common.CustomException.RequestTimeoutException
import com.im.common.ktx.getStringWithArgs
import com.im.common.network.tcp.ReqManager
import com.im.common.network.tcp.TcpReqObserver
import com.im.common.pbManageCenter.Packet
import com.im.contact.ContactManager
import com.im.contact.model.ContactBean
import com.im.contact.utils.ContactUtils
import com.im.main.CurrentUser
import im.BitMap
import im.Command
import im.ContactRequest
import im.user.EvalPrivacySettingReq
import im.user.EvalPrivacySettingResp

/**
 * 个性资料权限设置页 ViewModel；包含联系人朋友圈他人权限
 *
 * @param intent
 *   data  contactRequest 有值，是处理同意联系人请求
 *   contact_id contactRequest 无值，用户已经是该联系人，是设置朋友圈他人权限
 */
class ContactPrivacySettingViewModel(intent: Intent) : ViewModel() {
    /**
     * On API 33 and above the typed overload is used; older versions use the untyped call with a
     * safe cast, so an extra of another type yields null.
     */
    private val contactRequest: ContactRequest? by lazy(LazyThreadSafetyMode.NONE) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getSerializableExtra("data", ContactRequest::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getSerializableExtra("data") as? ContactRequest
        }
    }
    /**
     * The request sender's id takes priority; without a request the "contact_id" extra is used,
     * and it defaults to 0 when absent.
     */
    private val contactId: Long by lazy(LazyThreadSafetyMode.NONE) {
        contactRequest?.sender?.userId?.toLong() ?: intent.getLongExtra("contact_id", 0L)
    }
    private val currentUserId = CurrentUser.getUserId()
    private val logTag = "BF109_${this::class.java.simpleName}(${currentUserId})"

    val permission = MutableLiveData<FriendPrivacyPermission>()
    val loading = MutableLiveData<Boolean>()
    val errorMessage = MutableLiveData<String>()
    /**
     * Holds the accepted ContactRequest, the timeout code 69904, or
     * Command.UPDATE_PRIVACY_FOR_USER, so observers must check which kind of value arrived.
     */
    val result = MutableLiveData<Any?>()

    /**
     * 根据[contactId] 获得联系人备注
     */
    private fun resolveDisplayName(callback: (name: String) -> Unit) {
        // This placeholder is returned whenever no better name is found.
        var name: String = getStringWithArgs(R.string.str_undef)
        val bean = ContactManager.getInstance(currentUserId).getContactByUserId(contactId)
        // A server lookup happens only when the contact is missing locally and no request is
        // present, so in this case the callback runs asynchronously.
        if (bean == null && contactRequest == null) {
            // 本地没有数据，聚焦到服务端获取
            ContactManager.getInstance(currentUserId).getUserInfo(contactId, false, object :
                ContactManager.ContactLoadCallback<Any?>() {
                override fun onLoaded(loadedBean: ContactBean?, data: Any?) {
                    // If the server returns no bean or no display name, the placeholder is kept.
                    name = loadedBean?.displayName ?: name
                    callback(name)
                }

                override fun onError(s: String?) {
                    callback(name)
                }
            })
            return
        }
        // Priority order: the local contact's display name, then the request sender's name, then
        // the placeholder.
        name = bean?.displayName ?: contactRequest?.sender?.name ?: name

        callback(name)
    }

    /**
     * 5位二进制形式，输入0时输出00000, 输入8时输出01000, 输入10时输出01010
     */
    private fun Int.toPaddedBinary(): String {
        // Values wider than five bits are not cut off: 40 becomes "101000", six digits.
        return toString(2).padStart(5, '0')
    }

    /**
     * 请求失败时的统一提示
     */
    private fun buildRequestFailMessage(): String {
        return getStringWithArgs(R.string.contact_request_fail)
    }

    /**
     * 直接发送同意好友请求
     */
    private fun submitAcceptRequest(value: Int) {
        fun callback(result: ContactRequest?, data: Any?) {
            loading.value = false
            this.result.value = result
        }

        fun errorCallback(message: String?, data: Any?) {
            loading.value = false
            // Only a timeout writes a result code; any other failure only sets the message.
            if (data is RequestTimeoutException) {
                // 请求超时的结果码
                this.result.value = 69904
            }
            // A null or empty message both fall back to the generic failure text.
            errorMessage.value = message.let {
                if (TextUtils.isEmpty(it)) buildRequestFailMessage() else it
            }
        }
        LogUtils.debug(logTag, "submit accept contact request, require permission for $contactId, value: $value, binary: ${value.toPaddedBinary()}")
        loading.value = true
        val requestCallback = object : ContactManager.ContactRequestCallback {
            override fun onSuccess(result: ContactRequest?, data: Any?) {
                callback(result, data)
            }

            override fun onFail(message: String?, data: Any?) {
                errorCallback(message, data)
            }
        }
        // The stored request is sent with state ACCEPTED and the chosen flags, and the outcome is
        // reported through requestCallback.
        ContactManager.getInstance(currentUserId).handleContactRequest(
            currentUserId,
            contactRequest,
            ContactRequest.State.ACCEPTED,
            value,
            false,
            requestCallback,
            null
        )
    }

    /**
     * 直接更新联系人隐私权限
     */
    private fun updatePrivacyForUser(value: Int) {
        LogUtils.debug(logTag, "update privacy for user($contactId), value: $value, binary: ${value.toPaddedBinary()}")
        loading.value = true
        // Failures here go through BaseResponseCallback, which clears loading and posts a message;
        // result stays untouched.
        ReqManager.getInstance(currentUserId).updatePrivacyForUser(
            contactId.toInt(),
            value,
            object : BaseResponseCallback<Any>() {
                override fun onSuccess(data: Any?) {
                    loading.value = false
                    result.value = Command.UPDATE_PRIVACY_FOR_USER
                }

                // No response body is needed, so onSuccess always receives null.
                override fun parseFromPB(msgProtocol: Packet?): Any? {
                    return null
                }
            }
        )
    }

    /**
     * 读取联系人permission
     */
    fun loadPermission() {
        loading.value = true
        ReqManager.getInstance(currentUserId)
            .evalPrivacySetting(
                contactId.toInt(),
                EvalPrivacySettingReq.Role.CONTACT,
                object : BaseResponseCallback<EvalPrivacySettingResp>() {
                    override fun onSuccess(data: EvalPrivacySettingResp?) {
                        // A response without a bitmap, including one that could not be parsed, is
                        // treated as a failure.
                        val permissionsBitmap: BitMap? = if (data?.hasPermissionsBitmap() == true) {
                            data.permissionsBitmap
                        } else null
                        if (permissionsBitmap == null) {
                            loading.value = false
                            errorMessage.value = getStringWithArgs(R.string.contact_request_fail)
                            return
                        }
                        // Loading stays true until the name is resolved, which may take a second
                        // network lookup.
                        resolveDisplayName { name ->
                            loading.value = false
                            val value = permissionsBitmap.value
                            LogUtils.debug(logTag, "load permission for $contactId, value: $value, binary :${value.toPaddedBinary()}")
                            val permission = FriendPrivacyPermission(name, value)
                            this@ContactPrivacySettingViewModel.permission.value = permission
                        }
                    }

                    override fun parseFromPB(msgProtocol: Packet?): EvalPrivacySettingResp? {
                        // A null packet or null content yields null, and onSuccess then reports
                        // the generic failure.
                        val rsp =
                            msgProtocol?.content?.let { EvalPrivacySettingResp.parseFrom(it) }
                        return rsp
                    }
                }
            )
    }

    /**
     * 提交设置【好友请求，或列表页已经是好友，都走的次方法】
     */
    fun submit() {
        // The flags come from whatever FriendPrivacyPermission is currently stored, so submitting
        // before loadPermission succeeds only shows the failure text.
        val flag = permission.value?.flags
        if (flag == null) {
            LogUtils.warn(logTag, "can't get permission flag, something must be wrong")
            errorMessage.value = buildRequestFailMessage()
            return
        }
        // The mode is fixed by whether the Intent carried a request.
        if (contactRequest != null) {
            submitAcceptRequest(flag)
        } else {
            updatePrivacyForUser(flag)
        }
    }

    /**
     * This is an inner class so it can reach logTag and the LiveData fields; it gives both
     * ReqManager calls the same error handling.
     */
    private abstract inner class BaseResponseCallback<T> :
        TcpReqObserver<T>(false) {
        override fun onError(errorCode: Int, msgProtocol: Packet?) {
            LogUtils.error(logTag, "onError:$errorCode")
            // The server error code is turned into user-facing text.
            val message = ContactUtils.getAddErrorMessage(null, errorCode, true)
            loading.value = false
            errorMessage.value = message
        }

        override fun onException(e: Throwable?, isNetError: Boolean) {
            LogUtils.error(logTag, "onException:$e,netError:$isNetError")
            val message = ContactUtils.getRequestErrorMessage(e, isNetError)
            loading.value = false
            errorMessage.value = message
        }

        override fun onSpecial(code: Int, errorMsg: ByteArray?) {
            // Special responses reuse onError without a packet, so they clear loading and show the
            // mapped message just as ordinary errors do.
            onError(code, null)
        }
    }
}
