package com.im.setting.notification

internal class BatchUploadResultCallback(
    private val onResult: ((RequestResult) -> Unit)?,
    private val callbackOnUI: Boolean,
) : (RequestResult) -> Unit {
    override fun invoke(result: RequestResult) {
        // dispatch posts to the main thread when callbackOnUI is set; a null onResult is skipped.
        RequestResult.dispatch(onResult, result, callbackOnUI)
    }
}
