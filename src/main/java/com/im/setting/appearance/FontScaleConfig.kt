/*
 * Bundles a parsed font scale pair, the view ids to exclude, and a flag for dynamically added
 * children. equals and hashCode are overridden together so that excludeIds is compared by array
 * content, not by identity, and two null arrays count as equal. toString labels the value
 * TraceInfo.
 */
package com.im.setting.appearance

import android.util.Range

internal data class FontScaleConfig(
    val fontConfig: Pair<Float, Range<Float>?>,
    val excludeIds: IntArray?,
    val applyToDynamicAddChild: Boolean,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as FontScaleConfig

        if (fontConfig != other.fontConfig) return false
        // Both arrays must be null, or both must be non-null with the same elements.
        if (excludeIds != null) {
            if (other.excludeIds == null) return false
            if (!excludeIds.contentEquals(other.excludeIds)) return false
        } else if (other.excludeIds != null) return false

        return applyToDynamicAddChild == other.applyToDynamicAddChild
    }

    override fun hashCode(): Int {
        var result = fontConfig.hashCode()
        result = 31 * result + (excludeIds?.contentHashCode() ?: 0)
        result = 31 * result + applyToDynamicAddChild.hashCode()
        return result
    }

    override fun toString(): String {
        return "TraceInfo(fontConfig=$fontConfig, excludeIds=${excludeIds?.contentToString()}, applyToDynamicAddChild=$applyToDynamicAddChild)"
    }
}
