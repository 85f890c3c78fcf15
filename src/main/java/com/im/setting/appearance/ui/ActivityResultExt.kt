/*
 * Wraps the Activity Result API so callers can start an activity by its class and receive only
 * successful results.
 */
package com.im.setting.appearance.ui

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.lorrotor.ApplicationLoader

/**
 * Builds an explicit intent against the application context and applies the optional config, for
 * extras or flags, before launching it.
 */
fun <T : Activity> ActivityResultLauncher<Intent>.launchActivity(cls: Class<T>, intentConfig: ((Intent) -> Unit)? = null) {
    val intent = Intent()
    intent.setClass(ApplicationLoader.applicationContext, cls)
    intentConfig?.invoke(intent)
    launch(intent)
}

fun ActivityResultCaller.registerActivityLauncher(callback: (ActivityResult) -> Unit): ActivityResultLauncher<Intent> {
    return registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode != Activity.RESULT_OK) {
            return@registerForActivityResult
        }
        callback(result)
    }
}
