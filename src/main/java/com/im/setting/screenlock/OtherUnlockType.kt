/*
 * Source-only int constants naming the alternative unlock method: none, face, or fingerprint.
 */
package com.im.setting.screenlock

@Retention(AnnotationRetention.SOURCE)
annotation class OtherUnlockType {
    companion object {
        const val NON = 0
        const val FACE_ID = 1
        const val FINGER_PRINT = 2
    }
}
