/*
 * Reads Parcelable and Serializable extras through the type-checked getters on API 33 and later,
 * and through the older untyped getters below that. The reified type supplies the class for the
 * newer getters.
 */
package com.im.common.ktx

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable

inline fun <reified T : Parcelable> Intent.getParcelableCompat(name: String?): T? {
    @Suppress("DEPRECATION")
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        getParcelableExtra(name, T::class.java)
    } else {
        getParcelableExtra(name)
    }
}

inline fun <reified T : Serializable> Bundle.getSerializableCompat(name: String?): T? {
    @Suppress("DEPRECATION")
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        getSerializable(name, T::class.java)
    } else {
        // On older versions the result is cast with as?, so a value of another type yields null
        // instead of throwing.
        getSerializable(name)
    } as? T
}

inline fun <reified T : Serializable> Intent.getSerializableExtraCompat(name: String?): T? {
    @Suppress("DEPRECATION")
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        getSerializableExtra(name, T::class.java)
    } else {
        getSerializableExtra(name)
    } as? T
}
