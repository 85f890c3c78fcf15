/*
 * Checks push delivery for a user in three steps, in order: one ping to a public host, Play
 * Services availability, and whether TokenManager has uploaded the user's token. Each step appends
 * 1 on failure and 0 on success, building a three-digit code. For example, "101" means the ping
 * failed and the token was not uploaded. Any 1 yields Failed with the setting_fcm_tip text and
 * that code; otherwise the result is Passed.
 */
package com.im.setting.notification

import com.im.R
import com.im.common.push.systempush.PlayServicesHelper
import com.im.common.push.systempush.TokenManager
import java.io.IOException

internal object FcmTroubleshootingCheck : TroubleshootingCause(R.string.setting_fcm
) {
    @Throws(IOException::class, InterruptedException::class)
    override fun diagnose(uid: Long): Troubleshooting.State.Finished {
        val errorCodeBuilder = StringBuilder()
        // Sends one echo request with a two-second deadline. waitFor blocks and can throw
        // IOException or InterruptedException to the caller.
        val pingProcess = Runtime.getRuntime().exec("ping -c 1 -w 2 www.google.com")
        // True when ping exits non-zero, that is, when the host was not reached; true marks a
        // failure below.
        val isGoogleServiceAvailable = try {
            pingProcess.waitFor() != 0
        } finally {
            // The process is destroyed and its three streams closed even if waiting is
            // interrupted.
            pingProcess.destroy()
            pingProcess.outputStream.close()
            pingProcess.inputStream.close()
            pingProcess.errorStream.close()
        }
        errorCodeBuilder.append(NotificationJsonHelper.booleanToInt(isGoogleServiceAvailable))
        // Check if Play Services is available
        val isPlayServicesNeedsUpdate = !PlayServicesHelper.isPlayServicesAvailable
        errorCodeBuilder.append(NotificationJsonHelper.booleanToInt(isPlayServicesNeedsUpdate))
        val isFcmTokenNotUploaded = !TokenManager.getInstance().isTokenUploaded(uid)
        errorCodeBuilder.append(NotificationJsonHelper.booleanToInt(isFcmTokenNotUploaded))
        val errorCode = errorCodeBuilder.toString()
        return if (isGoogleServiceAvailable ||
                isPlayServicesNeedsUpdate ||
                isFcmTokenNotUploaded) {
            Troubleshooting.State.Finished.Failed(
                R.string.setting_fcm_tip,
                errorCode
            )
        } else {
            Troubleshooting.State.Finished.Passed()
        }
    }

}
