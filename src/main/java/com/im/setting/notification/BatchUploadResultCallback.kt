package com.im.setting.notification

internal class BatchUploadResultCallback(
    private val onResult: ((RequestResult) -> Unit)?,
    private val callbackOnUI: Boolean,
) : (RequestResult) -> Unit {
    override fun invoke(result: RequestResult) {
        // invokeUI is scoped to the RequestResult companion, hence the with; a null onResult is
        // skipped.
        with(RequestResult) {
            onResult?.invokeUI(result, callbackOnUI)
        }
    }
}
