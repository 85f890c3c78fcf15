/*
 * Pairs a feature ID with a mutable state, which defaults to 0. Every SettingFeature query goes to
 * the implementation that the factory builds for that ID at construction, so an unmapped ID throws
 * right away. Entries sort by ascending featureId.
 */
package com.im.setting.laboratory

import android.content.Context

class FeatureEntry @JvmOverloads constructor(val featureId: Int, var state: Int = 0) : Comparable<FeatureEntry>, SettingFeature {
    private val feature = SettingFeature.FeatureFactory.createFeature(featureId)

    override fun getTitle(context: Context): String {
        return feature.getTitle(context)
    }

    override fun getDescription(context: Context): String {
        return feature.getDescription(context)
    }

    override fun mustOpenAfterConfig() = feature.mustOpenAfterConfig()

    override fun isConfigurable() = feature.isConfigurable()

    override fun getIconRes(): Int {
        return feature.getIconRes()
    }

    override fun compareTo(other: FeatureEntry): Int {
        return featureId - other.featureId
    }

    companion object {
        const val UNKNOWN_ID = -1
    }
}
