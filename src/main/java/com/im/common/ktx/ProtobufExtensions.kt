/*
 * Converts between JSON text and protobuf messages through JsonUtil's parser and printer, and logs
 * failures instead of throwing them.
 */
package com.im.common.ktx

import android.text.TextUtils
import com.zenlenix.utils.LogUtils
import com.google.protobuf.Message
import com.google.protobuf.MessageOrBuilder
import com.im.common.util.json.JsonUtil

private const val TAG = "ProtobufKtx"

fun<T : Message> Message.Builder.mergeJson(json : String) : T{
    try {
        // Empty JSON skips parsing. After a failed merge the builder is still built, with whatever
        // fields were merged before the error.
        if (!TextUtils.isEmpty(json)) {
            JsonUtil.parser().ignoringUnknownFields().merge(json, this)
        }
    } catch (e: Exception) {
        e.printStackTrace()
        LogUtils.errorWithThrowable(TAG, "mergeJson to com.google.protobuf.Message failed:$this, json:$json", e)
    }
    return this.build() as T
}
/**
 * A null receiver and a printing failure both give an empty string.
 */
fun <T> T?.toJson(): String where T : MessageOrBuilder =
    this?.let {
        try {
            JsonUtil.printer().print(it)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            LogUtils.errorWithThrowable(TAG, "MessageOrBuilder to json failed:$it", e)
            ""
        }
    } ?: ""
