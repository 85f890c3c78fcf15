/*
 * Runtime-retained annotation whose companion defines the int codes VOICE (1) and AUDIO (2).
 */
package com.im.setting.notification.model

@Retention(AnnotationRetention.RUNTIME)
annotation class RingtoneFileType {
    companion object {
        const val VOICE: Int = 1
        const val AUDIO: Int = 2
    }
}
