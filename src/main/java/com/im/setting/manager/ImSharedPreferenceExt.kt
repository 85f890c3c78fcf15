/*
 * Keeps each shared preference in step between this device and the server, using the per-type/key
 * update time that SettingManager stores. A positive stored time is the last server time that was
 * applied, and a negative one marks a local change still waiting for upload.
 * uploadSharedPreferences sends a batch over TCP, and UploadResponseCallback applies the server's
 * reply through checkLocalUpdate. When there is no network or the request fails, the stored times
 * are flipped negative so a later checkLocalUpdate reports that the preference must be uploaded
 * again.
 */
package com.im.setting.manager

import android.accounts.NetworkErrorException
import android.text.TextUtils
import com.zenlenix.utils.ApplicationUtil
import com.zenlenix.utils.GsonUtils
import com.zenlenix.utils.LogUtils
import com.zenlenix.utils.NetworkUtils
import com.google.gson.reflect.TypeToken
import com.im.common.ktx.prettyJson
import com.im.common.network.tcp.ReqManager
import com.im.common.network.tcp.TcpReqObserver
import com.im.common.pbManageCenter.Packet
import com.im.search.chat.calendar.DateUtils2
import com.im.setting.notification.RequestResult
import im.SharedPreference
import im.misc.UpdateSharedPreferencesV2Resp
import kotlin.math.absoluteValue

object ImSharedPreferenceExt {

    /**
     * Compares the absolute stored time with this preference's lastUpdated. If the incoming time
     * is newer, it is stored and the method returns false. If the stored time is negative and not
     * older, it returns true, meaning "upload instead". For example, stored -3000 with incoming
     * 2000 returns true, while stored -1000 with incoming 2000 stores 2000. A filter that returns
     * false leaves the stored time untouched, so the same preference is judged again next time.
     */
    private fun SharedPreference.checkLocalUpdate(userId: Long, loggingEnabled: Boolean, preferenceFilter: ((SharedPreference) -> Boolean)?): Boolean {
        val timeDiff = this.getUpdateTimeDiff(userId)
        val local = timeDiff.absoluteValue
        val server = this.lastUpdated
        if (local < server && server > 0) {
            if (preferenceFilter?.invoke(this) == false) {
                // 过滤器返回false，不更新但也不上传
                return false
            }
            val tag = "BF109_SP[$userId]"
            if (enabled && loggingEnabled) {
                LogUtils.verbose(tag, "[UPDATE]${this.tag} ${prettyJson(this.value)}")
            }
            // An empty value stores 0, so any later positive server time counts as newer, and the
            // key no longer reads as pending.
            val updateTime = if (TextUtils.isEmpty(this.value)) 0L else this.lastUpdated
            SettingManager.getInstance(userId).setServerSpUpdateTime(this.type, this.key, updateTime)
            return false
        }
        if (timeDiff < 0) {
            val tag = "BF109_SP[$userId]"
            // 本地更新时间为负数，表示修改服务器时间失败，需要重新上传
            val at = Thread.currentThread().stackTrace.getOrNull(4) ?: "Unknown"
            LogUtils.warn(tag, "[UPDATE]${this.tag} failed, local time is negative, run upload instead, at $at")
            return true
        }
        LogUtils.verbose("BF109_SP[$userId]", "[UPDATE]${this.tag} skip")
        return false
    }

    /**
     * Public entry point that always logs applied values; the upload callback uses the private
     * overload with logging off.
     */
    fun SharedPreference.checkLocalUpdate(userId: Long, preferenceFilter: ((SharedPreference) -> Boolean)? = null) = checkLocalUpdate(userId, true, preferenceFilter)

    fun SharedPreference.Type.buildSharedPreference(key: String, value: String, overwriteUploadTime: Long? = null): SharedPreference {
        val builder = SharedPreference.newBuilder()
        builder.type = this
        builder.key = key
        builder.value = value
        // Without an explicit time, the server clock is used, so the value can be compared with
        // server-side lastUpdated values.
        builder.lastUpdated = overwriteUploadTime ?: DateUtils2.getServerNowMillis()
        return builder.build()
    }

    fun SharedPreference.getUpdateTimeDiff(userId: Long) = SettingManager.getInstance(userId).getServerSpUpdateTime(this.type, this.key)

    // A negative stored time marks a local change that has not reached the server yet
    fun SettingManager.hasPendingUpload(type: SharedPreference.Type, key: String): Boolean =
        this.getServerSpUpdateTime(type, key) < 0

    /**
     * Narrows the batch result to a single preference: a list result becomes its first element, or
     * EmptyResult if the server returned none of the keys. Failure results pass through unchanged.
     */
    fun SettingManager.uploadSharedPreference(sp: SharedPreference, syncLocal: Boolean = true, onResult: ((RequestResult) -> Unit)? = null) =
        this.uploadSharedPreferences(listOf(sp), syncLocal) {
            onResult?.invoke(if (it is RequestResult.DataResult<*> && it.data is List<*>) {
                val firstOrNull = it.data.firstOrNull()
                if (firstOrNull != null) {
                    RequestResult.DataResult(firstOrNull)
                } else {
                    RequestResult.EmptyResult
                }
            } else {
                it
            })
        }

