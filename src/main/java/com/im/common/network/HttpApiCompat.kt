/*
 * Wraps the "version.recent" backend call behind a plain callback interface. getRecentVersions
 * builds a JSON parameter object and passes it to the shared RetrofitApi instance, along with a
 * RecentVersionsCallback bound to the current user id. That observer turns raw JSON into
 * HttpApiResp<List<Version>> with Gson and forwards the data list to onSuccess, or the error to
 * onFailure. With a null Callback2 the request is still sent, but its results are dropped.
 */
package com.im.common.network

import android.text.TextUtils
import com.zenlenix.utils.GsonUtils
import com.zenlenix.utils.LogUtils
import com.google.gson.reflect.TypeToken
import com.im.common.network.retrofit.JsonRetrofitObserver
import com.im.common.network.retrofit.RetrofitApi
import com.im.main.CurrentUser
import com.im.model.HttpApiResp
import com.im.model.Version
import com.im.setting.updateapk.UpdateVersionUtil
import org.json.JSONObject

object HttpApiCompat {
    interface Callback2<T> {
        fun onSuccess(data: T?)
        
        /**
         * The default is empty, so implementers need only override onSuccess.
         */
        fun onFailure(error: Throwable?, isNetError: Boolean) {}
    }

    private class RecentVersionsCallback(
        private val callback2: Callback2<List<Version>>?,
        userId: Long,
        extraArgs: Array<Any>
    ) : JsonRetrofitObserver<HttpApiResp<List<Version>>>(userId, false, *extraArgs) {
        override fun onRequestError(error: Throwable, isNetError: Boolean) {
            callback2?.onFailure(error, isNetError)
        }

        override fun handleResult(value: HttpApiResp<List<Version>>?) {
            callback2?.onSuccess(value?.data)
        }

        protected override fun parseResponse(json: String?): HttpApiResp<List<Version>>? {
            // Empty or null JSON returns null, and a Gson failure is logged and also leaves resp
            // null. handleResult turns a null response into onSuccess(null) rather than onFailure.
            if (TextUtils.isEmpty(json)) {
                return null
            }
            var resp: HttpApiResp<List<Version>>? = null
            try {
                @Suppress("UNCHECKED_CAST")
                resp = GsonUtils.fromJsonType<Any>(json, object : TypeToken<HttpApiResp<List<Version>>>() {}.type) as? HttpApiResp<List<Version>>
            } catch (e: Exception) {
                LogUtils.errorWithThrowable("BF109_JSON", "json to value failed,source json:$json", e)
            }
            return resp
        }
    }

    // Builds the request parameters as a JSON object.
    private fun param(block: JSONObject.() -> Unit): JSONObject {
        val json = JSONObject()
        json.block()
        return json
    }

    fun getRecentVersions(callback2: Callback2<List<Version>>?) {
        RetrofitApi.getInstance().sendRequest(
            "version.recent",
            param { put("type", if (UpdateVersionUtil.isGooglePlayChannel()) "android_google" else "android") },
            RecentVersionsCallback(callback2, CurrentUser.getUserId(), arrayOf())
        )
    }
}
