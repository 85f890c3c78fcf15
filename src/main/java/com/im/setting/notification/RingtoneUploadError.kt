package com.im.setting.notification

/**
 * Ringtone upload error codes. They run consecutively from 0x4000 to 0x4008, so each failure has
 * its own distinct value.
 */
annotation class RingtoneUploadError {

    companion object {
        // File does not exist or is corrupt
        const val ERROR_NOT_EXIST_OR_CORRUPT = 0x4000
        // File format not supported
        const val ERROR_NOT_SUPPORT = 0x4001
        // File size limit exceeded
        const val ERROR_FILE_BYTES_LIMIT_EXCEEDED = 0x4002
        // File duration limit exceeded
        const val ERROR_FILE_DURATION_LIMIT_EXCEEDED = 0x4003
        // Upload error
        const val ERROR_UPLOAD_ERROR = 0x4004
        // Add custom tones failed
        const val ERROR_ADD_CUSTOM_TONES_FAILED = 0x4005
        // Cancel called
        const val ERROR_CANCELED = 0x4006
        // Count limit exceeded
        const val ERROR_CUSTOM_TONES_NUMBER_LIMIT_EXCEEDED = 0x4007
        // Network unavailable
        const val ERROR_NETWORK_UNAVAILABLE = 0x4008
    }
}