    /**
     * The Iterable is walked several times: here, in groupBy, in the request, and again on revert.
     * It must therefore yield the same items on each pass.
     */
    fun SettingManager.uploadSharedPreferences(sharedPreferences: Iterable<SharedPreference>, syncLocal: Boolean = true, onResult: ((RequestResult) -> Unit)? = null) {
        if (!NetworkUtils.isAvailable()) {
            if (syncLocal) {
                sharedPreferences.forEach {
                    // Storing the negated lastUpdated marks each key as pending, which is what
                    // makes checkLocalUpdate return true later.
                    this.setServerSpUpdateTime(it.type, it.key, -it.lastUpdated)
                }
            }
            // Either branch delivers the network failure on the main thread; the callback is
            // posted only when the caller is on another thread.
            if (ApplicationUtil.isMainThread()) {
                onResult?.invoke(RequestResult.FailedResult.failedWithThrowable(NetworkErrorException(), true))
            } else {
                ApplicationUtil.runOnMain(ErrorCallbackRunnable(onResult))
            }
            return
        }
        // The requested keys are kept per type so the reply can be filtered to just this request's
        // entries.
        val keysByType = sharedPreferences.groupBy({ it.type }, { it.key })
        ReqManager.getInstance(this.getUserId3()).updateSharedPreferencesBatch(sharedPreferences, UploadResponseCallback(onResult, keysByType, this, syncLocal, sharedPreferences)
            .setShowErrorToast(false))
    }

    /**
     * The anonymous TypeToken subclass keeps the reified generic type, so nested types such as
     * lists deserialize correctly. Any parse exception is logged and turned into null.
     */
    inline fun <reified T> fromJson(json: String): T? = try {
        GsonUtils.fromJsonType(json, object : TypeToken<T>() {}.type) as T?
    }catch (e:Exception){
        LogUtils.errorWithThrowable("BF109_JSON","json to value failed,source json:$json",e)
        null
    }

    private class ErrorCallbackRunnable(
        private val onResult: ((RequestResult) -> Unit)?
    ) : Runnable {
        override fun run() {
            onResult?.invoke(RequestResult.FailedResult.failedWithThrowable(NetworkErrorException(), true))
        }
    }

    private class UploadResponseCallback(
        private val onResult: ((RequestResult) -> Unit)?,
        private val keysByType: Map<SharedPreference.Type, List<String>>,
        private val manager: SettingManager,
        private val syncLocal: Boolean,
        private val sharedPreferences: Iterable<SharedPreference>
    ) : TcpReqObserver<UpdateSharedPreferencesV2Resp>(false) {
        /**
         * A null response still yields a DataResult holding an empty list.
         */
        override fun onSuccess(resp: UpdateSharedPreferencesV2Resp?) {
            val ret = mutableListOf<SharedPreference>()
            resp?.preferencesList?.forEach {
                // 过滤不是自己请求得更新的数据
                if (keysByType[it.type]?.contains(it.key) == true) {
                    val tag = "BF109_SP[${manager.getUserId3()}]"
                    if (enabled) {
                        LogUtils.verbose(tag, "[UPLOAD]${it.tag} ${prettyJson(it.value)}")
                    } else {
                        LogUtils.verbose(tag, "[UPLOAD]${it.tag}")
                    }
                    ret += it
                    if (syncLocal) {
                        // Applies the server's copy locally only if its time is newer than the
                        // stored one; the returned upload flag is ignored here.
                        it.checkLocalUpdate(manager.getUserId3(), loggingEnabled = false, preferenceFilter = null)
                    }
                }
            }
            onResult?.invoke(RequestResult.DataResult(ret))
        }

        override fun parseFromPB(msgProtocol: Packet?): UpdateSharedPreferencesV2Resp? {
            if (msgProtocol == null) {
                return null
            }
            // Parses the packet's content bytes as the batch update response.
            return UpdateSharedPreferencesV2Resp.parseFrom(msgProtocol.content)
        }

        override fun onError(code: Int, msgProtocol: Packet) {
            LogUtils.error("BF109_SP[${manager.getUserId3()}]", "[UPLOAD] on error, code = $code")
            onResult?.invoke(RequestResult.FailedResult.failedWithErrCode(code))
            // The callback runs before the revert, so the stored times are not yet negative when
            // onResult is called.
            revertLocalUpdates()
        }

        override fun onException(throwable: Throwable, netError: Boolean) {
            LogUtils.errorWithThrowable("BF109_SP[${manager.getUserId3()}]", "[UPLOAD] on exception, tr = $throwable, netError = $netError", throwable)
            onResult?.invoke(RequestResult.FailedResult.failedWithThrowable(throwable, netError))
            revertLocalUpdates()
        }

        /**
         * Marks every preference from the request as pending again, not just the ones the server
         * returned. With syncLocal off, the stored times are left as they were.
         */
        private fun revertLocalUpdates() {
            if (!syncLocal) {
                return
            }

            sharedPreferences.forEach {
                manager.setServerSpUpdateTime(it.type, it.key, -it.lastUpdated)
            }
        }
    }
}
