package com.im.common.ktx

/**
 * Log subject: `Subject() + "message"` prefixes the message with the file and line that built it.
 */
class Subject {
    private val origin: String? =
        Thread.currentThread().stackTrace.getOrNull(2)?.run { "${fileName}:${lineNumber}" }

    operator fun plus(message: String): String = if (origin != null) "[$origin] $message" else message
}
