package com.im.setting.notification

import android.content.res.Configuration
import android.content.res.Resources
import androidx.annotation.StringRes
import com.zenlenix.utils.ApplicationUtil
import java.util.Locale

/**
 * The app's strings in English, whatever the UI language, for logs that are read by support.
 */
internal object EnglishResources {
    private val resources: Resources by lazy {
        val context = ApplicationUtil.getContext()
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(Locale.ENGLISH)
        context.createConfigurationContext(configuration).resources
    }

    fun getString(@StringRes id: Int): String = resources.getString(id)
}
