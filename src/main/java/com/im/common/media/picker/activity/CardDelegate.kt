/*
 * Launches PickerPhotoActivity through an activity-result contract. A Param built with Param.build
 * is copied field by field into intent extras. The picked file path comes back as a string extra.
 */
package com.im.common.media.picker.activity

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import kotlin.jvm.JvmStatic

class CardDelegate : ActivityResultContract<CardDelegate.Param, String?>() {

    data class Param(
        var outputPath: String? = null,
        var isSupportOrig: Boolean = true,
        var crop: Boolean = false,
        var outputX: Int = 0,
        var outputY: Int = 0,
        var saveToAlbum: Boolean = true
    ) {
        companion object {
            @JvmStatic
            fun build(builder: (Param) -> Unit): Param {
                val param = Param()
                builder.invoke(param)
                return param
            }
        }
    }

    override fun createIntent(context: Context, param: Param): Intent {
        val intent = Intent().apply {
            setClass(context, PickerPhotoActivity::class.java)
            // The same "file_path" key is read back as the result in parseResult.
            putExtra("file_path", param.outputPath)
            putExtra("support_original", param.isSupportOrig)
            putExtra("need-crop", param.crop)
            putExtra("outputX", param.outputX)
            putExtra("outputY", param.outputY)
            putExtra("extra_param_save_album", param.saveToAlbum)
        }
        return intent
    }

    override fun parseResult(resultCode: Int, intent: Intent?): String? {
        // resultCode is not consulted, so any returned intent yields its path extra, while a
        // missing intent gives null.
        if (intent != null) {
            return intent.getStringExtra("file_path")
        }
        return null
    }
}
