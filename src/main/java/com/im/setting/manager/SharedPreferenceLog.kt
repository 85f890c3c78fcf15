/*
 * Exposes an inline enabled switch, fixed at false, and a SharedPreference.tag that joins a fixed
 * prefix with the preference's type and key.
 */
package com.im.setting.manager

import im.SharedPreference

private const val logSwitch = true

private val verbose = false

@Suppress("NON_PUBLIC_CALL_FROM_PUBLIC_INLINE")
inline val enabled: Boolean
    get() = verbose

private const val spTag = "BF109_SP"

@Suppress("NON_PUBLIC_CALL_FROM_PUBLIC_INLINE")
inline val SharedPreference.tag: String
    get() = spTag + tag()

private fun SharedPreference.tag(): String {
    return "[${type}](${key})"
}
